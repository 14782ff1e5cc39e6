/**
 * Holds menu state: 20 selection events with matching offsets, 10 row rectangles, 3 clip
 * rectangles and several helper objects. The constructor fills all three arrays, so no entry is
 * null. cursors is the very same array as selections, not a copy, so a write through either name
 * is seen through the other.
 */
final class GameState {
    boolean redraw;
    boolean paused;
    int blink;
    int cursor;
    KeyEvent[] selections = new KeyEvent[20];
    // SceneController's name for selections
    KeyEvent[] cursors = selections;
    int[] selectionOffsets = new int[20];
    Rect[] rowItems = new Rect[10];
    Sound listView = new Sound();
    Effects scrollBar = new Effects();
    ConfigStore dialog = new ConfigStore();
    Cursor menuContext = new Cursor();
    Rect[] clips = new Rect[3];
    Menu menuState = new Menu();
    Checkpoint inventory = new Checkpoint();

    GameState() {
        for (int i = 0; i < 10; i++) {
            rowItems[i] = new Rect();
        }
        for (int i = 0; i < 3; i++) {
            clips[i] = new Rect();
        }
        for (int i = 0; i < 20; i++) {
            selections[i] = new KeyEvent(0);
        }
    }
}
