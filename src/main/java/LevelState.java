/**
 * Holds one level's state: 570 tile records with matching ids, 40-entry textures, labels and order
 * arrays, item and shop slots, and monster, effect and prop rectangles, plus camera, sequencer,
 * sound, timer and player objects. The constructor fills itemSlots, monsters, effects, props,
 * textures and labels. tiles, shopSlots, movingItem and secondaryItem start null.
 */
final class LevelState {
    boolean moving;
    boolean loaded;
    byte bagMode;
    int mode;
    short tileCount;
    boolean locked;
    BaseRecord[] tiles = new BaseRecord[570];
    int[] tileIds = new int[570];
    KeyEvent[] textures = new KeyEvent[40];
    KeyEvent[] labels = new KeyEvent[40];
    int[] order = new int[40];
    SaveRecord movingItem;
    SaveRecord secondaryItem;
    SaveRecord[] itemSlots = new SaveRecord[3];
    SaveRecord[] shopSlots = new SaveRecord[2];
    Rect[] monsters = new Rect[10];
    Rect leftArrowRect = new Rect();
    Rect rightArrowRect = new Rect();
    Rect[] effects = new Rect[4];
    Rect[] props = new Rect[20];
    Camera camera = new Camera();
    Effects sequencer = new Effects();
    Sound sounds = new Sound();
    ConfigStore timer = new ConfigStore();
    Cursor player = new Cursor();

    LevelState() {
        for (int i = 0; i < 3; i++) itemSlots[i] = new SaveRecord();
        for (int i = 0; i < 10; i++) monsters[i] = new Rect();
        for (int i = 0; i < 4; i++) effects[i] = new Rect();
        for (int i = 0; i < 20; i++) props[i] = new Rect();
        for (int i = 0; i < 40; i++) textures[i] = new KeyEvent(0);
        for (int i = 0; i < 40; i++) labels[i] = new KeyEvent(0);
    }
}
