final class PlaybackState {
}
