final class FrameTimer {
}
