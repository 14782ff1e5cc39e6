/**
 * The in-game menu (screen 2, sub-kind 2), opened from stage play. Eight tabs, changed with 1 and 3:
 * 0 status and equipment, 1 the four bags, 2 the partner's spirit stones and their synthesis,
 * 3 skills (job skills and sub-weapon specialties), 4 the missions of the stage, 5 achievements,
 * 6 the main quest, 7 the system menu (save, help, settings, exit).
 *
 * SceneController enters most sub-states and handles the keys of the tabs, the bag and the item
 * options; this class draws every sub-state and handles the keys of the others. Sub-states:
 * 8 bag items, 9-16 the options of an item by its kind, 17 a stone over the partner page,
 * 18 a skill, 19 drop confirm, 20 stone slot options, 22 synthesis slots, 23 synthesis choice,
 * 24/25 synthesis (normal/advanced), 26 its product, 27 the stone a failed synthesis gives,
 * 28 advanced synthesis confirm, 29 a message, 30 take-off confirm, 31 skill options,
 * 32 a specialty, 33 the specialties, 34 specialty options, 35 an achievement, 36 save confirm,
 * 37 help, 38 settings, 39 exit, 40 saving, 41 hotkey set, 42/48 set a hotkey (item/skill),
 * 43 a dialog over the sub-state under it, 44 a feature that is not supported, 45 coins paid,
 * 46 an item.
 */
final class CursorSet {
    // Option labels of the bag items by kind (CraftingMenu's bag shows the same ones).
    public String[] itemOptions = {"\u4f7f\u7528", "\u79fb\u52a8", "\u67e5\u770b", "\u5feb\u6377\u952e", "\u4e22\u5f03"};
    /**
     * Three rows, so renderState10 passes the count 3 to drawOptions; the count and the array
     * length have to change together, or drawOptions would read past the labels or leave rows
     * without one.
     */
    public String[] skillBookOptions = {"\u5b66\u4e60", "\u79fb\u52a8", "\u67e5\u770b"};
    /**
     * renderState11 draws this list when data.selectedItem.enabled is false, meaning the weapon is
     * not worn; row 0 then makes handleKeyState11 put it on.
     */
    public String[] weaponOptions = {"\u88c5\u5907", "\u79fb\u52a8", "\u67e5\u770b", "\u4e22\u5f03"};
    /**
     * The rows keep the same order as weaponOptions and only the first label differs, so row 0 of
     * handleKeyState11 takes the piece off when it is worn and puts it on when it is not.
     */
    public String[] equippedWeaponOptions = {"\u5378\u4e0b", "\u79fb\u52a8", "\u67e5\u770b", "\u4e22\u5f03"};
    /**
     * Row order follows handleKeyState12: 0 starts a move, 1 opens the item page (state 46), 2
     * asks whether to drop it (state 19).
     */
    public String[] materialOptions = {"\u79fb\u52a8", "\u67e5\u770b", "\u4e22\u5f03"};
    /**
     * renderState13 draws these four rows; in handleKeyState13 row 0 calls registerItem and takes
     * one piece when it succeeds, and rows 1-3 move, view and drop as for the other kinds.
     */
    public String[] achievementOptions = {"\u4f7f\u7528", "\u79fb\u52a8", "\u67e5\u770b", "\u4e22\u5f03"};
    /**
     * Row 0 in handleKeyState15 turns the package into a bag through ui.openPackage; rows 1-3
     * move, view and drop.
     */
    public String[] packageOptions = {"\u6253\u5f00", "\u79fb\u52a8", "\u67e5\u770b", "\u4e22\u5f03"};
    // Names of the sub-weapon specialties that skill books teach (by the book's value0).
    public String[] subWeaponNames = new String[20];

    /**
     * drawPage indexes this with data.tab.value, so it holds one name for each of the eight tabs
     * in tab order.
     */
    private String[] tabNames = {"\u72b6\u6001", "\u7269\u54c1", "\u7cbe\u7075\u77f3", "\u6280\u80fd", "\u4efb\u52a1",
            "\u6210\u5c31", "\u4e3b\u7ebf", "\u7cfb\u7edf"};
    /**
     * renderState7 draws these four as a column of buttons; the row under the cursor is
     * data.cursors[7].
     */
    private String[] systemOptions = {"\u4fdd\u5b58\u6e38\u620f", "\u6e38\u620f\u8bf4\u660e", "\u6e38\u620f\u8bbe\u5b9a",
            "\u9000\u51fa\u6e38\u620f"};
    /**
     * drawSkillPages draws the two page buttons of tab 3, and data.subCursors[3] picks which one
     * is lit; handleKeyState33 sets it back to 0 when it leaves the second page.
     */
    private String[] skillPages = {"\u804c\u4e1a\u6280\u80fd", "\u526f\u6b66\u5668\u4e13\u7cbe"};
    /**
     * In handleKeyState31, row 0 sets up a skill hotkey and pushes 48, and row 1 pushes the skill
     * page, state 18.
     */
    private String[] skillOptions = {"\u5feb\u6377\u952e", "\u67e5\u770b"};
    /**
     * handleKeyState34 only acts on row 0, which pushes state 32; choosing row 1 just closes the
     * panel, because optionKey has already popped it.
     */
    private String[] specialtyOptions = {"\u67e5\u770b", "\u8fd4\u56de"};
    /**
     * handleKeyState20 reads these rows as 0 pick a stone from the bags, 1 ask to take the stone
     * off (state 30), 2 view it (state 17).
     */
    private String[] slotOptions = {"\u88c5\u5907", "\u5378\u4e0b", "\u67e5\u770b"};
    /**
     * Shown by renderState14 when data.slotType is not 22, which means the stone goes to the
     * partner's slot chosen on tab 2.
     */
    private String[] stoneEquipOptions = {"\u88c5\u5907", "\u67e5\u770b"};
    /**
     * Shown by renderState14 when data.slotType is 22, which means the stone goes into the
     * synthesis slot under data.cursors[22]; both lists have two rows and row 0 is the placing
     * action.
     */
    private String[] stonePlaceOptions = {"\u653e\u5165", "\u67e5\u770b"};
    /**
     * The order matches handleKeyState23: row 0 leads to the coin question of state 28, row 1 to
     * the normal synthesis of state 24, row 2 cancels.
     */
    private String[] synthLabels = {"\u9ad8\u7ea7\u5408\u6210", "\u4e00\u822c\u5408\u6210", "\u53d6\u6d88"};
    /**
     * Labels of the five category buttons of tab 5; the button whose index equals
     * data.subCursors[5] is lit, and enterState5 filters the dictionary by that same index.
     */
    private String[] categoryNames = {"1", "2", "3", "4", "5"};

    // Texts of the dialogs SceneController opens: 29 a message, 30 a yes/no question, 36 save, 39 exit
    // (exitTexts[0] in chapters 2 and 9, [1] elsewhere; both end the game and go back to the title).
    public String infoText = "";
    /**
     * handleKeyState20 writes the take-off question here just before it pushes state 30.
     */
    public String confirmText = "";
    /**
     * The question of state 36, which is answered in handleKeyState36.
     */
    public String warningText = "\u4fdd\u5b58\u6e38\u620f\u5417\uff1f";
    /**
     * Two entries, chosen by chapter as the comment above says.
     */
    public String[] exitTexts = {"\u7ed3\u675f\u6e38\u620f\u56de\u5230\u4e3b\u83dc\u5355\u5417\uff1f",
            "\u7ed3\u675f\u6e38\u620f\u56de\u5230\u4e3b\u83dc\u5355\u5417\uff1f"};
    // The achievement of tab 5 that state 35 shows (a row of data.entries).
    public int selectedIndex;

    /**
     * The constructor assigns only screen; none of the other references below is assigned in this
     * class, and every draw and key method reads them as they are given.
     */
    public GameScreen2 screen;
    public Engine game;
    public Graphics2 graphics;
    public Dice timer;
    public Renderer ui;
    public SceneController controller;
    public MidiSoundPlayer music;
    /**
     * The player's profile (bags, partner, skills, hotkeys, coins) and the stage state;
     * recalculate is called after every change to what is worn, so the stats always follow the
     * equipment.
     */
    public CombatController gameData;
    public BattleScene dialog;
    public CollisionMap items;
    public TextRenderer font;
    public SpriteManager network;
    public GameData catalog;
    public BossController bossController;
    public EntityLogic particles;
    public ActorManager sprites;
    public OptionsMenu aiController;
    public SelectMenu saveDialog;
    public CraftingMenu ship;
    public StageScreen stats;
    /**
     * The only object this class creates for itself: the menu's sub-state cursor, the per-state
     * cursors, the list and scroll bar, the dialog, the four synthesis slots (heads) and the item
     * being moved.
     */
    public CodecState data = new CodecState();

    /**
     * Colours of the text helper: WHITE is used for most labels and values, DARK for the text
     * written on buttons, LINE_COLOR for highlights and separators, INFO_COLOR for side labels and
     * descriptions.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int DARK = 0x1F213F;
    private static final int LINE_COLOR = 0x484C95;
    private static final int INFO_COLOR = 0xB6DB55;

    /**
     * Field initialisers run before this body, so data and its synthesis slots already exist when
     * clearEquipSlot writes them.
     */
    public CursorSet() {
        this.screen = GameScreen2.instance;
        for (int i = 0; i < subWeaponNames.length; i++) {
            // Each name is the same prefix followed by a number one higher than its index: index 0
            // ends in 1 and index 19 ends in 20.
            subWeaponNames[i] = "\u526f\u6b66\u5668" + (i + 1);
        }
        // Marks all four synthesis slots empty (value -1), so synthesisReady is false until stones
        // are placed.
        clearEquipSlot();
    }

    // ------------------------------------------------------------------ shared pieces

    /** Screen 2 each frame: its sub-state, then the notices of the HUD over it. */
    public final void render(int param) {
        // Draws whichever sub-state data.stateCursor holds; param goes on to that state's render
        // method unchanged.
        controller.dispatchRender(2, data.stateCursor.value, param);
        // Called after the sub-state so that the HUD notices are painted over the menu and not
        // hidden by it.
        ui.draw();
    }

    /**
     * Pops one level of screen 2: the sub-state stored as the predecessor of the current one shows
     * again.
     */
    private void back() {
        ui.popState(2, data.stateCursor);
    }

    // Pops sub-states until n shows (or the root of the tab).
    private void returnTo(int n) {
        // Stops on either condition, so it never pops past the root. Example: a stone picked for
        // synthesis leaves 22 then 1 on the stack once optionKey has closed 14, and returnTo(22)
        // pops 1 once.
        while (data.stateCursor.value != n && Renderer.getPreviousState(2, data.stateCursor) != -1) {
            back();
        }
    }

    /**
     * Opens a 148 by 120 dialog with the text and sets its first button to 40 by 19; the dialog is
     * ready before 43 is pushed, and handleKeyState43 closes it on OK or -7.
     */
    private void message(String text) {
        ui.openDialog(data.dialog, false, 148, 120, "", text, 0);
        Renderer.setButtonSize(data.dialog.buttons[0], 40, 19);
        ui.pushState(2, data.stateCursor, 43);
    }

    /**
     * Unlike message, this does not open the dialog; it only leaves the text in infoText and
     * pushes 29, whose key handler is the same as that of 43.
     */
    private void info(String text) {
        infoText = text;
        ui.pushState(2, data.stateCursor, 29);
    }

    private void drawDialogBox() {
        // Centres the dialog on the screen's middle point; a 148 by 120 box starts at offsetX - 74
        // and offsetY - 60.
        ui.drawDialog(data.dialog, game.offsetX - data.dialog.width / 2, game.offsetY - data.dialog.height / 2);
    }

    private void drawUnder(int param) {
        // Draws the sub-state under the current one, so a panel or dialog drawn afterwards sits
        // over it; this needs the current state to have been pushed and not set.
        controller.dispatchRender(2, Renderer.getPreviousState(2, data.stateCursor), param);
    }

    // One line of text; the text renderer gets its usual wrap width back.
    private void text(int x, int y, String s, int anchor, int color) {
        // Wrap width 0 keeps the string on one line; afterwards the width goes back to screenWidth
        // - 20, which is 156 on a 176-pixel screen and is what other text drawing expects.
        font.setWrapWidth(0);
        font.setColor(color);
        font.drawString(x, y, s, anchor, 0);
        font.setWrapWidth(GameScreen2.screenWidth - 20);
    }

    /**
     * Wraps at the given width, always anchored with 0, and restores the usual wrap width just as
     * text does.
     */
    private void wrapped(int x, int y, int width, String s, int color) {
        font.setWrapWidth(width);
        font.setColor(color);
        font.drawString(x, y, s, 0, 0);
        font.setWrapWidth(GameScreen2.screenWidth - 20);
    }

    private void fill(int color, int x, int y, int w, int h) {
        // The paint is reset after the rectangle, so the colour does not tint whatever is drawn
        // next.
        graphics.setPaint(color, 0, 16);
        graphics.fillRect(x, y, w, h);
        graphics.resetPaint();
    }

    private void separator(int y) {
        // A 142-pixel line, from offsetX - 71 to offsetX + 71, in LINE_COLOR with a black line one
        // pixel below it.
        fill(LINE_COLOR, game.offsetX - 71, y, 142, 1);
        fill(0, game.offsetX - 71, y + 1, 142, 1);
    }

    /** The page of a tab: background, the name of the tab and a mark for each of the eight. */
    private void drawPage() {
        int x = game.offsetX;
        int y = game.offsetY - 106;
        ui.drawBackground();
        // The tab's name sits in the middle, and the markers "1" and "3" at 76 pixels to each side
        // are the keys that change the tab.
        text(x, y, tabNames[data.tab.value], 4, WHITE);
        text(x - 76, y, "1", 4, 0x9296D6);
        text(x + 76, y, "3", 4, 0x9296D6);
        for (int i = 0; i < 8; i++) {
            // Eight 18-pixel marks placed 20 pixels apart: the first starts at x - 79 and the last
            // ends at x + 79. The current tab gets style 0 and the others style 1.
            ui.drawButton(x - 79 + i * 20, y + 10, 18, 5, i == data.tab.value ? 0 : 1, false);
        }
    }

    /** An option panel over the middle of the page, like the ship's bag. */
    private void drawOptions(String[] labels, int count, KeyEvent cursor) {
        // The panel is 5 + 15 × count pixels high, 80 for five rows. Row i is labelled at panelY +
        // 4 + 15i, and the highlight and marker sprite follow cursor.value in the same 15-pixel
        // steps.
        int panelX = game.offsetX - 30;
        int panelY = game.offsetY - 41;
        ui.drawPanel(panelX, panelY, 60, 5 + count * 15);
        fill(LINE_COLOR, panelX + 3, panelY + 3 + 15 * cursor.value, 54, 14);
        for (int i = 0; i < count; i++) {
            text(game.offsetX, game.offsetY - 37 + i * 15, labels[i], 1, WHITE);
        }
        // The marker sprite sits to the right of the chosen row and moves 15 pixels for each row
        // the cursor moves.
        graphics.drawRegion(game.offsetX + 20, game.offsetY - 30 + 15 * cursor.value, 0, 0, items.getSprite(1227), 0, 0);
    }

    /**
     * Keys of an option panel: up/down move, -7 closes it. On OK the panel closes and the row chosen is
     * returned; -1 otherwise.
     */
    private int optionKey(KeyEvent key, KeyEvent cursor, int count) {
        // On OK the panel is popped before the row is returned, so whatever the caller pushes next
        // lands on the state under the panel. For example, the drop question of 19 from
        // handleKeyState11 sits over the bag, and its own back() returns there.
        switch (key.value) {
            case -7:
                back();
                return -1;
            case -5:
            case 53:
                back();
                return cursor.value;
            case -2:
            case 56:
                // -2 and 56 step with moveCursor(…, true), and -1 and 50 with false; count bounds
                // the cursor to the panel's rows.
                Renderer.moveCursor(cursor, count, true);
                return -1;
            case -1:
            case 50:
                Renderer.moveCursor(cursor, count, false);
                return -1;
            default:
                return -1;
        }
    }

    // A list of rows with a scroll bar: the rows top..top+visible of data.list, the chosen one marked.
    private void drawListFrame(int y, int rowHeight) {
        // The frame is rows × rowHeight + 4 high. The highlight is placed relative to the first
        // visible row: with cursor 6, top 4 and rows 22 high it lands 44 pixels down. No highlight
        // is drawn when the list is empty.
        int rows = data.list.visible;
        ui.drawButton(game.offsetX - 71, y - 2, 136, rows * rowHeight + 4, 2, false);
        if (data.list.total > 0) {
            int row = data.list.cursor.value - data.list.top;
            fill(LINE_COLOR, game.offsetX - 69, y + row * rowHeight, 132, rowHeight - 1);
        }
        // The scroll bar follows the list cursor and not the top row.
        data.scrollBar.cursor.value = data.list.cursor.value;
        ui.drawScrollBar(data.scrollBar, game.offsetX + 68, y);
    }

    // ------------------------------------------------------------------ the profile

    private Channel bag(int i) {
        // Bags are indexed 0-3 in the order drawBags lists them; data.cursors[1] chooses which one
        // currentBag returns.
        return gameData.player.bags[i];
    }

    private Channel currentBag() {
        return bag(data.cursors[1].value);
    }

    // The stone in one of the partner's stone slots, or null.
    private SaveRecord stoneAt(int slot) {
        // A slot counts as empty when it is null, holds a negative id or holds no pieces; callers
        // test for null only.
        SaveRecord stone = gameData.player.partner.animations[slot];
        if (stone == null || stone.value < 0 || stone.count <= 0) {
            return null;
        }
        return stone;
    }

    private void takeOffStone(int slot) {
        SaveRecord stone = stoneAt(slot);
        if (stone != null) {
            // enabled marks a record as worn; countFree and useUp skip records with it set, so a
            // stone that was taken off can be used in synthesis again.
            stone.enabled = false;
        }
        gameData.player.partner.animations[slot] = null;
        // Runs even when the slot was already empty, so the partner's stats are always refreshed
        // after a take-off.
        gameData.recalculate();
    }

    // A worn record comes off: a spirit stone leaves the partner, a piece of equipment the hero.
    private void takeOff(SaveRecord record) {
        // The partner's slots are searched by identity first, so a spirit stone never goes through
        // the hero's unequip path; anything not found there is hero equipment.
        for (int slot = 0; slot < gameData.player.partner.animations.length; slot++) {
            if (gameData.player.partner.animations[slot] == record) {
                takeOffStone(slot);
                return;
            }
        }
        ui.unequip(record);
        gameData.recalculate();
    }

    // The n-th piece of equipment the hero wears, in bag order, or null.
    private SaveRecord wornPiece(int n) {
        for (int b = 0; b < gameData.player.bags.length; b++) {
            Channel bag = bag(b);
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                SaveRecord r = bag.pool[i];
                if (r.enabled && r.value >= 0 && r.count > 0
                        && (Renderer.isEquip(r.value) || Renderer.isSubEquip(r.value)) && n-- == 0) {
                    return r;
                }
            }
        }
        return null;
    }

    // Pieces of an item in the bags that are not worn.
    private int countFree(int id) {
        // Adds up the pieces of all unworn stacks of the item in enabled bags; stacks of 3 and 2
        // give 5.
        int n = 0;
        for (int b = 0; b < gameData.player.bags.length; b++) {
            Channel bag = bag(b);
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                SaveRecord r = bag.pool[i];
                if (r.value == id && r.count > 0 && !r.enabled) {
                    n += r.count;
                }
            }
        }
        return n;
    }

    // Takes one piece of an item that is not worn out of the bags.
    private void useUp(int id) {
        // Takes exactly one piece from the first unworn stack found, in bag order, and removes the
        // record once its count reaches 0; if no piece is found nothing changes.
        for (int b = 0; b < gameData.player.bags.length; b++) {
            Channel bag = bag(b);
            for (int i = 0; bag.enabled && i < bag.volume; i++) {
                SaveRecord r = bag.pool[i];
                if (r.value == id && r.count > 0 && !r.enabled) {
                    r.count--;
                    if (r.count <= 0) {
                        CombatController.removeItem(r);
                    }
                    return;
                }
            }
        }
    }

    // Spirit stones are the items of kind 3.
    private boolean isStone(int id) {
        // The id has to pass Renderer.isItem before its kind is asked for.
        return Renderer.isItem(id) && ui.getItemKind(id) == 3;
    }

    // Hit points live on the hero's actor in the stage.
    private int hitPoints() {
        // Reports 0 when the stage has no leader actor, so the status page can still be drawn.
        return gameData.gameState.leader != null ? gameData.gameState.leader.hp : 0;
    }

    // ------------------------------------------------------------------ 0 status and equipment

    public final void renderState0() {
        int x = game.offsetX;
        int y = game.offsetY;
        drawPage();
        ui.drawButton(x - 71, y - 84, 64, 84, 3, false);
        // The portrait fills the 64 by 84 box at the left; the labels and values take the right
        // half.
        network.drawSprite(gameData.gameState.state[0], data.tables, x - 39, y - 10, false);
        // the attack and defence the worn equipment adds (CombatController.recalculate); no '/' in a
        // label: the text renderer starts a new line there
        String[] labels = {"\u7b49\u7ea7", "\u751f\u547d\u503c", "\u9b54\u6cd5\u503c", "\u7ecf\u9a8c\u503c",
                "\u653b\u51fb \u9632\u5fa1", "\u91d1\u5e01", "\u6e38\u620f\u5e01"};
        // Values follow the order of labels, one per row, 12 pixels apart: labels are left-aligned
        // at x - 1 and values aligned at x + 71.
        String[] values = {String.valueOf(gameData.player.level),
                hitPoints() + "/" + gameData.maxHp(),
                gameData.player.reserve + "/" + gameData.maxMp(),
                gameData.player.xp + "/" + CombatController.expForLevel(gameData.player.level),
                gameData.session.attack + "/" + gameData.session.defense,
                String.valueOf(gameData.player.gold),
                String.valueOf(gameData.player.coins)};
        for (int i = 0; i < labels.length; i++) {
            text(x - 1, y - 83 + i * 12, labels[i], 0, INFO_COLOR);
            text(x + 71, y - 83 + i * 12, values[i], 2, WHITE);
        }
        separator(y + 6);
        for (int i = 0; i < 4; i++) {
            // A two by two grid: slots 0 and 2 at x - 71, slots 1 and 3 at x + 1; rows at y + 14
            // and y + 38. Slot 3 is therefore at (x + 1, y + 38).
            int cx = x - 71 + (i % 2) * 72;
            int cy = y + 14 + (i / 2) * 24;
            SaveRecord piece = wornPiece(i);
            boolean chosen = data.cursors[0].value == i;
            ui.drawItemSlot(piece, cx, cy, 19, 19, chosen ? 0 : 1, chosen);
            if (piece != null) {
                text(cx + 22, cy + 10, ui.getItemName(piece.value), 3, WHITE);
            }
        }
        ui.drawButton(x - 71, y + 64, 142, 20, 2, false);
        // The description box below follows data.cursors[0], and stays empty when fewer pieces are
        // worn than the cursor's index.
        SaveRecord chosenPiece = wornPiece(data.cursors[0].value);
        if (chosenPiece != null) {
            ui.drawDescription(chosenPiece.value, x - 66, y + 68, false);
        }
    }

    // ------------------------------------------------------------------ 1 bags, 8 items, 9-16 item options

    public final void renderState1() {
        drawBags();
    }

    public final void renderState8(int param) {
        drawBags();
    }

    /** The four bags on the left, the slots of the chosen one on the right, and the chosen item below. */
    private void drawBags() {
        int x = game.offsetX;
        int y = game.offsetY;
        int startX = x - 71;
        // State 1 is choosing a bag (the cursor is on the left column); in state 8 and the option
        // states it is on the chosen bag's slots.
        boolean picking = data.stateCursor.value == 1;
        drawPage();
        // Both amounts are drawn after setPaint(WHITE…) so the digits come out white on their
        // boxes.
        ui.drawGoldBox(x - 69, y - 80, 74, 13);
        graphics.setPaint(WHITE, 0, 16);
        ui.drawAmount(x + 5, y - 77, gameData.player.gold);
        ui.drawCoinBox(x + 20, y - 80, 51, 13);
        graphics.setPaint(WHITE, 0, 16);
        ui.drawAmount(x + 70, y - 77, gameData.player.coins);
        int rowY = y - 61;
        for (int i = 0; i < 4; i++) {
            Channel bag = bag(i);
            boolean chosen = data.cursors[1].value == i;
            // The chosen bag is drawn with style 0 while bags are being picked, and with style 2
            // when the cursor is in its slots, so it stays marked either way.
            ui.drawItemSlot(bag.enabled ? bag.head : null, startX, rowY, 19, 19, chosen ? (picking ? 0 : 2) : 1,
                    chosen && picking);
            // detailOpen is set by startMove, and the item being moved is drawn over whichever
            // slot the cursor is on.
            if (chosen && picking && data.detailOpen) {
                ui.drawFloatingItem(data.movingItem, startX, rowY);
            }
            rowY += 23;
        }
        fill(LINE_COLOR, x - 48, y - 55, 1, 80);
        fill(0, x - 47, y - 55, 1, 80);
        Channel bag = currentBag();
        int cellX = x - 40;
        int cellY = y - 84;
        // Five cells per row, 23 pixels apart. cellY starts 23 above the first row, so slot 0
        // lands at y - 61, level with the first bag. Slot 7 is at (x + 6, y - 38).
        for (int i = 0; bag.enabled && i < bag.volume; i++) {
            if (i % 5 == 0) {
                cellY += 23;
                cellX = x - 40;
            }
            boolean chosen = !picking && data.cursors[8].value == i;
            ui.drawItemSlot(bag.pool[i], cellX, cellY, 19, 19, chosen ? 0 : 1, chosen && data.stateCursor.value == 8);
            if (chosen && data.detailOpen) {
                ui.drawFloatingItem(data.movingItem, cellX, cellY);
            }
            cellX += 23;
        }
        ui.drawButton(x - 71, y + 36, 142, 46, 2, false);
        // While bags are being picked, the text box describes the chosen bag's own item; otherwise
        // it describes data.selectedItem.
        SaveRecord shown = picking ? (bag.enabled ? bag.head : null) : data.selectedItem;
        if (shown != null && shown.value >= 0) {
            ui.drawItemName(shown.value, startX + 5, y + 39);
            ui.drawDescription(shown.value, startX + 5, y + 57, false);
        }
    }

    public final void renderState9(int param) {
        drawBags();
        // The panel is drawn over the bag page, because optionKey pops the panel before any
        // follow-up state is pushed.
        drawOptions(itemOptions, 5, data.cursors[9]);
    }

    public final void renderState10(int param) {
        drawBags();
        drawOptions(skillBookOptions, 3, data.cursors[10]);
    }

    public final void renderState11(int param) {
        drawBags();
        // Which label list is used depends on whether the chosen piece is worn, so row 0 reads as
        // take off or put on.
        drawOptions(data.selectedItem.enabled ? equippedWeaponOptions : weaponOptions, 4, data.cursors[11]);
    }

    // Equipment: put on or take off (a sub-weapon needs its specialty first), move, view, drop.
    public final boolean handleKeyState11(KeyEvent key) {
        SaveRecord item = data.selectedItem;
        switch (optionKey(key, data.cursors[11], 4)) {
            case 0:
                if (item.enabled) {
                    takeOff(item);
                    return false;
                }
                if (Renderer.isSubEquip(item.value)) {
                    // The specialty index comes from the catalog row item.value - 3000, and the
                    // level learned is that skill's count. Count 0 means it is not learned; a
                    // level at or above the required level allows the item to be worn. For
                    // example, required 3 with level 2 is refused, and with level 3 it is worn.
                    int specialty = catalog.getSubEquipWeight(item.value - 3000);
                    String text;
                    if (gameData.player.skills[specialty].count <= 0) {
                        text = "\u5148\u5b66\u4f1a\u526f\u6b66\u5668\u7684\u4e13\u7cbe\u624d\u80fd\u88c5\u5907\u8be5\u6b66\u5668\u3002";
                    } else if (gameData.player.skills[specialty].count >= catalog.getRequiredLevel(item.value - 3000)) {
                        text = "\u88c5\u5907\u4e86[" + ui.getItemName(item.value) + "]";
                        ui.equip(item);
                        gameData.recalculate();
                    } else {
                        text = "\u56e0\u4e13\u7cbe\u7684\u7b49\u7ea7\u4f4e\u4e0d\u80fd\u88c5\u5907\u3002";
                    }
                    message(text);
                    return false;
                }
                // Ordinary equipment goes on with no level check; its stats are recalculated right
                // away.
                ui.equip(item);
                gameData.recalculate();
                return false;
            case 1:
                startMove(item);
                return false;
            case 2:
                viewSelected();
                return false;
            case 3:
                // Pushed over the bag, because optionKey has already closed the panel of 11.
                ui.pushState(2, data.stateCursor, 19);
                return false;
            default:
                return false;
        }
    }

    public final void renderState12(int param) {
        drawBags();
        drawOptions(materialOptions, 3, data.cursors[12]);
    }

    // Materials: move, view, drop.
    public final boolean handleKeyState12(KeyEvent key) {
        switch (optionKey(key, data.cursors[12], 3)) {
            case 0:
                startMove(data.selectedItem);
                return false;
            case 1:
                viewSelected();
                return false;
            case 2:
                ui.pushState(2, data.stateCursor, 19);
                return false;
            default:
                return false;
        }
    }

    public final void renderState13(int param) {
        drawBags();
        drawOptions(achievementOptions, 4, data.cursors[13]);
    }

    // Recipe items: use (the recipe is learned), move, view, drop.
    public final boolean handleKeyState13(KeyEvent key) {
        SaveRecord item = data.selectedItem;
        switch (optionKey(key, data.cursors[13], 4)) {
            case 0:
                // The recipe row is item.value - 1000. Only a successful registration takes a
                // piece; the stack's record is removed at zero. An item already registered is
                // kept, and a message is shown.
                if (gameData.registerItem(item.value - 1000)) {
                    item.count--;
                    if (item.count <= 0) {
                        CombatController.removeItem(item);
                    }
                    message("\u8fdb\u5165\u6210\u5c31\u83dc\u5355\uff0c\u53ef\u4ee5\u5408\u6210\u7269\u54c1\u3002");
                } else {
                    message("\u5df2\u7ecf\u62e5\u6709\u7684\u6210\u5c31\u3002");
                }
                return false;
            case 1:
                startMove(item);
                return false;
            case 2:
                viewSelected();
                return false;
            case 3:
                ui.pushState(2, data.stateCursor, 19);
                return false;
            default:
                return false;
        }
    }

    public final void renderState14(int param) {
        drawBags();
        // slotType 22 means the bag was opened from the synthesis page; any other value means it
        // was opened from a partner's stone slot.
        drawOptions(data.slotType == 22 ? stonePlaceOptions : stoneEquipOptions, 2, data.cursors[14]);
    }

    /**
     * A spirit stone picked from the bag: it goes to the partner's stone slot chosen on tab 2, or into
     * the synthesis slot chosen in state 22; or it is viewed.
     */
    public final boolean handleKeyState14(KeyEvent key) {
        SaveRecord stone = data.selectedItem;
        switch (optionKey(key, data.cursors[14], 2)) {
            case 0:
                if (data.slotType == 22) {
                    // Counts the other synthesis slots that already name this stone. The slot
                    // being refilled is skipped, so replacing its stone does not count against
                    // itself.
                    int placed = 0;
                    for (int i = 0; i < 4; i++) {
                        if (i != data.cursors[22].value && data.heads[i].value == stone.value) {
                            placed++;
                        }
                    }
                    // Each slot needs its own free piece. With 2 unworn pieces and the stone
                    // already in one other slot, 2 > 1 allows it; a third placement finds placed 2
                    // and is refused.
                    if (countFree(stone.value) <= placed) {
                        info("\u6570\u91cf\u4e0d\u8db3\u3002");
                        return false;
                    }
                    // The slot only records the id and kind, with count 1 and not worn; the piece
                    // stays in the bag until findRecipe uses it up.
                    SaveRecord slot = data.heads[data.cursors[22].value];
                    slot.value = stone.value;
                    slot.kind = stone.kind;
                    slot.count = 1;
                    slot.enabled = false;
                    // optionKey has already popped 14, so this pops the bag state (1) that
                    // handleKeyState22 pushed, and the synthesis slots show again.
                    returnTo(22);
                    return false;
                }
                // The stone goes to the slot chosen on the partner page, and returnTo(2) unwinds
                // the bag states that were pushed from state 20.
                gameData.equip(data.subCursors[2].value, stone);
                returnTo(2);
                return false;
            case 1:
                viewSelected();
                return false;
            default:
                return false;
        }
    }

    public final void renderState15(int param) {
        drawBags();
        drawOptions(packageOptions, 4, data.cursors[15]);
    }

    // Packages: open (the package becomes one of the bags), move, view, drop.
    public final boolean handleKeyState15(KeyEvent key) {
        SaveRecord item = data.selectedItem;
        switch (optionKey(key, data.cursors[15], 4)) {
            case 0:
                // Only when the package opens is the package item removed; otherwise it stays and
                // a message is shown.
                if (ui.openPackage(item)) {
                    CombatController.removeItem(item);
                    return false;
                }
                message("\u7a7a\u680f\u4e0d\u8db3");
                return false;
            case 1:
                startMove(item);
                return false;
            case 2:
                viewSelected();
                return false;
            case 3:
                ui.pushState(2, data.stateCursor, 19);
                return false;
            default:
                return false;
        }
    }

    public final void renderState16(int param) {
        drawBags();
        // A single-row panel whose only row is always highlighted, so OK in handleKeyState16 needs
        // no cursor.
        ui.drawPanel(game.offsetX - 30, game.offsetY - 41, 60, 20);
        fill(LINE_COLOR, game.offsetX - 27, game.offsetY - 38, 54, 14);
        text(game.offsetX, game.offsetY - 37, "\u89e3\u9664\u5305\u88f9", 1, WHITE);
    }

    // An empty bag can be taken off: it goes back into the other bags as an item.
    public final boolean handleKeyState16(KeyEvent key) {
        Channel bag = currentBag();
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                back();
                // The bag is switched off before addItem and switched back on if addItem returns
                // null, so a failed attempt leaves it as it was. On success, volume 0 means it
                // shows no slots.
                bag.enabled = false;
                if (gameData.addItem(bag.head.value, 1) == null) {
                    bag.enabled = true;
                    message("\u56e0\u6ca1\u6709\u7a7a\u680f\u4e0d\u80fd\u89e3\u9664\u5305\u88f9\u3002");
                } else {
                    bag.volume = 0;
                }
                return false;
            default:
                return false;
        }
    }

    /** Moving: the item rides on the cursor until OK drops it on another slot (SceneController). */
    public final void startMove(SaveRecord item) {
        // The item is only marked; the move is finished elsewhere, and drawBags shows it floating
        // while detailOpen is true.
        data.movingItem = item;
        data.detailOpen = true;
    }

    /** View: the page of the chosen item. */
    public final void viewSelected() {
        // Pushed, not set, so handleKeyState46's back() returns to the bag or option state it came
        // from.
        ui.pushState(2, data.stateCursor, 46);
    }

    public final void renderState46() {
        int x = game.offsetX;
        int y = game.offsetY;
        SaveRecord item = data.selectedItem;
        ui.drawBackground();
        ui.drawItemIcon(item, x - 71, y - 78, 19, 19, 2, false);
        separator(y - 57);
        text(x + 70, y - 75, ui.getItemName(item.value), 2, WHITE);
        // drawDescription returns the number of lines it drew, and the count goes one line below
        // them: after 3 lines it sits 4 × LINE below the description's top.
        int lines = ui.drawDescription(item.value, x - 60, y - 50, true);
        // A count line only appears for stacks of two or more.
        if (item.count > 1) {
            text(x - 60, y - 50 + (lines + 1) * Renderer.LINE, "\u00d7" + item.count, 0, WHITE);
        }
    }

    /**
     * -7 and OK both just close the page; states 17, 18, 32, 35 and 41 use this same handler.
     */
    public final boolean handleKeyState46(KeyEvent key) {
        switch (key.value) {
            case -7:
            case -5:
            case 53:
                back();
                return false;
            default:
                return false;
        }
    }

    // 19: drop the chosen item (SceneController opened the question); a worn one comes off first.
    public final boolean handleKeyState19(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                // Selection 0 is the first button. A worn item is taken off before it is removed,
                // so the stats are recalculated while the record is still in use; any other choice
                // only closes the question.
                if (data.dialog.selection.value == 0) {
                    if (data.selectedItem.enabled) {
                        takeOff(data.selectedItem);
                    }
                    CombatController.removeItem(data.selectedItem);
                }
                back();
                return false;
            default:
                // Keys that are not OK or -7 go to the dialog, which moves its selection between
                // the buttons.
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    // 43: a message over the sub-state under it (SceneController draws it).
    public final boolean handleKeyState43(KeyEvent key) {
        switch (key.value) {
            case -7:
            case -5:
            case 53:
                back();
                return false;
            default:
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    // ------------------------------------------------------------------ 2 the partner's spirit stones

    /**
     * Tab 2: the partner of the stage's hero wears the stones (as when the event screen lets the stage
     * go), the bag is in its plain mode again and the partner's stats fit the stones worn.
     */
    public final void enterState2() {
        // The partner actor is looked up from the stage leader every time tab 2 is entered, so a
        // partner that has left shows the no-partner text.
        gameData.player.partner.actor = timer.findPartner(gameData.gameState.leader);
        // Resets the bag mode from any earlier pick (2 or 22) and drops any unfinished move before
        // the stone page is used.
        data.slotType = 1;
        data.detailOpen = false;
        gameData.recalculate();
    }

    public final void renderState2() {
        drawStones();
    }

    /** Five stone slots of the partner and the synthesis button. */
    private void drawStones() {
        int x = game.offsetX;
        int y = game.offsetY;
        drawPage();
        // Without a partner, only the page and a line of text are drawn; no slots or button.
        if (gameData.player.partner.actor == null) {
            text(x, y, "\u6ca1\u6709\u4f19\u4f34\u3002", 4, WHITE);
            return;
        }
        text(x, y - 78, "\u4f19\u4f34\u7684\u7cbe\u7075\u77f3", 1, INFO_COLOR);
        // data.cursors[2] is 0 while the cursor is on the stone slots; any other value puts it on
        // the synthesis button, which is then lit.
        boolean onSlots = data.cursors[2].value == 0;
        // Five slots 24 pixels apart, from x - 57 to x + 39; the description box below follows
        // data.subCursors[2] even when the cursor is on the button.
        for (int i = 0; i < 5; i++) {
            boolean chosen = onSlots && data.subCursors[2].value == i;
            ui.drawItemSlot(stoneAt(i), x - 57 + i * 24, y - 55, 19, 19, chosen ? 0 : 1, chosen);
        }
        ui.drawButton(x - 71, y - 24, 142, 46, 2, false);
        SaveRecord stone = stoneAt(data.subCursors[2].value);
        if (stone != null) {
            ui.drawItemName(stone.value, x - 66, y - 21);
            ui.drawDescription(stone.value, x - 66, y - 3, false);
        }
        ui.drawButton(x - 58, y + 40, 116, 17, onSlots ? 1 : 0, !onSlots);
        text(x, y + 48, "\u7cbe\u7075\u77f3\u5408\u6210", 4, DARK);
    }

    public final void renderState20(int param) {
        drawStones();
        drawOptions(slotOptions, 3, data.cursors[20]);
    }

    // A stone slot: put a stone in (picked from the bags), take the stone off, view it.
    public final boolean handleKeyState20(KeyEvent key) {
        int slot = data.subCursors[2].value;
        switch (optionKey(key, data.cursors[20], 3)) {
            case 0:
                // slotType 2 makes state 14 show the equip labels, and makes its row 0 equip the
                // stone to this slot.
                data.slotType = 2;
                ui.pushState(2, data.stateCursor, 1);
                return false;
            case 1:
                // Take-off and view only act on a filled slot; on an empty one the panel has
                // already closed and nothing more happens.
                if (stoneAt(slot) != null) {
                    confirmText = "\u5378\u4e0b\u7cbe\u7075\u77f3\u5417\uff1f";
                    ui.pushState(2, data.stateCursor, 30);
                }
                return false;
            case 2:
                if (stoneAt(slot) != null) {
                    // The stone page of state 17 reads data.selectedItem, so it is set before the
                    // push.
                    data.selectedItem = stoneAt(slot);
                    ui.pushState(2, data.stateCursor, 17);
                }
                return false;
            default:
                return false;
        }
    }

    public final void renderState17(int param) {
        int x = game.offsetX;
        int y = game.offsetY;
        // The state below is drawn first and the stone's panel is drawn over it.
        drawUnder(param);
        ui.drawPanel(x - 74, y - 40, 148, 80);
        ui.drawItemIcon(data.selectedItem, x - 68, y - 34, 19, 19, 2, false);
        ui.drawItemName(data.selectedItem.value, x - 44, y - 30);
        ui.drawDescription(data.selectedItem.value, x - 68, y - 8, true);
    }

    public final boolean handleKeyState17(KeyEvent key) {
        return handleKeyState46(key);
    }

    public final void renderState30() {
        drawStones();
        drawDialogBox();
    }

    // 30: take the stone of the chosen slot off.
    public final boolean handleKeyState30(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                // Only the first button takes the stone off; the slot index is read again from
                // data.subCursors[2], which is unchanged while the question is open.
                if (data.dialog.selection.value == 0) {
                    takeOffStone(data.subCursors[2].value);
                }
                back();
                return false;
            default:
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    // ------------------------------------------------------------------ 22-28, 45 synthesis

    /** Empties the four synthesis slots (the stones stay in the bags). */
    public final void clearEquipSlot() {
        for (int i = 0; i < 4; i++) {
            // value -1 is the empty mark that synthesisReady, renderState22 and findRecipe check;
            // the stones themselves stay in the bags.
            data.heads[i].value = -1;
            data.heads[i].count = 0;
            data.heads[i].enabled = false;
        }
    }

    /**
     * Synthesis: the stones in the slots are used up. Three material stones that are the materials of a
     * recipe item (kind 7: bonus0, limit0, value1) whose product (value0) is a spirit stone give that
     * product; returns it, or -1.
     */
    public final int findRecipe() {
        int[] placed = new int[3];
        // Only slots 1-3 are matched against recipes; slot 0, the base stone, is needed by
        // synthesisReady but is not part of the match.
        for (int i = 0; i < 3; i++) {
            placed[i] = data.heads[i + 1].value;
        }
        int product = -1;
        // The scan stops at the first row that matches. Only rows whose item id (row + 1000) is of
        // kind 7 and whose product is a spirit stone are tried.
        for (int row = 0; row < catalog.items.length && product < 0; row++) {
            if (ui.getItemKind(row + 1000) != 7 || !isStone(catalog.getItemValue(row, 0))) {
                continue;
            }
            int[] need = {catalog.getItemBonus(row, 0), catalog.getItemLimit(row, 0), catalog.getItemValue(row, 1)};
            boolean[] used = new boolean[3];
            boolean all = true;
            // Each placed stone has to claim a different, unused requirement, so the order of the
            // slots does not matter. For needs {A, A, B}: placed {B, A, A} matches, while {A, B,
            // B} fails at the second B.
            for (int i = 0; i < 3 && all; i++) {
                all = false;
                for (int j = 0; j < 3; j++) {
                    if (!used[j] && need[j] == placed[i]) {
                        used[j] = true;
                        all = true;
                        break;
                    }
                }
            }
            if (all) {
                product = catalog.getItemValue(row, 0);
            }
        }
        // All four slots are used up, the base included, whether or not a recipe matched; each
        // slot takes one piece through useUp.
        for (int i = 0; i < 4; i++) {
            if (data.heads[i].value >= 0) {
                useUp(data.heads[i].value);
            }
        }
        return product;
    }

    public final void renderState22() {
        int x = game.offsetX;
        int y = game.offsetY;
        drawPage();
        text(x, y - 80, "\u7cbe\u7075\u77f3\u5408\u6210", 1, INFO_COLOR);
        // Four slot rows 23 pixels apart from y - 58, with the start button below them as row 4,
        // at y + 38.
        int rowY = y - 58;
        for (int i = 0; i < 4; i++) {
            boolean chosen = data.cursors[22].value == i;
            SaveRecord slot = data.heads[i];
            ui.drawItemIcon(slot.value >= 0 ? slot : null, x - 68, rowY, 19, 19, chosen ? 0 : 1, false);
            ui.drawButton(x - 43, rowY, 111, 19, chosen ? 0 : 1, chosen);
            text(x - 39, rowY + 10, slot.value >= 0 ? ui.getItemName(slot.value) : "\u7a7a", 3, DARK);
            rowY += 23;
        }
        boolean ready = synthesisReady();
        boolean onButton = data.cursors[22].value == 4;
        // On the button, style 0 when the synthesis can start and style 4 when a slot is still
        // empty.
        ui.drawButton(x - 70, rowY + 4, 140, 17, onButton ? (ready ? 0 : 4) : 1, onButton);
        text(x, rowY + 12, ready ? "\u5f00\u59cb\u5408\u6210" : "\u6240\u9700\u7269\u54c1\u672a\u5168", 4, DARK);
    }

    // The base stone (slot 0) and three material stones are in.
    private boolean synthesisReady() {
        for (int i = 0; i < 4; i++) {
            if (data.heads[i].value < 0) {
                return false;
            }
        }
        return true;
    }

    // Slots 0-3 pick a stone from the bags; row 4 starts the synthesis.
    public final boolean handleKeyState22(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                if (data.cursors[22].value < 4) {
                    // Rows 0-3 open the bags in synthesis mode, so handleKeyState14 fills the slot
                    // under data.cursors[22].
                    data.slotType = 22;
                    ui.pushState(2, data.stateCursor, 1);
                } else if (!synthesisReady()) {
                    info("\u6240\u9700\u7269\u54c1\u672a\u5168");
                } else if (gameData.findEmptySlot() == null) {
                    info("\u6ca1\u6709\u7a7a\u680f");
                } else {
                    ui.pushState(2, data.stateCursor, 23);
                }
                return false;
            case -2:
            case 56:
                // The cursor moves over five rows: the four slots and the button.
                Renderer.moveCursor(data.cursors[22], 5, true);
                return false;
            case -1:
            case 50:
                Renderer.moveCursor(data.cursors[22], 5, false);
                return false;
            default:
                return false;
        }
    }

    public final void renderState23() {
        int x = game.offsetX;
        int y = game.offsetY - 20;
        // The slot page is drawn first, and the choice panel with three buttons 24 pixels apart
        // sits over it.
        renderState22();
        ui.drawPanel(x - 64, y - 8, 128, 80);
        for (int i = 0; i < 3; i++) {
            boolean chosen = data.cursors[23].value == i;
            ui.drawButton(x - 58, y, 116, 17, chosen ? 0 : 1, chosen);
            text(x, y + 8, synthLabels[i], 4, DARK);
            y += 24;
        }
    }

    // Advanced synthesis (asks for 300 game coins), normal synthesis, cancel.
    public final boolean handleKeyState23(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                switch (data.cursors[23].value) {
                    case 0:
                        // back() pops 23 before the push, so state 28 or 24 sits straight over 22
                        // and the choice panel is not left on the stack.
                        back();
                        ui.pushState(2, data.stateCursor, 28);
                        return false;
                    case 1:
                        back();
                        ui.pushState(2, data.stateCursor, 24);
                        return false;
                    default:
                        back();
                        return false;
                }
            case -2:
            case 56:
                Renderer.moveCursor(data.cursors[23], 3, true);
                return false;
            case -1:
            case 50:
                Renderer.moveCursor(data.cursors[23], 3, false);
                return false;
            default:
                return false;
        }
    }

    public final void renderState24() {
        drawProgress("\u5408\u6210\u4e2d\u2026");
    }

    public final void renderState25() {
        drawProgress("\u9ad8\u7ea7\u5408\u6210\u4e2d\u2026");
    }

    private void drawProgress(String title) {
        int x = game.offsetX;
        int y = game.offsetY;
        renderState22();
        ui.drawPanel(x - 74, y - 30, 148, 60);
        text(x, y - 5, title, 7, WHITE);
        fill(0, x - 69, y, 138, 6);
        // Progress is capped at 10. The bar is 136 × done / 10 pixels wide, in integer steps:
        // progress 4 gives 54 pixels and 10 or more fills it.
        int done = data.progress > 10 ? 10 : data.progress;
        fill(0x926DFF, x - 68, y + 1, 136 * done / 10, 4);
    }

    /** The product of a synthesis: the slots are empty again. */
    public final void enterState26() {
        // Entering the product state clears the four slots and refreshes the stats.
        clearEquipSlot();
        gameData.recalculate();
    }

    public final void renderState26() {
        drawProduct("\u5408\u6210\u6210\u529f\uff01");
    }

    public final void renderState27() {
        drawProduct("\u5408\u6210\u5931\u8d25\u4e86\uff01");
    }

    private void drawProduct(String title) {
        int x = game.offsetX;
        int y = game.offsetY - 55;
        drawPage();
        text(x, y - 20, title, 1, WHITE);
        // With no selectedItem only the title shows, with no slot or description.
        if (data.selectedItem == null) {
            return;
        }
        ui.drawItemSlot(data.selectedItem, x - 9, y + 10, 19, 19, 0, false);
        text(x, y + 40, "\u83b7\u5f97" + ui.getItemName(data.selectedItem.value), 1, 0x00B6AA);
        ui.drawButton(x - 71, y + 65, 142, 40, 2, false);
        ui.drawDescription(data.selectedItem.value, x - 66, y + 72, false);
    }

    // After a synthesis: back to the partner page.
    public final boolean handleKeyState26(KeyEvent key) {
        switch (key.value) {
            case -7:
            case -5:
            case 53:
                // States 26 and 27 both end here, so the slots are cleared on this path whichever
                // was shown. setState replaces the current sub-state with the partner page rather
                // than popping back through the synthesis states.
                clearEquipSlot();
                ui.setState(2, data.stateCursor, 2);
                return false;
            default:
                return false;
        }
    }

    public final boolean handleKeyState27(KeyEvent key) {
        return handleKeyState26(key);
    }

    public final void renderState28() {
        renderState22();
        drawDialogBox();
        // Under the question, a box shows the coin label and the player's current coins, so the
        // cost can be compared before answering.
        ui.drawCoinBox(game.offsetX - 71, game.offsetY + 70, 142, 13);
        text(game.offsetX - 53, game.offsetY + 73, ship.currencyLabel, 0, WHITE);
        graphics.setPaint(WHITE, 0, 16);
        ui.drawAmount(game.offsetX + 71, game.offsetY + 73, gameData.player.coins);
    }

    // Advanced synthesis costs 300 game coins.
    public final boolean handleKeyState28(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                // 28 is popped first, so the shortage message or the paid notice of 45 sits
                // straight over the slot page.
                back();
                if (data.dialog.selection.value == 0) {
                    // The price is taken before the synthesis runs: 350 coins leave 50, and 299 is
                    // refused with a message.
                    if (gameData.player.coins < 300) {
                        info("\u6e38\u620f\u5e01\u4e0d\u8db3\u3002");
                    } else {
                        gameData.player.coins -= 300;
                        ui.openDialog(data.dialog, false, 148, 120, "",
                                "[\u9ad8\u7ea7\u5408\u6210]\u4f7f\u7528\u4e86300\u4e2a\u6e38\u620f\u5e01\u3002", 0);
                        Renderer.setButtonSize(data.dialog.buttons[0], 40, 19);
                        ui.pushState(2, data.stateCursor, 45);
                    }
                }
                return false;
            default:
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    public final void renderState45() {
        renderState22();
        drawDialogBox();
    }

    // The coins are paid: the advanced synthesis runs.
    public final boolean handleKeyState45(KeyEvent key) {
        // Only OK continues, and -7 is ignored, so once the coins are paid the way out of 45 is
        // state 25. back() pops 45 first, so 25 lands over 22.
        switch (key.value) {
            case -5:
            case 53:
                back();
                ui.pushState(2, data.stateCursor, 25);
                return false;
            default:
                return false;
        }
    }

    public final void renderState29() {
        // Drawn with param 0 whatever param this state was given.
        drawUnder(0);
        drawDialogBox();
    }

    // 29: a message (infoText) with one button.
    public final boolean handleKeyState29(KeyEvent key) {
        return handleKeyState43(key);
    }

    // ------------------------------------------------------------------ 3 skills, 31-34 and 18

    public final void renderState3() {
        int x = game.offsetX;
        int y = game.offsetY;
        drawPage();
        drawSkillPages();
        int group = gameData.player.selectedGroup;
        // A selectedGroup of -1 or an empty list shows only the no-skills text, with no list
        // frame.
        if (group == -1 || data.list.total <= 0) {
            text(x, y, "\u6ca1\u6709\u6280\u80fd\u3002", 4, WHITE);
            return;
        }
        drawListFrame(y - 62, 22);
        for (int row = 0; row < data.list.visible && data.list.top + row < data.list.total; row++) {
            // data.indices maps a list position to a skill index of the current group, so the
            // catalog is asked about the real skill and not the row number.
            int idx = data.indices[data.list.top + row];
            int rowY = y - 62 + row * 22;
            text(x - 66, rowY + 11, catalog.getSkillName(group, idx), 3, WHITE);
            text(x + 62, rowY + 11, "Lv" + catalog.getSkillLevel(group, idx), 5, INFO_COLOR);
        }
        SkillData skill = data.skill;
        ui.drawButton(x - 71, y + 50, 142, 34, 2, false);
        if (skill != null) {
            wrapped(x - 66, y + 53, 132, skill.description, INFO_COLOR);
        }
    }

    private void drawSkillPages() {
        int x = game.offsetX;
        int y = game.offsetY - 82;
        for (int i = 0; i < 2; i++) {
            boolean chosen = data.subCursors[3].value == i;
            // Two 69-pixel buttons 71 pixels apart, covering x - 70 to x + 70.
            ui.drawButton(x - 70 + i * 71, y, 69, 16, chosen ? 0 : 1, false);
            text(x - 35 + i * 71, y + 8, skillPages[i], 4, DARK);
        }
    }

    public final void renderState31(int param) {
        drawUnder(param);
        drawOptions(skillOptions, 2, data.cursors[31]);
    }

    // A job skill: set it as a hotkey, or view it.
    public final boolean handleKeyState31(KeyEvent key) {
        switch (optionKey(key, data.cursors[31], 2)) {
            case 0:
                // Type 2 is a job skill. Group -1 means drawHotkey uses the player's selectedGroup
                // when the key is drawn, and the id is taken through indices at the list cursor.
                data.hotkey.type = 2;
                data.hotkey.id = data.indices[data.list.cursor.value];
                data.hotkey.group = -1;
                ui.pushState(2, data.stateCursor, 48);
                return false;
            case 1:
                ui.pushState(2, data.stateCursor, 18);
                return false;
            default:
                return false;
        }
    }

    public final void renderState18() {
        int x = game.offsetX;
        int y = game.offsetY;
        SkillData skill = data.skill;
        ui.drawBackground();
        if (skill == null) {
            return;
        }
        text(x, y - 78, skill.name, 1, WHITE);
        separator(y - 60);
        text(x - 66, y - 52, "\u6d88\u8017\u9b54\u6cd5\u503c " + skill.cost, 0, INFO_COLOR);
        wrapped(x - 66, y - 34, 132, skill.description, WHITE);
    }

    public final boolean handleKeyState18(KeyEvent key) {
        return handleKeyState46(key);
    }

    /** The second skill page: the sub-weapon specialties and the level learned of each. */
    public final void enterState33() {
        // The smaller of the two lengths keeps both subWeaponNames and player.skills in range for
        // every row.
        int count = Math.min(subWeaponNames.length, gameData.player.skills.length);
        Renderer.initList(data.list, 5, count, false);
        Renderer.initScrollBar(data.scrollBar, count, 3, 111, false);
        // The cursor and top row saved by handleKeyState33 are restored, so coming back to the
        // page keeps the position.
        data.list.cursor.value = data.cursors[33].value;
        data.list.top = data.tops[33];
    }

    public final void renderState33() {
        int x = game.offsetX;
        int y = game.offsetY;
        drawPage();
        drawSkillPages();
        drawListFrame(y - 62, 22);
        for (int row = 0; row < data.list.visible && data.list.top + row < data.list.total; row++) {
            int i = data.list.top + row;
            int rowY = y - 62 + row * 22;
            text(x - 66, rowY + 11, subWeaponNames[i], 3, WHITE);
            text(x + 62, rowY + 11, "Lv" + gameData.player.skills[i].count, 5, INFO_COLOR);
        }
    }

    // Left/right go back to the job skills; OK opens the options of a specialty.
    public final boolean handleKeyState33(KeyEvent key) {
        switch (key.value) {
            case -7:
            case -4:
            case 54:
            case -3:
            case 52:
                // -7 and the left and right keys all leave this page, and the page button is reset
                // to the job skills before the pop.
                data.subCursors[3].value = 0;
                back();
                return false;
            case -5:
            case 53:
                ui.pushState(2, data.stateCursor, 34);
                return false;
            default:
                ui.handleListInput(data.list, key);
                // After the list has handled the key, the cursor and top row are saved where
                // enterState33 reads them.
                data.cursors[33].value = data.list.cursor.value;
                data.tops[33] = data.list.top;
                return false;
        }
    }

    public final void renderState34(int param) {
        drawUnder(param);
        drawOptions(specialtyOptions, 2, data.cursors[34]);
    }

    public final boolean handleKeyState34(KeyEvent key) {
        // Only row 0 pushes the specialty page; row 1 closes the panel inside optionKey.
        if (optionKey(key, data.cursors[34], 2) == 0) {
            ui.pushState(2, data.stateCursor, 32);
        }
        return false;
    }

    public final void renderState32() {
        int x = game.offsetX;
        int y = game.offsetY;
        // The specialty shown is the one under the list cursor of state 33, saved in
        // data.cursors[33].
        int i = data.cursors[33].value;
        ui.drawBackground();
        text(x, y - 78, subWeaponNames[i], 1, WHITE);
        separator(y - 60);
        text(x - 66, y - 52, "\u7b49\u7ea7 " + gameData.player.skills[i].count, 0, INFO_COLOR);
    }

    public final boolean handleKeyState32(KeyEvent key) {
        return handleKeyState46(key);
    }

    // ------------------------------------------------------------------ 42/48 hotkeys, 41

    /** Setting a hotkey: the cursor starts on the slot that holds the entry already, or a free one. */
    public final void enterState42() {
        Camera[] keys = gameData.player.hotkeys;
        data.cursors[42].value = 0;
        // Runs backwards so the last assignment is the lowest free slot, where free means a type
        // outside 1-3. With types {1, -1, 2, -1, 3} the cursor lands on 1.
        for (int i = keys.length - 1; i >= 0; i--) {
            if (keys[i].type < 1 || keys[i].type > 3) {
                data.cursors[42].value = i;
            }
        }
        // Runs second, so a slot that already holds the same type and id wins over a free one, and
        // setHotkey can then clear it.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].type == data.hotkey.type && keys[i].id == data.hotkey.id) {
                data.cursors[42].value = i;
            }
        }
    }

    public final void renderState42(int param) {
        drawUnder(param);
        drawHotkeys(true);
    }

    /** The five hotkeys; the chosen one shows the entry that is being set. */
    private void drawHotkeys(boolean setting) {
        int x = game.offsetX;
        int y = game.offsetY;
        short[] keyImages = {1264, 1259, 1260, 1261, 1263};
        Camera[] keys = gameData.player.hotkeys;
        ui.drawPanel(x - 75, y - 40, 150, 80);
        text(x, y - 30, "\u8bbe\u7f6e\u5feb\u6377\u952e", 1, 0x3E73BA);
        for (int i = 0; i < 5; i++) {
            int cx = x - 57 + i * 24;
            boolean chosen = i == data.cursors[42].value;
            // While a hotkey is being set, the chosen slot is always tinted. In state 41 it is
            // tinted only when bit 1 of blink is clear, so the slot flashes as blink counts.
            if (chosen && (setting || (data.blink & 2) == 0)) {
                graphics.setPaint(0xFFFF00, 16, 16);
            }
            ui.drawSprite(cx + 10, y, 0, 0, items.getSprite(keyImages[i]), 0, 0, 4);
            graphics.resetPaint();
            ui.drawItemSlot(null, cx, y + 7, 19, 19, chosen ? 0 : 1, chosen);
            if (chosen && setting) {
                // While setting, the chosen slot previews the entry being set instead of what it
                // holds now.
                drawHotkey(data.hotkey, cx, y + 7);
            } else {
                drawHotkey(keys[i], cx, y + 7);
            }
        }
    }

    private void drawHotkey(Camera key, int x, int y) {
        // Type 1 draws the item found by id, and types 2 and 3 draw the skill frame; any other
        // type leaves the slot empty.
        if (key.type == 1) {
            ui.drawItemSlot(gameData.findItem(key.id), x, y, 19, 19, 1, false);
        } else if (key.type == 2 || key.type == 3) {
            // A negative group falls back to the group selected now, which is how job-skill
            // hotkeys stored with group -1 follow the player's group.
            int group = key.group < 0 ? gameData.player.selectedGroup : key.group;
            network.drawFrame(ui.spriteSet.first, catalog.getSkillPower(group, key.id), 0, x + 10, y + 10, false);
        }
    }

    // Left/right choose a slot, OK (or the key of the slot) sets it; the same entry again clears it.
    public final boolean handleKeyState42(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                setHotkey();
                return false;
            case -4:
            case 54:
                Renderer.moveCursor(data.cursors[42], 5, true);
                return false;
            case -3:
            case 52:
                Renderer.moveCursor(data.cursors[42], 5, false);
                return false;
            // These key codes pick slots 0-4 directly and set them at once, without moving the
            // cursor there first.
            case 42:
                data.cursors[42].value = 0;
                setHotkey();
                return false;
            case 48:
                data.cursors[42].value = 1;
                setHotkey();
                return false;
            case 56:
                data.cursors[42].value = 2;
                setHotkey();
                return false;
            case 57:
                data.cursors[42].value = 3;
                setHotkey();
                return false;
            case 35:
                data.cursors[42].value = 4;
                setHotkey();
                return false;
            default:
                return false;
        }
    }

    private void setHotkey() {
        Camera slot = gameData.player.hotkeys[data.cursors[42].value];
        // Setting a slot to the entry it already holds clears it to type -1. The group is only
        // copied when a new entry is stored.
        if (slot.type == data.hotkey.type && slot.id == data.hotkey.id) {
            slot.type = -1;
            slot.id = -1;
        } else {
            slot.type = data.hotkey.type;
            slot.id = data.hotkey.id;
            slot.group = data.hotkey.group;
        }
        // blink starts from 0, so the flashing in state 41 begins in the same phase each time.
        data.blink = 0;
        // The hotkey state is popped and 41 is pushed in its place, so 41 shows the result over
        // the same state the hotkey panel was over.
        back();
        ui.pushState(2, data.stateCursor, 41);
    }

    public final void renderState41() {
        // Draws the state under 41 with param 0, then the hotkeys with their stored entries.
        controller.dispatchRender(2, Renderer.getPreviousState(2, data.stateCursor), 0);
        drawHotkeys(false);
    }

    public final boolean handleKeyState41(KeyEvent key) {
        return handleKeyState46(key);
    }

    // ------------------------------------------------------------------ 4 missions, 5 achievements, 6 quest

    public final void renderState4() {
        int x = game.offsetX;
        int y = game.offsetY - 76;
        drawPage();
        int rowHeight = 30;
        ui.drawButton(x - 71, y - 2, 136, 4 * rowHeight + 4, 2, false);
        // Unlike drawListFrame, the bar follows the top row: this page has no row cursor and
        // scrolls by whole rows.
        data.scrollBar.cursor.value = data.list.top;
        ui.drawScrollBar(data.scrollBar, x + 68, y);
        for (int row = 0; row < 4; row++) {
            int i = data.list.top + row;
            int rowY = y + row * rowHeight;
            // Rows past the end of the missions array, and missions with an id of 0 or less, are
            // drawn as a grey number and a dash.
            if (i >= gameData.player.missions.length || gameData.player.missions[i].id <= 0) {
                text(x - 66, rowY + 3, (i + 1) + ". -", 0, 0x808080);
                continue;
            }
            int id = gameData.player.missions[i].id;
            text(x - 66, rowY + 3, (i + 1) + ". " + catalog.getMissionName(id), 0, WHITE);
            // done is checked before failed, so a mission with both set shows as done; one with
            // neither shows no state.
            String state = gameData.player.missions[i].done ? "\u5b8c\u6210"
                    : gameData.player.missions[i].failed ? "\u5931\u8d25" : "";
            text(x + 62, rowY + 16, state, 2, INFO_COLOR);
        }
    }

    /** Tab 5: the achievements of the category subCursors[5] (the type of their dictionary row). */
    public final void enterState5() {
        int found = 0;
        // Collects the dictionary rows whose type equals the chosen category, stopping when
        // data.entries is full.
        for (int i = 0; i < catalog.dictionary.length && found < data.entries.length; i++) {
            DictionaryEntry entry = catalog.dictionary[i];
            if (entry != null && entry.type == data.subCursors[5].value) {
                data.entries[found] = entry;
                found++;
            }
        }
        // Clears the rest of entries, so no row from an earlier category stays behind the new
        // total.
        for (int i = found; i < data.entries.length; i++) {
            data.entries[i] = null;
        }
        Renderer.initList(data.list, 5, found, false);
        Renderer.initScrollBar(data.scrollBar, found, 3, 111, false);
        // The saved cursor is kept only if it is inside the new list; otherwise it returns to row
        // 0.
        data.list.cursor.value = data.cursors[5].value < found ? data.cursors[5].value : 0;
        data.list.top = data.tops[5];
    }

    public final void renderState5() {
        int x = game.offsetX;
        int y = game.offsetY;
        drawPage();
        for (int i = 0; i < 5; i++) {
            boolean chosen = data.subCursors[5].value == i;
            ui.drawButton(x - 71 + i * 29, y - 84, 27, 16, chosen ? 0 : 1, false);
            text(x - 57 + i * 29, y - 76, categoryNames[i], 4, DARK);
        }
        drawListFrame(y - 62, 22);
        for (int row = 0; row < data.list.visible && data.list.top + row < data.list.total; row++) {
            DictionaryEntry entry = data.entries[data.list.top + row];
            int rowY = y - 62 + row * 22;
            // The colour comes from the won flag of the entry's dictionary row, not of its
            // position in entries.
            text(x - 66, rowY + 11, entry.term, 3, gameData.player.flags[achievementRow(entry)] ? 0xFFE269 : WHITE);
        }
        ui.drawButton(x - 71, y + 50, 142, 34, 2, false);
        if (data.list.total > 0) {
            // The description box follows the list cursor, and is only read when the list has
            // rows.
            wrapped(x - 66, y + 53, 132, data.entries[data.list.cursor.value].definition, INFO_COLOR);
        }
    }

    // The row of an achievement in dictionary.pak: the index of its won flag and its counter.
    private int achievementRow(DictionaryEntry entry) {
        // Finds the row by identity; an entry not found gives row 0.
        for (int i = 0; i < catalog.dictionary.length; i++) {
            if (catalog.dictionary[i] == entry) {
                return i;
            }
        }
        return 0;
    }

    public final void renderState35() {
        int x = game.offsetX;
        int y = game.offsetY;
        // selectedIndex picks the entry from data.entries; a null entry leaves only the
        // background.
        DictionaryEntry entry = data.entries[selectedIndex];
        ui.drawBackground();
        if (entry == null) {
            return;
        }
        int row = achievementRow(entry);
        boolean won = gameData.player.flags[row];
        text(x, y - 78, entry.term, 1, won ? 0xFFE269 : WHITE);
        separator(y - 60);
        wrapped(x - 66, y - 52, 132, entry.definition, WHITE);
        wrapped(x - 66, y + 10, 132, entry.note, INFO_COLOR);
        // Until it is won, progress reads the counter for that row over the entry's count, for
        // example 3/10.
        String progress = won ? "\u5df2\u8fbe\u6210"
                : gameData.player.spriteIds[row] + "/" + entry.count;
        text(x + 66, y + 70, progress, 2, WHITE);
    }

    public final boolean handleKeyState35(KeyEvent key) {
        return handleKeyState46(key);
    }

    // Tab 6: the main quest of the chapter.
    public final void renderState6() {
        int x = game.offsetX;
        int y = game.offsetY;
        // The player's chapter number is the quest row passed to the catalog for both the title
        // and the description.
        int quest = gameData.player.chapter;
        drawPage();
        text(x, y - 78, catalog.getQuestTitle(quest), 1, WHITE);
        separator(y - 60);
        wrapped(x - 66, y - 52, 132, catalog.getQuestDescription(quest), INFO_COLOR);
    }

    // ------------------------------------------------------------------ 7 system, 36-40, 44

    public final void renderState7() {
        int x = game.offsetX - 58;
        int y = game.offsetY - 52;
        drawPage();
        for (int i = 0; i < 4; i++) {
            boolean chosen = data.cursors[7].value == i;
            // Four buttons 26 pixels apart from offsetY - 52; the row under data.cursors[7] is
            // lit.
            ui.drawButton(x, y, 116, 17, chosen ? 0 : 1, chosen);
            text(game.offsetX, y + 8, systemOptions[i], 4, DARK);
            y += 26;
        }
    }

    public final void renderState36(int param) {
        renderState7();
        drawDialogBox();
    }

    // 36: save? Yes saves (state 40 shows it first).
    public final boolean handleKeyState36(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                back();
                // 36 is popped before 40 is pushed, so the saving box sits over the system page,
                // and any other choice simply returns there.
                if (data.dialog.selection.value == 0) {
                    ui.pushState(2, data.stateCursor, 40);
                }
                return false;
            default:
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    /** Saving: the box shows for one frame, then the game is saved and the result told. */
    public final void renderState40() {
        renderState7();
        drawDialogBox();
        text(game.offsetX, game.offsetY, "\u4fdd\u5b58\u4e2d\u2026", 4, WHITE);
        // data.cursors[40] serves as a frame counter. Entered at 0, the first frame only draws the
        // box; the second raises it to 2, saves, pops 40 and pushes the result message.
        data.cursors[40].value++;
        if (data.cursors[40].value > 1) {
            boolean saved = gameData.save();
            back();
            info(saved ? "\u5df2\u4fdd\u5b58" : "\u4e0d\u80fd\u4fdd\u5b58");
        }
    }

    /**
     * Keys are ignored while the save is pending.
     */
    public final boolean handleKeyState40(KeyEvent key) {
        return false;
    }

    public final void renderState37(int param) {
        ui.drawBackground();
        saveDialog.draw();
    }

    // 37: the help pages.
    public final boolean handleKeyState37(KeyEvent key) {
        if (key.value == -7) {
            back();
            return false;
        }
        // Every key except -7 goes to the help pages, and their result is returned as this
        // handler's result.
        return saveDialog.handleKey(key);
    }

    public final void renderState38(int param) {
        ui.drawBackground();
        text(game.offsetX, game.offsetY - 70, "\u6e38\u620f\u8bbe\u5b9a", 4, WHITE);
        aiController.drawOptions();
    }

    // 38: the settings (the music stopped on the way in); leaving applies and stores them and lets the
    // sound play again (the stage starts its music anew).
    public final boolean handleKeyState38(KeyEvent key) {
        if (key.value == -7) {
            // On leaving, the settings are applied and stored first, then the pause is lifted and
            // the state popped.
            aiController.applySettings();
            aiController.saveSettings();
            Engine.paused = false;
            back();
            return false;
        }
        return aiController.handleKey(key);
    }

    public final void renderState39(int param) {
        renderState7();
        drawDialogBox();
    }

    // 39: leave the stage, to the title in chapters 2 and 9 and to the map elsewhere.
    public final boolean handleKeyState39(KeyEvent key) {
        switch (key.value) {
            case -7:
                back();
                return false;
            case -5:
            case 53:
                back();
                // A choice other than the first button only closes the question.
                if (data.dialog.selection.value != 0) {
                    return false;
                }
                // Pops the current screen, pops once more if that leaves screen 6 on top, then
                // moves to screen 7. This is the only handler in the class that itself returns
                // true.
                game.popCurrent();
                if (game.current == 6) {
                    game.popCurrent();
                }
                game.setCurrent(7);
                return true;
            default:
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    public final void renderState44() {
        ui.drawBackground();
        // The dialog is reopened with the same text on every frame, so it never keeps a state of
        // its own between frames.
        ui.openDialog(data.dialog, false, 148, 120, "", "\u4e0d\u652f\u6301\u8be5\u529f\u80fd\u3002", 0);
        Renderer.setButtonSize(data.dialog.buttons[0], 40, 19);
        drawDialogBox();
    }

    // 44: a feature that is not supported (the hidden key of the menu).
    public final boolean handleKeyState44(KeyEvent key) {
        // -7 and OK both close the notice, and other keys are ignored.
        switch (key.value) {
            case -7:
            case -5:
            case 53:
                back();
                return false;
            default:
                return false;
        }
    }
}
