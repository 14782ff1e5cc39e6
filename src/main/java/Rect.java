final class Rect {
}
