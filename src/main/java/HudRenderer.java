final class HudRenderer {
}
