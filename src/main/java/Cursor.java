final class Cursor {
}
