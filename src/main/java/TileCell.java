final class TileCell {
}
