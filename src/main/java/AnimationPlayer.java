final class AnimationPlayer {
}
