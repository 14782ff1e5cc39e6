/**
 * Mutable int holder; Renderer uses it for key codes, cursor positions and done markers.
 */
public final class KeyEvent {
    public int value;

    public KeyEvent() {
    }

    public KeyEvent(int value) {
        this.value = value;
    }
}
