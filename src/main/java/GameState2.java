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
    byte popupPhase;
    byte fadeLevel;
    byte phaseCounter;
    short targetX;
    short targetY;
    short cameraX;
    short cameraY;
    short cursorX;
    short cursorY;
    short baseX;
    short baseY;
    short titleAlpha;
    short subtitleAlpha;

    GameState2() {
        slots = new Rect[10];
        primaryTimer = new KeyEvent(0);
        secondaryTimer = new KeyEvent(0);
        bounds = new Rect();
        text = new String();
        menuId = new Cursor();
        spriteSheet = new Menu();
        stageSprite = new Checkpoint();
        startPoint = new Checkpoint();
        markerSprite = new Checkpoint();
        selectionSprite = new Checkpoint();
        dialogBox = new ConfigStore();
        for (int i = 0; i < 10; i++) {
            slots[i] = new Rect();
        }
    }
}
