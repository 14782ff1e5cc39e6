final class AppCanvas {
}
