final class AudioBuffer {
}
