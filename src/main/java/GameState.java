final class GameState {
    boolean redraw;
    boolean paused;
    int state;
    int cursor;
    KeyEvent[] events = new KeyEvent[20];
    int[] eventArgs = new int[20];
    Rect[] sprites = new Rect[10];
    Effects effects = new Effects();
    Sound sounds = new Sound();
    ConfigStore timer = new ConfigStore();
    Cursor camera = new Cursor();
    Rect[] effectSprites = new Rect[3];
    Menu menuState = new Menu();
    Checkpoint inventory = new Checkpoint();

    GameState() {
        for (int i = 0; i < 10; i++) {
            sprites[i] = new Rect();
        }
        for (int i = 0; i < 3; i++) {
            effectSprites[i] = new Rect();
        }
        for (int i = 0; i < 20; i++) {
            events[i] = new KeyEvent(0);
        }
    }
}
