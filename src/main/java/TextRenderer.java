final class TextRenderer {
}
