final class CursorSet {
}
