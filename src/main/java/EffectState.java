// An action of a sprite set played on an actor by an event script (Renderer.moveTo).
final class EffectState {
    boolean active;
    Menu sprite;
    Checkpoint anim = new Checkpoint();
    Actor actor;
    KeyEvent target;
}
