/**
 * Runs a stack of menu screens for a shop, item selling, a coin shop, crafting from recipes and
 * bag management, where most screens are an init, draw and handle method trio working on one
 * shared LevelState. The handle methods read a KeyEvent code and move cursors kept in numbered
 * state slots. They also change the player's gold, coins and bags, and switch screens by calling
 * widgets.pushState or popState on stack 8 with state.player. The draw methods re-read the same
 * state every frame, and pop-up screens first redraw what lies beneath them through
 * sound.dispatchRender, drawBuyList, drawSellBags or drawBag. The chosen item passes from screen
 * to screen in state.tileCount (an offset item id) or state.secondaryItem (a bag record).
 */
public final class CraftingMenu {
    /**
     * Dialog and screen texts kept as fields because several methods read them: initNoCoins,
     * initAdvancedPaid and initAdvancedConfirm each open a dialog with one of the first three, and
     * drawCraftFailure draws both craftFailMessages entries, index 1 as the heading and index 0
     * inside the lower box.
     */
    private String notEnoughCoins;
    private String advancedCraftPaid;
    private String advancedCraftPrompt;
    private String[] craftFailMessages;

    /**
     * Captured once from GameScreen2.instance when the menu is constructed, so it holds whatever
     * that static field held at that moment.
     */
    public GameScreen2 screen;

    /**
     * Label arrays read by the draw loops, each sized to the loop that reads it: mainMenuLabels
     * and shopLabels have 3 entries, buyViewLabels, sellViewLabels and backpackLabels have 2,
     * synthLabels and bagLabels have 3, and equipTypeNames has 5 and is indexed by
     * state.labels[2].value in drawCategoryTitle.
     */
    private String[] mainMenuLabels;
    private String[] shopLabels;
    private String[] buyViewLabels;
    private String[] sellViewLabels;
    private String[] backpackLabels;
    private String[] equipTypeNames;
    private String[] synthLabels;
    private String[] bagLabels;

    /**
     * Collaborators assigned from outside: the constructor sets none of them, so all must be
     * assigned before any draw or handle call. By their use here, layout supplies the centre point
     * (offsetX, offsetY) and the layer stack, widgets draws controls and pushes or pops screens,
     * data draws text, itemList hands out sprites by numeric id, itemDatabase holds the item
     * tables and player holds gold, coins, bags and hotkeys.
     */
    public Renderer widgets;
    public SceneController sound;
    public Engine layout;
    public StageScreen background;
    public TextRenderer data;
    public GameData itemDatabase;
    public CollisionMap itemList;
    public CombatController player;
    public Graphics2 graphics;
    public CursorSet cursors;
    public Dice random;
    public SpriteManager itemIcons;
    /**
     * Shared per-menu state: textures[n], labels[n] and order[n] hold each screen's cursor,
     * category and scroll top, tiles and tileIds hold the current item list, and mode holds a buy
     * or sell quantity. The crafting screens reuse mode, resetting it to 0 and drawing a progress
     * bar from it.
     */
    public LevelState state = new LevelState();
    /**
     * Drawn above the coin balance box by each dialog that shows player.account.coins.
     */
    public String currencyLabel = "\u5f53\u524d\u7684\u6e38\u620f\u5e01";

    public CraftingMenu() {
        // Every text is a fixed literal, so the same instance can be reused across visits without
        // being rebuilt.
        this.notEnoughCoins = "\u6e38\u620f\u5e01\u4e0d\u8db3\u3002";
        this.advancedCraftPaid = "[\u9ad8\u7ea7\u5408\u6210]\u4f7f\u7528\u4e86300\u4e2a\u6e38\u620f\u5e01\u3002";
        this.advancedCraftPrompt = "[\u9ad8\u7ea7\u5408\u6210]\u4f7f\u7528300\u4e2a\u6e38\u620f\u5e01\u5417\uff1f";
        this.craftFailMessages = new String[] {"\u6240\u6709\u7684\u7269\u54c1\u88ab\u9b54\u6cd5\u7684\u53cd\u566c\u6bc1\u706d\u6389\u4e86\u3002", "\u5408\u6210\u5931\u8d25\u4e86\uff01"};
        this.mainMenuLabels = new String[] {"\u5546\u5e97", "\u5408\u6210", "\u67e5\u770b\u80cc\u5305"};
        this.shopLabels = new String[] {"\u8d2d\u4e70", "\u5356\u51fa", "\u6e38\u620f\u5e01\u5546\u5e97"};
        this.buyViewLabels = new String[] {"\u8d2d\u4e70", "\u67e5\u770b"};
        this.sellViewLabels = new String[] {"\u5356\u51fa", "\u67e5\u770b"};
        this.backpackLabels = new String[] {"\u67e5\u770b\u80cc\u5305", "\u5408\u6210\u7269\u54c1"};
        this.equipTypeNames = new String[] {"\u5200\u5251", "\u67aa\u652f", "\u76fe\u724c", "\u88c5\u5907", "\u7269\u54c1"};
        this.synthLabels = new String[] {"\u9ad8\u7ea7\u5408\u6210", "\u4e00\u822c\u5408\u6210", "\u53d6\u6d88"};
        this.bagLabels = new String[] {"\u79fb\u52a8", "\u67e5\u770b", "\u4e22\u5f03"};
        // Read once here, so a later change to GameScreen2.instance is not seen by this menu.
        this.screen = GameScreen2.instance;
    }

    /**
     * Puts the main-menu cursor back on the first of its three entries each time the screen is
     * entered.
     */
    public final void initMainMenu() {
        state.textures[0].value = 0;
    }

    /**
     * Lays out three 116x17 buttons from 58 px left of and 40 px above the layout centre, 35 px
     * apart, so with offsetY 100 the rows sit at y 60, 95 and 130. The row under the textures[0]
     * cursor is drawn in style 0 with the pressed flag set, and each button rectangle is stored in
     * state.monsters[i] as the row is drawn.
     */
    public final void drawMainMenu() {
        int x = layout.offsetX - 58;
        int y = layout.offsetY - 40;

        widgets.drawBackground();

        for (int i = 0; i < 3; i++) {
            widgets.drawButton(x, y, 116, 17, i == state.textures[0].value ? 0 : 1, (i == state.textures[0].value));
            Dice.setBounds(state.monsters[i], x, y, 116, 17);
            this.data.setColor(Graphics2.rgb(31, 33, 63));
            // Label text is centred on layout.offsetX, 8 px below the button top, in the dark blue
            // set just above.
            this.data.drawString(layout.offsetX, y + 8, mainMenuLabels[i], 4, 0);
            y += 35;
        }
    }

    /**
     * Code 0 is ignored. Codes -5 and 53 push screen 1, 11 or 27 for cursor entries 0, 1 and 2.
     * Codes -2/56 and -1/50 move the cursor over 3 entries in the two directions. Code -7 is the
     * only branch that returns true: it closes this layer with layout.popCurrent instead of
     * popping the state stack.
     */
    public final boolean handleMainMenu(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            switch (state.textures[0].value) {
            case 0:
                widgets.pushState(8, state.player, 1);
                return false;
            case 1:
                widgets.pushState(8, state.player, 11);
                return false;
            case 2:
                widgets.pushState(8, state.player, 27);
                return false;
            default:
                return false;
            }
        case -7:
            // Clearing locked on the way out matters because, while it is true, the collect
            // methods skip their type and level filters and handleBuyList allows its 10-row jumps.
            state.locked = false;
            layout.popCurrent();
            return true;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[0], 3, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[0], 3, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Besides resetting the cursor, bagMode is set to 1 so that handleSellItems, reached through
     * the sell entry, takes its plain selling path rather than the bagMode 12 registering path or
     * the bagMode 14 recipe-ingredient path.
     */
    public final void initShopMenu() {
        state.textures[1].value = 0;
        state.bagMode = 1;
    }

    /**
     * Same three-button layout as drawMainMenu, showing shopLabels under cursor textures[1].
     */
    public final void drawShopMenu() {
        int x = layout.offsetX - 58;
        int y = layout.offsetY - 40;

        widgets.drawBackground();

        for (int i = 0; i < 3; i++) {
            widgets.drawButton(x, y, 116, 17, i == state.textures[1].value ? 0 : 1, (i == state.textures[1].value));
            Dice.setBounds(state.monsters[i], x, y, 116, 17);
            this.data.setColor(Graphics2.rgb(31, 33, 63));
            this.data.drawString(layout.offsetX, y + 8, shopLabels[i], 4, 0);
            y += 35;
        }
    }

    /**
     * Entries 0 and 2 open the same list screen 2 and differ only in state.loaded. False means the
     * gold shop and true means the coin shop. onItemsChanged, drawBuyList and the quantity screens
     * read this flag to choose prices, balances and the item category. Entry 1 pushes screen 6.
     */
    public final boolean handleShopMenu(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            switch (state.textures[1].value) {
            case 0:
                state.loaded = false;
                widgets.pushState(8, state.player, 2);
                // Renderer.repeatDelay is zeroed whenever a list opens or its category changes in
                // handleBuyList, so the list starts with no delay counted.
                Renderer.repeatDelay = 0;
                return false;
            case 1:
                widgets.pushState(8, state.player, 6);
                return false;
            case 2:
                state.loaded = true;
                widgets.pushState(8, state.player, 2);
                Renderer.repeatDelay = 0;
                return false;
            default:
                return false;
            }
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[1], 3, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[1], 3, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Scans the first 267 subEquips entries and keeps those whose type equals modifier, or all of
     * them while state.locked is set. It then sorts them by getSubEquipWeight: category 0 takes
     * weights 0-4, category 1 weights 5-8 and category 2 weight 9, and any other category collects
     * nothing. Kept records and their indices are written into tiles and tileIds from slot 0
     * upward, and the count is returned. For example, if entries 3 and 10 have type 1 and weights
     * 2 and 7, category 0 with modifier 1 stores entry 3 in slot 0 and returns 1.
     */
    private short collectSynthesisItems(int category, int modifier) {
        short itemIndex = 0;

        for (int i = 0; i < 267; i++) {
            // A type mismatch skips the entry unless locked is true, in which case every entry
            // reaches the weight check.
            if (itemDatabase.subEquips[i].type != modifier && !state.locked) {
                continue;
            }

            switch (category) {
            case 0:
                switch (itemDatabase.getSubEquipWeight(i)) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    state.tiles[itemIndex] = itemDatabase.subEquips[i];
                    state.tileIds[itemIndex] = i;
                    itemIndex++;
                    break;
                default:
                    // continue and break both just move on to the next i here; only the matching
                    // weights write a slot.
                    continue;
                }
                break;
            case 1:
                switch (itemDatabase.getSubEquipWeight(i)) {
                case 5:
                case 6:
                case 7:
                case 8:
                    state.tiles[itemIndex] = itemDatabase.subEquips[i];
                    state.tileIds[itemIndex] = i;
                    itemIndex++;
                    break;
                default:
                    continue;
                }
                break;
            case 2:
                switch (itemDatabase.getSubEquipWeight(i)) {
                case 9:
                    state.tiles[itemIndex] = itemDatabase.subEquips[i];
                    state.tileIds[itemIndex] = i;
                    itemIndex++;
                    break;
                default:
                    continue;
                }
                break;
            default:
                break;
            }
        }

        // Only slots below the returned count are written, so callers run clearItemList first to
        // blank entries left from a longer earlier list.
        return itemIndex;
    }

    /**
     * Same idea as collectSynthesisItems over the first 151 equips entries, keeping those whose
     * type equals modifier (or all while locked) with no weight sorting; tileIds holds the index,
     * to which callers add 2000.
     */
    private short collectItemsByType(int modifier) {
        short itemIndex = 0;

        for (int i = 0; i < 151; i++) {
            if (itemDatabase.equips[i].type == modifier || state.locked) {
                state.tiles[itemIndex] = itemDatabase.equips[i];
                state.tileIds[itemIndex] = i;
                itemIndex++;
            }
        }

        return itemIndex;
    }

    /**
     * Filters the first 570 items entries by getItemLevel(i) equal to modifier, or all while
     * locked, and stores the records and indices, to which callers add 1000.
     */
    private short collectItemsByKind(int modifier) {
        short itemIndex = 0;

        for (int i = 0; i < 570; i++) {
            if (itemDatabase.getItemLevel(i) == modifier || state.locked) {
                state.tiles[itemIndex] = itemDatabase.items[i];
                state.tileIds[itemIndex] = i;
                itemIndex++;
            }
        }

        return itemIndex;
    }

    /**
     * Resets all 570 slots, the largest bound any collector uses, so slots past a new shorter list
     * hold null and -1. drawBuyList and drawCoinShopList stop at the first null tile.
     */
    private void clearItemList() {
        for (int i = 0; i < 570; i++) {
            state.tiles[i] = null;
            state.tileIds[i] = -1;
        }
    }

    /**
     * Rebuilds the buy list for the category in labels[2] and resets the quantity to 1. The filter
     * value is 1 in the gold shop, while the coin shop (loaded) uses 2 and forces category 4, so
     * the coin shop always lists items whose level is 2. The list and scrollbar are sized to the
     * new count, the cursor and top come back from textures[2] and order[2] so a rebuilt list
     * keeps its place, and secondaryItem is cleared.
     */
    public final void onItemsChanged() {
        short n = 0;
        int owner = 1;
        state.mode = 1;

        if (state.loaded) {
            owner = 2;
            // Category 4 is forced because handleBuyList ignores the category keys while loaded,
            // so the coin shop can never reach the other categories.
            state.labels[2].value = 4;
        }

        clearItemList();

        // Categories 0-2 come from sub-equipment, 3 from equipment and 4 from items. For example,
        // labels[2] = 1 in the gold shop calls collectSynthesisItems(1, 1).
        if (state.labels[2].value <= 2) {
            n = collectSynthesisItems(state.labels[2].value, owner);
        } else if (state.labels[2].value == 3) {
            n = collectItemsByType(owner);
        } else if (state.labels[2].value == 4) {
            n = collectItemsByKind(owner);
        }

        // Both widgets take the same count n, so the scrollbar's cursor can be copied straight
        // from the list cursor a few steps later.
        Renderer.initList(state.sounds, 5, n, false);
        Renderer.initScrollBar(state.sequencer, n, 3, 111, false);
        state.sounds.cursor.value = state.textures[2].value;
        state.sounds.top = state.order[2];
        state.sequencer.cursor.value = state.sounds.cursor.value;
        state.secondaryItem = null;
    }

    // Item ids are offset by 1000 (items), 2000 (equipment) or 3000 (sub-equipment).
    public final void drawBuyList() {
        // Draws up to sounds.visible rows starting at sounds.top, each 23 px lower, and stops
        // early at the first null tile. Each row has an icon, a 113-wide button and a name, and
        // each button's rectangle is stored in monsters[idx] by on-screen row. Below the rows, at
        // a fixed 115 px under the first row, a footer shows the highlighted item's price and the
        // balance it will be paid from. The two 1239 sprites beside the category sprite are drawn
        // only in the gold shop, the second one under a different paint.
        int startY = layout.offsetY - 59;
        int startX = layout.offsetX - 71;
        int itemY = startY;
        int itemX = startX;

        SaveRecord iconRecord = new SaveRecord();

        widgets.drawBackground();

        if (!state.loaded) {
            widgets.drawSprite(layout.offsetX - 40, layout.offsetY - 77, 0, 0,
                    itemList.getSprite(1239), 0, 0, 2);
            graphics.setPaint(0, 0, 2048);

            widgets.drawSprite(layout.offsetX + 40, layout.offsetY - 77, 0, 0,
                    itemList.getSprite(1239), 0, 0, 0);
            graphics.resetPaint();
        }

        widgets.drawSprite(layout.offsetX, layout.offsetY - 73, 0, 0,
                getTierSprite(state.labels[2].value), 0, 0, 4);
        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 64, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 63, 142, 1);

        widgets.drawScrollBar(state.sequencer, layout.offsetX + 68,
                layout.offsetY - 59);

        for (int idx = 0, pos = state.sounds.top;
             idx < state.sounds.visible && pos < state.sounds.total;
             idx++, pos++) {

            SaveRecord itemRecord = new SaveRecord();

            if (state.tiles[pos] == null) {
                break;
            }

            itemRecord.enabled = false;
            itemRecord.count = 0;

            if (state.labels[2].value <= 2) {
                // Turns the list index into an offset id by category: for example, tileIds 12 in
                // category 1 gives 3012, and in category 4 gives 1012.
                itemRecord.value = (short) (state.tileIds[pos] + 3000);
            } else if (state.labels[2].value == 3) {
                itemRecord.value = (short) (state.tileIds[pos] + 2000);
            } else if (state.labels[2].value == 4) {
                itemRecord.value = (short) (state.tileIds[pos] + 1000);
            }

            widgets.drawItemIcon(itemRecord, itemX, itemY, 19, 19,
                    state.sounds.cursor.value == pos ? 0 : 1,
                    false);

            widgets.drawButton(itemX + 22, itemY, 113, 19,
                    state.sounds.cursor.value == pos ? 0 : 1,
                    (state.sounds.cursor.value == pos & state.player.value == 2));

            Dice.setBounds(state.monsters[idx], itemX + 22, itemY, 113, 19);
            this.data.setColor(0);

            if (state.labels[2].value <= 2) {
                // These casts depend on the collector that filled tiles: categories 0-2 hold
                // subEquips records (EquipItem), category 3 equips records (EquipData) and
                // category 4 items records (ItemData).
                EquipItem equipItemRef = (EquipItem) state.tiles[pos];

                int panelY = itemY + 3;
                widgets.drawButton(itemX + 23, panelY, 21, 13, 5, false);

                graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
                // The level number is drawn in white over a small style-5 button just inside the
                // row button, with sprite 1297 beside it and the name after it.
                widgets.drawNumber(equipItemRef.level, itemX + 42, panelY + 4,
                        itemList.getSprite(1244), 1, 2);
                graphics.resetPaint();

                widgets.drawImage(itemList.getSprite(1297), itemX + 24, panelY + 4);
                this.data.drawString(itemX + 46, panelY + 7, equipItemRef.name, 3, 0);
            } else if (state.labels[2].value == 3) {
                EquipData equipDataRef = (EquipData) state.tiles[pos];
                this.data.drawString(itemX + 24, itemY + 10, equipDataRef.name, 3, 0);
            } else if (state.labels[2].value == 4) {
                ItemData itemDataRef = (ItemData) state.tiles[pos];
                this.data.drawString(itemX + 24, itemY + 10, itemDataRef.description, 3, 0);
            }

            itemY += 23;
        }

        // The footer is placed from the fixed list height, not from the rows drawn, so it does not
        // move when the list is short.
        itemY = startY + 115;
        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, itemY, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, itemY + 1, 142, 1);
        graphics.resetPaint();

        widgets.drawImage(itemList.getSprite(1298), layout.offsetX - 73,
                itemY + 4);

        if (state.labels[2].value <= 2) {
            // The highlighted item's id is worked out again here from the list cursor rather than
            // the visible row, so the footer follows scrolling.
            iconRecord.value = (short) (state.tileIds[state.sounds.cursor.value] + 3000);
        } else if (state.labels[2].value == 3) {
            iconRecord.value = (short) (state.tileIds[state.sounds.cursor.value] + 2000);
        } else if (state.labels[2].value == 4) {
            iconRecord.value = (short) (state.tileIds[state.sounds.cursor.value] + 1000);
        }

        // Drawing writes the highlighted id into tileCount, so screens opened next (options,
        // quantity, info) see the current selection even before handleBuyList sets it again.
        state.tileCount = iconRecord.value;

        // The coin shop prices the item in coins and shows player.account.coins. Otherwise the
        // gold box, price and player.stats.gold are shown.
        if (state.loaded) {
            widgets.drawCoinBox(layout.offsetX - 36, itemY + 3, 107, 13);
            graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
            widgets.drawAmount(layout.offsetX + 65, itemY + 6,
                    widgets.getPrice(iconRecord.value));
            widgets.drawCoinBox(layout.offsetX - 72, itemY + 18, 143, 13);
            graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
            widgets.drawAmount(layout.offsetX + 65, itemY + 21, player.account.coins);
        } else {
            widgets.drawGoldBox(layout.offsetX - 36, itemY + 3, 107, 13);
            graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
            widgets.drawAmount(layout.offsetX + 65, itemY + 6,
                    widgets.getPrice(iconRecord.value));
            widgets.drawGoldBox(layout.offsetX - 72, itemY + 18, 143, 13);
            graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
            widgets.drawAmount(layout.offsetX + 65, itemY + 21, player.stats.gold);
        }
    }

    /**
     * Code -7 pops and zeroes the category, cursor and top, so the next visit opens at category 0,
     * row 0. Codes -5/53 store the highlighted id in tileCount, clear secondaryItem and push
     * screen 3. The move codes go to both the list and the scrollbar, and the new cursor and top
     * are copied into textures[2] and order[2] so onItemsChanged can restore them.
     */
    public final boolean handleBuyList(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            state.labels[2].value = 0;
            state.textures[2].value = 0;
            state.order[2] = 0;
            return false;
        case -5:
        case 53:
            if (state.labels[2].value <= 2) {
                // Unlike drawBuyList, any category above 3 maps to the 1000 range here, so 4 and
                // out-of-range values give the same id.
                state.tileCount = (short) (state.tileIds[state.sounds.cursor.value] + 3000);
            } else if (state.labels[2].value == 3) {
                state.tileCount = (short) (state.tileIds[state.sounds.cursor.value] + 2000);
            } else {
                state.tileCount = (short) (state.tileIds[state.sounds.cursor.value] + 1000);
            }

            state.secondaryItem = null;
            widgets.pushState(8, state.player, 3);
            return false;
        case -2:
        case -1:
        case 50:
        case 56:
            widgets.handleListInput(state.sounds, event);
            widgets.handleScrollInput(state.sequencer, event);
            state.textures[2].value = state.sounds.cursor.value;
            state.order[2] = state.sounds.top;
            state.secondaryItem = null;
            return false;
        case -4:
        case 54:
            // Category changes are ignored in the coin shop. In the gold shop the category moves
            // over 5 values, the position is reset and onItemsChanged rebuilds the list at row 0.
            if (!state.loaded) {
                Renderer.moveCursor(state.labels[2], 5, true);
                state.textures[2].value = 0;
                state.order[2] = 0;
                onItemsChanged();
            }
            Renderer.repeatDelay = 0;
            return false;
        case -3:
        case 52:
            if (!state.loaded) {
                Renderer.moveCursor(state.labels[2], 5, false);
                state.textures[2].value = 0;
                state.order[2] = 0;
                onItemsChanged();
            }
            Renderer.repeatDelay = 0;
            return false;
        case 49:
        case 55:
            // Codes 49 and 55 do something only while state.locked is true and are ignored
            // otherwise.
            if (!state.locked) return false;

            // The caller's event is rewritten to the single-step codes -1 or -2, and the list
            // input runs 10 times, so one press moves 10 rows; event.value stays changed after
            // return.
            if (event.value == 49) {
                event.value = -1;
            } else {
                event.value = -2;
            }

            for (int j = 0; j < 10; j++) {
                widgets.handleListInput(state.sounds, event);
                widgets.handleScrollInput(state.sequencer, event);
                state.textures[2].value = state.sounds.cursor.value;
                state.order[2] = state.sounds.top;
                state.secondaryItem = null;
            }

            return false;
        default:
            return false;
        }
    }

    /**
     * Maps category 0-4 to sprites 1299 to 1303 (sprite id is 1299 plus the category); any other
     * value returns null.
     */
    private SpriteFrame getTierSprite(int tier) {
        SpriteFrame sprite = null;

        switch (tier) {
        case 0:
            sprite = itemList.getSprite(1299);
            break;
        case 1:
            sprite = itemList.getSprite(1300);
            break;
        case 2:
            sprite = itemList.getSprite(1301);
            break;
        case 3:
            sprite = itemList.getSprite(1302);
            break;
        case 4:
            sprite = itemList.getSprite(1303);
            break;
        default:
            break;
        }

        return sprite;
    }

    /**
     * Puts the buy-options cursor back on its first entry.
     */
    public final void initBuyOptions() {
        state.textures[3].value = 0;
    }

    /**
     * Redraws the buy list underneath, then a 60x35 panel 30 px left of and 41 px above the
     * centre. A highlight bar sits at panelY + 3 + 15 × cursor, so cursor 1 puts it at panelY +
     * 18. The pointer sprite 1227 is drawn 20 px right of centre at the same 15 px step, and each
     * of the two entries' rectangles is stored in monsters[i].
     */
    public final void drawBuyOptions(int n) {
        SpriteFrame cursorRefresh = itemList.getSprite(1227);

        drawBuyList();

        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        widgets.drawPanel(panelX, panelY, 60, 35);
        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[3].value,
                54, 14);
        data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 2; i++) {
            data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    buyViewLabels[i], 1, 0);
            Dice.setBounds(state.monsters[i], panelX + 3,
                    panelY + 4 + i * 15, 54, 14);
        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[3].value, cursorRefresh.offsetX,
                cursorRefresh.offsetY, cursorRefresh, 0, 0);
    }

    /**
     * Codes -5/53 pop this panel before pushing anything, so the next screen replaces the panel
     * rather than stacking over it. Entry 0 in the gold shop pushes screen 4. In the coin shop it
     * first compares coins with the price of one unit, pushing 23 if short and 24 otherwise. Entry
     * 1 pushes screen 5 for the same tileCount.
     */
    public final boolean handleBuyOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[3].value) {
            case 0:
                if (state.loaded) {
                    // Forcing mode to 1 makes the coin check and any later total use a single
                    // unit, because the coin shop skips the quantity screen.
                    state.mode = 1;
                    if (player.account.coins < widgets.getPrice(state.tileCount) * state.mode) {
                        widgets.pushState(8, state.player, 23);
                    } else {
                        widgets.pushState(8, state.player, 24);
                    }
                } else {
                    widgets.pushState(8, state.player, 4);
                }
                return false;
            case 1:
                widgets.pushState(8, state.player, 5);
                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[3], 2, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[3], 2, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Starts every quantity choice at one unit.
     */
    public final void initBuyQuantity() {
        state.mode = 1;
    }

    /**
     * Draws the screen below through sound.dispatchRender using the previous stack entry, then a
     * 150x100 panel with the icon and name of tileCount. For ids that Renderer.isItem accepts it
     * adds a quantity row with arrows and the current mode; for other ids it shows a heading with
     * no count. The bottom box shows the total price × mode, drawn red when the balance used by
     * this shop is below it: for example, price 120 and mode 3 show 360, red if gold is under 360.
     */
    public final void drawBuyQuantity(int n) {
        int slotX = layout.offsetX - 67;
        int slotY = layout.offsetY - 40;

        SaveRecord iconRecord = new SaveRecord();

        sound.dispatchRender(8, Renderer.getPreviousState(8, state.player), n);

        widgets.drawPanel(layout.offsetX - 75, layout.offsetY - 50, 150, 100);

        iconRecord.count = 1;
        iconRecord.value = state.tileCount;
        iconRecord.enabled = false;

        widgets.drawItemIcon(iconRecord, slotX, slotY + 18, 19, 19, 0, false);

        widgets.drawButton(slotX + 25, slotY + 18, 111, 19, 0, false);

        data.setColor(0);
        this.data.drawText(slotX + 30, slotY + 21,
                (widgets.getItemName(state.tileCount)));

        if (Renderer.isItem(state.tileCount)) {
            data.setColor(Graphics2.rgb(255, 255, 255));

            data.drawString(layout.offsetX, slotY, "\u9009\u62e9\u6570\u91cf", 1, 0);
            graphics.resetPaint();

            widgets.drawSprite(layout.offsetX - 40, slotY + 43, 0, 0,
                    itemList.getSprite(1239), 0, 0, 2);
            graphics.setPaint(0, 0, 2048);

            widgets.drawSprite(layout.offsetX + 40, slotY + 43, 0, 0,
                    itemList.getSprite(1239), 0, 0, 0);
            graphics.resetPaint();

            // The left arrow's tap area spans from x 0 to the left arrow and starts 5 px above it;
            // the right one starts at the right arrow, with heights taken from sprite 1239 plus 5.
            Dice.setBounds(state.leftArrowRect, 0, slotY + 43 - 5,
                    (layout.offsetX - 40),
                    itemList.getSprite(1239).offsetY + 5);

            Dice.setBounds(state.rightArrowRect, layout.offsetX + 40,
                    slotY + 43 - 5,
                    (GameScreen2.screenWidth - layout.offsetX + 40),
                    itemList.getSprite(1239).offsetY + 5);

            widgets.drawButton(layout.offsetX - 20, slotY + 41, 40, 13,
                    2, false);

            widgets.drawNumber(state.mode, layout.offsetX,
                    slotY + 44, itemList.getSprite(1245), 0, 1);
        } else {
            data.setColor(Graphics2.rgb(255, 255, 255));
            data.drawString(layout.offsetX, slotY, "\u8d2d\u4e70\u786e\u8ba4", 1, 0);
        }

        int barY = slotY + 60;

        if (state.loaded) {
            widgets.drawCoinBox(layout.offsetX - 36 - 10, barY, 90, 13);
            graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

            // The red check uses the same price × mode expression that handleBuyQuantity checks on
            // purchase, so red means the purchase will fail for lack of funds.
            if (player.account.coins < widgets.getPrice(state.tileCount) * state.mode) {
                graphics.setPaint(Graphics2.rgb(255, 0, 0), 0, 16);
            }

            widgets.drawAmount(layout.offsetX + 65 - 30, barY + 3,
                    (widgets.getPrice(state.tileCount) * state.mode));
        } else {
            widgets.drawGoldBox(layout.offsetX - 36 - 10, barY, 90,
                    13);
            graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

            if (player.stats.gold < widgets.getPrice(state.tileCount) * state.mode) {
                graphics.setPaint(Graphics2.rgb(255, 0, 0), 0, 16);
            }

            widgets.drawAmount(layout.offsetX + 65 - 30, barY + 3,
                    (widgets.getPrice(state.tileCount) * state.mode));
        }
    }

    /**
     * Quantity keys change mode by 1 (codes -4/54 up, -3/52 down) or by 5 (codes -1/50 up, -2/56
     * down), kept between 1 and 20. For example, 18 plus 5 gives 23, which is clamped to 20. After
     * every key, including purchase, ids that Renderer.isItem rejects are reset to quantity 1.
     */
    public final boolean handleBuyQuantity(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            break;
        case -5:
        case 53: {
            // In the coin shop the purchase is not made here: the screen pops and screen 23 or 24
            // is pushed depending on whether coins cover price × mode, and the method returns
            // true.
            if (state.loaded) {
                widgets.popState(8, state.player);

                if (player.account.coins < widgets.getPrice(state.tileCount) * state.mode) {
                    widgets.pushState(8, state.player, 23);
                    return true;
                }

                widgets.pushState(8, state.player, 24);
                return true;
            }

            String msg;

            // Gold is checked before addItem, and it is taken only when addItem returns non-null,
            // so a full bag costs nothing and gives the no-room message instead.
            if (player.stats.gold < widgets.getPrice(state.tileCount) * state.mode) {
                msg = "\u91d1\u5e01\u4e0d\u8db3";
            } else if (player.addItem(state.tileCount, state.mode) != null) {
                if (Renderer.isItem(state.tileCount)) {
                    // Stackable items get a message with the count and the name; other ids get
                    // just the name.
                    msg = "\u8d2d\u4e70\u4e86" + state.mode + "\u4e2a["
                            + widgets.getItemName(state.tileCount) + "]";
                } else {
                    msg = "\u8d2d\u4e70\u4e86[" + widgets.getItemName(state.tileCount) + "]";
                }

                player.stats.gold -= widgets.getPrice(state.tileCount) * state.mode;
            } else {
                msg = "\u7a7a\u680f\u4e0d\u8db3";
            }

            // The quantity screen is popped before the result dialog is opened, so closing the
            // dialog (screen 20) goes back to the options panel's parent list.
            widgets.popState(8, state.player);
            widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);

            Renderer.setButtonSize(state.timer.buttons[0], 47, 19);

            widgets.pushState(8, state.player, 20);
            break;
        }
        case -4:
        case 54:
            state.mode++;
            if (state.mode > 20) {
                state.mode = 20;
            }
            break;
        case -3:
        case 52:
            state.mode--;
            if (state.mode <= 0) {
                state.mode = 1;
            }
            break;
        case -2:
        case 56:
            state.mode = state.mode - 5;
            if (state.mode <= 0) {
                state.mode = 1;
            }
            break;
        case -1:
        case 50:
            state.mode = state.mode + 5;
            if (state.mode > 20) {
                state.mode = 20;
            }
            break;
        default:
            break;
        }

        // This runs after every key, so quantity changes do nothing for ids that Renderer.isItem
        // rejects.
        if (!Renderer.isItem(state.tileCount)) {
            state.mode = 1;
        }

        return false;
    }

    /**
     * Draws a detail page for tileCount: an icon record with count 1 and the kind from
     * getItemKind, the name to the right of it, the description, and under that the text from
     * getItemInfo. drawDescription returns how many lines it used, so the info text starts (lines
     * + 1) × 13 px below the description top; with 2 lines that is 39 px lower.
     */
    public final void drawItemInfo() {
        SaveRecord slotRef;
        int textSize = 0;

        (slotRef = new SaveRecord()).count = 1;
        slotRef.value = state.tileCount;
        slotRef.enabled = false;
        slotRef.kind = (byte) widgets.getItemKind(state.tileCount);

        widgets.drawBackground();
        widgets.drawItemIcon(slotRef, layout.offsetX - 71, layout.offsetY - 78, 19, 19,
                2, false);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 57, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 56, 142, 1);

        data.setWrapWidth(120);

        data.setColor(Graphics2.rgb(255, 255, 255));
        data.drawString(layout.offsetX + 70, layout.offsetY - 75,
                widgets.getItemName(state.tileCount), 2, 1);

        textSize = widgets.drawDescription(state.tileCount,
                layout.offsetX - 60, layout.offsetY - 50, true);

        data.drawText(layout.offsetX - 60,
                layout.offsetY - 50 + (textSize + 1) * 13,
                (widgets.getItemInfo(state.tileCount)));
    }

    /**
     * Only code -7 does something lasting (a pop); the up and down codes move textures[5] over 5
     * entries, and drawItemInfo does not read it.
     */
    public final boolean handleItemInfo(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[5], 5, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[5], 5, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Shows gold and coins across the top, four bag slots down the left (the head record of each
     * enabled bag, or an empty slot), and the selected bag's pool as a grid of rows of 5 on the
     * right. state.player.value 6 means the bag column has focus, and 7 means the grid does. The
     * info box shows the grid item under secondaryItem when the grid has focus and that item is
     * valid, or the selected bag's head when the column has focus.
     */
    public final void drawSellBags() {
        int panelX = layout.offsetX - 71;
        int panelY = layout.offsetY - 59;

        widgets.drawBackground();

        widgets.drawGoldBox(layout.offsetX - 69, layout.offsetY - 75, 74, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
        widgets.drawAmount(layout.offsetX + 5, layout.offsetY - 75 + 3,
                player.stats.gold);

        widgets.drawCoinBox(layout.offsetX + 20, layout.offsetY - 75, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 70, layout.offsetY - 75 + 3,
                player.account.coins);

        for (int idx = 0, offset = panelY; idx < 4; idx++) {
            SaveRecord record = null;

            if (player.stats.bags[idx].enabled) {
                record = player.stats.bags[idx].head;
            }

            // With the column focused the selected bag gets style 0 and the pressed flag; with the
            // grid focused it stays marked with style 2 but unpressed.
            if (state.player.value == 6) {
                widgets.drawItemSlot(record, panelX, offset, 19, 19,
                        state.textures[6].value == idx ? 0 : 1, (state.textures[6].value == idx));
            } else {
                widgets.drawItemSlot(record, panelX, offset, 19, 19,
                        state.textures[6].value == idx ? 2 : 1, false);
            }

            offset += 23;
        }

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 48, layout.offsetY - 50, 1, 70);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 47, layout.offsetY - 50, 1, 70);

        widgets.drawButton(layout.offsetX - 71,
                layout.offsetY + 33, 142, 49, 2, false);

        if (state.player.value == 7 && state.secondaryItem != null
                        && state.secondaryItem.value >= 0) {
            widgets.drawItemName(state.secondaryItem.value, panelX + 5,
                    layout.offsetY + 33 + 3);

            widgets.drawDescription(state.secondaryItem.value, panelX + 5,
                    layout.offsetY + 33 + 5 + 15, false);
        } else if (state.player.value == 6) {
            widgets.drawItemName(player.stats.bags[state.textures[6].value].head.value,
                    panelX + 5,
                    layout.offsetY + 33 + 3);

            widgets.drawDescription(player.stats.bags[state.textures[6].value].head.value,
                    panelX + 5,
                    layout.offsetY + 33 + 5 + 15, false);
        }

        int listIndex = state.textures[6].value;
        int col = 0;
        int rowIndex = 0;

        graphics.resetPaint();
        rowIndex = layout.offsetY - 82;
        col = layout.offsetX - 40;

        // A new row starts at every index divisible by 5, and the row position is raised before
        // the first slot, so the first row lands at offsetY - 59. A bag of volume 12 draws rows of
        // 5, 5 and 2.
        for (int idx = 0; idx < player.stats.bags[listIndex].volume; idx++) {
            boolean highlight = false;

            if (idx % 5 == 0) {
                rowIndex += 23;
                col = layout.offsetX - 40;
            }

            if (state.player.value == 6) {
                widgets.drawItemSlot(player.stats.bags[listIndex].pool[idx], col,
                        rowIndex, 19, 19, 1, false);
            } else {
                // The grid cursor slot gets style 0 whatever the focus, but the pressed flag only
                // while state.player.value is 7.
                if (state.textures[7].value == idx
                        && state.player.value == 7) {
                    highlight = true;
                }

                widgets.drawItemSlot(player.stats.bags[listIndex].pool[idx], col,
                        rowIndex, 19, 19, state.textures[7].value == idx ? 0 : 1, highlight);
            }

            col += 23;
        }
    }

    /**
     * Code -7 pops and returns true. Codes -5, -4, 53 and 54 enter the selected bag's grid at slot
     * 0, copying that slot's record into secondaryItem before pushing screen 7. Up and down move
     * over the 4 bags, and if the new bag is not enabled the cursor moves one step back. With bags
     * 0 and 1 enabled and bag 2 disabled, moving from 1 toward 2 leaves the cursor on 1.
     */
    public final boolean handleSellBags(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return true;
        case -5:
        case -4:
        case 53:
        case 54:
            state.textures[7].value = 0;
            state.secondaryItem = player.stats.bags[state.textures[6].value].pool[state.textures[7].value];
            widgets.pushState(8, state.player, 7);
            return false;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[6], 4, true);
            if (!player.stats.bags[state.textures[6].value].enabled) {
                Renderer.moveCursor(state.textures[6], 4, false);
            }
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[6], 4, false);
            if (!player.stats.bags[state.textures[6].value].enabled) {
                Renderer.moveCursor(state.textures[6], 4, true);
            }
            return false;
        default:
            return false;
        }
    }

    /**
     * Uses the bag view unchanged; the grid shows focus because state.player.value is 7 on this
     * screen.
     */
    public final void drawSellItems(int n) {
        drawSellBags();
    }

    /**
     * Codes -5/53 act only when secondaryItem holds an item (value >= 0) and do one of three
     * things by bagMode. With 12 (set by handleCraftMenu) the item is registered. With 14 (set by
     * handleRecipe) it fills a recipe slot. Otherwise the record is read again from the bag and,
     * unless equipped, screen 8 is pushed for selling. Codes -4/54 and -3/52 step one slot. At a
     * row start (slot % 5 == 0) code -3/52 pops back to the bag column instead of moving.
     */
    public final boolean handleSellItems(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return true;
        case -5:
        case 53:
            if (state.secondaryItem.value >= 0) {
                if (state.bagMode == 12) {
                    String msg;
                    // Only ids that Renderer.isItem accepts with kind 7 can be registered.
                    // registerItem takes the index without the 1000 offset and returns false when
                    // the entry is already registered, which shows the already-owned message and
                    // keeps the item.
                    if (Renderer.isItem(state.secondaryItem.value) && state.secondaryItem.kind == 7) {
                        if (player.registerItem(state.secondaryItem.value - 1000)) {
                            // The record is blanked (kind and value -1, count 0) only when useItem
                            // returns true.
                            if (widgets.useItem(state.secondaryItem)) {
                                state.secondaryItem.kind = -1;
                                state.secondaryItem.value = -1;
                                state.secondaryItem.count = 0;
                            }
                            msg = "\u8fdb\u5165\u4e86\u6210\u5c31\u83dc\u5355\uff0c\u53ef\u4ee5\u5408\u6210\u7269\u54c1\u3002";
                        } else {
                            msg = "\u5df2\u7ecf\u62e5\u6709\u7684\u6210\u5c31\u3002";
                        }
                    } else {
                        msg = "\u4e0d\u662f\u7269\u54c1\u83dc\u5355\u3002\u8bf7\u9009\u62e9\u83dc\u5355\u3002";
                    }
                    widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                    widgets.pushState(8, state.player, 20);
                    break;
                }

                if (state.bagMode == 14) {
                    // The picked item must equal the ingredient the recipe in tileCount wants for
                    // the slot under textures[14]: getItemBonus(tileCount, 0) for slot 0,
                    // getItemLimit(tileCount, 0) for slot 1 and getItemValue(tileCount, 1) for
                    // slot 2.
                    if (state.textures[14].value == 0 && itemDatabase.getItemBonus(state.tileCount, 0) == state.secondaryItem.value
                            || state.textures[14].value == 1 && itemDatabase.getItemLimit(state.tileCount, 0) == state.secondaryItem.value
                            || state.textures[14].value == 2 && itemDatabase.getItemValue(state.tileCount, 1) == state.secondaryItem.value) {
                        if (state.itemSlots[state.textures[14].value].value > 0) {
                            // If the slot already held an ingredient, that item is given back to
                            // the player with addItem before being overwritten, so swapping
                            // ingredients keeps the total count.
                            player.addItem(state.itemSlots[state.textures[14].value].value, 1);
                        }
                        // The slot keeps a copy with count 1 while one unit leaves the bag record,
                        // whose value becomes -1 when its count reaches 0.
                        state.itemSlots[state.textures[14].value].copyFrom(state.secondaryItem);
                        state.itemSlots[state.textures[14].value].count = 1;
                        state.secondaryItem.count--;
                        if (state.secondaryItem.count <= 0) {
                            state.secondaryItem.value = -1;
                        }
                        // Two pops close both the grid and the bag-column screen, going back to
                        // the recipe screen that pushed 6.
                        widgets.popState(8, state.player);
                        widgets.popState(8, state.player);
                        break;
                    }
                    widgets.openDialog(state.timer, false, 148, 120, "", "\u9009\u62e9\u9002\u5408\u7684\u7269\u54c1\u3002", 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                    widgets.pushState(8, state.player, 20);
                    break;
                }

                state.secondaryItem = player.stats.bags[state.textures[6].value].pool[state.textures[7].value];
                // An enabled record is an equipped one; it gets a dialog instead of the sell
                // options.
                if (state.secondaryItem.enabled) {
                    widgets.openDialog(state.timer, false, 148, 120, "",
                            "\u88c5\u5907\u4e2d\u7684\u7269\u54c1\u4e0d\u80fd\u5356\u51fa\u3002", 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                    widgets.pushState(8, state.player, 20);
                    break;
                }
                widgets.pushState(8, state.player, 8);
            }
            break;
        case -4:
        case 54:
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, true);
            break;
        case -3:
        case 52:
            // Column 0 of each 5-wide row is the left edge of the grid, so code -3/52 there
            // returns to the bag column.
            if (state.textures[7].value % 5 == 0) {
                widgets.popState(8, state.player);
                break;
            }
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, false);
            break;
        case -2:
        case 56:
            // Five single steps move one grid row, because rows are 5 slots wide.
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, true);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, true);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, true);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, true);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, true);
            break;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, false);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, false);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, false);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, false);
            Renderer.moveCursor(state.textures[7], player.stats.bags[state.textures[6].value].volume, false);
            break;
        default:
            break;
        }

        // Every path that does not return early re-reads the record under the cursor, so
        // secondaryItem always points at a real bag slot afterwards, even after a recipe slot took
        // a copy.
        state.secondaryItem = player.stats.bags[state.textures[6].value].pool[state.textures[7].value];
        return false;
    }

    /**
     * Puts the sell-options cursor back on its first entry.
     */
    public final void initSellOptions() {
        state.textures[8].value = 0;
    }

    /**
     * Same panel as drawBuyOptions, drawn over the bag view. The sell entry is drawn grey when
     * getPrice returns a negative value, which handleSellOptions treats as not sellable.
     */
    public final void drawSellOptions(int n) {
        SpriteFrame sprite = itemList.getSprite(1227);
        int panelX;
        int panelY;

        drawSellBags();
        panelX = layout.offsetX - 30;
        panelY = layout.offsetY - 41;
        widgets.drawPanel(panelX, panelY, 60, 35);
        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[8].value, 54,
                14);
        for (int i = 0; i < 2; i++) {
            if (i == 0 && widgets.getPrice(state.secondaryItem.value) < 0) {
                this.data.setColor(Graphics2.rgb(128, 128, 128));
            } else {
                this.data.setColor(Graphics2.rgb(255, 255, 255));
            }
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    sellViewLabels[i], 1, 0);
        }
        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[8].value, sprite.offsetX,
                sprite.offsetY, sprite, 0, 0);
    }

    /**
     * Codes -5/53 pop the panel and then either sell or show details. Selling with a negative
     * price opens a dialog (screen 20) instead of pushing screen 9. Details copy
     * secondaryItem.value into tileCount, the field drawItemInfo reads, before pushing screen 5.
     */
    public final boolean handleSellOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[8], 2, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[8], 2, false);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[8].value) {
            case 0:
                if (widgets.getPrice(state.secondaryItem.value) < 0) {
                    widgets.openDialog(state.timer, false, 148, 120, "",
                            "\u4e0d\u80fd\u5356\u51fa\u7684\u7269\u54c1\u3002", 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                    widgets.pushState(8, state.player, 20);
                    return false;
                } else {
                    widgets.pushState(8, state.player, 9);
                    return false;
                }
            case 1:
                state.tileCount = state.secondaryItem.value;
                widgets.pushState(8, state.player, 5);
                return false;
            default:
                return false;
            }
        default:
            return false;
        }
    }

    /**
     * Starts every sale at one unit.
     */
    public final void initSellQuantity() {
        state.mode = 1;
    }

    /**
     * Shows the previous screen beneath, the item slot and name, a quantity row for ids that
     * Renderer.isItem accepts, and the gold earned. Earnings are half of price × mode, rounded
     * down by integer division: price 75 and mode 3 gives 225 / 2 = 112.
     */
    public final void drawSellQuantity(int n) {
        int slotX = layout.offsetX - 67;
        int slotY = layout.offsetY - 40;

        sound.dispatchRender(8,
                Renderer.getPreviousState(8,
                        state.player), n);

        widgets.drawPanel(layout.offsetX - 75, layout.offsetY - 50, 150, 100);

        widgets.drawItemSlot(state.secondaryItem, slotX, slotY + 18, 19, 19,
                0, false);
        widgets.drawButton(slotX + 25, slotY + 18, 111, 19, 0, false);

        data.setColor(0);
        widgets.drawItemName(state.secondaryItem.value, slotX + 33, slotY + 21);

        if (Renderer.isItem(state.secondaryItem.value)) {
            data.setColor(Graphics2.rgb(255, 255, 255));

            data.drawString(layout.offsetX, slotY, "\u9009\u62e9\u5356\u51fa\u6570\u91cf", 1, 0);
            graphics.resetPaint();

            widgets.drawSprite(layout.offsetX - 40, slotY + 43, 0, 0,
                    itemList.getSprite(1239), 0, 0, 2);
            graphics.setPaint(0, 0, 2048);

            widgets.drawSprite(layout.offsetX + 40, slotY + 43, 0, 0,
                    itemList.getSprite(1239), 0, 0, 0);
            graphics.resetPaint();

            widgets.drawButton(layout.offsetX - 20, slotY + 41, 40, 13,
                    2, false);

            widgets.drawNumber(state.mode, layout.offsetX,
                    slotY + 44, itemList.getSprite(1245), 0, 1);
        } else {
            data.setColor(Graphics2.rgb(255, 255, 255));
            data.drawString(layout.offsetX, slotY, "\u786e\u8ba4\u5356\u51fa", 1, 0);
        }

        int barY = slotY + 60;

        widgets.drawGoldBox(layout.offsetX - 36 - 10, barY, 90, 13);
        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
        widgets.drawAmount(layout.offsetX + 65 - 30, barY + 3,
                (widgets.getPrice(state.secondaryItem.value) * state.mode)
                                / 2);

        graphics.resetPaint();
    }

    /**
     * Quantity keys move mode by 1 or 5. Increases are capped at the record's count and decreases
     * are floored at 1: with count 7 and mode 4, adding 5 gives 9, which is capped to 7. Codes
     * -5/53 build the message before anything changes, add half of price × mode to gold, subtract
     * mode from the count and remove the record once its count is 0 or below, then pop and show a
     * dialog (screen 20).
     */
    public final boolean handleSellQuantity(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53: {
            String msg;

            if (Renderer.isItem(state.secondaryItem.value)) {
                msg = "\u5356\u51fa[" + widgets.getItemName(state.secondaryItem.value)
                                + "]" + state.mode + "\u4e2a";
            } else {
                msg = "\u5356\u51fa["
                                + widgets.getItemName(state.secondaryItem.value)
                                + "]";
            }

            player.stats.gold += (widgets.getPrice(state.secondaryItem.value) * state.mode) / 2;

            // Gold is capped at 1,000,000,000 after a sale, so the int total cannot climb past
            // that cap through selling.
            if (player.stats.gold > 1000000000) {
                player.stats.gold = 1000000000;
            }

            state.secondaryItem.count -= state.mode;

            if (state.secondaryItem.count <= 0) {
                // removeItem is called only when the count runs out; otherwise the reduced count
                // stays on the same record.
                CombatController.removeItem(state.secondaryItem);
            }

            widgets.popState(8, state.player);
            widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
            Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
            widgets.pushState(8, state.player, 20);
            break;
        }
        case -7:
            widgets.popState(8, state.player);
            break;
        case -1:
        case 50:
            state.mode = state.mode + 5;
            if (state.mode > state.secondaryItem.count) {
                state.mode = state.secondaryItem.count;
            }
            break;
        case -2:
        case 56:
            state.mode = state.mode - 5;
            if (state.mode <= 0) {
                state.mode = 1;
            }
            break;
        case -4:
        case 54:
            state.mode++;
            if (state.mode > state.secondaryItem.count) {
                state.mode = state.secondaryItem.count;
            }
            break;
        case -3:
        case 52:
            state.mode--;
            if (state.mode <= 0) {
                state.mode = 1;
            }
            break;
        default:
            break;
        }

        // As with buying, ids that Renderer.isItem rejects are always sold one at a time.
        if (!Renderer.isItem(state.secondaryItem.value)) {
            state.mode = 1;
        }

        return false;
    }

    /**
     * Rebuilds the coin-shop list for category labels[10] with filter value 2 in every category.
     * The list keeps the state.locked behaviour of the collect methods. The cursor and top come
     * back from textures[10] and order[10]. Unlike onItemsChanged, it leaves mode and
     * secondaryItem as they are.
     */
    public final void initCoinShopList() {
        short count = 0;
        clearItemList();

        if (state.labels[10].value <= 2) {
            count = collectSynthesisItems(state.labels[10].value, 2);
        } else if (state.labels[10].value == 3) {
            count = collectItemsByType(2);
        } else if (state.labels[10].value == 4) {
            count = collectItemsByKind(2);
        }

        Renderer.initList(state.sounds, 5, count, false);
        Renderer.initScrollBar(state.sequencer, count, 3, 111, false);
        state.sounds.top = state.order[10];
        state.sounds.cursor.value = state.textures[10].value;
        state.sequencer.cursor.value = state.sounds.cursor.value;
    }

    /**
     * Same row layout as drawBuyList, driven by labels[10], with the category arrows always shown.
     * Rows draw their icons with drawItemSlot and a count of 1, and no tap areas are recorded. The
     * footer shows the highlighted item's price and player.stats.gold, both in gold boxes.
     */
    public final void drawCoinShopList() {
        SaveRecord slotRef = new SaveRecord();
        int panelY = layout.offsetY - 59;
        int panelX = layout.offsetX - 71;

        widgets.drawBackground();

        widgets.drawSprite(layout.offsetX - 40, layout.offsetY - 77, 0, 0,
                itemList.getSprite(1239), 0, 0, 2);
        graphics.setPaint(0, 0, 2048);
        widgets.drawSprite(layout.offsetX + 40, layout.offsetY - 77, 0, 0,
                itemList.getSprite(1239), 0, 0, 0);
        graphics.resetPaint();
        widgets.drawSprite(layout.offsetX, layout.offsetY - 73, 0, 0,
                getTierSprite(state.labels[10].value), 0, 0, 4);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 64, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 63, 142, 1);

        widgets.drawScrollBar(state.sequencer, layout.offsetX + 68, layout.offsetY - 59);

        for (int slotIndex = 0, itemIndex = state.sounds.top; slotIndex < state.sounds.visible
                        && itemIndex < state.sounds.total; slotIndex++, itemIndex++) {
            SaveRecord rowRef;
            (rowRef = new SaveRecord()).count = 1;
            rowRef.enabled = false;

            if (state.tiles[itemIndex] == null) {
                break;
            }

            if (state.labels[10].value <= 2) {
                rowRef.value = (short) (state.tileIds[itemIndex] + 3000);
            } else if (state.labels[10].value == 3) {
                rowRef.value = (short) (state.tileIds[itemIndex] + 2000);
            } else if (state.labels[10].value == 4) {
                rowRef.value = (short) (state.tileIds[itemIndex] + 1000);
            }

            widgets.drawItemSlot(rowRef, panelX, panelY, 19, 19,
                    state.sounds.cursor.value == itemIndex ? 0 : 1, false);
            widgets.drawButton(panelX + 25, panelY, 111, 19,
                    state.sounds.cursor.value == itemIndex ? 0 : 1,
                            (state.sounds.cursor.value == itemIndex & state.player.value == 2));

            data.setColor(0);

            if (state.labels[10].value <= 2) {
                EquipItem equipRef = (EquipItem) state.tiles[itemIndex];
                widgets.drawButton(panelX + 27, panelY + 3, 21, 13,
                        5, false);
                graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
                widgets.drawNumber(equipRef.level, panelX + 46,
                        panelY + 7,
                        itemList.getSprite(1244), 1, 2);
                graphics.resetPaint();
                widgets.drawImage(itemList.getSprite(1297), panelX + 28,
                        panelY + 7);
                this.data.drawString(panelX + 55, panelY + 8,
                        equipRef.name, 3, 0);
            } else if (state.labels[10].value == 3) {
                EquipData equipDataRef = (EquipData) state.tiles[itemIndex];
                this.data.drawString(panelX + 33, panelY + 8,
                        equipDataRef.name, 3, 0);
            } else if (state.labels[10].value == 4) {
                ItemData itemDataRef = (ItemData) state.tiles[itemIndex];
                this.data.drawString(panelX + 33, panelY + 8,
                        itemDataRef.description, 3, 0);
            }

            panelY += 23;
        }

        panelY = layout.offsetY - 59 + 115;
        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, panelY, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, panelY + 1, 142, 1);
        graphics.resetPaint();

        widgets.drawImage(itemList.getSprite(1298), layout.offsetX - 73,
                panelY + 4);

        if (state.labels[10].value <= 2) {
            slotRef.value = (short) (state.tileIds[state.sounds.cursor.value] + 3000);
        } else if (state.labels[10].value == 3) {
            slotRef.value = (short) (state.tileIds[state.sounds.cursor.value] + 2000);
        } else if (state.labels[10].value == 4) {
            slotRef.value = (short) (state.tileIds[state.sounds.cursor.value] + 1000);
        }

        widgets.drawGoldBox(layout.offsetX - 36, panelY + 3, 107, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
        widgets.drawAmount(layout.offsetX + 65, panelY + 6,
                (widgets.getPrice(slotRef.value)));

        widgets.drawGoldBox(layout.offsetX - 72, panelY + 18, 143, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 65, panelY + 21,
                (player.stats.gold));
    }

    /**
     * Code -7 pops and zeroes the cursor and top but keeps the category in labels[10] for the next
     * visit. Codes -5/53 turn the list cursor into an offset id in tileCount (categories above 3
     * take the 1000 range) and push screen 3. Left and right codes cycle the category over 5 and
     * rebuild. Every other code goes to the list and scrollbar.
     */
    public final boolean handleCoinShopList(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            state.textures[10].value = 0;
            state.order[10] = 0;
            return false;
        case -5:
        case 53:
            state.tileCount = (short) state.sounds.cursor.value;
            if (state.labels[10].value <= 2) {
                state.tileCount = (short) (state.tileIds[state.tileCount] + 3000);
            } else if (state.labels[10].value == 3) {
                state.tileCount = (short) (state.tileIds[state.tileCount] + 2000);
            } else {
                state.tileCount = (short) (state.tileIds[state.tileCount] + 1000);
            }
            widgets.pushState(8, state.player, 3);
            return false;
        case -4:
        case 54:
            // The rebuild takes its cursor from textures[10] and order[10], which list movement on
            // this screen never updates, so a category change reopens at the stored position (0
            // after any exit).
            Renderer.moveCursor(state.labels[10], 5, true);
            initCoinShopList();
            return false;
        case -3:
        case 52:
            Renderer.moveCursor(state.labels[10], 5, false);
            initCoinShopList();
            return false;
        default:
            widgets.handleListInput(state.sounds, event);
            widgets.handleScrollInput(state.sequencer, event);
            return false;
        }
    }

    /**
     * Puts the craft-menu cursor back on its first entry.
     */
    public final void initCraftMenu() {
        state.textures[11].value = 0;
    }

    /**
     * Two 116x17 buttons 35 px apart, starting 30 px above centre, labelled from backpackLabels
     * under cursor textures[11].
     */
    public final void drawCraftMenu() {
        int x = layout.offsetX - 58;
        int y = layout.offsetY - 30;

        widgets.drawBackground();

        for (int i = 0; i < 2; i++) {
            widgets.drawButton(x, y, 116, 17, i == state.textures[11].value ? 0 : 1, (i == state.textures[11].value));
            Dice.setBounds(state.monsters[i], x, y, 116, 17);
            this.data.setColor(Graphics2.rgb(31, 33, 63));
            this.data.drawString(layout.offsetX, y + 8, backpackLabels[i], 4, 0);
            y += 35;
        }
    }

    /**
     * Entry 0 sets bagMode 12 before pushing screen 6, so a selection confirmed in handleSellItems
     * registers the item instead of selling it. The mode stays 12 until initShopMenu or
     * handleRecipe changes it. Entry 1 pushes screen 13.
     */
    public final boolean handleCraftMenu(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            switch (state.textures[11].value) {
            case 0:
                state.bagMode = 12;
                widgets.pushState(8, state.player, 6);
                return false;
            case 1:
                widgets.pushState(8, state.player, 13);
                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[11], 2, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[11], 2, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Draws only the equipTypeNames entry for the current labels[2] value, 8 px below the spot the
     * menus use for their first button.
     */
    public final void drawCategoryTitle() {
        int y = layout.offsetY - 40;

        widgets.drawBackground();
        this.data.setColor(Graphics2.rgb(31, 33, 63));
        this.data.drawString(layout.offsetX, y + 8, equipTypeNames[state.labels[2].value], 4, 0);
    }

    /**
     * Left and right move labels[2] over 4 values; the select codes reach a switch with only a
     * default, so they return false without acting.
     */
    public final boolean handleCategoryTitle(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            switch (state.textures[2].value) {
            default:
                return false;
            }
        case -4:
        case 54:
            Renderer.moveCursor(state.labels[2], 4, true);
            return false;
        case -3:
        case 52:
            Renderer.moveCursor(state.labels[2], 4, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Walks player.stats.achievements, stopping at 152 entries or at the first negative value,
     * which ends the list. Each entry is a recipe index into items, and its result id from
     * getItemValue(recipe, 0) decides the category. Sub-equipment results are sorted by the weight
     * of result - 3000 exactly as collectSynthesisItems does, equipment results go only into
     * category 3 and item results only into 4. For example, recipe 40 whose result is 3015 with
     * weight 6 appears under category 1.
     */
    public final void initAchievementList() {
        int category = state.labels[13].value;
        short count = 0;

        clearItemList();

        for (int i = 0; i < 152; i++) {
            int recipeId = player.stats.achievements[i];
            if (recipeId < 0) {
                break;
            }

            int resultId = itemDatabase.getItemValue(recipeId, 0);

            if (Renderer.isSubEquip(resultId)) {
                switch (category) {
                case 0:
                    switch (itemDatabase.getSubEquipWeight(resultId - 3000)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        state.tiles[count] = itemDatabase.items[recipeId];
                        state.tileIds[count] = recipeId;
                        count++;
                        // continue here applies to the outer for loop, so a sub-equipment result
                        // never falls through to the equipment or item checks.
                        continue;
                    default:
                        continue;
                    }
                case 1:
                    switch (itemDatabase.getSubEquipWeight(resultId - 3000)) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        state.tiles[count] = itemDatabase.items[recipeId];
                        state.tileIds[count] = recipeId;
                        count++;
                        continue;
                    default:
                        continue;
                    }
                case 2:
                    switch (itemDatabase.getSubEquipWeight(resultId - 3000)) {
                    case 9:
                        state.tiles[count] = itemDatabase.items[recipeId];
                        state.tileIds[count] = recipeId;
                        count++;
                        continue;
                    default:
                        continue;
                    }
                default:
                    break;
                }
            } else if (Renderer.isEquip(resultId) && category == 3) {
                state.tiles[count] = itemDatabase.items[recipeId];
                state.tileIds[count] = recipeId;
                count++;
            } else if (Renderer.isItem(resultId) && category == 4) {
                state.tiles[count] = itemDatabase.items[recipeId];
                state.tileIds[count] = recipeId;
                count++;
            }
        }

        // The list and scrollbar are sized from the filtered count, then the saved cursor and top
        // for this screen are put back.
        Renderer.initList(state.sounds, 5, count, false);
        Renderer.initScrollBar(state.sequencer, count, 3, 111, false);
        state.sounds.cursor.value = state.textures[13].value;
        state.sounds.top = state.order[13];
        state.sequencer.cursor.value = state.sounds.cursor.value;
    }

    /**
     * Shifts the header 25 px down to make room for a title, and draws the scrollbar only when
     * there are more entries than visible rows. A list with fewer than 5 entries is drawn as
     * exactly 5 rows from index 0: real rows up to sounds.visible, then EMPTY placeholders. Longer
     * lists draw from sounds.top like the other lists. Row ids are recipe index + 1000.
     */
    public final void drawAchievementList() {
        int startY = layout.offsetY - 59 + 25;
        int startX = layout.offsetX - 71 - 4;

        widgets.drawBackground();

        this.data.setColor(Graphics2.rgb(255, 255, 255));
        this.data.drawString(layout.offsetX, layout.offsetY - 75, "\u6210\u5c31\u83dc\u5355", 1, 0);

        widgets.drawSprite(layout.offsetX - 40, layout.offsetY - 77 + 25, 0, 0,
                itemList.getSprite(1239), 0, 0, 2);
        graphics.setPaint(0, 0, 2048);

        widgets.drawSprite(layout.offsetX + 40, layout.offsetY - 77 + 25, 0, 0,
                itemList.getSprite(1239), 0, 0, 0);
        graphics.resetPaint();

        widgets.drawSprite(layout.offsetX, layout.offsetY - 73 + 25, 0, 0,
                getTierSprite(state.labels[13].value), 0, 0, 4);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 64 + 5,
                142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 63 + 5,
                142, 1);

        if (state.sounds.visible < state.sounds.total) {
            widgets.drawScrollBar(state.sequencer, layout.offsetX + 71,
                    layout.offsetY - 59 + 25);
        }

        if (state.sounds.total < 5) {
            for (int itemX = 0; itemX < 5; itemX++) {
                SaveRecord rec;
                if (itemX < state.sounds.visible) {
                    (rec = new SaveRecord()).count = 0;
                    rec.enabled = false;
                    rec.value = (short) (state.tileIds[itemX] + 1000);

                    widgets.drawItemIcon(rec, startX, startY, 19, 19,
                            state.sounds.cursor.value == itemX ? 0 : 1,
                            false);

                    widgets.drawButton(startX + 25 - 3, startY, 120, 19,
                            state.sounds.cursor.value == itemX ? 0 : 1,
                                    (state.sounds.cursor.value == itemX & state.player.value == 2));

                    Dice.setBounds(state.monsters[itemX],
                            startX + 25 - 3, startY, 120, 19);
                    this.data.setColor(0);
                    this.data.drawString(startX + 27 - 3, startY + 10,
                            itemDatabase.getItemDescription(state.tileIds[itemX]), 3, 0);
                } else {
                    widgets.drawItemIcon(null, startX, startY, 19, 19,
                            state.sounds.cursor.value == itemX ? 0 : 1,
                            false);
                    widgets.drawButton(startX + 25 - 3, startY, 120, 19,
                            state.sounds.cursor.value == itemX ? 0 : 1,
                                    (state.sounds.cursor.value == itemX & state.player.value == 2));
                    this.data.setColor(0);
                    this.data.drawString(startX + 27 - 3, startY + 10,
                            "EMPTY", 3, 0);
                }

                startY += 23;
            }
            return;
        }

        for (int itemY2 = 0, itemX2 = state.sounds.top;
             itemY2 < state.sounds.visible
                             && itemX2 < state.sounds.total;
             itemY2++, itemX2++) {

            if (itemY2 < state.sounds.visible) {
                SaveRecord rec;
                (rec = new SaveRecord()).count = 1;
                rec.enabled = false;
                rec.value = (short) (state.tileIds[itemX2] + 1000);

                widgets.drawItemIcon(rec, startX, startY, 19, 19,
                        state.sounds.cursor.value == itemX2 ? 0 : 1,
                        false);

                widgets.drawButton(startX + 25 - 3, startY, 120, 19,
                        state.sounds.cursor.value == itemX2 ? 0 : 1,
                                (state.sounds.cursor.value == itemX2 & state.player.value == 2));

                this.data.setColor(0);
                this.data.drawString(startX + 27 - 3, startY + 10,
                        itemDatabase.getItemDescription(state.tileIds[itemX2]), 3, 0);
            } else {
                widgets.drawItemIcon(null, startX, startY, 19, 19,
                        state.sounds.cursor.value == itemX2 ? 0 : 1,
                        false);

                widgets.drawButton(startX + 25 - 3, startY, 120, 19,
                        state.sounds.cursor.value == itemX2 ? 0 : 1,
                                (state.sounds.cursor.value == itemX2 & state.player.value == 2));

                this.data.setColor(0);
                this.data.drawString(startX + 27 - 3, startY + 10,
                        "EMPTY", 3, 0);
            }

            startY += 23;
        }
    }

    /**
     * Codes -5/53 load the recipe index under textures[13] into tileCount with no offset. Only a
     * value above 0 opens it, so an empty list (tileIds -1) and index 0 do nothing. Before screen
     * 14 is pushed, the three ingredient slots are reset to -1. Left and right change the category
     * over 5, reset every position field and rebuild. All other codes scroll the list and save the
     * position.
     */
    public final boolean handleAchievementList(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            state.tileCount = (short) state.tileIds[state.textures[13].value];

            if (state.tileCount > 0) {
                for (int m = 0; m < 3; m++) {
                    state.itemSlots[m].value = -1;
                }

                widgets.pushState(8, state.player, 14);
            }

            return false;
        case -4:
        case 54:
            Renderer.moveCursor(state.labels[13], 5, true);
            state.textures[13].value = 0;
            state.order[13] = 0;
            state.sounds.top = 0;
            state.sounds.cursor.value = 0;
            initAchievementList();
            return false;
        case -3:
        case 52:
            Renderer.moveCursor(state.labels[13], 5, false);
            state.textures[13].value = 0;
            state.order[13] = 0;
            state.sounds.top = 0;
            state.sounds.cursor.value = 0;
            initAchievementList();
            return false;
        default:
            widgets.handleListInput(state.sounds, event);
            widgets.handleScrollInput(state.sequencer, event);
            state.textures[13].value = state.sounds.cursor.value;
            state.order[13] = state.sounds.top;
            return false;
        }
    }

    /**
     * Draws the recipe in tileCount (a raw items index) with its icon (tileCount + 1000), name and
     * description. Below come three ingredient rows 21 px apart, each showing the required
     * material's name and either the placed ingredient or an empty slot. A row is styled 0 under
     * the cursor, 2 when filled and 1 when empty. The fourth button (cursor value 3) is
     * highlighted only when every slot is filled, and its label switches between two texts on the
     * same missing flag.
     */
    public final void drawRecipe() {
        int rowY = layout.offsetY - 2 + 7;
        int rowX = layout.offsetX - 68;
        boolean missing = false;
        SaveRecord rec;
        (rec = new SaveRecord()).count = 1;
        rec.enabled = false;
        rec.value = (short) (state.tileCount + 1000);

        widgets.drawBackground();

        this.data.setColor(Graphics2.rgb(255, 255, 255));
        this.data.setWrapWidth(120);
        this.data.drawString(layout.offsetX + 70, layout.offsetY - 73 - 3,
                itemDatabase.getItemDescription(state.tileCount), 2, 1);

        widgets.drawItemIcon(rec, layout.offsetX - 71, layout.offsetY - 78 - 2, 19, 19, 2, false);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 64 + 7 - 3, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 63 + 7 - 3, 142, 1);
        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 64 + 55 + 10, 142, 1);
        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 71, layout.offsetY - 63 + 55 + 10, 142, 1);

        // A negative recipe index skips the description; the icon, name and rows are still drawn.
        if (state.tileCount >= 0) {
            this.data.setColor(Graphics2.rgb(255, 255, 255));
            graphics.resetPaint();
            widgets.drawDescription(state.tileCount + 1000, layout.offsetX - 71 + 5, layout.offsetY - 53 - 4, true);
        }

        for (int i = 0; i < 3; i++) {
            String materialName = null;

            if (i == 0) {
                materialName = widgets.getItemName(itemDatabase.getItemBonus(state.tileCount, 0));
                rec.value = (short) itemDatabase.getItemBonus(state.tileCount, 0);
            } else if (i == 1) {
                materialName = widgets.getItemName(itemDatabase.getItemLimit(state.tileCount, 0));
                rec.value = (short) itemDatabase.getItemLimit(state.tileCount, 0);
            } else if (i == 2) {
                materialName = widgets.getItemName(itemDatabase.getItemValue(state.tileCount, 1));
                rec.value = (short) itemDatabase.getItemValue(state.tileCount, 0);
            }

            int slotStyle;
            if (state.textures[14].value == i) {
                slotStyle = 0;
            } else if (state.itemSlots[i].value > 0) {
                slotStyle = 2;
            } else {
                slotStyle = 1;
            }

            // missing is raised by any slot whose value is below 0, the same test handleRecipe
            // uses before allowing the craft.
            if (state.itemSlots[i].value < 0) {
                missing = true;
                widgets.drawItemSlot(null, rowX, rowY, 19, 19, slotStyle, false);
            } else {
                widgets.drawItemIcon(state.itemSlots[i], rowX, rowY, 19, 19, slotStyle, false);
            }

            rec.count = 1;
            widgets.drawButton(rowX + 25, rowY, 111, 19, slotStyle, state.textures[14].value == i);
            Dice.setBounds(state.monsters[i], rowX + 25, rowY, 111, 19);
            this.data.setColor(0);
            this.data.drawString(rowX + 29, rowY + 10, materialName, 3, 0);
            rowY += 21;
        }

        graphics.resetPaint();

        int buttonStyle;
        if (state.textures[14].value == 3) {
            buttonStyle = missing ? 1 : 0;
        } else {
            buttonStyle = 1;
        }

        widgets.drawButton(layout.offsetX - 70, rowY + 1, 140, 17, buttonStyle, state.textures[14].value == 3);
        Dice.setBounds(state.monsters[3], layout.offsetX - 70, rowY + 1, 140, 17);
        this.data.setColor(Graphics2.rgb(31, 33, 63));
        this.data.drawString(layout.offsetX, rowY + 1 + 3, missing ? "\u6240\u9700\u7269\u54c1\u672a\u5168" : "\u5f00\u59cb\u5236\u9020", 1, 0);
    }

    /**
     * Codes -5/53 on rows 0-2 set bagMode 14 and push screen 6, so the item picked next in
     * handleSellItems fills the slot under textures[14]. On the button (cursor 3), a full bag
     * shows the no-room dialog before the ingredient check, and screen 15 is pushed only when all
     * three slots are filled. The cursor moves over 4 entries: the three rows and the button.
     */
    public final boolean handleRecipe(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            if (state.textures[14].value == 3) {
                boolean missing = false;
                for (int i = 0; i < 3; i++) {
                    if (state.itemSlots[i].value < 0) {
                        missing = true;
                        break;
                    }
                }

                // findEmptySlot returning null means the player has no free slot; this check also
                // runs when ingredients are missing, so that case shows the same dialog.
                if (player.findEmptySlot() == null) {
                    widgets.openDialog(state.timer, false, 148, 120, "", "\u6ca1\u6709\u7a7a\u680f", 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 40, 19);
                    widgets.pushState(8, state.player, 20);
                    return false;
                }

                if (!missing) {
                    widgets.pushState(8, state.player, 15);
                }
                return false;
            }

            state.bagMode = 14;
            widgets.pushState(8, state.player, 6);
            return false;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[14], 4, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[14], 4, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Draws the wrapped notice at the top, then three synthLabels buttons 24 px apart from 15 px
     * below centre under cursor textures[15]; no tap areas are recorded for them.
     */
    public final void drawCraftChoice() {
        int x = layout.offsetX - 58;
        int y = layout.offsetY + 15;

        widgets.drawBackground();
        this.data.setColor(Graphics2.rgb(255, 255, 255));
        this.data.setWrapWidth(140);
        this.data.drawString(layout.offsetX - 70, layout.offsetY - 75,
                "\u5931\u8d25\u65f6\u7269\u54c1\u4f1a\u88ab\u635f\u574f\u3002\u4f7f\u7528300\u4e2a\u6e38\u620f\u5e01\u63d0\u9ad8\u6210\u529f\u7387\u3002",
                0, 0);

        for (int i = 0; i < 3; i++) {
            widgets.drawButton(x, y, 116, 17, i == state.textures[15].value ? 0 : 1, (i == state.textures[15].value));
            this.data.setColor(Graphics2.rgb(31, 33, 63));
            this.data.drawString(layout.offsetX, y + 8, synthLabels[i], 4, 0);
            y += 24;
        }
    }

    /**
     * Entry 0 pushes screen 21 over this one; entry 1 pops first and pushes 16 in its place; entry
     * 2 just pops. All three return true.
     */
    public final boolean handleCraftChoice(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            switch (state.textures[15].value) {
            case 0:
                widgets.pushState(8, state.player, 21);
                return true;
            case 1:
                widgets.popState(8, state.player);
                widgets.pushState(8, state.player, 16);
                return true;
            case 2:
                widgets.popState(8, state.player);
                return true;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[15], 3, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[15], 3, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Sets the progress counter to 0 and opens an empty dialog; both crafting screens use it.
     */
    public final void initCrafting() {
        state.mode = 0;
        widgets.openDialog(state.timer, false, 148, 160, "", "", -1);
    }

    /**
     * The progress bar fill is 136 × mode / 10 px wide inside a 138 px track, so mode 5 fills 68
     * px and mode 10 fills all 136.
     */
    public final void drawCrafting() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.drawString(layout.offsetX, layout.offsetY - 5, "\u5408\u6210\u4e2d\u2026", 7, 0);

        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 69, layout.offsetY, 138, 6);
        graphics.setPaint(Graphics2.rgb(146, 109, 255), 0, 16);
        graphics.fillRect(layout.offsetX - 69 + 1, layout.offsetY + 1, (136 * state.mode)
                        / 10,
                4);
    }

    /**
     * Same reset as initCrafting, used by the advanced variant.
     */
    public final void initAdvancedCrafting() {
        state.mode = 0;
        widgets.openDialog(state.timer, false, 148, 160, "", "", -1);
    }

    /**
     * Same bar as drawCrafting with a different caption; the fill reaches the full 136 px at mode
     * 10.
     */
    public final void drawAdvancedCrafting() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.drawString(layout.offsetX, layout.offsetY - 5, "\u9ad8\u7ea7\u5408\u6210\u4e2d\u2026", 7, 0);

        graphics.setPaint(0, 0, 16);
        graphics.fillRect(layout.offsetX - 69, layout.offsetY, 138, 6);

        graphics.setPaint(Graphics2.rgb(146, 109, 255), 0, 16);

        graphics.fillRect(layout.offsetX - 69 + 1, layout.offsetY + 1, (136 * state.mode)
                        / 10,
                4);
    }

    /**
     * Calls widgets.unlockRecord(113, 0) each time this screen is entered.
     */
    public final void initCraftSuccess() {
        widgets.unlockRecord(113, 0);
    }

    /**
     * Shows the result item held in tileCount: a heading, its slot 40 px down, its name in teal
     * and its description inside a box.
     */
    public final void drawCraftSuccess() {
        int startX = layout.offsetX - 58;
        int startY = layout.offsetY - 65;
        SaveRecord rec;
        (rec = new SaveRecord()).count = 1;
        rec.enabled = false;
        rec.value = state.tileCount;

        widgets.drawBackground();

        this.data.setWrapWidth(130);
        this.data.drawString(layout.offsetX - 65, startY, "\u9ad8\u7ea7\u5408\u6210", 0, 0);
        widgets.drawItemSlot(rec, layout.offsetX - 9,
                startY + 40, 19, 19,
                0, false);
        this.data.setColor(Graphics2.rgb(0, 182, 170));
        this.data.drawString(layout.offsetX, startY + 65,
                (widgets.getItemName(rec.value)), 1, 1);
        widgets.drawButton(layout.offsetX - 71, startY + 100, 142, 40,
                2, false);
        widgets.drawDescription(rec.value, startX,
                startY + 107, false);
    }

    /**
     * Codes -7, -5 and 53 all close the layer with layout.popCurrent, move the layout to 5 and
     * push screen 11 on stack 8, so the crafting screens are left in one step.
     */
    public final boolean handleCraftSuccess(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
        case -5:
        case 53:
            layout.popCurrent();

            layout.moveTo(5);

            widgets.pushState(8, state.player, 11);
            return false;
        default:
            return false;
        }
    }

    /**
     * Shows the fail heading, the slot and name of secondaryItem, and the other fail text inside a
     * 142x90 box.
     */
    public final void drawCraftFailure() {
        int startY = layout.offsetY - 55;

        widgets.drawBackground();
        this.data.setWrapWidth(130);
        this.data.drawString(layout.offsetX, layout.offsetY - 75, craftFailMessages[1], 1, 0);

        widgets.drawItemSlot(state.secondaryItem, layout.offsetX - 9,
                startY, 19, 19, 0,
                false);

        this.data.setWrapWidth(130);
        this.data.drawString(layout.offsetX, startY + 28,
                (widgets.getItemName(state.secondaryItem.value)), 1, 1);

        widgets.drawButton(layout.offsetX - 71, layout.offsetY - 10, 142, 90,
                2, false);

        this.data.drawString(layout.offsetX, layout.offsetY, craftFailMessages[0], 1, 0);
    }

    /**
     * Uses the same three-step exit as handleCraftSuccess.
     */
    public final boolean handleCraftFailure(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
        case -5:
        case 53:
            layout.popCurrent();

            layout.moveTo(5);
            widgets.pushState(8, state.player, 11);

            return false;
        default:
            return false;
        }
    }

    /**
     * Draws the previous screen and then the dialog centred on the layout: a dialog 148 wide
     * starts at offsetX - 74.
     */
    public final void drawMessage(int n) {
        sound.dispatchRender(8, Renderer.getPreviousState(8, state.player), n);
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);
    }

    /**
     * Codes -5/53 close the message; any other code goes to the dialog's own input handling.
     */
    public final boolean handleMessage(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            widgets.popState(8, state.player);
            return false;
        default:
            widgets.handleDialogInput(state.timer, event);
            return false;
        }
    }

    /**
     * Opens the advanced-craft prompt with both buttons sized 47x19 and selection 0. The selection
     * is copied into textures[21], which handleAdvancedConfirm checks.
     */
    public final void initAdvancedConfirm() {
        widgets.openDialog(state.timer, false, 148, 160, "", advancedCraftPrompt, 1);

        Renderer.setButtonSizes(state.timer.buttons, 47, 19);

        state.timer.selection.value = 0;
        state.textures[21].value = state.timer.selection.value;
    }

    /**
     * Adds the player's coin balance under the dialog text, so the player can compare it with the
     * 300 coins handleAdvancedConfirm takes.
     */
    public final void drawAdvancedConfirm() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.setWrapWidth(120);

        this.data.setColor(Graphics2.rgb(182, 219, 85));
        data.drawString(layout.offsetX, layout.offsetY - 15, currencyLabel, 1, 0);

        widgets.drawCoinBox(layout.offsetX - 25, layout.offsetY - 3 + 10, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 20, layout.offsetY + 10,
                player.account.coins);
    }

    /**
     * Codes -5/53 pop the dialog. Only with selection 0 does it charge: 300 or more coins are
     * reduced by 300 and screen 22 is pushed, while fewer push screen 23 and leave coins
     * unchanged. Coins 299 gives 23, and 300 gives 22 with 0 left. Other codes go to the dialog,
     * and the new selection is copied into textures[21].
     */
    public final boolean handleAdvancedConfirm(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            if (state.textures[21].value == 0) {
                if (player.account.coins >= 300) {
                    player.account.coins -= 300;
                    widgets.pushState(8, state.player, 22);
                } else {
                    widgets.pushState(8, state.player, 23);
                }

                return true;
            }

            return false;
        default:
            widgets.handleDialogInput(state.timer, event);
            // This copy keeps textures[21] in step with the dialog; without it the select codes
            // would check a stale choice.
            state.textures[21].value = state.timer.selection.value;
            return false;
        }
    }

    /**
     * Opens the notice with advancedCraftPaid and a single 47x19 button.
     */
    public final void initAdvancedPaid() {
        widgets.openDialog(state.timer, false, 148, 160, "", advancedCraftPaid, 0);
        Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
    }

    public final void drawAdvancedPaid() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.setWrapWidth(120);

        this.data.setColor(Graphics2.rgb(182, 219, 85));
        this.data.drawString(layout.offsetX, layout.offsetY - 15, this.currencyLabel, 1, 0);

        widgets.drawCoinBox(layout.offsetX - 25, layout.offsetY - 3 + 10, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 20, layout.offsetY + 10,
                player.account.coins);
    }

    /**
     * Codes -5/53 swap this notice for screen 17; other codes are ignored here.
     */
    public final boolean handleAdvancedPaid(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            widgets.popState(8, state.player);
            widgets.pushState(8, state.player, 17);

            return true;
        default:
            return false;
        }
    }

    /**
     * The dialog opens with selection 1 and copies it into textures[23].
     */
    public final void initNoCoins() {
        widgets.openDialog(state.timer, false, 148, 160, "", notEnoughCoins, 1);

        Renderer.setButtonSizes(state.timer.buttons, 47, 19);

        state.timer.selection.value = 1;
        state.textures[23].value = state.timer.selection.value;
    }

    public final void drawNoCoins() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.setWrapWidth(120);

        this.data.setColor(Graphics2.rgb(182, 219, 85));
        this.data.drawString(layout.offsetX, layout.offsetY - 15, this.currencyLabel, 1, 0);

        widgets.drawCoinBox(layout.offsetX - 25, layout.offsetY - 3 + 10, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 20, layout.offsetY + 10,
                (player.account.coins));
    }

    /**
     * Both -7 and -5/53 just pop. Other codes go to the dialog and update textures[23], which
     * nothing in this class reads back.
     */
    public final boolean handleNoCoins(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            return false;
        default:
            widgets.handleDialogInput(state.timer, event);
            state.textures[23].value = state.timer.selection.value;

            return false;
        }
    }

    /**
     * Builds the confirmation from the item name and the total coin cost, price × mode: price 40
     * with mode 1 quotes 40. It starts on selection 0.
     */
    public final void initCoinPurchase() {
        String msg = "\u4e3a\u4e86\u8d2d\u4e70[" + widgets.getItemName(state.tileCount) + "]"
                        + "\u4f7f\u7528"
                        + widgets.getPrice(state.tileCount) * state.mode + "\u4e2a\u6e38\u620f\u5e01\u3002";

        widgets.openDialog(state.timer, false, 148, 160, "", msg, 1);
        Renderer.setButtonSizes(state.timer.buttons, 47, 19);

        state.timer.selection.value = 0;
        state.textures[24].value = state.timer.selection.value;
    }

    public final void drawCoinPurchase() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.setWrapWidth(120);

        this.data.setColor(Graphics2.rgb(182, 219, 85));
        this.data.drawString(layout.offsetX, layout.offsetY - 15, this.currencyLabel, 1, 0);

        widgets.drawCoinBox(layout.offsetX - 25, layout.offsetY - 3 + 10, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 20, layout.offsetY + 10,
                (player.account.coins));
    }

    /**
     * Codes -5/53 pop the dialog and proceed only with selection 0. Coins are not compared with
     * the price in this method. Item ids whose price entry from getItemPrice(id - 1000) is 8 are
     * treated as bundles: the free slots a bundle needs are counted first, and its contents are
     * granted only if countEmptySlots covers them. All other ids go straight to addItem with
     * quantity mode. On success coins drop by price × mode, screen 25 is pushed, and items are
     * sorted and saved. On failure a no-room dialog (screen 20) is shown and nothing is charged.
     */
    public final boolean handleCoinPurchase(KeyEvent event) {
        String msg;

        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            if (state.timer.selection.value == 0) {
                if (Renderer.isItem(state.tileCount)
                                && itemDatabase.getItemPrice(state.tileCount - 1000) == 8) {
                    // Number of free inventory slots the bundle needs.
                    int rewardValue1 = 0;
                    int[] drops = new int[6];

                    // Both roll slots are cleared first, so drawPurchaseRewards only lists rolls
                    // from this purchase; bundles other than 1512 and 1513 leave them null.
                    state.shopSlots[0] = null;
                    state.shopSlots[1] = null;

                    switch (state.tileCount) {
                    case 1512:
                        rewardValue1 = 2;
                        break;
                    case 1513:
                        rewardValue1 = 3;
                        break;
                    case 1514:
                        rewardValue1 = 2;
                        break;
                    case 1515:
                        rewardValue1 = 2;
                        break;
                    case 1516:
                        rewardValue1 = 2;
                        break;
                    case 1517:
                        // Slots for bundle 1517 come to (mode × 15) / 20 + 1, plus one more when
                        // there is a remainder: mode 3 gives 45 / 20 = 2, then 3, and the
                        // remainder 5 makes 4.
                        rewardValue1 = state.mode * 15 / 20 + 1;
                        if (state.mode * 15 % 20 != 0) {
                            rewardValue1++;
                        }
                        break;
                    case 1518:
                        // Slots for 1518 are (mode + 1) / 2, so mode 3 needs 2.
                        rewardValue1 = 1 * ((state.mode + 1) / 2);
                        break;
                    default:
                        // For other bundles, six linked ids are read from value, bonus and limit
                        // at indices 0 and 1. Each one at 2000 or above needs its own slot, and
                        // any number in the 1000-1999 range together add one slot. For {2005,
                        // 1300, 1300, 0, 3010, -1} that is 2 + 1 = 3.
                        drops[0] =
                                itemDatabase.getItemValue(state.tileCount - 1000,
                                        0);

                        drops[1] =
                                itemDatabase.getItemBonus(state.tileCount - 1000,
                                        0);

                        drops[2] =
                                itemDatabase.getItemLimit(state.tileCount - 1000,
                                        0);

                        drops[3] =
                                itemDatabase.getItemValue(state.tileCount - 1000,
                                        1);

                        drops[4] =
                                itemDatabase.getItemBonus(state.tileCount - 1000,
                                        1);

                        drops[5] =
                                itemDatabase.getItemLimit(state.tileCount - 1000,
                                        1);

                        for (int i = 0; i < 6; i++) {
                            if (drops[i] >= 2000) {
                                rewardValue1++;
                            }
                        }

                        for (int i = 0; i < 6; i++) {
                            if (drops[i] >= 1000
                                    && drops[i] < 2000) {
                                rewardValue1++;
                                // break stops after the first item-range id, so item ids add at
                                // most one slot however many there are.
                                break;
                            }
                        }
                        break;
                    }

                    boolean hasSlots = true;

                    // If countEmptySlots is short, nothing is granted and hasSlots routes to the
                    // no-room dialog without charging coins.
                    if (player.countEmptySlots() < rewardValue1) {
                        hasSlots = false;
                    } else {
                        switch (state.tileCount) {
                        case 1512:
                            player.addItem(1367, 1);

                            // Each roll is an even chance of equipment (2000 + nextInt(0, 150)) or
                            // sub-equipment (3000 + nextInt(0, 266)), and the record addItem
                            // returns is kept for the rewards screen.
                            if (random.chance(50)) {
                                state.shopSlots[0] = player
                                        .addItem((short) random.nextInt(0, 150) + 2000, 1);
                            } else {
                                state.shopSlots[0] = player
                                        .addItem((short) random.nextInt(0, 266) + 3000, 1);
                            }

                            // Bundles 1512 and 1513 push screen 26 here; the success branch below
                            // then pushes 25 on top of it, so 25 is shown first.
                            widgets.pushState(8, state.player, 26);

                            break;
                        case 1513:
                            player.addItem(1369, 1);

                            if (random.chance(50)) {
                                state.shopSlots[0] = player
                                        .addItem((short) random.nextInt(0, 150) + 2000, 1);
                            } else {
                                state.shopSlots[0] = player
                                        .addItem((short) random.nextInt(0, 266) + 3000, 1);
                            }

                            if (random.chance(50)) {
                                state.shopSlots[1] = player
                                        .addItem((short) random.nextInt(0, 150) + 2000, 1);
                            } else {
                                state.shopSlots[1] = player
                                        .addItem((short) random.nextInt(0, 266) + 3000, 1);
                            }

                            widgets.pushState(8, state.player, 26);

                            break;
                        case 1514:
                            player.addItem(1369, 1);
                            player.addItem(1370, 5);
                            break;
                        case 1515:
                            player.addItem(1369, 1);
                            player.addItem(1511, 5);
                            break;
                        case 1516:
                            player.addItem(1369, 1);
                            player.addItem(1369, 1);
                            break;
                        case 1517:
                            // The grant for 1517 and 1518 is a fixed 15 or 10 units, while the
                            // slot count above depends on mode.
                            player.addItem(1511, 15);
                            break;
                        case 1518:
                            player.addItem(1370, 10);
                            break;
                        default:
                            drops[0] =
                                    itemDatabase.getItemValue(state.tileCount - 1000,
                                            0);

                            drops[1] =
                                    itemDatabase.getItemBonus(state.tileCount - 1000,
                                            0);

                            drops[2] =
                                    itemDatabase.getItemLimit(state.tileCount - 1000,
                                            0);

                            drops[3] =
                                    itemDatabase.getItemValue(state.tileCount - 1000,
                                            1);

                            drops[4] =
                                    itemDatabase.getItemBonus(state.tileCount - 1000,
                                            1);

                            drops[5] =
                                    itemDatabase.getItemLimit(state.tileCount - 1000,
                                            1);

                            // Every linked id of 1000 or more is granted once; values below 1000
                            // are skipped.
                            for (int i = 0; i < 6; i++) {
                                if (drops[i] >= 1000) {
                                    player.addItem(drops[i], 1);
                                }
                            }
                            break;
                        }
                    }

                    if (hasSlots) {
                        // Coins are taken only after everything has been granted, using the same
                        // price × mode shown in initCoinPurchase.
                        player.account.coins -= widgets.getPrice(state.tileCount) * state.mode;
                        widgets.pushState(8, state.player, 25);

                        player.sortItems();
                        player.save();
                    } else {
                        msg = "\u7a7a\u680f\u4e0d\u8db3";
                        widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
                        Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                        widgets.pushState(8, state.player, 20);
                    }
                } else if (player.addItem(state.tileCount, state.mode) != null) {
                    player.account.coins -= widgets.getPrice(state.tileCount) * state.mode;
                    widgets.pushState(8, state.player, 25);

                    player.sortItems();
                    player.save();
                } else {
                    msg = "\u7a7a\u680f\u4e0d\u8db3";

                    widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                    widgets.pushState(8, state.player, 20);
                }

                return true;
            }

            return false;
        default:
            widgets.handleDialogInput(state.timer, event);
            // The selection copy goes to textures[24], but this handler itself checks
            // state.timer.selection when deciding to buy.
            state.textures[24].value = state.timer.selection.value;

            return false;
        }
    }

    /**
     * Opens the success notice with the purchased item's name and one 47x19 button.
     */
    public final void initCoinPurchaseDone() {
        String msg = "\u8d2d\u4e70\u4e86["
                        + widgets.getItemName(state.tileCount) + "]";

        widgets.openDialog(state.timer, false, 148, 160, "", msg, 0);
        Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
    }

    public final void drawCoinPurchaseDone() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        this.data.setWrapWidth(120);

        this.data.setColor(Graphics2.rgb(182, 219, 85));
        this.data.drawString(layout.offsetX, layout.offsetY - 15, this.currencyLabel, 1, 0);

        widgets.drawCoinBox(layout.offsetX - 25, layout.offsetY - 3 + 10, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 20, layout.offsetY + 10,
                (player.account.coins));
    }

    /**
     * Codes -5/53 close the notice and return true; other codes are ignored.
     */
    public final boolean handleCoinPurchaseDone(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            widgets.popState(8, state.player);

            return true;
        default:
            return false;
        }
    }

    /**
     * The dialog is 170 high, taller than the other notices, to leave room for up to two reward
     * rows.
     */
    public final void initPurchaseRewards() {
        String msg = "\u8d2d\u4e70\u5b8c\u6210,\u83b7\u5f97\u7269\u54c1\u5982\u4e0b:";

        widgets.openDialog(state.timer, false, 148, 170, "", msg, 0);
        Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
    }

    /**
     * Draws the dialog and, when at least one reward was granted, a box with a row for each roll:
     * slot and name, 23 px apart. Both loops stop at the first null or negative slot, so a granted
     * roll after a failed one is not shown.
     */
    public final void drawPurchaseRewards() {
        int startX = layout.offsetX - 71;
        int startY = layout.offsetY - 43 + 40;
        int x;

        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);

        // Count the rewards that were actually granted.
        for (x = 0; x < 2
                        && (state.shopSlots[x] != null
                                                && state.shopSlots[x].value >= 0); x++);

        // x is how many leading slots hold a granted reward; 0 means the box is skipped and only
        // the dialog text shows.
        if (x != 0) {
            widgets.drawButton(startX, layout.offsetY + 21 - 83 + 40, 142, 64,
                    2, false);

            this.data.setColor(Graphics2.rgb(255, 255, 255));
            this.data.setWrapWidth(130);
        }

        for (int i = 0; i < 2
                        && (state.shopSlots[i] != null
                                                && state.shopSlots[i].value >= 0); i++) {

            widgets.drawItemSlot(state.shopSlots[i], layout.offsetX - 65,
                    startY - 10, 19, 19, 1, false);

            this.data.setWrapWidth(130);

            this.data.drawString(layout.offsetX - 65 + 25, startY + 3 - 10,
                    (widgets.getItemName(state.shopSlots[i].value)), 0, 0);

            startY += 23;
        }
    }

    /**
     * Codes -5/53 close the list and return true.
     */
    public final boolean handlePurchaseRewards(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            widgets.popState(8, state.player);

            return true;
        default:
            return false;
        }
    }

    /**
     * The list widget here tracks the four bags, sized 4 with the scrollbar to match. The grid
     * cursor comes back from textures[28], and secondaryItem is set to the slot that cursor points
     * at in the bag selected by textures[27].
     */
    public final void initBag() {
        Renderer.initList(state.sounds, 5, 4, false);
        Renderer.initScrollBar(state.sequencer, 4, 3, 111,
                false);
        state.sounds.cursor.value = state.textures[28].value;
        state.sounds.top = 0;
        state.sequencer.cursor.value = state.sounds.cursor.value;
        state.secondaryItem = player.stats.bags[state.textures[27].value].pool[state.textures[28].value];
    }

    /**
     * Same layout as drawSellBags, but with cursors textures[27] (bags) and textures[28] (grid)
     * and focus values 27 and 28. It also stores each bag's rectangle in effects[idx] and each
     * grid slot's in props[idx]. While an item is being moved, movingItem is drawn floating over
     * the focused bag or grid slot.
     */
    public final void drawBag() {
        int startY = layout.offsetY - 59;
        int startX = layout.offsetX - 71;
        SaveRecord rec;

        widgets.drawBackground();

        widgets.drawGoldBox(layout.offsetX - 69, layout.offsetY - 75, 74, 13);
        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 5, layout.offsetY - 75 + 3,
                player.stats.gold);

        widgets.drawCoinBox(layout.offsetX + 20, layout.offsetY - 75, 51, 13);

        graphics.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);

        widgets.drawAmount(layout.offsetX + 70, layout.offsetY - 75 + 3,
                player.account.coins);

        int y = startY;

        for (int idx = 0; idx < 4; idx++) {
            rec = null;

            if (player.stats.bags[idx].enabled) {
                rec = player.stats.bags[idx].head;
            }

            if (state.player.value == 27) {
                widgets.drawItemSlot(rec, startX, y, 19, 19, state.textures[27].value == idx ? 0 : 1,
                                (state.textures[27].value == idx));
            } else {
                widgets.drawItemSlot(rec, startX, y, 19, 19, state.textures[27].value == idx ? 2 : 1,
                        false);
            }

            Dice.setBounds(state.effects[idx], startX, y, 19, 19);

            // The floating item is drawn over the bag column only while that column has focus and
            // a move is pending.
            if (state.textures[27].value == idx
                                && state.player.value == 27 && state.moving) {
                graphics.setPaint(0, 16, 32);
                widgets.drawFloatingItem(state.movingItem, startX, y);
            }

            y += 23;
        }

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(layout.offsetX - 48, layout.offsetY - 50, 1, 70);

        graphics.setPaint(0, 0, 16);

        graphics.fillRect(layout.offsetX - 47, layout.offsetY - 50, 1, 70);
        widgets.drawButton(layout.offsetX - 71,
                layout.offsetY + 33, 142, 49, 2, false);
        this.data.setColor(Graphics2.rgb(255, 255, 255));

        if (state.player.value == 28 && state.secondaryItem != null
                        && state.secondaryItem.value >= 0) {
            widgets.drawItemName(state.secondaryItem.value, startX + 5,
                    layout.offsetY + 33 + 3);

            widgets.drawDescription(state.secondaryItem.value, startX + 5,
                    layout.offsetY + 33 + 5 + 15, false);
        } else if (state.player.value == 27) {
            widgets.drawItemName(player.stats.bags[state.textures[27].value].head.value,
                    startX + 5,
                    layout.offsetY + 33 + 3);

            widgets.drawDescription(player.stats.bags[state.textures[27].value].head.value,
                    startX + 5,
                    layout.offsetY + 33 + 5 + 15, false);
        }

        int listIndex = state.textures[27].value;

        graphics.resetPaint();

        startY = layout.offsetY - 82;
        startX = layout.offsetX - 40;

        for (int idx = 0; idx < player.stats.bags[listIndex].volume; idx++) {
            if (idx % 5 == 0) {
                startY += 23;
                startX = layout.offsetX - 40;
            }

            if (state.player.value == 27) {
                widgets.drawItemSlot(player.stats.bags[listIndex].pool[idx], startX,
                        startY, 19, 19, 1,
                        false);
            } else {
                // With focus value 37 no grid slot gets the cursor style; with 28 the cursor slot
                // is also drawn pressed.
                widgets.drawItemSlot(player.stats.bags[listIndex].pool[idx], startX,
                                startY, 19, 19, (state.player.value != 37 && state.textures[28]
                                                .value == idx) ? 0 : 1,
                        (state.textures[28].value == idx && state.player.value == 28));
            }

            Dice.setBounds(state.props[idx], startX, startY,
                    19, 19);

            if (state.player.value == 28
                                && state.textures[28].value == idx && state.moving) {
                graphics.setPaint(0, 16, 32);
                widgets.drawFloatingItem(state.movingItem, startX, startY);
            }

            startX += 23;
        }

    }

    /**
     * Code -7 first cancels a pending move and stays on the screen; a second -7 pops and returns
     * true. Codes -5/53 on an enabled bag push screen 37 when the bag is wrapped and no move is
     * pending, or else enter its grid at slot 0 (screen 28). Codes -4/54 enter the grid without
     * the wrapped check, and disabled bags ignore both. Up and down move over all 4 bags without
     * skipping disabled ones, unlike handleSellBags.
     */
    public final boolean handleBag(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            if (state.moving) {
                state.moving = false;
                return false;
            }

            widgets.popState(8, state.player);
            return true;
        case -5:
        case 53:
            if (player.stats.bags[state.textures[27].value].enabled) {
                if (!state.moving && Renderer
                                .isWrapped(player.stats.bags[state.textures[27].value])) {
                    widgets.pushState(8, state.player, 37);

                    return false;
                }

                state.textures[28].value = 0;
                state.secondaryItem = player.stats.bags[state.textures[27].value].pool[state.textures[28].value];

                widgets.pushState(8, state.player, 28);
            }

            return false;
        case -4:
        case 54:
            if (player.stats.bags[state.textures[27].value].enabled) {
                state.textures[28].value = 0;
                state.secondaryItem = player.stats.bags[state.textures[27].value].pool[state.textures[28].value];

                widgets.pushState(8, state.player, 28);
            }

            return false;
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[27], 4, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[27], 4, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Uses drawBag as is; the grid shows focus because state.player.value is 28 on this screen.
     */
    public final void drawBagItems(int n) {
        drawBag();
    }

    /**
     * Code -7 cancels a pending move or else pops. Codes -5/53 while moving call moveItem onto the
     * slot under the cursor, and the move ends only if that returns true. Otherwise an empty slot
     * is ignored. Equipment and sub-equipment open screen 33. Other items open a screen by kind: 0
     * opens 32, 1 opens 31, 5 opens 36, 7 opens 35 and any other kind opens 34.
     */
    public final boolean handleBagItems(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            if (state.moving) {
                state.moving = false;
                break;
            }
            widgets.popState(8, state.player);
            break;
        case -5:
        case 53:
            if (state.moving) {
                if (player.moveItem(state.movingItem, state.secondaryItem)) {
                    state.moving = false;
                }
                break;
            }

            // This early return also skips the re-read of secondaryItem at the end of the method,
            // which still points at the empty slot anyway.
            if (state.secondaryItem.value < 0) return false;

            if (!Renderer.isEquip(state.secondaryItem.value)
                            && !Renderer.isSubEquip(state.secondaryItem.value)) {
                switch (state.secondaryItem.kind) {
                case 0:
                    widgets.pushState(8, state.player, 32);
                    break;
                case 1:
                    widgets.pushState(8, state.player, 31);
                    break;
                case 5:
                    widgets.pushState(8, state.player, 36);
                    break;
                case 7:
                    widgets.pushState(8, state.player, 35);
                    break;
                default:
                    widgets.pushState(8, state.player, 34);
                    break;
                }
                break;
            }

            widgets.pushState(8, state.player, 33);
            break;
        case -4:
        case 54:
            Renderer.moveCursor(state.textures[28],
                    player.stats.bags[state.textures[27].value].volume, true);
            break;
        case -3:
        case 52:
            // As in handleSellItems, code -3/52 from the first column of a row returns to the bag
            // column.
            if (state.textures[28].value % 5 == 0) {
                widgets.popState(8, state.player);
                break;
            }
            Renderer.moveCursor(state.textures[28],
                    player.stats.bags[state.textures[27].value].volume, false);
            break;
        case -2:
        case 56:
            // Five single steps move one row of the 5-wide grid.
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, true);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, true);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, true);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, true);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, true);
            break;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, false);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, false);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, false);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, false);
            Renderer.moveCursor(state.textures[28], player.stats.bags[state.textures[27].value].volume, false);
            break;
        default:
            break;
        }

        // After every handled key, secondaryItem is set to the slot now under the cursor so the
        // option screens act on it.
        state.secondaryItem = player.stats.bags[state.textures[27].value].pool[state.textures[28].value];
        return false;
    }

    /**
     * Puts the bag-options cursor back on its first entry.
     */
    public final void initBagOptions() {
        state.textures[29].value = 0;
    }

    /**
     * Draws the bag view with a 60x50 panel of the three bagLabels over it, a highlight bar and
     * pointer 15 px per entry, and stores each entry's rectangle in monsters[i].
     */
    public final void drawBagOptions(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();

        widgets.drawPanel(panelX, panelY, 60, 50);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[29].value,
                54, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 3; i++) {
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    this.bagLabels[i], 1, 0);

            Dice.setBounds(state.monsters[i], panelX + 3,
                    panelY + 4 + i * 15, 54, 14);
        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[29].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * The panel is popped first. Entry 0 starts a move by remembering secondaryItem in movingItem
     * and setting moving, which the grid handler then finishes with its select codes. Entry 1
     * copies the id into tileCount and pushes screen 5. Entry 2 pushes screen 30.
     */
    public final boolean handleBagOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[29].value) {
            case 0:
                state.movingItem = state.secondaryItem;
                state.moving = true;

                return false;
            case 1:
                state.tileCount = state.secondaryItem.value;

                widgets.pushState(8, state.player, 5);

                return false;
            case 2:
                widgets.pushState(8, state.player, 30);

                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[29], 3, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[29], 3, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Builds the question with the item's name and starts on selection 1, so selecting straight
     * away does not discard the item.
     */
    public final void initDropConfirm() {
        String msg = "\u8981\u4e22\u5f03"
                        + widgets.getItemName(state.secondaryItem.value)
                        + "\u5417\uff1f";

        widgets.openDialog(state.timer, false, 148, 120, "", msg, 1);
        Renderer.setButtonSizes(state.timer.buttons, 47, 19);

        state.timer.selection.value = 1;
    }

    /**
     * Draws the screen below, then the dialog centred on the layout.
     */
    public final void drawDropConfirm(int n) {
        sound.dispatchRender(8, Renderer.getPreviousState(8, state.player), n);
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);
    }

    /**
     * With selection 0 an equipped record is unequipped first and then removed; any other
     * selection just closes the dialog.
     */
    public final boolean handleDropConfirm(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            if (state.timer.selection.value == 0) {
                if (state.secondaryItem.enabled) {
                    widgets.unequip(state.secondaryItem);
                }
                CombatController.removeItem(state.secondaryItem);
            }
            widgets.popState(8, state.player);
            return false;
        default:
            widgets.handleDialogInput(state.timer, event);
            return false;
        }
    }

    /**
     * Puts the item-options cursor back on its first entry.
     */
    public final void initItemOptions() {
        state.textures[31].value = 0;
    }

    /**
     * Draws the five entries from cursors.itemOptions in a 60x80 panel over the bag view, 15 px
     * apart, and stores each entry's rectangle in monsters[i].
     */
    public final void drawItemOptions(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();

        widgets.drawPanel(panelX, panelY, 60, 80);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[31].value,
                54, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 5; i++) {
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    this.cursors.itemOptions[i], 1, 0);

            Dice.setBounds(state.monsters[i], panelX + 3,
                    panelY + 4 + i * 15, 54, 14);
        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[31].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * The panel is popped first. Entry 0 uses the item. Entry 1 starts a move. Entry 2 shows
     * details through tileCount and screen 5. Entry 3 stores type 1 and the item id in
     * state.camera before pushing screen 38, where assignShortcut reads them. Entry 4 pushes
     * screen 30.
     */
    public final boolean handleItemOptions(KeyEvent event) {
        String msg;

        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[31].value) {
            case 0:
                // The message is built from the item's data before useItem runs, so it still names
                // the item if use clears the record.
                msg = "/c4"
                                + itemDatabase.getItemDescription(state.secondaryItem.value
                                                - 1000) + "\u4f7f\u7528\u4e86\u3002";

                if (widgets.useItem(state.secondaryItem)) {
                    state.secondaryItem.kind = -1;
                    state.secondaryItem.value = -1;
                    state.secondaryItem.count = 0;
                }

                widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
                Renderer.setButtonSize(state.timer.buttons[0], 47, 19);

                widgets.pushState(8, state.player, 20);

                return false;
            case 1:
                state.movingItem = state.secondaryItem;

                state.moving = true;

                // The move entry pops a second time, so two stack levels are closed before the
                // move starts.
                widgets.popState(8, state.player);

                return false;
            case 2:
                state.tileCount = state.secondaryItem.value;

                widgets.pushState(8, state.player, 5);

                return false;
            case 3:
                state.camera.type = 1;
                state.camera.id = state.secondaryItem.value;

                widgets.pushState(8, state.player, 38);

                return false;
            case 4:
                widgets.pushState(8, state.player, 30);

                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[31], 5, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[31], 5, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Puts the skill-book cursor back on its first entry.
     */
    public final void initSkillBookOptions() {
        state.textures[32].value = 0;
    }

    /**
     * Draws three entries from cursors.skillBookOptions in a 60x50 panel over the bag view and
     * stores their rectangles.
     */
    public final void drawSkillBookOptions(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();

        widgets.drawPanel(panelX, panelY, 60, 50);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[32].value,
                54, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 3; i++) {
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    this.cursors.skillBookOptions[i], 1, 0);

            Dice.setBounds(state.monsters[i], panelX + 3,
                    panelY + 4 + i * 15, 54, 14);
        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[32].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * The panel is popped first. Entry 0 teaches the skill whose index is getItemValue(id - 1000,
     * 0). If subWeaponSkills at that index already has a count above 0, only the already-learned
     * message is shown. Otherwise the message is built, the count goes up by one, the item is
     * registered and one unit is consumed, with the record cleared once its count reaches 0.
     * Entries 1 and 2 start a move or show details.
     */
    public final boolean handleSkillBookOptions(KeyEvent event) {
        String msg;

        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[32].value) {
            case 0:
                if (player.stats.subWeaponSkills[itemDatabase.getItemValue(state.secondaryItem.value
                                                - 1000, 0)].count > 0) {
                    msg = "\u5df2\u7ecf\u5b66\u8fc7\u4e86\u3002";

                } else {
                    msg = "\u88c5\u5907\u526f\u6b66\u5668 "
                                    + cursors.subWeaponNames[itemDatabase.getItemValue(state.secondaryItem.value
                                                    - 1000, 0)]
                                    + "\u88c5\u5907\u526f\u6b66\u5668 ";

                    player.stats.subWeaponSkills[itemDatabase
                            .getItemValue(state.secondaryItem.value
                                            - 1000, 0)].count++;

                    player.registerItem(state.secondaryItem.value - 1000);

                    state.secondaryItem.count--;
                    if (state.secondaryItem.count <= 0) {
                        state.secondaryItem.count = 0;
                        state.secondaryItem.value = -1;
                    }
                }

                widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
                Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                widgets.pushState(8, state.player, 20);

                return false;
            case 1:
                state.movingItem = state.secondaryItem;

                state.moving = true;

                widgets.popState(8, state.player);

                return false;
            case 2:
                state.tileCount = state.secondaryItem.value;
                widgets.pushState(8, state.player, 5);

                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[32], 3, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[32], 3, false);
            return false;
        default:
            return false;
        }
    }

    public final void initWeaponOptions() {
        state.textures[33].value = 0;
    }

    /**
     * Draws four entries from cursors.equippedWeaponOptions when the record is equipped, or from
     * weaponOptions otherwise, in a 60x65 panel over the bag view.
     */
    public final void drawWeaponOptions(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();

        widgets.drawPanel(panelX, panelY, 60, 65);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[33].value,
                54, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        if (state.secondaryItem.enabled) {
            for (int i = 0; i < 4; i++) {
                this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                        this.cursors.equippedWeaponOptions[i], 1, 0);

                Dice.setBounds(state.monsters[i], panelX + 3,
                        panelY + 4 + i * 15, 54, 14);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                        this.cursors.weaponOptions[i], 1, 0);

                Dice.setBounds(state.monsters[i], panelX + 3,
                        panelY + 4 + i * 15, 54, 14);
            }
        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[33].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * Entry 0 unequips an equipped record. For sub-equipment, the skill index comes from
     * getSubEquipWeight(id - 3000). A count of 0 or less refuses with the need-the-skill message.
     * A count at or above getRequiredLevel resets equipment for player.session, equips and
     * recalculates. Anything in between gives the level-too-low message; for example, count 2
     * against required 3. Plain equipment is equipped with no skill check. Entries 1, 2 and 3 move
     * the item, show details, or push screen 30.
     */
    public final boolean handleWeaponOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[33].value) {
            case 0:
                if (state.secondaryItem.enabled) {
                    widgets.unequip(state.secondaryItem);
                    return false;
                }

                if (Renderer.isSubEquip(state.secondaryItem.value)) {
                    String msg;
                    if (player.stats.subWeaponSkills[itemDatabase.getSubEquipWeight(state.secondaryItem.value - 3000)].count <= 0) {
                        msg = "\u5148\u5b66\u4f1a\u526f\u6b66\u5668\u7684\u4e13\u7cbe\u624d\u80fd\u88c5\u5907\u8be5\u6b66\u5668\u3002";
                    } else if (player.stats.subWeaponSkills[itemDatabase.getSubEquipWeight(state.secondaryItem.value - 3000)].count
                            >= itemDatabase.getRequiredLevel(state.secondaryItem.value - 3000)) {
                        msg = "\u88c5\u5907\u4e86[" + widgets.getItemName(state.secondaryItem.value) + "]";
                        // resetEquipment runs before equip and recalculate runs after it, so stats
                        // are rebuilt including the new sub-weapon.
                        player.resetEquipment(player.session);
                        widgets.equip(state.secondaryItem);
                        player.recalculate();
                    } else {
                        msg = "\u56e0\u4e13\u7cbe\u7684\u7b49\u7ea7\u4f4e\u4e0d\u80fd\u88c5\u5907\u3002";
                    }
                    widgets.openDialog(state.timer, false, 148, 120, "", msg, 0);
                    Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
                    widgets.pushState(8, state.player, 20);
                    return false;
                }

                if (Renderer.isEquip(state.secondaryItem.value)) {
                    widgets.equip(state.secondaryItem);
                }
                return false;
            case 1:
                state.movingItem = state.secondaryItem;
                state.moving = true;
                return false;
            case 2:
                state.tileCount = state.secondaryItem.value;
                widgets.pushState(8, state.player, 5);
                return false;
            case 3:
                widgets.pushState(8, state.player, 30);
                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[33], 4, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[33], 4, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Puts the material-options cursor back on its first entry.
     */
    public final void initMaterialOptions() {
        state.textures[34].value = 0;
    }

    /**
     * Draws three entries from cursors.materialOptions in a 60x50 panel over the bag view.
     */
    public final void drawMaterialOptions(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();

        widgets.drawPanel(panelX, panelY, 60, 50);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[34].value,
                54, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 3; i++) {
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    this.cursors.materialOptions[i], 1, 0);

            Dice.setBounds(state.monsters[i], panelX + 3,
                    panelY + 4 + i * 15, 54, 14);
        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[34].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * After the pop, entry 0 starts a move, entry 1 shows details through tileCount and screen 5,
     * and entry 2 pushes screen 30.
     */
    public final boolean handleMaterialOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[34].value) {
            case 0:
                state.movingItem = state.secondaryItem;
                state.moving = true;
                return false;
            case 1:
                state.tileCount = state.secondaryItem.value;
                widgets.pushState(8, state.player, 5);
                return false;
            case 2:
                widgets.pushState(8, state.player, 30);
                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[34], 3, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[34], 3, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Puts the achievement-item cursor back on its first entry.
     */
    public final void initAchievementItemOptions() {
        state.textures[35].value = 0;
    }

    /**
     * Draws four entries from cursors.achievementOptions in a wider 70x65 panel over the bag view,
     * with the highlight bar 64 px wide.
     */
    public final void drawAchievementItemOptions(int n) {
        int panelX = layout.offsetX - 35;
        int panelY = layout.offsetY - 41;

        drawBag();
        widgets.drawPanel(panelX, panelY, 70, 65);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[35].value,
                64, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 4; i++) {
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    this.cursors.achievementOptions[i], 1, 0);

            Dice.setBounds(state.monsters[i], panelX + 3, panelY + 3 + i * 15, 64,
                    14);

        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[35].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * Entry 0 registers the item through registerItem(id - 1000). On success one unit is consumed
     * and the record is emptied when its count reaches 0; if the item is already registered, it is
     * kept and a different message is shown. Entries 1-3 move the item, show details, or push
     * screen 30.
     */
    public final boolean handleAchievementItemOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);

            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[35].value) {
            case 0:
                if (player.registerItem(state.secondaryItem.value - 1000)) {
                    state.secondaryItem.count--;

                    if (state.secondaryItem.count <= 0) {
                        state.secondaryItem.value = -1;
                    }

                    widgets.openDialog(state.timer, false, 148, 120, "",
                            "\u8fdb\u5165\u6210\u5c31\u83dc\u5355\uff0c\u53ef\u4ee5\u5408\u6210\u7269\u54c1\u3002", 0);
                } else {
                    widgets.openDialog(state.timer, false, 148, 120, "", "\u5df2\u7ecf\u62e5\u6709\u7684\u6210\u5c31\u3002", 0);
                }

                Renderer.setButtonSize(state.timer.buttons[0], 47, 19);

                widgets.pushState(8, state.player, 20);

                return false;
            case 1:
                state.movingItem = state.secondaryItem;

                state.moving = true;

                return false;
            case 2:
                state.tileCount = state.secondaryItem.value;

                widgets.pushState(8, state.player, 5);

                return false;
            case 3:
                widgets.pushState(8, state.player, 30);

                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[35], 4, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[35], 4, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Puts the package-options cursor back on its first entry.
     */
    public final void initPackageOptions() {
        state.textures[36].value = 0;
    }

    /**
     * Draws four entries from cursors.packageOptions in a 60x65 panel over the bag view.
     */
    public final void drawPackageOptions(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();
        widgets.drawPanel(panelX, panelY, 60, 65);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3 + 15 * state.textures[36].value,
                54, 14);

        this.data.setColor(Graphics2.rgb(255, 255, 255));

        for (int i = 0; i < 4; i++) {
            this.data.drawString(layout.offsetX, layout.offsetY - 37 + i * 15,
                    this.cursors.packageOptions[i], 1, 0);

            Dice.setBounds(state.monsters[i], panelX + 3, panelY + 3 + i * 15, 54,
                    14);

        }

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30 + 15 * state.textures[36].value, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * Entry 0 removes the package only when widgets.openPackage returns true; otherwise the
     * package stays and the no-room dialog is shown. Entries 1-3 move, show details, or push
     * screen 30.
     */
    public final boolean handlePackageOptions(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            switch (state.textures[36].value) {
            case 0:
                if (widgets.openPackage(state.secondaryItem)) {
                    CombatController.removeItem(state.secondaryItem);
                    return false;
                }

                widgets.openDialog(state.timer, false, 148, 120, "", "\u7a7a\u680f\u4e0d\u8db3", 0);
                Renderer.setButtonSize(state.timer.buttons[0], 47, 19);

                widgets.pushState(8, state.player, 20);
                return false;
            case 1:
                state.movingItem = state.secondaryItem;
                state.moving = true;
                return false;
            case 2:
                state.tileCount = state.secondaryItem.value;
                widgets.pushState(8, state.player, 5);
                return false;
            case 3:
                widgets.pushState(8, state.player, 30);
                return false;
            default:
                return false;
            }
        case -2:
        case 56:
            Renderer.moveCursor(state.textures[36], 4, true);
            return false;
        case -1:
        case 50:
            Renderer.moveCursor(state.textures[36], 4, false);
            return false;
        default:
            return false;
        }
    }

    /**
     * Resets textures[36], the same cursor slot the package options use; the unwrap panel itself
     * has only one entry.
     */
    public final void initUnwrap() {
        state.textures[36].value = 0;
    }

    /**
     * Draws the single unwrap entry in a 60x20 panel over the bag view, always highlighted.
     */
    public final void drawUnwrap(int n) {
        int panelX = layout.offsetX - 30;
        int panelY = layout.offsetY - 41;

        drawBag();
        widgets.drawPanel(panelX, panelY, 60, 20);

        graphics.setPaint(Graphics2.rgb(72, 76, 149), 0, 16);

        graphics.fillRect(panelX + 3, panelY + 3, 54, 14);
        this.data.setColor(Graphics2.rgb(255, 255, 255));

        this.data.drawString(layout.offsetX, layout.offsetY - 37, "\u89e3\u9664\u5305\u88f9", 1, 0);

        graphics.drawRegion(layout.offsetX + 20,
                layout.offsetY - 30, 0, 0,
                itemList.getSprite(1227), 0, 0);
    }

    /**
     * Works on the bag selected by textures[27]. Select pops, clears enabled and then tries to add
     * the bag's head item to the player. If addItem returns null, enabled is restored and a
     * no-room dialog is shown; on success the bag's volume is set to 0, so its grid draws no
     * slots.
     */
    public final boolean handleUnwrap(KeyEvent event) {
        Channel channel = player.stats.bags[state.textures[27].value];
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);

            return false;
        case -5:
        case 53:
            widgets.popState(8, state.player);

            channel.enabled = false;

            if (player.addItem(channel.head.value, 1) == null) {
                channel.enabled = true;
                widgets.openDialog(state.timer, false, 148, 120, "",
                        "\u56e0\u6ca1\u6709\u7a7a\u680f\u4e0d\u80fd\u89e3\u9664\u5305\u88f9\u3002", 0);
                Renderer.setButtonSize(state.timer.buttons[0], 47, 19);

                widgets.pushState(8, state.player, 20);

            } else {
                channel.volume = 0;
            }

            return false;
        default:
            return false;
        }
    }

    /**
     * Puts the shortcut cursor back on its first key slot.
     */
    public final void initShortcut() {
        state.textures[38].value = 0;
    }

    /**
     * Draws the screen below and a panel with five key sprites from titles, the selected one
     * tinted yellow. Under them sit five slots 24 px apart. The selected slot shows secondaryItem,
     * the item being assigned, with the pointer. The other slots show the current hotkey: type 1
     * as the item found by findItem(id), and types 2 and 3 as a skill frame from getSkillPower,
     * using player.stats.selectedGroup when the hotkey's group is negative.
     */
    public final void drawShortcut(int n) {
        int keyX = layout.offsetX - 67;
        int keyY = layout.offsetY;
        short[] titles = {1264, 1259, 1260, 1261, 1263};

        sound.dispatchRender(8, Renderer.getPreviousState(8, state.player), n);
        widgets.drawPanel(layout.offsetX - 75, layout.offsetY - 40, 150, 80);
        this.data.setColor(Graphics2.rgb(62, 115, 186));

        this.data.drawString(layout.offsetX, layout.offsetY - 30, "\u8bbe\u7f6e\u5feb\u6377\u952e", 1, 0);

        for (int i = 0; i < 5; i++) {
            if (i == state.textures[38].value) {
                graphics.setPaint(Graphics2.rgb(255, 255, 0), 16, 16);
            }

            widgets.drawSprite(keyX + 20 + i * 24, keyY, 0, 0,
                    itemList.getSprite(titles[i]), 0, 0, 4);

            graphics.resetPaint();
        }

        int startX = layout.offsetX - 57;
        int startY = layout.offsetY + 7;

        for (int i = 0; i < 5; i++) {
            widgets.drawItemSlot(null, startX, startY, 19, 19,
                    i == state.textures[38].value ? 0 : 1,
                            (i == state.textures[38].value));

            if (i == state.textures[38].value) {
                widgets.drawItemSlot(state.secondaryItem, startX, startY, 19, 19,
                        i == state.textures[38].value ? 0 : 1,
                        (i == state.textures[38].value));

                graphics.drawRegion(startX + 19 - 8, startY + 19 - 8, 0, 0,
                        itemList.getSprite(1227), 0, 0);
            } else if (player.player.hotkeys[i].type == 1) {
                widgets.drawItemSlot(player.findItem(player.player.hotkeys[i].id),
                        startX, startY, 19, 19, 1,
                        false);
            } else if (player.player.hotkeys[i].type == 2
                            || player.player.hotkeys[i].type == 3) {
                if (player.player.hotkeys[i].group < 0) {
                    itemIcons
                            .drawFrame(widgets.spriteSet.first,
                                    itemDatabase.getSkillPower(player.stats.selectedGroup,
                                            player.player.hotkeys[i].id), 0,
                                    startX + 10, startY + 10, false);
                } else {
                    itemIcons
                            .drawFrame(widgets.spriteSet.first,
                                    itemDatabase.getSkillPower(player.player.hotkeys[i].group,
                                            player.player.hotkeys[i].id), 0,
                                    startX + 10, startY + 10, false);
                }
            }

            startX += 24;
        }
    }

    /**
     * Left and right move the cursor over 5 slots and select assigns the slot under it. Codes 35,
     * 42, 48, 56 and 57 jump to slots 4, 0, 1, 2 and 3 and assign at once. Here 56 is a direct
     * key, unlike the other handlers where it moves the cursor.
     */
    public final boolean handleShortcut(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -7:
            widgets.popState(8, state.player);
            return false;
        case -5:
        case 53:
            assignShortcut();
            return false;
        case -4:
        case 54:
            Renderer.moveCursor(state.textures[38], 5, true);
            return false;
        case -3:
        case 52:
            Renderer.moveCursor(state.textures[38], 5, false);
            return false;
        case 35:
            state.textures[38].value = 4;
            assignShortcut();
            return false;
        case 42:
            state.textures[38].value = 0;
            assignShortcut();
            return false;
        case 48:
            state.textures[38].value = 1;
            assignShortcut();
            return false;
        case 56:
            state.textures[38].value = 2;
            assignShortcut();
            return false;
        case 57:
            state.textures[38].value = 3;
            assignShortcut();
            return false;
        default:
            return false;
        }
    }

    // Selecting the same entry again clears the shortcut.
    private void assignShortcut() {
        // If the slot already holds the same type and id as state.camera, only its type is set to
        // -1, which clears it; id and group are left. Otherwise type, id and group are all copied
        // from state.camera. Choosing item 1020 for a slot holding item 1020 clears it, and
        // choosing it again sets it back.
        if (player.player.hotkeys[state.textures[38].value].type == state.camera.type
                        && player.player.hotkeys[state.textures[38].value].id == state.camera.id) {
            player.player.hotkeys[state.textures[38].value].type = -1;
            return;
        }

        player.player.hotkeys[state.textures[38].value].type = state.camera.type;
        player.player.hotkeys[state.textures[38].value].id = state.camera.id;
        player.player.hotkeys[state.textures[38].value].group = state.camera.group;
    }

    /**
     * Opens a fixed notice with one 47x19 button.
     */
    public final void initUnsupported() {
        String msg = "\u4e0d\u652f\u6301\u8be5\u529f\u80fd\u3002";

        widgets.openDialog(state.timer, false, 148, 150, "", msg, 0);
        Renderer.setButtonSize(state.timer.buttons[0], 47, 19);
    }

    /**
     * Draws only the centred dialog, with no screen behind it.
     */
    public final void drawUnsupported() {
        widgets.drawDialog(state.timer, layout.offsetX - state.timer.width / 2,
                layout.offsetY - state.timer.height / 2);
    }

    /**
     * Codes -5/53 close the notice; all other codes go to the dialog.
     */
    public final boolean handleUnsupported(KeyEvent event) {
        if (event.value == 0) return false;

        switch (event.value) {
        case -5:
        case 53:
            widgets.popState(8, state.player);

            return false;
        default:
            widgets.handleDialogInput(state.timer, event);

            return false;
        }
    }

}
