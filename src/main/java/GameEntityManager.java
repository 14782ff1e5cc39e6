final class GameEntityManager {
}
