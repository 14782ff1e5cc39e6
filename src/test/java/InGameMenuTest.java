import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/**
 * The in-game menu (screen 2) opened with the right soft key in stage play: one test per tab's main
 * action. 1 and 3 change tabs; the right soft key goes back and, at the root of a tab, closes the menu.
 */
public class InGameMenuTest {
    private GameScreen2 g;
    private CombatController p;
    private CursorSet menu;

    /**
     * A fresh profile playing stage 0 of area 1 (a stage without events). Entered with the program's
     * own calls, as the title's new game (MainScreen.enterGame) and the map's OK on a stage
     * (StageScreen.handleChapterKey) make them, so that these tests do not hang on those screens.
     */
    @Before
    public void playAStage() {
        g = Game.toTitle();
        p = g.player;
        menu = g.weapons;
        onGame(() -> {
            p.player = new GameState3();
            p.initProfile();
            Renderer.clearTimers(p.session.timers);
            p.visitArea(1, 0);
            p.player.playerY = 1;
            p.player.stageCursor.value = 0;
            p.enterStage();
            g.game.setCurrent(1);
        });
        assertTrue(Game.waitFor(() -> g.game.current == 6 && p.gameState.leader != null, 300));
        Game.frames(5);
    }

    @Test
    public void statusEquipAndUnequipChangeTheStats() {
        SaveRecord sword = give(2000, 1);
        open();
        Game.press(Game.OK);                        // the bags
        Game.press(Game.OK);                        // the items of bag 0
        Game.press(Game.OK);                        // the options of the piece
        assertEquals(11, state());
        assertEquals(0, p.session.attack);
        Game.press(Game.OK);                        // put on
        assertTrue(sword.enabled);
        assertEquals(g.menu.getEquipAttack(0), p.session.attack);
        assertTrue(p.session.attack > 0);
        Game.press(Game.OK);
        Game.press(Game.OK);                        // take off
        assertFalse(sword.enabled);
        assertEquals(0, p.session.attack);
        closeAndPlay();
    }

    @Test
    public void bagsUseAConsumableAndLearnASkillBook() {
        SaveRecord potion = give(1000, 3);
        SaveRecord book = give(1001, 2);
        onGame(() -> p.gameState.leader.hp = 50);
        open();
        Game.press('3');
        assertEquals(1, menu.data.tab.value);
        Engine e = g.game;                          // the gold, in white in its box above the bags
        assertTrue(Game.waitFor(() -> Game.pixels(0xFFFFFF, e.offsetX - 67, e.offsetY - 79, 72, 11) > 0, 20));
        Game.press(Game.OK);                        // bag 0
        Game.press(Game.OK);                        // the potion: the consumable's options
        assertEquals(9, state());
        Game.press(Game.OK);                        // use
        assertEquals(2, potion.count);
        assertTrue(p.gameState.leader.hp > 50);
        assertTrue(menu.data.dialog.text.endsWith("\u4f7f\u7528\u4e86\u3002"));
        Game.press(Game.OK);
        Game.press(Game.RIGHT);                     // the skill book
        Game.press(Game.OK);
        assertEquals(10, state());
        int specialty = g.menu.getItemValue(1, 0);
        Game.press(Game.OK);                        // learn
        assertEquals(1, p.player.skills[specialty].count);
        assertEquals(1, book.count);
        Game.press(Game.OK);
        Game.press(Game.OK);
        Game.press(Game.OK);                        // once more: it is known
        assertEquals("\u5df2\u7ecf\u5b66\u8fc7\u4e86\u3002", menu.data.dialog.text);
        assertEquals(1, p.player.skills[specialty].count);
        assertEquals(1, book.count);
        Game.press(Game.OK);
        closeAndPlay();
    }

    @Test
    public void bagsDiscardAsksFirst() {
        SaveRecord potion = give(1000, 3);
        open();
        Game.press('3');
        Game.press(Game.OK);
        Game.press(Game.OK);
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);                  // use, move, view, hotkey, discard
        }
        Game.press(Game.OK);
        assertEquals(19, state());
        Game.press(Game.OK);                        // the question starts on "no"
        assertEquals(1000, potion.value);
        Game.press(Game.OK);
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
        assertEquals(19, state());
        Game.press(Game.LEFT);
        Game.press(Game.OK);                        // yes
        assertEquals(-1, potion.value);
        assertEquals(8, state());
    }

    @Test
    public void spiritStonesOnlyStonesGoOnThePartner() {
        give(1000, 1);
        SaveRecord stone = give(1321, 1);
        open();
        Game.press('3');
        Game.press('3');
        assertEquals(2, state());
        Game.press(Game.OK);                        // stone slot 0
        Game.press(Game.OK);                        // put a stone in: the bags
        Game.press(Game.OK);
        Game.press(Game.OK);                        // the potion is no stone: nothing happens
        assertEquals(8, state());
        assertNull(p.player.partner.animations[0]);
        Game.press(Game.RIGHT);
        Game.press(Game.OK);
        Game.press(Game.OK);                        // the stone goes on
        assertSame(stone, p.player.partner.animations[0]);
        assertTrue(stone.enabled);
        assertEquals(2, state());
        closeAndPlay();
    }

    @Test
    public void advancedSynthesisAsksFor300Coins() {
        give(1320, 1);
        SaveRecord materials = give(1322, 3);
        open();
        Game.press('3');
        Game.press('3');
        Game.press(Game.DOWN);
        Game.press(Game.OK);                        // synthesis
        assertEquals(22, state());
        Game.press(Game.OK);
        Game.press(Game.OK);
        Game.press(Game.OK);                        // the base stone
        Game.press(Game.OK);
        for (int slot = 1; slot < 4; slot++) {
            Game.press(Game.DOWN);
            Game.press(Game.OK);
            Game.press(Game.OK);
            Game.press(Game.RIGHT);
            Game.press(Game.OK);                    // a material stone
            Game.press(Game.OK);
        }
        assertEquals(1322, menu.data.heads[3].value);
        Game.press(Game.DOWN);
        Game.press(Game.OK);                        // start
        Game.press(Game.OK);                        // advanced
        assertEquals(28, state());
        Game.press(Game.OK);                        // yes, with no coins
        assertEquals("\u6e38\u620f\u5e01\u4e0d\u8db3\u3002", menu.infoText);
        assertEquals(3, materials.count);
        Game.press(Game.OK);
        assertEquals(22, state());

        onGame(() -> p.player.coins = 300);         // coins are won in long play
        Game.press(Game.OK);
        Game.press(Game.OK);
        Game.press(Game.OK);
        assertEquals(0, p.player.coins);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> state() == 43, 100));
        assertEquals(1, p.countItems(1511));
        assertEquals(0, p.countItems(1322));
        assertEquals(0, p.countItems(1320));
    }

    @Test
    public void skillsAndListsComeFromTheTables() {
        open();
        for (int i = 0; i < 3; i++) {
            Game.press('3');
        }
        assertEquals(3, state());
        int group = p.player.selectedGroup;
        assertEquals(g.menu.groupSize(group), menu.data.list.total);
        assertSame(g.menu.getSkillEntry(group, 0), menu.data.skill);
        Game.press(Game.OK);                        // the skill's options: hotkey
        Game.press(Game.OK);
        assertEquals(48, state());
        Game.press(Game.OK);                        // set on hotkey slot 0
        assertEquals(2, p.player.hotkeys[0].type);
        assertEquals(41, state());
        Game.press(Game.OK);                        // the hotkeys shown, then back
        assertEquals(3, state());
        Game.press('3');
        Game.press('3');                            // achievements, category 0
        assertEquals(5, state());
        assertTrue(menu.data.list.total > 0);
        for (int i = 0; i < menu.data.list.total; i++) {
            assertEquals(0, menu.data.entries[i].type);
        }
        closeAndPlay();
    }

    @Test
    public void systemSavesAndExitsToTheTitle() {
        open();
        Game.press('1');
        assertEquals(7, state());
        Game.press(Game.OK);                        // save?
        assertEquals(36, state());
        Game.press(Game.OK);                        // yes
        assertTrue(Game.waitFor(() -> state() == 29, 20));
        assertEquals("\u5df2\u4fdd\u5b58", menu.infoText);
        assertNotNull(ResourceLoader.loadRecord(2));
        Game.press(Game.OK);
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);                        // exit: the question starts on "no"
        assertEquals(39, state());
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> g.game.current == 7, 50));
    }

    @Test
    public void systemShowsHelpAndSettings() {
        open();
        Game.press('1');
        Game.press(Game.DOWN);
        Game.press(Game.OK);                        // the help pages
        assertEquals(37, state());
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.OK);                        // the settings: the music stops meanwhile
        assertEquals(38, state());
        assertTrue(Engine.paused);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(7, state());
        assertFalse(Engine.paused);
        closeAndPlay();
    }

    // ---------------------------------------------------------------- helpers

    private int state() {
        return menu.data.stateCursor.value;
    }

    /** Puts items into the bags through the profile (a player finds them in long play). */
    private SaveRecord give(int id, int count) {
        SaveRecord[] got = new SaveRecord[1];
        onGame(() -> got[0] = p.addItem(id, count));
        assertNotNull(got[0]);
        return got[0];
    }

    private void open() {
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, g.game.current);
        assertEquals(0, state());
    }

    private void closeAndPlay() {
        for (int i = 0; i < 6 && g.game.current == 2; i++) {
            Game.press(Game.RIGHT_SOFT);
        }
        assertEquals(6, g.game.current);
    }

    /** Runs a change of the game's state between two frames, on the thread that runs the frames. */
    private static void onGame(Runnable change) {
        boolean[] done = new boolean[1];
        Display.getDisplay(cMidlet.getInstance()).callSerially(() -> {
            change.run();
            done[0] = true;
        });
        assertTrue(Game.waitFor(() -> done[0], 100));
    }
}
