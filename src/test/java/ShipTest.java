import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The merchant ship (screen 5), opened with '#' from the world map of a new game and played with
 * the keys. Gold and game coins are given through the profile (a player earns them in long play);
 * the data are the generated placeholder tables (tools/genres.py): gold shop rows 0-9 (item 2 a
 * package, 3 a recipe that always succeeds, 4 one that always fails, 5-7 their materials), coin
 * shop item 370 and the bundles 512-518.
 */
public class ShipTest {
    private static final int OK = Game.OK, BACK = Game.RIGHT_SOFT, UP = Game.UP, DOWN = Game.DOWN,
            LEFT = Game.LEFT, RIGHT = Game.RIGHT;
    private static GameScreen2 g;

    @Before
    public void openShip() {
        g = Game.toTitle();
        // the title: any key, Start, New game (the choice when there is no save)
        for (int i = 0; i < 10 && g.game.current == 7; i++) {
            keys(OK);
            Game.frames(10);
        }
        // a new game's map opens with the chapter intro (OK closes it once its text is up) and its
        // cursor on the ship, which '#' opens
        for (int i = 0; i < 60 && g.game.current == 4; i++) {
            keys(g.stats.state.menuId.value == 0 ? '#' : OK);
            Game.frames(5);
        }
        assertTrue(Game.waitFor(() -> g.game.current == 5, 300));
        for (int i = 0; i < 20 && sub() != 0; i++) {
            int s = sub();
            keys(s == 18 || s == 19 || s == 20 || s == 22 || s == 23 || s == 25 || s == 26 ? OK : BACK);
        }
        assertEquals(5, g.game.current);
        assertEquals(0, sub());
    }

    @Test
    public void buyWithGoldThenLeaveToTheMap() {
        profile().gold = 1000;
        menu(0);
        keys(OK); // shop, buy
        assertEquals(2, sub());
        // five lists: the sub-weapons by kind (blades, guns, shields), gear, items
        int[][] rows = {{0, 1, 2, 3, 4}, {5, 6, 7, 8}, {9}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
        for (int list = 0; list < 5; list++) {
            assertEquals(list, ship().state.labels[2].value);
            assertEquals(rows[list].length, ship().state.sounds.total);
            for (int i = 0; i < rows[list].length; i++) {
                assertEquals(rows[list][i], ship().state.tileIds[i]);
            }
            keys(RIGHT);
        }
        int before = g.player.countItems(1000);
        pick(4, 0);
        keys(OK, RIGHT, RIGHT, OK); // buy, three pieces
        assertEquals("\u8d2d\u4e70\u4e863\u4e2a[I0]", dialog());
        assertEquals(970, profile().gold);
        assertEquals(before + 3, g.player.countItems(1000));
        keys(OK, BACK, BACK, BACK);
        assertEquals(4, g.game.current);
    }

    @Test
    public void buyingIsRefusedWhenShortOfGoldOrWhenTheBagIsFull() {
        profile().gold = 5;
        menu(0);
        keys(OK);
        pick(4, 8);
        keys(OK);
        // how many: the price shows red while the gold is short, white when it is not
        int x = g.game.offsetX - 44, y = g.game.offsetY + 21;
        assertTrue(Game.waitFor(() -> Game.pixels(0xFF0000, x, y, 86, 11) > 0, 20));
        profile().gold = 1000;
        assertTrue(Game.waitFor(() -> Game.pixels(0xFF0000, x, y, 86, 11) == 0
                && Game.pixels(0xFFFFFF, x, y, 86, 11) > 0, 20));
        profile().gold = 5;
        keys(OK);
        assertEquals("\u91d1\u5e01\u4e0d\u8db3", dialog());
        assertEquals(5, profile().gold);
        assertEquals(0, g.player.countItems(1008));
        keys(OK);

        profile().gold = 1000;
        boolean[] filled = fillFreeSlots();
        try {
            pick(4, 8);
            keys(OK, OK);
            assertEquals("\u7a7a\u680f\u4e0d\u8db3", dialog());
            assertEquals(1000, profile().gold);
            assertEquals(0, g.player.countItems(1008));
            keys(OK);
        } finally {
            emptySlots(filled);
        }
    }

    @Test
    public void sellAtHalfPriceButNotWhatIsWorn() {
        profile().gold = 1000;
        buy(3, 2, 1); // gear E2, 50 gold
        buy(4, 9, 2); // two of I9, 10 gold each
        int gold = profile().gold;
        assertEquals(930, gold);

        menu(2);
        firstBag();
        toSlot(slotOf(2002));
        keys(OK, OK); // E2: put it on
        assertTrue(profile().bags[0].pool[slotOf(2002)].enabled);
        keys(BACK, BACK);

        menu(0);
        keys(DOWN, OK); // shop, sell
        firstBag();
        toSlot(slotOf(2002));
        keys(OK);
        assertEquals("\u88c5\u5907\u4e2d\u7684\u7269\u54c1\u4e0d\u80fd\u5356\u51fa\u3002", dialog());
        keys(OK);
        toSlot(slotOf(1009));
        keys(OK, OK, RIGHT, OK); // sell, two pieces
        assertEquals(gold + 10, profile().gold);
        assertEquals(0, g.player.countItems(1009));
        assertEquals(1, g.player.countItems(2002));
    }

    @Test
    public void coinShopSellsItemsAndBundlesForGameCoinsOnly() {
        profile().coins = 0;
        int stones = g.player.countItems(1370);
        menu(0);
        keys(DOWN, DOWN, OK); // shop, game-coin shop
        assertEquals(8, ship().state.sounds.total);
        // a bundle needs its free slots: with the bags full, none is sold (518: ten of 1370)
        profile().coins = 1000;
        boolean[] filled = fillFreeSlots();
        try {
            pick(4, 518);
            keys(OK, OK, OK);
            assertEquals("\u7a7a\u680f\u4e0d\u8db3", dialog());
            assertEquals(1000, profile().coins);
            keys(OK);
            keys(BACK);
            until(() -> ship().state.tileIds[ship().state.sounds.cursor.value] == 370, UP);
        } finally {
            emptySlots(filled);
        }
        profile().coins = 0;
        pick(4, 370);
        keys(OK);
        assertEquals("\u6e38\u620f\u5e01\u4e0d\u8db3\u3002", dialog());
        keys(OK);
        assertEquals(2, sub());
        assertEquals(0, profile().coins);
        assertEquals(stones, g.player.countItems(1370));

        profile().coins = 1000; // game coins are earned in play
        keys(OK, OK, OK); // buy, yes (100 coins)
        assertEquals(25, sub());
        assertEquals(900, profile().coins);
        assertEquals(stones + 1, g.player.countItems(1370));
        keys(OK);

        int packages = g.player.countItems(1369);
        pick(4, 514); // bundle: package 1369 and five of 1370, 200 coins
        keys(OK, OK, OK);
        assertEquals(700, profile().coins);
        assertEquals(packages + 1, g.player.countItems(1369));
        assertEquals(stones + 6, g.player.countItems(1370));
    }

    @Test
    public void normalCraftingWithTheMaterialsMakesTheRecipesItem() {
        openRecipe(3);
        toRecipeLine(3);
        keys(OK);
        assertEquals(14, sub()); // start with materials missing: refused
        int left = fillMaterials();
        int made = g.player.countItems(3000);
        toRecipeLine(3);
        keys(OK);
        toOption(15, 1);
        keys(OK); // normal synthesis
        assertTrue(Game.waitFor(() -> sub() == 18, 100));
        assertEquals(made + 1, g.player.countItems(3000));
        assertEquals(left, materials()); // used up
    }

    @Test
    public void failedCraftingDestroysTheMaterials() {
        openRecipe(4);
        int left = fillMaterials();
        int made = g.player.countItems(3001);
        toRecipeLine(3);
        keys(OK);
        toOption(15, 1);
        keys(OK);
        assertTrue(Game.waitFor(() -> sub() == 19, 100));
        assertEquals(made, g.player.countItems(3001));
        assertEquals(left, materials()); // not given back
    }

    @Test
    public void advancedCraftingCosts300CoinsAndAlwaysSucceeds() {
        openRecipe(4); // fails every normal synthesis
        fillMaterials();
        toRecipeLine(3);
        keys(OK);
        toOption(15, 0);
        profile().coins = 299; // game coins are earned in play
        keys(OK, OK); // advanced, yes
        assertEquals("\u6e38\u620f\u5e01\u4e0d\u8db3\u3002", dialog());
        keys(OK);
        assertEquals(15, sub());
        assertEquals(299, profile().coins);

        profile().coins = 1000;
        int made = g.player.countItems(3001);
        keys(OK, OK, OK); // advanced, yes, paid
        assertTrue(Game.waitFor(() -> sub() == 18, 100));
        assertEquals(700, profile().coins);
        assertEquals(made + 1, g.player.countItems(3001));
    }

    @Test
    public void aSkillBookIsLearnedFromTheBagAndTheRecipeListStillOpens() {
        profile().gold = 1000;
        buy(4, 1, 1); // skill book I1
        int specialty = g.menu.getItemValue(1, 0);
        int known = profile().subWeaponSkills[specialty].count;
        menu(2);
        firstBag();
        toSlot(slotOf(1001));
        keys(OK, OK); // learn
        assertEquals(known + 1, profile().subWeaponSkills[specialty].count);
        keys(OK, BACK, BACK);
        menu(1);
        toOption(11, 1);
        keys(OK); // the recipe list
        assertEquals(13, sub());
    }

    @Test
    public void bagMovesShowsSetsAHotkeyAndDrops() {
        profile().gold = 1000;
        buy(4, 0, 1);
        menu(2);
        firstBag();
        int from = slotOf(1000);
        int to = slotOf(-1);
        toSlot(from);
        keys(OK, DOWN, OK); // move: the piece rides on the cursor, back in the bags column
        keys(OK);
        toSlot(to);
        keys(OK);
        assertEquals(1000, profile().bags[0].pool[to].value);
        assertFalse(profile().bags[0].pool[from].value == 1000);

        keys(OK, DOWN, DOWN, OK); // view
        assertEquals(5, sub());
        assertEquals(1000, ship().state.tileCount);
        keys(BACK, OK, DOWN, DOWN, DOWN, OK, OK); // hotkey, the first one
        assertEquals(1, profile().hotkeys[0].type);
        assertEquals(1000, profile().hotkeys[0].id);
        keys(BACK);

        keys(OK, DOWN, DOWN, DOWN, DOWN, OK, LEFT, OK); // drop, yes
        assertEquals(-1, profile().bags[0].pool[to].value);
        assertEquals(0, g.player.countItems(1000));
    }

    @Test
    public void aPackageOpensAsABagAndIsUnwrappedWhenEmpty() {
        profile().gold = 1000;
        buy(4, 2, 1); // package I2: a bag of 10 slots
        menu(2);
        firstBag();
        toSlot(slotOf(1002));
        keys(OK, OK); // open
        Channel bag = profile().bags[1];
        assertTrue(bag.enabled);
        assertEquals(10, bag.volume);
        assertEquals(1002, bag.head.value);
        assertEquals(0, g.player.countItems(1002));

        keys(BACK, DOWN, OK); // the new bag, empty: unwrap it
        assertEquals(37, sub());
        keys(OK);
        assertFalse(bag.enabled);
        assertEquals(1, g.player.countItems(1002));
    }

    // ---- helpers

    private static GameState3 profile() {
        return g.player.player;
    }

    private static CraftingMenu ship() {
        return g.music;
    }

    private static int sub() {
        return ship().state.player.value;
    }

    private static String dialog() {
        return ship().state.timer.text;
    }

    private static void keys(int... keys) {
        for (int k : keys) {
            Game.press(k);
            Game.frames(2);
        }
    }

    /** Presses the key until the condition holds (at most 30 times). */
    private static void until(java.util.function.BooleanSupplier done, int key) {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            keys(key);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Chooses an entry of the ship's menu: 0 shop, 1 synthesis, 2 the bag. */
    private static void menu(int option) {
        until(() -> ship().state.textures[0].value == option, DOWN);
        keys(OK);
    }

    /** In a shop list: the list (0-4) and the row, then OK (buy / view). */
    private static void pick(int list, int row) {
        until(() -> ship().state.labels[2].value == list, RIGHT);
        until(() -> ship().state.tileIds[ship().state.sounds.cursor.value] == row, DOWN);
        keys(OK);
    }

    /** Buys pieces of a gold-shop row and goes back to the ship's menu. */
    private static void buy(int list, int row, int count) {
        menu(0);
        keys(OK);
        pick(list, row);
        keys(OK);
        for (int i = 1; i < count; i++) {
            keys(RIGHT);
        }
        keys(OK, OK, BACK, BACK);
    }

    /** In the bags column (sub-state 6 or 27): the first bag, opened. */
    private static void firstBag() {
        int bags = sub();
        until(() -> ship().state.textures[bags].value == 0, UP);
        keys(OK);
    }

    /** The first slot of the first bag that holds the id (-1: an empty slot). */
    private static int slotOf(int id) {
        SaveRecord[] pool = profile().bags[0].pool;
        for (int i = 0; i < profile().bags[0].volume; i++) {
            if (pool[i].value == id) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the cursor of a bag's grid (sub-state 7 or 28) to the given slot. */
    private static void toSlot(int slot) {
        int grid = sub();
        until(() -> ship().state.textures[grid].value == slot, RIGHT);
    }

    private static void toOption(int state, int option) {
        until(() -> ship().state.textures[state].value == option, DOWN);
    }

    /** In a recipe: lines 0-2 are the material slots, 3 the start button. */
    private static void toRecipeLine(int line) {
        toOption(14, line);
    }

    /**
     * Buys the recipe (unless it was learned before) and its three materials, uses the recipe
     * from the bag in the synthesis menu, and opens it from the recipe list.
     */
    private static void openRecipe(int recipe) {
        profile().gold = 5000;
        boolean learned = false;
        for (int i = 0; i < profile().achievements.length && profile().achievements[i] >= 0; i++) {
            learned |= profile().achievements[i] == recipe;
        }
        if (!learned) {
            buy(4, recipe, 1);
        }
        buy(4, 5, 1);
        buy(4, 6, 1);
        buy(4, 7, 1);
        menu(1);
        if (!learned) {
            keys(OK); // view the bag
            firstBag();
            toSlot(slotOf(1000 + recipe));
            keys(OK);
            assertEquals("\u8fdb\u5165\u4e86\u6210\u5c31\u83dc\u5355\uff0c\u53ef\u4ee5\u5408\u6210\u7269\u54c1\u3002",
                    dialog());
            assertEquals(0, g.player.countItems(1000 + recipe));
            keys(OK, BACK, BACK);
        }
        toOption(11, 1);
        keys(OK); // the recipe list
        until(() -> ship().state.tileIds[ship().state.sounds.cursor.value] == recipe, DOWN);
        keys(OK);
        assertEquals(14, sub());
    }

    /** Puts a piece of gear in every free slot of the first bag (buying 20 pieces would take long). */
    private static boolean[] fillFreeSlots() {
        SaveRecord[] pool = profile().bags[0].pool;
        boolean[] filled = new boolean[pool.length];
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].value < 0) {
                filled[i] = true;
                pool[i].value = 2009;
                pool[i].count = 1;
            }
        }
        return filled;
    }

    private static void emptySlots(boolean[] filled) {
        SaveRecord[] pool = profile().bags[0].pool;
        for (int i = 0; i < pool.length; i++) {
            if (filled[i]) {
                CombatController.removeItem(pool[i]);
            }
        }
    }

    private static int materials() {
        return g.player.countItems(1005) + g.player.countItems(1006) + g.player.countItems(1007);
    }

    /**
     * Puts materials 1005, 1006, 1007 from the first bag into the recipe's three slots; returns how
     * many of them are left in the bags.
     */
    private static int fillMaterials() {
        for (int m = 0; m < 3; m++) {
            toRecipeLine(m);
            keys(OK); // choose from the bags
            firstBag();
            toSlot(slotOf(1005 + m));
            keys(OK);
            assertEquals(14, sub());
            assertEquals(1005 + m, ship().state.itemSlots[m].value);
        }
        return materials();
    }
}
