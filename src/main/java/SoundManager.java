final class SoundManager {
}
