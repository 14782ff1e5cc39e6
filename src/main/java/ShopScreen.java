/**
 * Screen 3: the shop overlay. It is pushed over another screen (Engine.moveTo(3)); SceneController draws the
 * screen under it first, then its sub-state (sub-kind 10), and the back key on a root page closes it
 * (Engine.popCurrent). Items are bought for gold and bag items are sold for half their price, the way the
 * ship's shop (CraftingMenu) does it.
 *
 * Sub-states: 0 buy or sell; 1 the goods (items used up on use: the consumables that have a price);
 * 2 buy or view; 3 bought (a root page: back closes the shop); 4 how many to buy; 5 sell or view;
 * 6 the bag; 7 confirm the sale; 8 the item page; 9 how many to sell; 10 sold (a root page); 11 not enough
 * gold; 12 a message (no room in the bag, an item that cannot be sold).
 */
public final class ShopScreen {
    /**
     * Per-visit state shared by every page method below: cursors, the two lists, the chosen item
     * and offer, the quantity, the message and the tick counters.
     */
    public ShopState data = new ShopState();
    public GameScreen2 screen;
    /**
     * Only screen is filled in by the constructor, so each of these references must be set from
     * outside before any enter, key or render method runs.
     */
    public Renderer ui;
    public SceneController controller;
    public Engine canvas;
    public CollisionMap items;
    public Graphics2 camera;
    public TextRenderer font;
    public CraftingMenu music;
    public CombatController player;

    private static final String SHOP = "\u5546\u5e97";
    private static final String BUY = "\u8d2d\u4e70";
    private static final String SELL = "\u5356\u51fa";
    private static final String VIEW = "\u67e5\u770b";
    /**
     * The order of each label array fixes what a cursor index means: in MENU_LABELS index 0 opens
     * the goods page 1 and index 1 opens the bag page 6, and in BUY_LABELS and SELL_LABELS index 1
     * opens the item page 8.
     */
    private static final String[] MENU_LABELS = {BUY, SELL};
    private static final String[] BUY_LABELS = {BUY, VIEW};
    private static final String[] SELL_LABELS = {SELL, VIEW};
    // the most pieces bought at once and the most gold a profile holds (as in the ship's shop)
    private static final int MAX_BUY = 20;
    /**
     * sell clamps the gold to MAX_GOLD when the sum passes it, and also when int addition wraps
     * the sum to a negative value.
     */
    private static final int MAX_GOLD = 1000000000;
    // rows of the goods and bag lists, and the height of the item text box
    private static final int ROWS = 5;
    private static final int TEXT_HEIGHT = 70;

    public ShopScreen() {
        screen = GameScreen2.instance;
    }

    // ---------------------------------------------------------------- 0: buy or sell

    public final void enterState0() {
        // Each visit to page 0 starts on the first option, BUY.
        data.menuCursor.value = 0;
    }

    public final boolean handleKeyState0(KeyEvent key) {
        switch (key.value) {
            case -1:
            case 50:
            case -2:
            case 56:
                // Both key pairs move the same two-entry cursor; the flag passed to moveCursor is
                // true only for -2 and 56, which tells it which way to move.
                Renderer.moveCursor(data.menuCursor, MENU_LABELS.length, key.value == -2 || key.value == 56);
                return false;
            case -5:
            case 53:
                // The next page is pushed over page 0 on the sub-kind 10 cursor, so page 0 stays
                // beneath it.
                ui.pushState(10, data.stateCursor, data.menuCursor.value == 0 ? 1 : 6);
                return false;
            default:
                return false;
        }
    }

    public final void renderState0() {
        // Page 0 is a root page, so it dims the screen the shop was pushed over instead of calling
        // drawUnder.
        dimUnder();
        ui.drawPanel(canvas.offsetX - 55, canvas.offsetY - 50, 110, 100);
        drawTitle(SHOP, canvas.offsetY - 42);
        drawOptions(MENU_LABELS, data.menuCursor, canvas.offsetY - 20);
        drawGold(canvas.offsetY + 30, 100);
    }

    // ---------------------------------------------------------------- 1: the goods

    public final void enterState1() {
        GameData table = player.data;
        // Ids 1000 up to 1000 + table.items.length - 1 are scanned, one per table entry; for a
        // table of 3 entries that is 1000, 1001 and 1002. Only CONSUMABLE items priced above zero
        // are kept.
        short[] found = new short[table.items.length];
        int count = 0;
        for (int i = 0; i < table.items.length; i++) {
            int id = 1000 + i;
            if (ui.getItemKind(id) == Renderer.CONSUMABLE && ui.getPrice(id) > 0) {
                found[count++] = (short) id;
            }
        }
        // found is sized for the worst case and only its first count entries are copied, so goods
        // is exactly as long as the list and may be empty.
        data.goods = new short[count];
        System.arraycopy(found, 0, data.goods, 0, count);
        Renderer.initList(data.buyList, ROWS, count, false);
        // Rows are 19 pixels high and 23 apart, so ROWS * 23 - 4 = 111 is the span from the top of
        // the first row to the bottom of the fifth.
        Renderer.initScrollBar(data.buyBar, count, 3, ROWS * 23 - 4, false);
    }

    public final boolean handleKeyState1(KeyEvent key) {
        switch (key.value) {
            case -7:
                ui.popState(10, data.stateCursor);
                return false;
            case -5:
            case 53:
                // With no goods the confirm key does nothing, because goods[cursor] would be out
                // of bounds on an empty array.
                if (data.buyList.total > 0) {
                    // itemId carries the chosen good to the option, quantity and item pages that
                    // follow.
                    data.itemId = data.goods[data.buyList.cursor.value];
                    ui.pushState(10, data.stateCursor, 2);
                }
                return false;
            default:
                // Any other key is offered to both the list and its scroll bar.
                ui.handleListInput(data.buyList, key);
                ui.handleScrollInput(data.buyBar, key);
                return false;
        }
    }

    public final void renderState1() {
        drawUnder();
        drawListPage(BUY);
        // One record with count 1 is reused for every row; only its value changes from row to row.
        SaveRecord shown = new SaveRecord();
        shown.count = 1;
        int y = canvas.offsetY - 59;
        // At most visible rows are drawn, starting at top and stopping early at the end of the
        // list, each one 23 pixels below the one before.
        for (int row = 0, i = data.buyList.top; row < data.buyList.visible && i < data.buyList.total; row++, i++) {
            shown.value = data.goods[i];
            drawRow(shown, y, i == data.buyList.cursor.value);
            y += 23;
        }
        ui.drawScrollBar(data.buyBar, canvas.offsetX + 68, canvas.offsetY - 59);
        if (data.buyList.total > 0) {
            // The price is for one piece of the highlighted good; mustPay is false, so it is never
            // red on this page.
            drawPrice(ui.getPrice(data.goods[data.buyList.cursor.value]), canvas.offsetY + 61, false);
        }
        drawGold(canvas.offsetY + 77, 143);
    }

    // ---------------------------------------------------------------- 2: buy or view

    public final void enterState2() {
        data.optionCursor.value = 0;
    }

    public final boolean handleKeyState2(KeyEvent key) {
        // 4 selects the buy path; handleOptions treats any other number as the sell path.
        return handleOptions(key, 4);
    }

    public final void renderState2() {
        drawUnder();
        drawOptionBox(BUY_LABELS);
    }

    // ---------------------------------------------------------------- 3: bought

    public final void enterState3() {
        // drawResult shows the back label while blink is under 6.
        data.blink = 0;
    }

    public final void renderState3() {
        drawResult();
    }

    // ---------------------------------------------------------------- 4: how many to buy

    public final void enterState4() {
        data.quantity = 1;
    }

    public final boolean handleKeyState4(KeyEvent key) {
        switch (key.value) {
            case -7:
                ui.popState(10, data.stateCursor);
                return false;
            case -5:
            case 53: {
                // Example: a good priced 30 with quantity 3 costs 90; the quantity never exceeds
                // MAX_BUY, 20.
                int cost = ui.getPrice(data.itemId) * data.quantity;
                // Gold is checked before the bag is touched and is taken only after addItem
                // succeeds, so a purchase that cannot be added costs nothing.
                if (player.player.gold < cost) {
                    ui.pushState(10, data.stateCursor, 11);
                } else if (player.addItem(data.itemId, data.quantity) == null) {
                    data.message = "\u7a7a\u680f\u4e0d\u8db3";
                    ui.pushState(10, data.stateCursor, 12);
                } else {
                    player.player.gold -= cost;
                    data.message = "\u8d2d\u4e70\u4e86" + data.quantity + "\u4e2a[" + ui.getItemName(data.itemId) + "]";
                    // The bought page replaces the quantity page through setState instead of being
                    // pushed over it.
                    ui.setState(10, data.stateCursor, 3);
                }
                return false;
            }
            default:
                data.quantity = changeQuantity(key, data.quantity, MAX_BUY);
                return false;
        }
    }

    public final void renderState4() {
        drawUnder();
        SaveRecord shown = new SaveRecord();
        shown.value = (short) data.itemId;
        shown.count = 1;
        // The amount is the full cost of the current quantity, and mustPay is true, so it turns
        // red when the player's gold falls short.
        drawQuantityBox("\u9009\u62e9\u6570\u91cf", shown, ui.getPrice(data.itemId) * data.quantity, true);
    }

    // ---------------------------------------------------------------- 5: sell or view

    public final void enterState5() {
        data.optionCursor.value = 0;
    }

    public final boolean handleKeyState5(KeyEvent key) {
        // 9 is not 4, so handleOptions takes the sell path, which checks data.offer before it
        // allows page 9.
        return handleOptions(key, 9);
    }

    public final void renderState5() {
        drawUnder();
        drawOptionBox(SELL_LABELS);
    }

    // ---------------------------------------------------------------- 6: the bag

    public final void enterState6() {
        // Records are counted in one pass and copied in a second, so offers is exactly as long as
        // the number of offerable records. Disabled bags are skipped in both passes, and only the
        // first volume slots of each pool are read.
        Channel[] bags = player.player.bags;
        int count = 0;
        for (int b = 0; b < bags.length; b++) {
            for (int i = 0; bags[b].enabled && i < bags[b].volume; i++) {
                if (isOffer(bags[b].pool[i])) {
                    count++;
                }
            }
        }
        data.offers = new SaveRecord[count];
        count = 0;
        for (int b = 0; b < bags.length; b++) {
            for (int i = 0; bags[b].enabled && i < bags[b].volume; i++) {
                if (isOffer(bags[b].pool[i])) {
                    // offers holds the bag's own SaveRecord objects rather than copies, so when
                    // sell lowers data.offer.count the bag itself changes.
                    data.offers[count++] = bags[b].pool[i];
                }
            }
        }
        Renderer.initList(data.sellList, ROWS, count, false);
        Renderer.initScrollBar(data.sellBar, count, 3, ROWS * 23 - 4, false);
    }

    public final boolean handleKeyState6(KeyEvent key) {
        switch (key.value) {
            case -7:
                ui.popState(10, data.stateCursor);
                return false;
            case -5:
            case 53:
                if (data.sellList.total > 0) {
                    // itemId takes the offer's value so that the item page, saleText and
                    // changeQuantity all refer to the same item.
                    data.offer = data.offers[data.sellList.cursor.value];
                    data.itemId = data.offer.value;
                    ui.pushState(10, data.stateCursor, 5);
                }
                return false;
            default:
                ui.handleListInput(data.sellList, key);
                ui.handleScrollInput(data.sellBar, key);
                return false;
        }
    }

    public final void renderState6() {
        drawUnder();
        drawListPage(SELL);
        int y = canvas.offsetY - 59;
        for (int row = 0, i = data.sellList.top; row < data.sellList.visible && i < data.sellList.total; row++, i++) {
            drawRow(data.offers[i], y, i == data.sellList.cursor.value);
            y += 23;
        }
        ui.drawScrollBar(data.sellBar, canvas.offsetX + 68, canvas.offsetY - 59);
        if (data.sellList.total > 0) {
            // The half price of one piece; for example, a price of 25 shows 25 * 1 / 2 = 12.
            drawPrice(salePrice(data.offers[data.sellList.cursor.value].value, 1), canvas.offsetY + 61, false);
        }
        drawGold(canvas.offsetY + 77, 143);
    }

    // ---------------------------------------------------------------- 7: confirm the sale

    public final void enterState7() {
        // The confirmation text is built from the offer and the quantity chosen on page 9 before
        // the dialog opens.
        ui.openDialog(data.dialog, false, 148, 100, "\u786e\u8ba4\u5356\u51fa", saleText(), 1);
        Renderer.setButtonSizes(data.dialog.buttons, 47, 19);
    }

    public final boolean handleKeyState7(KeyEvent key) {
        switch (key.value) {
            case -7:
                ui.popState(10, data.stateCursor);
                return false;
            case -5:
            case 53:
                // Selection 0 confirms the sale; any other selection pops the dialog without
                // selling.
                if (data.dialog.selection.value == 0) {
                    sell();
                } else {
                    ui.popState(10, data.stateCursor);
                }
                return false;
            default:
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    public final void renderState7() {
        drawUnder();
        drawDialog();
    }

    // ---------------------------------------------------------------- 8: the item page

    public final void enterState8() {
        // Resetting ticks restarts the scroll of long text in renderState8 from the top, with its
        // initial pause, each time the page is entered.
        data.ticks = 0;
    }

    public final boolean handleKeyState8(KeyEvent key) {
        switch (key.value) {
            case -7:
            // Back and confirm both just close the page; nothing is changed.
            case -5:
            case 53:
                ui.popState(10, data.stateCursor);
                return false;
            default:
                return false;
        }
    }

    public final void renderState8() {
        drawUnder();
        int x = canvas.offsetX - 67;
        int y = canvas.offsetY - 55;
        ui.drawPanel(canvas.offsetX - 75, canvas.offsetY - 65, 150, 130);
        SaveRecord shown = new SaveRecord();
        shown.value = (short) data.itemId;
        shown.count = 1;
        drawRow(shown, y, true);
        // the text of the item; a long one scrolls up once the page has been open for a moment
        String info = ui.getItemInfo(data.itemId);
        int top = y + 26;
        font.setWrapWidth(134);
        // over is how many pixels the wrapped text exceeds the 70-pixel window; a value of 0 or
        // less means the text fits and never scrolls.
        int over = font.measureHeight(info, 134) - TEXT_HEIGHT;
        // Scrolling waits 20 ticks, then moves one pixel every two ticks and stops at over.
        // Example: text 100 high gives over 30; at ticks 40 the scroll is (40 - 20) / 2 = 10, and
        // from ticks 80 on it stays at 30.
        int scroll = over > 0 ? Math.min(over, Math.max(0, data.ticks - 20) / 2) : 0;
        // The clip hides text scrolled out of the window, and it is reset to the whole screen
        // straight after so that later drawing is not cut off.
        screen.currentGraphics.setClip(x, top, 134, TEXT_HEIGHT);
        font.setColor(Graphics2.rgb(255, 255, 255));
        font.drawString(x, top - scroll, info, 0, 0);
        screen.currentGraphics.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        int price = ui.getPrice(data.itemId);
        // A negative price is not shown, but a price of zero is.
        if (price >= 0) {
            drawPrice(price, canvas.offsetY + 46, false);
        }
    }

    // ---------------------------------------------------------------- 9: how many to sell

    public final void enterState9() {
        data.quantity = 1;
    }

    public final boolean handleKeyState9(KeyEvent key) {
        switch (key.value) {
            case -7:
                ui.popState(10, data.stateCursor);
                return false;
            case -5:
            case 53:
                // Confirm does not sell yet; it opens the confirmation page 7, which sells using
                // data.offer and data.quantity.
                ui.pushState(10, data.stateCursor, 7);
                return false;
            default:
                // The upper bound is the number of pieces in the chosen record.
                data.quantity = changeQuantity(key, data.quantity, data.offer.count);
                return false;
        }
    }

    public final void renderState9() {
        drawUnder();
        // The amount is the sale value of the current quantity, and mustPay is false, so it is
        // never red.
        drawQuantityBox("\u9009\u62e9\u5356\u51fa\u6570\u91cf", data.offer, salePrice(data.offer.value, data.quantity),
                false);
    }

    // ---------------------------------------------------------------- 10: sold

    public final void enterState10() {
        data.blink = 0;
    }

    public final void renderState10() {
        drawResult();
    }

    // ---------------------------------------------------------------- 11: not enough gold

    public final void enterState11() {
        ui.openDialog(data.dialog, false, 148, 80, "", "\u91d1\u5e01\u4e0d\u8db3", 0);
        // Only buttons[0] is sized here, while page 7 sizes its whole button array.
        Renderer.setButtonSize(data.dialog.buttons[0], 47, 19);
    }

    public final boolean handleKeyState11(KeyEvent key) {
        return closeMessage(key);
    }

    public final void renderState11() {
        drawUnder();
        drawDialog();
    }

    // ---------------------------------------------------------------- 12: a message

    public final void enterState12() {
        // The text is whatever the page that pushed 12 left in data.message, which is either
        // handleKeyState4 or handleOptions.
        ui.openDialog(data.dialog, false, 148, 80, "", data.message, 0);
        Renderer.setButtonSize(data.dialog.buttons[0], 47, 19);
    }

    public final boolean handleKeyState12(KeyEvent key) {
        return closeMessage(key);
    }

    public final void renderState12() {
        drawUnder();
        drawDialog();
    }

    // ---------------------------------------------------------------- trade

    /** A bag record that can be offered: it holds an item. */
    private static boolean isOffer(SaveRecord record) {
        // A record with a negative value, or with a count of zero or less, is never offered.
        return record.value >= 0 && record.count > 0;
    }

    /** Half the price of count pieces (nothing for an item that is not sold). */
    private int salePrice(int id, int count) {
        int price = ui.getPrice(id);
        // The price is multiplied before halving, with integer division. Example: price 25 and
        // count 3 give 75 / 2 = 37; a price of 0 or less gives 0.
        return price > 0 ? price * count / 2 : 0;
    }

    private String saleText() {
        String name = ui.getItemName(data.offer.value);
        // The quantity appears in the text only for ids that Renderer.isItem accepts; for other
        // ids changeQuantity keeps the quantity at 1.
        if (Renderer.isItem(data.offer.value)) {
            return SELL + "[" + name + "]" + data.quantity + "\u4e2a";
        }
        return SELL + "[" + name + "]";
    }

    /** Sells the chosen pieces: the gold comes in, the record gives them up, the sold page follows. */
    private void sell() {
        data.message = saleText();
        // Example: 500 gold plus a sale worth 37 gives 537.
        int gold = player.player.gold + salePrice(data.offer.value, data.quantity);
        player.player.gold = gold > MAX_GOLD || gold < 0 ? MAX_GOLD : gold;
        // The record belongs to the bag, so its count drops in place, and once it reaches zero or
        // below the record is removed through CombatController.removeItem.
        data.offer.count -= data.quantity;
        if (data.offer.count <= 0) {
            CombatController.removeItem(data.offer);
        }
        ui.setState(10, data.stateCursor, 10);
    }

    /** The keys of the option pages 2 and 5: the first option goes on to the quantity page, the second to the item page. */
    private boolean handleOptions(KeyEvent key, int quantityPage) {
        switch (key.value) {
            case -7:
                ui.popState(10, data.stateCursor);
                return false;
            case -1:
            case 50:
            case -2:
            case 56:
                Renderer.moveCursor(data.optionCursor, 2, key.value == -2 || key.value == 56);
                return false;
            case -5:
            case 53:
                // Option 1 opens the item page on either path.
                if (data.optionCursor.value == 1) {
                    ui.pushState(10, data.stateCursor, 8);
                } else if (quantityPage == 4) {
                    ui.pushState(10, data.stateCursor, 4);
                } else if (data.offer.enabled) {
                    data.message = "\u88c5\u5907\u4e2d\u7684\u7269\u54c1\u4e0d\u80fd\u5356\u51fa\u3002";
                    ui.pushState(10, data.stateCursor, 12);
                } else if (ui.getPrice(data.offer.value) < 0) {
                    data.message = "\u4e0d\u80fd\u5356\u51fa\u7684\u7269\u54c1\u3002";
                    ui.pushState(10, data.stateCursor, 12);
                } else {
                    ui.pushState(10, data.stateCursor, 9);
                }
                return false;
            default:
                return false;
        }
    }

    /** Left/right change a quantity by one, up/down by five, between 1 and most (1 for a piece of equipment). */
    private int changeQuantity(KeyEvent key, int quantity, int most) {
        switch (key.value) {
            case -4:
            case 54:
                quantity++;
                break;
            case -3:
            case 52:
                quantity--;
                break;
            case -1:
            case 50:
                quantity += 5;
                break;
            case -2:
            case 56:
                quantity -= 5;
                break;
            default:
                // Keys that change nothing return the quantity as it is, without clamping.
                return quantity;
        }
        // The bound depends on data.itemId, so itemId must already be set; for any id that
        // Renderer.isItem rejects, the bound becomes 1 whatever most was.
        if (!Renderer.isItem(data.itemId)) {
            most = 1;
        }
        // Example with most 20: 18 plus 5 gives 23, which is cut to 20, and 3 minus 5 gives -2,
        // which is raised to 1.
        return quantity > most ? most : quantity < 1 ? 1 : quantity;
    }

    private boolean closeMessage(KeyEvent key) {
        switch (key.value) {
            case -7:
            case -5:
            case 53:
                ui.popState(10, data.stateCursor);
                return false;
            default:
                // Other keys are passed to the dialog.
                ui.handleKey(data.dialog, key);
                return false;
        }
    }

    // ---------------------------------------------------------------- drawing

    /** The screen under the shop is shown dimmed; the root pages draw it once for all pages over them. */
    private void dimUnder() {
        camera.setPaint(0, 16, 0);
        camera.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        camera.resetPaint();
    }

    /** Draws the page this one was opened over. */
    private void drawUnder() {
        // A negative result means there is no page below, and nothing is drawn. The renderer of
        // the page below may call drawUnder in turn, so a stack such as 0, 1, 2, 4 is drawn from
        // page 0 upwards, and page 0 dims the screen.
        int under = Renderer.getPreviousState(10, data.stateCursor);
        if (under >= 0) {
            controller.dispatchRender(10, under, 0);
        }
    }

    private void drawTitle(String title, int y) {
        font.setColor(Graphics2.rgb(182, 219, 85));
        font.drawString(canvas.offsetX, y, title, 1, 0);
    }

    private void drawListPage(String title) {
        ui.drawPanel(canvas.offsetX - 78, canvas.offsetY - 88, 156, 182);
        drawTitle(title, canvas.offsetY - 81);
    }

    /** A row of a list: the item box and the name on a button. */
    private void drawRow(SaveRecord record, int y, boolean chosen) {
        int x = canvas.offsetX - 71;
        // Rows start 71 pixels left of the centre, and the name button starts 25 pixels to the
        // right of the 19-pixel item box.
        ui.drawItemSlot(record, x, y, 19, 19, chosen ? 0 : 1, false);
        ui.drawButton(x + 25, y, 111, 19, chosen ? 0 : 1, chosen);
        String name = ui.getItemName(record.value);
        // A record with no name still shows its box and button, just without text.
        if (name != null) {
            font.setColor(Graphics2.rgb(31, 33, 63));
            font.drawString(x + 30, y + 10, name, 3, 0);
        }
    }

    /** An amount of gold in a gold box; red when the player cannot pay it. */
    private void drawPrice(int amount, int y, boolean mustPay) {
        ui.drawGoldBox(canvas.offsetX - 36, y, 107, 13);
        // mustPay is true only on the buy quantity page, and then the amount turns red when the
        // player's gold is below it.
        camera.setPaint(mustPay && player.player.gold < amount ? Graphics2.rgb(255, 0, 0) : Graphics2.rgb(255, 255, 255), 0, 16);
        ui.drawAmount(canvas.offsetX + 70, y + 1, amount);
    }

    /** The gold the player has. */
    private void drawGold(int y, int width) {
        // The box is centred on offsetX and the amount ends one pixel inside its right edge.
        // Example: width 100 puts the box at offsetX - 50 and the amount at offsetX + 49.
        ui.drawGoldBox(canvas.offsetX - width / 2, y, width, 13);
        camera.setPaint(Graphics2.rgb(255, 255, 255), 0, 16);
        ui.drawAmount(canvas.offsetX + width / 2 - 1, y + 1, player.player.gold);
    }

    private void drawOptions(String[] labels, KeyEvent cursor, int y) {
        int x = canvas.offsetX - 40;
        for (int i = 0; i < labels.length; i++) {
            // Options are 22 pixels apart, and the one matching the cursor is drawn as chosen.
            boolean chosen = i == cursor.value;
            ui.drawButton(x, y, 80, 17, chosen ? 0 : 1, chosen);
            font.setColor(Graphics2.rgb(31, 33, 63));
            font.drawString(canvas.offsetX, y + 8, labels[i], 4, 0);
            y += 22;
        }
    }

    private void drawOptionBox(String[] labels) {
        ui.drawPanel(canvas.offsetX - 48, canvas.offsetY - 28, 96, 56);
        drawOptions(labels, data.optionCursor, canvas.offsetY - 20);
    }

    private void drawQuantityBox(String title, SaveRecord record, int amount, boolean mustPay) {
        ui.drawPanel(canvas.offsetX - 75, canvas.offsetY - 50, 150, 100);
        drawTitle(title, canvas.offsetY - 42);
        drawRow(record, canvas.offsetY - 22, true);
        font.setColor(Graphics2.rgb(255, 255, 255));
        // Pages 4 and 9 share this box; they differ only in the record, the amount and mustPay.
        font.drawString(canvas.offsetX, canvas.offsetY + 12, "<  " + data.quantity + "  >", 4, 0);
        drawPrice(amount, canvas.offsetY + 28, mustPay);
    }

    private void drawDialog() {
        // The dialog is centred on the canvas offsets, using the size that openDialog gave it.
        ui.drawDialog(data.dialog, canvas.offsetX - data.dialog.width / 2, canvas.offsetY - data.dialog.height / 2);
    }

    /** The bought and sold pages: what was done, the gold now, and the back key (which closes the shop) blinking. */
    private void drawResult() {
        // The result pages dim the screen directly instead of calling drawUnder, so the trade
        // pages they replaced are not drawn.
        dimUnder();
        ui.drawPanel(canvas.offsetX - 75, canvas.offsetY - 40, 150, 80);
        font.setColor(Graphics2.rgb(255, 255, 255));
        font.setWrapWidth(134);
        font.drawString(canvas.offsetX - 67, canvas.offsetY - 32, data.message, 0, 0);
        drawGold(canvas.offsetY + 18, 134);
        // The back label sits at the bottom-right corner while blink is below 6; each result page
        // resets blink to 0 when it is entered.
        if (data.blink < 6) {
            font.setColor(Graphics2.rgb(255, 255, 255));
            font.drawString(GameScreen2.screenWidth - 4, GameScreen2.screenHeight - 4, "\u8fd4\u56de", 8, 1);
        }
    }
}
