final class GameState2 {
    Rect[] slots;
    KeyEvent primaryTimer;
    KeyEvent secondaryTimer;
    Rect bounds;
    String text;
    Cursor menuId;
    Menu spriteSheet;
    boolean dirty;
    ConfigStore dialogBox;
    Checkpoint markerSprite;
    Checkpoint stageSprite;
    Checkpoint selectionSprite;
    Checkpoint startPoint;
    boolean paused;
    short easeStep;
    short easeFrame;
    boolean hasItem;
    byte phase;
    byte fade;
    byte phaseCounter;
    short targetX;
    short targetY;
    short cameraX;
    short cameraY;
    short offsetX;
    short offsetY;
    short baseX;
    short baseY;
    short openWidth;
    short openHeight;
    // SceneController's name for primaryTimer
    KeyEvent areaCursor;
    // SceneController's name for menuId
    Cursor stateCursor;
    // SceneController's name for spriteSheet
    Menu mapAnim;
    // SceneController's name for selectionSprite
    Checkpoint mapAction;
    // SceneController's name for dialogBox
    ConfigStore dialog;

    GameState2() {
        slots = new Rect[10];
        primaryTimer = new KeyEvent(0);
        // SceneController's name for primaryTimer
        areaCursor = primaryTimer;
        secondaryTimer = new KeyEvent(0);
        bounds = new Rect();
        text = new String();
        menuId = new Cursor();
        // SceneController's name for menuId
        stateCursor = menuId;
        spriteSheet = new Menu();
        // SceneController's name for spriteSheet
        mapAnim = spriteSheet;
        stageSprite = new Checkpoint();
        startPoint = new Checkpoint();
        markerSprite = new Checkpoint();
        selectionSprite = new Checkpoint();
        // SceneController's name for selectionSprite
        mapAction = selectionSprite;
        dialogBox = new ConfigStore();
        // SceneController's name for dialogBox
        dialog = dialogBox;
        for (int i = 0; i < 10; i++) {
            slots[i] = new Rect();
        }
    }
}
