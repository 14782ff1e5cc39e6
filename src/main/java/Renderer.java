/**
 * The widget kit and sub-state manager that every screen shares (GameScreen2.effects).
 *
 * Sub-states: each screen kind keeps the sub-state it shows in a Cursor, and the sub-state
 * under it in SceneController.stateTable[kind][sub-state] (-1: none), the way Engine keeps the
 * screens in stateTable[0]. Widgets: dialogs (ConfigStore), lists (Sound), scroll bars
 * (Effects), buttons, panels, numbers and item boxes. Battle HUD: screen tint, banners, popups
 * over actors, achievements, the camera shake and the caption toast.
 */
final class Renderer extends UiManager {
    public GameScreen2 game;
    public GameData menu;
    public Graphics2 camera;
    public TextRenderer soundPlayer;
    public CombatController player;
    public BattleScene dialog;
    public StageScreen stats;
    public SpriteManager network;
    public BossController bossController;
    public Dice timer;
    public EffectDispatcher inputMapper;
    public HudRenderer hud;
    public ActorManager sprites;
    public CollisionMap items;
    public Engine engine;
    public CursorSet weapons;
    public SceneController tileMap;
    public SinCos scoreBoard;
    public RenderState renderState;

    // Sprite sets loaded at start: first /r/100.sp1 (skill icons), second /r/97.sp1 (HUD marks).
    public DoubleBuffer spriteSet = new DoubleBuffer();
    // /r/15.sp1: the selection cursor of the stage play screen.
    public Menu cursorAnim = new Menu();
    // /r/102.sp1: the marks that event scripts show over actors.
    public Menu effectAnim = new Menu();
    public ShakeState shake = new ShakeState();
    public PanelState panel = new PanelState();
    public ToastState toast = new ToastState();
    public OverlayState overlay = new OverlayState();
    public EffectState effect = new EffectState();
    public BannerState banner = new BannerState();

    public Renderer() {
        game = GameScreen2.instance;
    }

    // ---------------------------------------------------------------- sub-states

    /** Shows sub-state n of a kind with no way back: the current one is released first. */
    public final void setState(int kind, Cursor cursor, int n) {
        tileMap.releaseResource(kind, cursor.value);
        SceneController.stateTable[kind][n] = -1;
        cursor.value = n;
        tileMap.enterState(kind, n);
    }

    /** Shows sub-state n over the current one, which popState returns to. */
    public final void pushState(int kind, Cursor cursor, int n) {
        SceneController.stateTable[kind][n] = cursor.value;
        cursor.value = n;
        tileMap.enterState(kind, n);
    }

    /** Releases the current sub-state and returns to the one under it, without entering it again. */
    public final void popState(int kind, Cursor cursor) {
        tileMap.releaseResource(kind, cursor.value);
        cursor.value = SceneController.stateTable[kind][cursor.value];
    }

    /** Moves a cursor one step like moveCursor, but stops at the first and the last entry. */
    public final void stepCursor(KeyEvent cursor, int count, boolean forward) {
        cursor.value += forward ? 1 : -1;
        if (cursor.value >= count) {
            cursor.value = count - 1;
        }
        if (cursor.value < 0) {
            cursor.value = 0;
        }
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Opens a dialog of the given size. type -1 has no buttons, 0 one button, 1 two buttons
     * (the second, "no", is chosen at first). With scrollable the up/down keys scroll the text.
     */
    public final void openDialog(ConfigStore dialog, boolean scrollable, int width, int height, String title,
            String text, int type) {
        dialog.scrollable = scrollable;
        dialog.width = width;
        dialog.height = height;
        dialog.title = title;
        dialog.text = text;
        dialog.type = type;
        dialog.scroll = 0;
        dialog.selection.value = type == 1 ? 1 : 0;
        String[] labels = type == 1 ? new String[] {"\u662f", "\u5426"} : new String[] {"\u786e\u8ba4", ""};
        for (int i = 0; i < 2; i++) {
            dialog.buttons[i].pressed = false;
            dialog.buttons[i].label = labels[i];
            dialog.buttons[i].id = i;
        }
    }

    /** Dialog keys: left/right (or up/down) choose a button; a scrollable text scrolls with up/down. */
    // CraftingMenu's name for handleKey
    public final boolean handleDialogInput(ConfigStore dialog, KeyEvent key) {
        return handleKey(dialog, key);
    }

    public final boolean handleKey(ConfigStore dialog, KeyEvent key) {
        switch (key.value) {
            case -1:
            case 50:
            case -2:
            case 56:
                if (dialog.scrollable) {
                    int step = key.value == -1 || key.value == 50 ? -LINE : LINE;
                    int most = soundPlayer.measureHeight(dialog.text, dialog.width - 16) - textHeight(dialog);
                    dialog.scroll += step;
                    if (dialog.scroll > most) {
                        dialog.scroll = most;
                    }
                    if (dialog.scroll < 0) {
                        dialog.scroll = 0;
                    }
                    return true;
                }
                break;
            case -3:
            case -4:
            case 52:
            case 54:
                break;
            default:
                return false;
        }
        if (dialog.type == 1) {
            moveCursor(dialog.selection, 2, key.value == -4 || key.value == 54 || key.value == -2 || key.value == 56);
            return true;
        }
        return false;
    }

    private int textHeight(ConfigStore dialog) {
        int top = dialog.title != null && dialog.title.length() > 0 ? 26 : 8;
        int bottom = dialog.type >= 0 ? dialog.buttons[0].height + 12 : 8;
        return dialog.height - top - bottom;
    }

    /** Draws a dialog: a panel, its title, the text (wrapped, from the scroll line) and its buttons. */
    public final void drawDialog(ConfigStore dialog, int x, int y) {
        drawPanel(x, y, dialog.width, dialog.height);
        int textY = y + 8;
        if (dialog.title != null && dialog.title.length() > 0) {
            soundPlayer.setColor(Graphics2.rgb(182, 219, 85));
            soundPlayer.drawString(x + dialog.width / 2, textY, dialog.title, 1, 0);
            fill(Graphics2.rgb(72, 76, 149), x + 4, textY + 14, dialog.width - 8, 1);
            textY += 18;
        }
        if (dialog.text != null) {
            javax.microedition.lcdui.Graphics g = game.currentGraphics;
            g.setClip(x + 4, textY, dialog.width - 8, textHeight(dialog));
            soundPlayer.setColor(Graphics2.rgb(255, 255, 255));
            soundPlayer.setWrapWidth(dialog.width - 16);
            soundPlayer.drawString(x + 8, textY - dialog.scroll, dialog.text, 0, 0);
            g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        }
        if (dialog.type < 0) {
            return;
        }
        int count = dialog.type + 1;
        int by = y + dialog.height - dialog.buttons[0].height - 6;
        int gap = (dialog.width - dialog.buttons[0].width * count) / (count + 1);
        int bx = x + gap;
        for (int i = 0; i < count; i++) {
            ButtonState button = dialog.buttons[i];
            button.x = bx;
            button.y = by;
            drawImage(button, bx, by, i == dialog.selection.value);
            bx += button.width + gap;
        }
    }

    /** Draws one dialog button with its caption; the chosen one is lit. */
    public final void drawImage(ButtonState button, int x, int y, boolean selected) {
        button.pressed = selected;
        drawButton(x, y, button.width, button.height, selected ? 0 : 1, selected);
        if (button.label != null) {
            soundPlayer.setColor(Graphics2.rgb(31, 33, 63));
            soundPlayer.drawString(x + button.width / 2, y + button.height / 2, button.label, 4, 0);
        }
    }

    // ---------------------------------------------------------------- lists and scroll bars

    /** Up/down move the list cursor and keep it inside the rows shown. */
    public final boolean handleListInput(Sound list, KeyEvent key) {
        if (list.total <= 0) {
            return false;
        }
        switch (key.value) {
            case -1:
            case 50:
                if (list.cursor.value > 0) {
                    list.cursor.value--;
                } else if (list.wrap) {
                    list.cursor.value = list.total - 1;
                }
                break;
            case -2:
            case 56:
                if (list.cursor.value < list.total - 1) {
                    list.cursor.value++;
                } else if (list.wrap) {
                    list.cursor.value = 0;
                }
                break;
            default:
                return false;
        }
        if (list.cursor.value < list.top) {
            list.top = list.cursor.value;
        }
        if (list.cursor.value >= list.top + list.visible) {
            list.top = list.cursor.value - list.visible + 1;
        }
        textScroll = 0;
        repeatDelay = 0;
        return true;
    }

    /** Up/down move the row the scroll bar points at, in step with its list. */
    public final boolean handleScrollInput(Effects bar, KeyEvent key) {
        if (bar.total <= 0) {
            return false;
        }
        switch (key.value) {
            case -1:
            case 50:
                if (bar.cursor.value > 0) {
                    bar.cursor.value--;
                } else if (bar.wrap) {
                    bar.cursor.value = bar.total - 1;
                }
                return true;
            case -2:
            case 56:
                if (bar.cursor.value < bar.total - 1) {
                    bar.cursor.value++;
                } else if (bar.wrap) {
                    bar.cursor.value = 0;
                }
                return true;
            default:
                return false;
        }
    }

    /** The groove of the bar and a thumb at the row it points at. */
    public final void drawScrollBar(Effects bar, int x, int y) {
        fill(Graphics2.rgb(31, 33, 63), x, y, bar.width, bar.height);
        if (bar.total <= 0) {
            return;
        }
        int thumb = bar.height / bar.total;
        if (thumb < 6) {
            thumb = 6;
        }
        int pos = bar.total > 1 ? (bar.height - thumb) * bar.cursor.value / (bar.total - 1) : 0;
        fill(Graphics2.rgb(146, 109, 255), x, y + pos, bar.width, thumb);
    }

    // ---------------------------------------------------------------- drawing kit

    private void fill(int color, int x, int y, int w, int h) {
        camera.setPaint(color, 0, 16);
        camera.fillRect(x, y, w, h);
        camera.resetPaint();
    }

    /** The dark page that full-screen menus are drawn on, with a lighter band round the centre. */
    public final void drawBackground() {
        int w = GameScreen2.screenWidth;
        int h = GameScreen2.screenHeight;
        fill(Graphics2.rgb(16, 17, 40), 0, 0, w, h);
        fill(Graphics2.rgb(31, 33, 63), w / 2 - 80, centerY - 88, 160, 176);
        fill(Graphics2.rgb(72, 76, 149), w / 2 - 80, centerY - 88, 160, 1);
        fill(Graphics2.rgb(72, 76, 149), w / 2 - 80, centerY + 87, 160, 1);
    }

    /** A framed panel: border, inner line and a dark body. */
    public final void drawPanel(int x, int y, int w, int h) {
        fill(0, x, y, w, h);
        fill(Graphics2.rgb(72, 76, 149), x + 1, y + 1, w - 2, h - 2);
        fill(Graphics2.rgb(22, 24, 52), x + 2, y + 2, w - 4, h - 4);
    }

    /** A button or box of one of the styles above; a chosen one gets a light outline. */
    public final void drawButton(int x, int y, int w, int h, int style, boolean selected) {
        int[] c = BUTTON_COLORS[style < 0 || style >= BUTTON_COLORS.length ? 1 : style];
        fill(0, x, y, w, h);
        fill(Graphics2.rgb(c[0], c[1], c[2]), x + 1, y + 1, w - 2, h - 2);
        fill(Graphics2.rgb(c[0] * 3 / 4, c[1] * 3 / 4, c[2] * 3 / 4), x + 1, y + h - 3, w - 2, 2);
        if (selected) {
            fill(Graphics2.rgb(255, 255, 255), x - 1, y - 1, w + 2, 1);
            fill(Graphics2.rgb(255, 255, 255), x - 1, y + h, w + 2, 1);
            fill(Graphics2.rgb(255, 255, 255), x - 1, y, 1, h);
            fill(Graphics2.rgb(255, 255, 255), x + w, y, 1, h);
        }
    }

    /** A small box with the coin mark (image 1297) for a game-coin amount. */
    public final void drawCoinBox(int x, int y, int w, int h) {
        drawButton(x, y, w, h, 5, false);
        drawImage(items.getSprite(1297), x + 2, y + 2);
    }

    /** A small box with the gold mark (image 1298) for a gold amount. */
    public final void drawGoldBox(int x, int y, int w, int h) {
        drawButton(x, y, w, h, 5, false);
        drawImage(items.getSprite(1298), x + 2, y + 2);
    }

    /** An amount in the paint colour (Graphics2.setPaint), right-aligned at x (the right edge of its box). */
    public final void drawAmount(int x, int y, int value) {
        int color = soundPlayer.color;
        soundPlayer.setColor(camera.state.originX);
        soundPlayer.drawString(x - 2, y, String.valueOf(value), 2, 0);
        soundPlayer.setColor(color);
    }

    /**
     * Draws a number with a digit strip (ten digits side by side) and returns its width.
     * align 0 centres it on x, 1 ends it at x, 2 starts it at x; gap is added between digits.
     */
    public final int drawNumber(int value, int x, int y, SpriteFrame digits, int align, int gap) {
        String text = String.valueOf(value < 0 ? -value : value);
        int dw = digits.offsetX / 10;
        int width = text.length() * (dw + gap) - gap;
        int left = align == 0 ? x - width / 2 : align == 1 ? x - width : x;
        for (int i = 0; i < text.length(); i++) {
            camera.drawRegion(left, y, dw, digits.offsetY, digits, (text.charAt(i) - '0') * dw, 0);
            left += dw + gap;
        }
        return width;
    }

    /**
     * A number like drawNumber with a sign: a prefix image (or none), anchored on the 3x3 grid
     * (see drawSprite) with its right end at x for anchor 2, 5 or 8.
     */
    public final int drawNumberAnchored(int value, int x, int y, int sign, SpriteFrame digits, SpriteFrame prefix,
            int anchor, int gap) {
        int dw = digits.offsetX / 10;
        String text = String.valueOf(value < 0 ? -value : value);
        int width = text.length() * (dw + gap) - gap + (prefix != null ? prefix.offsetX + gap : 0);
        int left = x - (anchor % 3) * width / 2;
        int top = y - (anchor / 3) * digits.offsetY / 2;
        if (prefix != null) {
            camera.drawRegion(left, top, 0, 0, prefix, 0, 0);
            left += prefix.offsetX + gap;
        }
        if (value < 0 || sign < 0) {
            fill(Graphics2.rgb(255, 255, 255), left - 5, top + digits.offsetY / 2, 4, 1);
        }
        drawNumber(value, left, top, digits, 2, gap);
        return width;
    }

    /**
     * Draws part of an image. w by h is the part (0: the whole image) from sx, sy; anchor is a
     * 3x3 grid point of the part placed at x, y: 0 top left, 1 top centre, 2 top right, 3 middle
     * left, 4 centre, 5 middle right, 6 to 8 the bottom row.
     */
    // BattleScene's name for drawSprite
    public final void drawImageAnchored(int x, int y, int w, int h, SpriteFrame frame, int sx, int sy, int anchor) {
        drawSprite(x, y, w, h, frame, sx, sy, anchor);
    }

    // OptionsMenu's name for drawSprite
    public final void drawImage(int x, int y, int w, int h, SpriteFrame frame, int sx, int sy, int anchor) {
        drawSprite(x, y, w, h, frame, sx, sy, anchor);
    }

    public final void drawSprite(int x, int y, int w, int h, SpriteFrame frame, int sx, int sy, int anchor) {
        if (frame == null || frame.image == null) {
            return;
        }
        int pw = w > 0 ? w : frame.offsetX - sx;
        int ph = h > 0 ? h : frame.offsetY - sy;
        camera.drawRegion(x - (anchor % 3) * pw / 2, y - (anchor / 3) * ph / 2, pw, ph, frame, sx, sy);
    }

    /** Draws a whole image with its top left corner at x, y. */
    public final void drawImage(SpriteFrame frame, int x, int y) {
        drawSprite(x, y, 0, 0, frame, 0, 0, 0);
    }

    // ---------------------------------------------------------------- items

    public final String getItemName(int id) {
        if (isItem(id)) {
            return menu.getItemDescription(id - 1000);
        }
        if (isEquip(id)) {
            return menu.getEquipName(id - 2000);
        }
        if (isSubEquip(id)) {
            return menu.getSubEquipName(id - 3000);
        }
        return null;
    }

    /**
     * Price of one piece in gold (or game coins in the coin shop); below 0: cannot be sold. It is
     * the int field of the row: field 10 of item.pak, "rank" of equip.pak, "cost" of subequip.pak.
     */
    public final int getPrice(int id) {
        if (isItem(id)) {
            return menu.getItemCategory(id - 1000);
        }
        if (isEquip(id)) {
            return menu.getEquipRank(id - 2000);
        }
        if (isSubEquip(id)) {
            return menu.getSubEquipCost(id - 3000);
        }
        return -1;
    }

    /**
     * The kind a bag record of this id gets. For items it is the byte GameData reads as the
     * "price" (1 consumable, 5 package, 7 recipe, 8 coin-shop bundle: CraftingMenu); for
     * equipment its type.
     */
    public final int getItemKind(int id) {
        if (isItem(id)) {
            return menu.getItemPrice(id - 1000);
        }
        if (isEquip(id)) {
            return menu.getEquipType(id - 2000);
        }
        if (isSubEquip(id)) {
            return menu.getSubEquipType(id - 3000);
        }
        return -1;
    }

    /** The long text of an item: its use for items, its stats for equipment. */
    public final String getItemInfo(int id) {
        if (isItem(id)) {
            String text = menu.items[id - 1000].extraText;
            return text == null ? "" : text;
        }
        if (isEquip(id)) {
            int i = id - 2000;
            return new StringBuffer("\u653b\u51fb ").append(menu.getEquipAttack(i)).append("  \u9632\u5fa1 ")
                    .append(menu.getEquipDefense(i)).append("  \u7b49\u7ea7 ").append(menu.getEquipLevel(i)).toString();
        }
        if (isSubEquip(id)) {
            int i = id - 3000;
            return new StringBuffer("\u7b49\u7ea7 ").append(menu.getRequiredLevel(i)).append("  \u6570\u503c ")
                    .append(menu.getSubEquipValue(i)).toString();
        }
        return "";
    }

    /**
     * Uses up one piece of a bag record. A consumable restores hit points by value0 plus
     * bonus0 percent of the maximum, and magic points by value1 plus bonus1 percent. True when
     * the stack is empty now.
     */
    public final boolean useItem(SaveRecord record) {
        if (isItem(record.value) && record.kind == CONSUMABLE) {
            int row = record.value - 1000;
            if (player.gameState.leader != null) {
                int hp = player.gameState.leader.hp + menu.getItemValue(row, 0) + player.maxHp() * menu.getItemBonus(row, 0) / 100;
                player.setHp(hp > player.maxHp() ? player.maxHp() : hp);
            }
            int mp = player.player.reserve + menu.getItemValue(row, 1) + player.maxMp() * menu.getItemBonus(row, 1) / 100;
            player.setMp(mp > player.maxMp() ? player.maxMp() : mp);
        }
        if (record.count > 0) {
            record.count--;
        }
        return record.count <= 0;
    }

    /** The equipment slot a piece of equipment goes to; -1 for other items. */
    private int slotOf(int id) {
        if (isEquip(id)) {
            return menu.getEquipSlot(id - 2000);
        }
        if (isSubEquip(id)) {
            return 100 + menu.getSubEquipSlot(id - 3000);
        }
        return -1;
    }

    /** Puts a piece of equipment on; what was worn in its slot comes off. */
    public final void equip(SaveRecord record) {
        int slot = slotOf(record.value);
        for (int b = 0; b < player.player.bags.length; b++) {
            Channel bag = player.player.bags[b];
            for (int i = 0; i < bag.volume; i++) {
                SaveRecord other = bag.pool[i];
                if (other != record && other.enabled && slotOf(other.value) == slot) {
                    other.enabled = false;
                }
            }
        }
        record.enabled = true;
    }

    /** Takes a piece of equipment off. */
    public final void unequip(SaveRecord record) {
        record.enabled = false;
    }

    /**
     * Opens a package item: it becomes the first bag not in use, with as many slots as value0 of
     * its row (at most 20); "解除包裹" turns the bag, once empty, back into the item. The other
     * pieces of a stack go to a free slot, since the caller takes the record out. False when all
     * the bags are in use.
     */
    public final boolean openPackage(SaveRecord record) {
        Channel[] bags = player.player.bags;
        for (int b = 0; b < bags.length; b++) {
            Channel bag = bags[b];
            if (bag.enabled) {
                continue;
            }
            int slots = menu.getItemValue(record.value - 1000, 0);
            for (int i = 0; i < bag.pool.length; i++) {
                CombatController.removeItem(bag.pool[i]);
            }
            bag.head.copyFrom(record);
            bag.head.enabled = false;
            bag.head.count = 1;
            bag.volume = (byte) (slots < 1 ? 1 : slots > bag.pool.length ? bag.pool.length : slots);
            bag.enabled = true;
            if (record.count > 1) {
                SaveRecord rest = player.findEmptySlot();
                rest.copyFrom(record);
                rest.count = (byte) (record.count - 1);
            }
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- item boxes

    /** The icon of an item: sprite set /r/97.sp1, action by kind of item, frame by row. */
    private void drawIcon(int id, int x, int y) {
        if (id < 0) {
            return;
        }
        int action = isItem(id) ? 0 : isEquip(id) ? 1 : 2;
        network.drawFrame(spriteSet.second, action, id % 1000, x + 10, y + 10, false);
    }

    /** A box (drawButton style) with the icon of a record, without its count. */
    public final void drawItemIcon(SaveRecord record, int x, int y, int w, int h, int style, boolean selected) {
        drawButton(x, y, w, h, style, selected);
        if (record != null) {
            drawIcon(record.value, x, y);
        }
    }

    /**
     * A bag slot: the box, the icon, a mark when the piece is worn and the count when there
     * is more than one.
     */
    public final void drawItemSlot(SaveRecord record, int x, int y, int w, int h, int style, boolean selected) {
        drawButton(x, y, w, h, style, selected);
        if (record == null || record.value < 0 || record.count <= 0) {
            return;
        }
        drawIcon(record.value, x, y);
        if (record.enabled) {
            fill(Graphics2.rgb(255, 226, 105), x + 2, y + 2, 4, 4);
        }
        if (record.count > 1) {
            soundPlayer.setColor(Graphics2.rgb(255, 255, 255));
            soundPlayer.drawString(x + w - 1, y + h - 1, String.valueOf(record.count), 8, 2);
        }
    }

    /** A record carried by the cursor, drawn a little up and left of its slot. */
    public final void drawFloatingItem(SaveRecord record, int x, int y) {
        if (record == null || record.value < 0) {
            return;
        }
        drawIcon(record.value, x - 4, y - 4);
        camera.resetPaint();
    }

    /** A hot-key item: its icon and the number carried (grey when none is left). */
    public final void drawItem(SaveRecord record, int x, int y) {
        if (record.value < 0) {
            return;
        }
        if (record.count <= 0) {
            camera.setPaint(0, 0, Graphics2.GRAY);
        }
        drawIcon(record.value, x, y);
        camera.resetPaint();
        soundPlayer.setColor(Graphics2.rgb(255, 255, 255));
        soundPlayer.drawString(x + 18, y + 18, String.valueOf(record.count), 8, 2);
    }

    /** The name of an item in white. */
    public final void drawItemName(int id, int x, int y) {
        String name = getItemName(id);
        if (name != null) {
            soundPlayer.setColor(Graphics2.rgb(255, 255, 255));
            soundPlayer.drawString(x, y, name, 0, 0);
        }
    }

    /**
     * The description of an item. Wrapped over several lines it returns the number of lines;
     * on one line it scrolls sideways (textScroll) once repeatDelay frames have passed.
     */
    public final int drawDescription(int id, int x, int y, boolean wrapped) {
        String text = getItemInfo(id);
        soundPlayer.setColor(Graphics2.rgb(182, 219, 85));
        if (wrapped) {
            soundPlayer.setWrapWidth(120);
            soundPlayer.drawString(x, y, text, 0, 0);
            return soundPlayer.measureHeight(text, 120) / LINE;
        }
        int room = 130;
        int width = soundPlayer.stringWidth(text);
        javax.microedition.lcdui.Graphics g = game.currentGraphics;
        g.setClip(x, y - 2, room, LINE + 4);
        soundPlayer.setWrapWidth(0);
        soundPlayer.drawString(x - (width > room ? textScroll : 0), y, text, 0, 0);
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        if (textScroll > width) {
            textScroll = -room;
        }
        return 1;
    }

    // ---------------------------------------------------------------- achievements

    /**
     * Achievement id (a row of dictionary.pak) starts counting again from value, unless it is
     * already won.
     */
    public final void resetRecord(int id, int value) {
        if (!player.player.flags[id]) {
            player.player.spriteIds[id] = (short) value;
        }
    }

    /** Counts one more towards achievement id; at the count of its row it is won. */
    public final void showIcon(int id, int value) {
        if (player.player.flags[id]) {
            return;
        }
        player.player.spriteIds[id] += 1 + value;
        if (player.player.spriteIds[id] >= menu.getEntryCount(id)) {
            unlockRecord(id, value);
        }
    }

    /** Wins achievement id now and shows its notice; value is added to its count. */
    public final void unlockRecord(int id, int value) {
        if (player.player.flags[id]) {
            return;
        }
        player.player.flags[id] = true;
        player.player.spriteIds[id] += value;
        for (int i = 0; i < panel.scroll.items.length; i++) {
            Popup notice = panel.scroll.items[i];
            if (!notice.active) {
                notice.active = true;
                notice.kind = id;
                notice.text = menu.dictionary[id].term;
                notice.timer = 0;
                notice.life = 60;
                return;
            }
        }
    }

    /** Score of the stage's missions: the reward of each mission done. */
    public final int missionScore() {
        int score = 0;
        for (int i = 0; i < player.player.missions.length; i++) {
            if (player.player.missions[i].id > 0 && player.player.missions[i].done) {
                score += menu.getMissionReward(player.player.missions[i].id);
            }
        }
        return score;
    }

    // ---------------------------------------------------------------- battle HUD

    /** Clears the HUD for a new room: popups, notices, caption, effect, tint and banner. */
    public final void reset() {
        AppCanvas.resetAll(popups);
        AppCanvas.resetAll(panel.scroll.items);
        panel.scroll.offset = 0;
        panel.scroll.target = 0;
        toast.visible = false;
        toast.pending = false;
        effect.active = false;
        overlay.visible = false;
        overlay.blink = false;
        banner.active = false;
    }

    /** Shows the name of the stage (area * 100 + stage * 10 in stage.pak) as a caption. */
    public final void loadArea(int area, int stage) {
        toast.text = menu.stages[menu.findStageIndex(area * 100 + stage * 10)].name;
        toast.pending = true;
        toast.visible = false;
        toast.timer = 0;
        toast.offset = 0;
        toast.alpha = 0;
    }

    /** While a notice is on, the world waits. */
    public final boolean isBusy() {
        return panel.scroll.items[0].active && panel.scroll.items[0].timer < 20;
    }

    /** OK or back closes the notice shown; other keys are left to the screen. */
    public final boolean handleKey(KeyEvent key) {
        Popup notice = panel.scroll.items[0];
        if (notice.active && (key.value == -5 || key.value == 53 || key.value == -7)) {
            closeNotice();
            return true;
        }
        return false;
    }

    private void closeNotice() {
        Popup[] list = panel.scroll.items;
        for (int i = 0; i < list.length - 1; i++) {
            Popup next = list[i + 1];
            list[i].active = next.active;
            list[i].kind = next.kind;
            list[i].text = next.text;
            list[i].timer = next.timer;
            list[i].life = next.life;
        }
        list[list.length - 1].active = false;
        panel.scroll.offset = 0;
        panel.scroll.target = 0;
    }

    /** One frame of the description ticker, the caption, the notices, the shake and the banner. */
    public final void update() {
        updateTexts();
        if (toast.pending) {
            toast.pending = false;
            toast.visible = true;
            toast.timer = 0;
        }
        if (toast.visible) {
            toast.timer++;
            toast.offset = toast.timer < 10 ? 10 - toast.timer : 0;
            toast.alpha = toast.timer < 8 ? toast.timer * 4 : toast.timer > 52 ? (60 - toast.timer) * 4 : 32;
            if (toast.timer >= 60) {
                toast.visible = false;
            }
        }
        Popup notice = panel.scroll.items[0];
        if (notice.active) {
            panel.scroll.target = 28;
            if (panel.scroll.offset < panel.scroll.target) {
                panel.scroll.offset += 4;
            }
            if (++notice.timer >= notice.life) {
                closeNotice();
            }
        }
        if (shake.active) {
            if (--shake.time <= 0 || shake.subject != null && !shake.subject.active) {
                shake.active = false;
                shake.amount = 0;
            } else {
                // the room's camera does the shaking while this one lasts
                if (hud.level.shakeTime < 2) {
                    hud.level.shakeTime = 2;
                }
                if (hud.level.shakePower < shake.amount) {
                    hud.level.shakePower = shake.amount;
                }
            }
        }
        if (banner.active && network.stepSprite(banner.sprite, banner.anim, false)) {
            banner.active = false;
        }
    }

    /** Counts the frames the tint blinks by. */
    public final void tick() {
        overlay.frame++;
    }

    /** Moves the one-line description on (see drawDescription) once it has waited. */
    public final void updateTexts() {
        if (repeatDelay < 20) {
            repeatDelay++;
        } else {
            textScroll++;
        }
    }

    /** One frame of the popups over the actors; true while a notice holds the screen. */
    public final boolean updatePopups() {
        for (int i = 0; i < popups.length; i++) {
            Popup p = popups[i];
            if (p.active && ++p.timer >= p.life) {
                p.active = false;
            }
        }
        return isBusy();
    }

    /** Popup kind of showPopup: 0 the actor's number, 1 a mark, 3 a warning mark. */
    public final void showPopup(Actor actor, int kind, int value, int delay) {
        Popup p = freePopup();
        if (p == null) {
            return;
        }
        p.active = true;
        p.actor = actor;
        p.kind = kind;
        p.value = value;
        p.timer = -delay;
        p.life = 30;
        p.x = actor.posX + actor.width / 2;
        p.y = actor.posY;
    }

    /** A number rising from a point of the world. */
    public final void drawValue(int x, int y, int value) {
        Popup p = freePopup();
        if (p == null) {
            return;
        }
        p.active = true;
        p.actor = null;
        p.kind = 0;
        p.value = value;
        p.timer = 0;
        p.life = 20;
        p.x = x;
        p.y = y;
    }

    private Popup freePopup() {
        for (int i = 0; i < popups.length; i++) {
            if (!popups[i].active) {
                return popups[i];
            }
        }
        return null;
    }

    /** Draws the popups, rising as they age, at the place of their actor on the screen. */
    public final void drawPopups() {
        for (int i = 0; i < popups.length; i++) {
            Popup p = popups[i];
            if (!p.active || p.timer < 0) {
                continue;
            }
            int x = HudRenderer.screenX(hud.level, p.actor != null ? p.actor.posX + p.actor.width / 2 : p.x);
            int y = HudRenderer.screenY(hud.level, p.actor != null ? p.actor.posY : p.y) - p.timer;
            if (p.kind == 0) {
                soundPlayer.setColor(Graphics2.rgb(255, 255, 255));
                soundPlayer.drawString(x, y, String.valueOf(p.value), 7, 2);
            } else {
                network.drawFrame(spriteSet.second, 3, p.kind, x, y, false);
            }
        }
    }

    /** The full-screen tint of fillBand. */
    public final void drawOverlayBackground() {
        if (overlay.blink && (overlay.frame & 1) != 0) {
            return;
        }
        int alpha = overlay.range > 0 ? 32 * (overlay.range - overlay.level) / overlay.range : 32;
        if (alpha <= 0) {
            return;
        }
        camera.setPaint(overlay.color, alpha >= 32 ? 0 : alpha, 0);
        camera.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        camera.resetPaint();
    }

    /** The bands at the top and bottom edge over the tint; the tint lasts one frame. */
    public final void drawOverlay() {
        int band = overlay.range > 0 ? 24 * (overlay.range - overlay.level) / overlay.range : 0;
        if (band > 0) {
            fill(0, 0, 0, GameScreen2.screenWidth, band);
            fill(0, 0, GameScreen2.screenHeight - band, GameScreen2.screenWidth, band);
        }
        overlay.visible = false;
    }

    /**
     * Tints the screen this frame with color: at level 0 fully, lighter as the level rises to
     * range (so a level counting up fades the tint out).
     */
    public final void fillBand(int color, int level, int range) {
        overlay.visible = true;
        overlay.color = color;
        overlay.level = level;
        overlay.range = range;
    }

    /** The tint flickers on every other frame. */
    public final void setBlink(boolean blink) {
        overlay.blink = blink;
    }

    /** Plays action of a sprite set once as a banner at x, y over the HUD. */
    public final void showBanner(Menu sprite, int action, int x, int y) {
        banner.active = true;
        banner.sprite = sprite;
        banner.x = x;
        banner.y = y;
        SpriteManager.setSpriteFrame(sprite, banner.anim, action);
    }

    /** Shows or hides the tint. */
    public final void setVisible(boolean visible) {
        overlay.visible = visible;
    }

    /** The caption with the stage name, sliding down and fading in and out. */
    public final void drawHud() {
        if (toast.visible && toast.text != null) {
            camera.setPaint(0, toast.alpha / 2, 0);
            camera.fillRect(0, 20 - toast.offset, GameScreen2.screenWidth, 18);
            camera.resetPaint();
            soundPlayer.setColor(Graphics2.rgb(255, 255, 255));
            soundPlayer.drawString(GameScreen2.screenWidth / 2, 29 - toast.offset, toast.text, 4, 1);
        }
    }

    /** The banner and the notice of an achievement won, above everything else. */
    public final void drawTopLayer() {
        if (banner.active) {
            network.drawSprite(banner.sprite, banner.anim, banner.x, banner.y, false);
        }
        Popup notice = panel.scroll.items[0];
        if (notice.active) {
            int w = 160;
            int x = (GameScreen2.screenWidth - w) / 2;
            int y = panel.scroll.offset - 28;
            drawPanel(x, y, w, 26);
            if (panel.anim.loaded) {
                network.drawSprite(panel.anim, panel.action, x + 13, y + 13, false);
            }
            soundPlayer.setColor(Graphics2.rgb(255, 226, 105));
            soundPlayer.drawString(x + w / 2 + 8, y + 13, notice.text == null ? "" : notice.text, 4, 1);
        }
    }

    /** Whatever the HUD shows over a menu screen: popups, caption and notices. */
    public final void draw() {
        drawPopups();
        drawHud();
        drawTopLayer();
    }

    /** The darkened play screen under the stage result. */
    public final void drawResultBackground() {
        camera.setPaint(0, 20, 0);
        camera.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        camera.resetPaint();
    }

    // ---------------------------------------------------------------- event scripts

    /**
     * Plays action of a sprite set (the script marks of /r/102.sp1 when null) on an actor; when
     * it is over, target gets -1.
     */
    public final void moveTo(Menu sprite, Actor actor, int action, KeyEvent target) {
        effect.active = true;
        effect.sprite = sprite != null ? sprite : effectAnim;
        effect.actor = actor;
        effect.target = target;
        SpriteManager.setSpriteFrame(effect.sprite, effect.anim, action);
    }

    public final void updateEffect() {
        if (network.stepSprite(effect.sprite, effect.anim, false)) {
            effect.active = false;
            if (effect.target != null) {
                effect.target.value = -1;
            }
        }
    }

    public final void drawEffect() {
        int x = HudRenderer.screenX(hud.level, effect.actor.posX + effect.actor.width / 2);
        int y = HudRenderer.screenY(hud.level, effect.actor.posY);
        network.drawSprite(effect.sprite, effect.anim, x, y, false);
    }

    public final void clearEffects() {
        effect.active = false;
        AppCanvas.resetAll(popups);
    }

    /** The actors of the scene with their popups. */
    public final void drawUnits() {
        sprites.draw();
        drawPopups();
    }

    // popups over the actors
    Popup[] popups = new Popup[16];
    {
        for (int i = 0; i < popups.length; i++) {
            popups[i] = new Popup();
        }
    }

    // ---------------------------------------------------------------- other files' names

    // MenuScreen's name for pushState
    public final void switchPage(int kind, Cursor cursor, int n) {
        pushState(kind, cursor, n);
    }

    // MainScreen's name for pushState
    public final void switchMenu(int kind, Cursor cursor, int n) {
        pushState(kind, cursor, n);
    }

    // MainScreen's name for pushState
    public final void pushMenu(int kind, Cursor cursor, int n) {
        pushState(kind, cursor, n);
    }

    // StageScreen's name for pushState
    public final void showPage(int kind, Cursor cursor, int n) {
        pushState(kind, cursor, n);
    }

    // MenuScreen's and StageScreen's name for setState
    public final void openPage(int kind, Cursor cursor, int n) {
        setState(kind, cursor, n);
    }

    // MenuScreen's and StageScreen's name for popState
    public final void closePage(int kind, Cursor cursor) {
        popState(kind, cursor);
    }

    // MainScreen's name for popState
    public final void popMenu(int kind, Cursor cursor) {
        popState(kind, cursor);
    }

    // SceneController's name for openDialog
    public final void showDialog(ConfigStore dialog, boolean scrollable, int width, int height, String title,
            String text, int type) {
        openDialog(dialog, scrollable, width, height, title, text, type);
    }

    // MenuScreen's name for handleKey
    public final boolean handle(ConfigStore dialog, KeyEvent key) {
        return handleKey(dialog, key);
    }

    // StageScreen's name for handleKey
    public final boolean handleDialogKey(ConfigStore dialog, KeyEvent key) {
        return handleKey(dialog, key);
    }

    // StageScreen's name for drawDialog
    public final void placeDialog(ConfigStore dialog, int x, int y) {
        drawDialog(dialog, x, y);
    }

    // MainScreen's name for handleListInput
    public final boolean handleKey(Sound list, KeyEvent key) {
        return handleListInput(list, key);
    }

    // MainScreen's name for handleScrollInput
    public final boolean handleKey(Effects bar, KeyEvent key) {
        return handleScrollInput(bar, key);
    }

    // MenuScreen's name for drawBackground
    public final void clearBackdrop() {
        drawBackground();
    }

    // StageScreen's name for drawBackground
    public final void clearAll() {
        drawBackground();
    }

    // MainScreen's name for drawButton
    public final void drawBox(int x, int y, int w, int h, int style, boolean selected) {
        drawButton(x, y, w, h, style, selected);
    }

    // StageScreen's name for drawButton
    public final void drawOption(int x, int y, int w, int h, int style, boolean selected) {
        drawButton(x, y, w, h, style, selected);
    }

    // StageScreen's name for drawSprite
    public final void drawTile(int x, int y, int w, int h, SpriteFrame frame, int sx, int sy, int anchor) {
        drawSprite(x, y, w, h, frame, sx, sy, anchor);
    }

    // StageScreen's name for drawImage
    public final void drawTileAt(SpriteFrame frame, int x, int y) {
        drawImage(frame, x, y);
    }

    // MainScreen's name for drawSprite
    public final void drawText(int x, int y, int w, int h, SpriteFrame frame, int sx, int sy, int anchor) {
        drawSprite(x, y, w, h, frame, sx, sy, anchor);
    }

    // MenuScreen's name for useItem
    public final boolean isUsable(SaveRecord record) {
        return useItem(record);
    }

    // MainScreen's name for unlockRecord
    public final void trigger(int id, int value) {
        unlockRecord(id, value);
    }
}
