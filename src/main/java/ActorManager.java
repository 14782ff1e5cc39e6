final class ActorManager {
}
