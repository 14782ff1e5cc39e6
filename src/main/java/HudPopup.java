/**
 * Popup state: active flag, offset, timer and a cursor starting at 0.
 */
final class HudPopup {
    boolean active;
    int offset;
    int timer;
    KeyEvent cursor = new KeyEvent(0);
}
