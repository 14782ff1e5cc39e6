final class Enemy {
}
