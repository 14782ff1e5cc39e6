// The screen shake of the stage play screen (Renderer.update moves the camera by up to amount
// pixels while time lasts; FxUtil.shake starts it).
final class ShakeState {
    boolean active;
    int amount;
    int time;
    // the actor the shake belongs to; it stops when that actor is gone
    Actor subject;
}
