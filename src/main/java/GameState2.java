final class GameState2 {
    Rect[] slots;
    KeyEvent primaryTimer;
    KeyEvent secondaryTimer;
    Rect bounds;
    String text;
    Cursor cursor;
    Menu menu;
    boolean dirty;
    ConfigStore config;
    Checkpoint endPoint;
    Checkpoint savePoint;
    Checkpoint lastPoint;
    Checkpoint startPoint;
    boolean paused;
    short mp;
    short level;
    boolean hasItem;
    byte stage;
    byte fade;
    byte lane;
    short hp;
    short exp;
    short gold;
    short maxHp;
    short maxMp;
    short attack;
    short defense;
    short speed;
    short luck;
    short turns;

    GameState2() {
        slots = new Rect[10];
        primaryTimer = new KeyEvent(0);
        secondaryTimer = new KeyEvent(0);
        bounds = new Rect();
        text = new String();
        cursor = new Cursor();
        menu = new Menu();
        savePoint = new Checkpoint();
        startPoint = new Checkpoint();
        endPoint = new Checkpoint();
        lastPoint = new Checkpoint();
        config = new ConfigStore();
        for (int i = 0; i < 10; i++) {
            slots[i] = new Rect();
        }
    }
}
