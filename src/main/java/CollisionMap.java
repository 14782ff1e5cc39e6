final class CollisionMap {
}
