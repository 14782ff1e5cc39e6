final class Renderer {
}
