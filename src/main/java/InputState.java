/**
 * Holds press and release flags, a pointer state and drag values.
 */
final class InputState {
    boolean pressed;
    boolean released;
    PointerState pointer;
    int dragX;
    int dragY;
    int dragSpeed;

    InputState() {
        pointer = new PointerState();
    }
}
