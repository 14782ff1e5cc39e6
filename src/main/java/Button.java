final class Button {
}
