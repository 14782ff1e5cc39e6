final class TileMap {
}
