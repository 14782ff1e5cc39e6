// The state of the shop overlay (ShopScreen, screen 3, sub-kind 10).
final class ShopState {
    // the sub-state shown now; the one under it is kept in SceneController.stateTable[10]
    Cursor stateCursor = new Cursor();
    // frame counter of the result pages (3, 10): the back hint blinks with it (SceneController counts 0..10)
    int blink;
    // frames the item page (8) has been open: a long text scrolls with it (SceneController counts it)
    int ticks;

    // the chosen entry of the first page (0 buy, 1 sell) and of the option pages (2, 5)
    KeyEvent menuCursor = new KeyEvent(0);
    KeyEvent optionCursor = new KeyEvent(0);
    // the goods: items that are sold for gold, and the bag records that can be offered
    short[] goods = new short[0];
    SaveRecord[] offers = new SaveRecord[0];
    Sound buyList = new Sound();
    Effects buyBar = new Effects();
    Sound sellList = new Sound();
    Effects sellBar = new Effects();
    // the item looked at or bought, the bag record sold, and how many pieces
    int itemId;
    SaveRecord offer;
    int quantity;
    // the dialog of the pages 7, 11 and 12, and the text of the result and message pages
    ConfigStore dialog = new ConfigStore();
    String message = "";
}
