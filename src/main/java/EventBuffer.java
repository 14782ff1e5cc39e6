/**
 * Three key events plus a spare, each built with KeyEvent(0).
 */
final class EventBuffer {
    KeyEvent[] slots = new KeyEvent[3];
    KeyEvent spare = new KeyEvent(0);

    EventBuffer() {
        for (int i = 0; i < 3; i++) slots[i] = new KeyEvent(0);
    }
}
