final class Graphics2 {
}
