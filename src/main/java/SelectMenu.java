/**
 * Shows paged help text in a dialog: show opens the dialog, draw paints the page held in
 * menuSlot.item.value, handleKey turns pages and open jumps to one. Which pages can be reached
 * depends on canvas.achievements.gameState.selections[1].value. With 3, the pages wrap within
 * 0-13; with 4, the right key sets page 15 and the left key moves on from 15. Pages 14 and 15 get
 * their own 1 / 2 and 2 / 2 counter, while other pages count out of 14.
 */
public final class SelectMenu {
    private PlayerSlot menuSlot = new PlayerSlot();
    public GameScreen2 canvas = GameScreen2.instance;
    public Renderer painterTarget;
    public Engine navigator;
    public CollisionMap text;
    public Graphics2 painter;
    public TextRenderer graphics;
    public GameData menuData;

    /**
     * Marks the slot hidden, opens a 148 by 175 dialog with empty texts, then sets its buttons to
     * 47 by 19.
     */
    public final void show() {
        menuSlot.visible = false;
        painterTarget.openDialog(menuSlot.target, false, 148, 175, "", "", 1);
        Renderer.setButtonSizes(menuSlot.target.buttons, 47, 19);
    }

    public final void draw() {
        int y = navigator.offsetY - 40;

        // The copy of sprite 1239 left of centre is not drawn on page 14.
        if (menuSlot.item.value != 14) {
            painterTarget.drawSprite(
                navigator.offsetX - 45, navigator.offsetY - 74, 0, 0,
                text.lookup(1239), 0, 0, 2
            );
        }
        painter.setFill(0, 0, 2048);

        // The copy right of centre is not drawn on page 15.
        if (menuSlot.item.value != 15) {
            painterTarget.drawSprite(
                navigator.offsetX + 45, navigator.offsetY - 74, 0, 0,
                text.lookup(1239), 0, 0, 0
            );
        }

        graphics.setColor(Graphics2.rgb(255, 255, 255));
        graphics.setAlpha(130);
        // The title is help.names at the page index, so the page must be a valid index into that
        // table.
        graphics.drawString(navigator.offsetX, y - 30, menuData.help.names[menuSlot.item.value], 4, 0);
        painter.setFill(Graphics2.rgb(72, 76, 149), 0, 16);
        painter.fillRect(navigator.offsetX - 71, navigator.offsetY - 64 + 6, 142, 1);
        painter.setFill(0, 0, 16);
        painter.fillRect(navigator.offsetX - 71, navigator.offsetY - 63 + 6, 142, 1);

        // Page 16 shows sprite 1632 instead of the help.values text.
        if (menuSlot.item.value == 16) {
            painter.flush();
            painterTarget.drawSprite(
                navigator.offsetX - 65 + 2, navigator.offsetY - 48,
                0, 0, text.lookup(1632), 0, 0, 0
            );
        } else {
            graphics.setAlpha(140);
            graphics.drawString(navigator.offsetX - 70, y - 10, menuData.help.values[menuSlot.item.value], 0, 0);

            // The page is shown as page + 1 - 14, so page 14 reads 1 / 2 and page 15 reads 2 / 2.
            if (menuSlot.item.value == 14 || menuSlot.item.value == 15) {
                // page counter for the two last pages
                painterTarget.drawNumber(
                    menuSlot.item.value + 1 - 14, navigator.offsetX - 5, navigator.offsetY + 75,
                    text.lookup(1245), 1, 2
                );
                painterTarget.drawSprite(
                    navigator.offsetX, navigator.offsetY + 75,
                    0, 0, text.lookup(1255), 0, 0, 1
                );
                painterTarget.drawNumber(
                    2, navigator.offsetX + 5, navigator.offsetY + 75,
                    text.lookup(1246), 0, 0
                );
            }
        }

        painter.setFill(Graphics2.rgb(72, 76, 149), 0, 16);
        painter.fillRect(navigator.offsetX - 71, navigator.offsetY - 64 + 132, 142, 1);
        painter.setFill(0, 0, 16);
        painter.fillRect(navigator.offsetX - 71, navigator.offsetY - 63 + 132, 142, 1);
        painter.flush();

        // Every other page shows page + 1 out of 14, so page 0 reads 1 / 14 and page 13 reads 14 /
        // 14.
        if (menuSlot.item.value != 14 && menuSlot.item.value != 15) {
            painterTarget.drawNumber(
                menuSlot.item.value + 1, navigator.offsetX - 5, navigator.offsetY + 75,
                text.lookup(1245), 1, 2
            );
            painterTarget.drawSprite(
                navigator.offsetX, navigator.offsetY + 75,
                0, 0, text.lookup(1255), 0, 0, 1
            );
            painterTarget.drawNumber(
                14, navigator.offsetX + 5, navigator.offsetY + 75,
                text.lookup(1246), 0, 0
            );
        }
    }

    /**
     * Always returns false, so a key is never reported as consumed. In mode 3, page 14 ignores all
     * keys.
     */
    public final boolean handleKey(KeyEvent event) {
        if (event.value == 0) return false;

        if (canvas.achievements.gameState.selections[1].value == 3 && menuSlot.item.value == 14) {
            return false;
        }
        switch (event.value) {
            case -4: case '6':
                // Mode 4 jumps straight to page 15 instead of moving.
                if (canvas.achievements.gameState.selections[1].value == 4) {
                    menuSlot.item.value = 15;
                } else {
                    Renderer.moveCursor(menuSlot.item, 16, true);
                }
                break;
            case -3: case '4':
                // In mode 4, the left key first sets page 15, and moveCursor then steps back from
                // it.
                if (canvas.achievements.gameState.selections[1].value == 4) {
                    menuSlot.item.value = 15;
                }
                Renderer.moveCursor(menuSlot.item, 16, false);
                break;
        }
        // Help from the title turns its own pages 0-13 round; pages 14 and 15 belong to About
        if (canvas.achievements.gameState.selections[1].value == 3 && menuSlot.item.value >= 14) {
            menuSlot.item.value = menuSlot.item.value == 14 ? 0 : 13;
        }
        return false;
    }

    /**
     * Sets the page without a range check; draw indexes help.names with it.
     */
    public final void open(int index) {
        menuSlot.item.value = index;
    }
}
