/**
 * The widget helpers every screen calls statically, as UiManager or through Renderer, which
 * extends it: sub-state lookups, cursors, lists, scroll bars, buttons and item kinds.
 */
class UiManager {
    // Frames the one-line item description waits before it scrolls (0 again when a list opens).
    static int repeatDelay;

    // Horizontal scroll of the one-line item description (0 again when the page changes).
    static int textScroll;

    // Screen centre line the full-screen layouts are built around (GameScreen2 sets it).
    static int centerY = 160;

    /** The sub-state under the current one, or -1 at the root. */
    public static int getPreviousState(int kind, Cursor cursor) {
        return SceneController.stateTable[kind][cursor.value];
    }

    /** Moves a menu cursor one step forward or back among count entries, wrapping at both ends. */
    public static void moveCursor(KeyEvent cursor, int count, boolean forward) {
        if (count <= 0) {
            cursor.value = 0;
            return;
        }
        cursor.value += forward ? 1 : -1;
        if (cursor.value >= count) {
            cursor.value = 0;
        } else if (cursor.value < 0) {
            cursor.value = count - 1;
        }
    }

    /** Screen layouts are built around the given centre line. */
    public static void configure(int center) {
        centerY = center;
    }

    public static void setButtonSize(ButtonState button, int width, int height) {
        button.width = width;
        button.height = height;
    }

    // SceneController's name for setButtonSizes
    public static void setButtonsSize(ButtonState[] buttons, int width, int height) {
        setButtonSizes(buttons, width, height);
    }

    public static void setButtonSizes(ButtonState[] buttons, int width, int height) {
        for (int i = 0; i < buttons.length; i++) {
            setButtonSize(buttons[i], width, height);
        }
    }

    public static void setButtonLabel(ButtonState button, int width, int height, String label) {
        setButtonSize(button, width, height);
        button.label = label;
    }

    // a text line of the dialogs, in pixels
    static final int LINE = 13;

    /**
     * A list showing visible rows of total (no more rows than there are: a short list draws its
     * empty rows itself, CraftingMenu.drawAchievementList); wrap makes the cursor go round.
     */
    public static void initList(Sound list, int visible, int total, boolean wrap) {
        list.visible = total < visible ? total : visible;
        list.total = total;
        list.wrap = wrap;
        list.top = 0;
        list.cursor.value = 0;
        repeatDelay = 0;
    }

    /** A scroll bar for total rows, width by height pixels. */
    public static void initScrollBar(Effects bar, int total, int width, int height, boolean wrap) {
        bar.total = total;
        bar.width = width;
        bar.height = height;
        bar.wrap = wrap;
        bar.cursor.value = 0;
    }

    // Body colours of the button styles: 0 chosen, 1 normal, 2 plain box, 3 frame, 4 disabled,
    // 5 label box.
    static final int[][] BUTTON_COLORS = {
        {255, 226, 105}, {146, 150, 214}, {31, 33, 63}, {22, 24, 52}, {90, 90, 104}, {0, 0, 0}};

    /** Items are ids 1000 + row of item.pak. */
    public static boolean isItem(int id) {
        return id >= 1000 && id < 2000;
    }

    /** Equipment: 2000 + row of equip.pak. */
    public static boolean isEquip(int id) {
        return id >= 2000 && id < 3000;
    }

    /** Sub-equipment: 3000 + row of subequip.pak. */
    public static boolean isSubEquip(int id) {
        return id >= 3000 && id < 4000;
    }

    /**
     * A bag opened from a package (its head is that item) whose slots hold no item any more: it can
     * be taken off ("解除包裹"). The first bag of a new game came from no package.
     */
    public static boolean isWrapped(Channel bag) {
        if (bag.head.value < 0) {
            return false;
        }
        for (int i = 0; i < bag.volume; i++) {
            if (bag.pool[i].value >= 0 && bag.pool[i].count > 0) {
                return false;
            }
        }
        return true;
    }

    // bag kind of the consumables (SceneController's item options: 1 opens the "use" page)
    static final int CONSUMABLE = 1;

    /**
     * An actor brought back (revive): full hit points and magic points, its animation from the
     * start.
     */
    public static void refresh(Actor actor) {
        CombatController combat = GameScreen2.instance.player;
        actor.hp = (short) combat.maxHp();
        combat.setMp(combat.maxMp());
        SpriteManager.clearSpriteData(actor.sprite);
    }

    /**
     * The stage buffer of a fresh profile (the bit flags of the story that a save keeps after
     * the profile): every flag is cleared, as for a new game.
     */
    public static void clearTimers(AudioBuffer buffer) {
        for (int i = 0; i < buffer.length; i++) {
            buffer.data[i] = 0;
        }
    }

    // MenuScreen's name for moveCursor
    public static void moveFocus(KeyEvent cursor, int count, boolean forward) {
        moveCursor(cursor, count, forward);
    }

    // StageScreen's name for moveCursor
    public static void moveIndex(KeyEvent cursor, int count, boolean forward) {
        moveCursor(cursor, count, forward);
    }

    // MainScreen's name for moveCursor
    public static void stepOption(KeyEvent cursor, int count, boolean forward) {
        moveCursor(cursor, count, forward);
    }

    // MainScreen's name for moveCursor
    public static void stepSelection(KeyEvent cursor, int count, boolean forward) {
        moveCursor(cursor, count, forward);
    }

    // StageScreen's name for getPreviousState
    public static int lookupMenu(int kind, Cursor cursor) {
        return getPreviousState(kind, cursor);
    }

    // StageScreen's name for setButtonSize
    public static void setFrame(ButtonState button, int width, int height) {
        setButtonSize(button, width, height);
    }

    // StageScreen's name for setButtonSizes
    public static void setFrames(ButtonState[] buttons, int width, int height) {
        setButtonSizes(buttons, width, height);
    }
}
