final class MapUnit {
}
