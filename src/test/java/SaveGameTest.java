/*
 * These tests drive the title's mode choice and the map's pause menu with key presses and check
 * the saved records. They share one game and build on each other's saves. a leaves no record. b
 * writes a normal save and then replaces it with a fresh profile. c saves a changed profile and
 * continues from it. d marks normal mode as cleared, starts hell mode and saves it to record 1
 * while record 2 keeps its bytes. The helpers below handle the navigation, and profileBytes
 * serializes a profile so tests can compare bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, save, continue and hell mode from the title's Start game (screen 7 sub-states 2-5) and the
 * world map's pause menu. The tests run in name order on one game: the first one starts with empty
 * RecordStores, the later ones use the saves the earlier ones made.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest {

    @Test
    public void a_refusalsWithoutASaveOrANormalClear() {
        GameScreen2 g = Game.toTitle();
        startGame(g);
        GameState s = g.achievements.gameState;
        // With no record, the cursor starts on New game (1). Test b checks that a save moves it to
        // Continue (0).
        assertEquals("no save: the cursor is on New game", 1, s.selections[2].value);

        choose(g, 0);
        assertEquals(3, s.menuContext.value);
        // The exact dialog text is compared, so rewording it in the game breaks this assertion.
        assertEquals("\u6ca1\u6709\u4fdd\u5b58\u7684\u6e38\u620f\u3002\u8981\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", s.dialog.text);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, s.menuContext.value);

        // Hell mode is refused because normal mode is not cleared, and its dialog has a single
        // button.
        choose(g, 2);
        assertEquals(5, s.menuContext.value);
        assertEquals("\u8981\u5148\u6253\u901a\u4e00\u822c\u6a21\u5f0f\u3002", s.dialog.text);
        assertEquals("one button only", 0, s.dialog.type);
        Game.press(Game.OK);
        assertEquals(2, s.menuContext.value);
        assertEquals(7, g.game.current);

        // after the refusal, New game starts a normal-mode game
        choose(g, 1);
        // waitFor returns false when its bound runs out, so a stuck screen change fails here
        // instead of hanging.
        assertTrue(Game.waitFor(() -> g.game.current == 4, 100));
        assertFalse(g.player.player.isHardMode);
        closeIntro(g);
        // Starting a game does not write a record by itself; only the pause menu's Save does.
        assertNull(ResourceLoader.loadRecord(1));
        assertNull(ResourceLoader.loadRecord(2));
    }

    @Test
    public void b_newGameAsksToDeleteTheSaveAndStartsAFreshProfile() {
        GameScreen2 g = Game.toTitle();
        // If a left the map open, this starts nothing. If the game is on the title, a new game is
        // started first so the Save below is reachable.
        if (g.game.current == 7) {
            startGame(g);
            choose(g, 1);
            Game.waitFor(() -> g.game.current == 4, 100);
            closeIntro(g);
        }
        // The gold makes the saved profile differ from a fresh one, so the later 0 shows New game
        // reset it.
        g.player.player.gold = 500;
        pauseMenu(g, 0);
        Game.press(Game.OK);
        assertNotNull(ResourceLoader.loadRecord(2));
        toTitle(g);
        // The old object is kept to show that New game builds a new GameState3 rather than reusing
        // this one.
        GameState3 old = g.player.player;

        startGame(g);
        GameState s = g.achievements.gameState;
        assertEquals("a save: the cursor is on Continue", 0, s.selections[2].value);
        choose(g, 1);
        assertEquals(4, s.menuContext.value);
        assertEquals("\u5220\u9664\u5df2\u4fdd\u5b58\u7684\u6e38\u620f\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", s.dialog.text);
        // The default answer is No, so a plain OK only closes the question.
        Game.press(Game.OK);
        assertEquals("No keeps the title", 7, g.game.current);
        assertEquals(2, s.menuContext.value);

        // OK asks again with the cursor still on New game, LEFT moves to Yes, and OK deletes the
        // save and starts.
        Game.press(Game.OK);
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> g.game.current == 4, 100));
        GameState3 p = g.player.player;
        assertNotSame(old, p);
        assertEquals(0, p.gold);
        assertEquals(1, p.level);
        assertEquals(9, p.chapter);
        assertEquals(1, p.storyStep);
        assertTrue(p.unlocked[2] && p.visited[2][0]);
        assertEquals("the first chapter's intro shows", 5, g.stats.state.menuId.value);
        closeIntro(g);
    }

    @Test
    public void c_saveThenContinueGivesBackTheSameProfile() {
        GameScreen2 g = Game.toTitle();
        if (g.game.current == 7) {
            startGame(g);
            choose(g, 0);
            Game.waitFor(() -> g.game.current == 4, 100);
        }
        // What a player has after a long play: past the Spirit Cave, gold, coins, an item in the bag and
        // on a hotkey.
        GameState3 p = g.player.player;
        // These fields are set by hand to stand for a long play. visitArea(3, 0) records the visit
        // the map restores later.
        p.chapter = 3;
        p.storyStep = 2;
        g.player.visitArea(3, 0);
        p.gold = 1234;
        p.coins = 56;
        p.bags[0].pool[2].value = 1003;
        p.bags[0].pool[2].count = 7;
        p.hotkeys[1].type = 1;
        p.hotkeys[1].id = 1003;

        pauseMenu(g, 0);
        assertEquals(10, g.stats.state.menuId.value);
        assertEquals("\u5df2\u4fdd\u5b58", g.stats.state.dialogBox.text);
        byte[] saved = ResourceLoader.loadRecord(2);
        assertNotNull(saved);
        // The record may hold more than the profile, so only its first written.length bytes are
        // compared.
        byte[] written = profileBytes(p);
        assertArrayEquals("the record holds the profile", written, Arrays.copyOf(saved, written.length));
        GameState3 back = new GameState3();
        // readState returns how many bytes it consumed. Equal to the written length, it shows
        // reader and writer agree on the layout.
        assertEquals(written.length, back.readState(saved, 0));
        assertArrayEquals("read back, it is the profile written", written, profileBytes(back));
        Game.press(Game.OK);
        assertEquals(6, g.stats.state.menuId.value);

        toTitle(g);
        // Zeroing the live gold means the 1234 read after Continue can only come from the record.
        g.player.player.gold = 0;
        startGame(g);
        assertEquals(0, g.achievements.gameState.selections[2].value);
        // The cursor is already on Continue (0), so OK alone resumes the save.
        Game.press(Game.OK);
        assertTrue("saved on the map, resumed on the map", Game.waitFor(() -> g.game.current == 4, 100));
        GameState3 q = g.player.player;
        assertNotSame(p, q);
        assertEquals(1234, q.gold);
        assertEquals(56, q.coins);
        assertEquals(1003, q.bags[0].pool[2].value);
        assertEquals(7, q.bags[0].pool[2].count);
        assertEquals(1003, q.hotkeys[1].id);
        // The map cursor comes back on area 3, the area visited before saving.
        assertEquals(3, g.stats.state.primaryTimer.value);
        assertArrayEquals(written, profileBytes(q));
    }

    @Test
    public void d_hellModeOpensOnceNormalModeIsCleared() {
        GameScreen2 g = Game.toTitle();
        // c ends on the map, so it is left through the pause menu first.
        if (g.game.current == 4) {
            toTitle(g);
        }
        // This snapshot lets the test check that saving hell mode does not touch the normal
        // record.
        byte[] normal = ResourceLoader.loadRecord(2);
        // Normal mode cleared: the end of a whole game's play.
        g.player.player.projectileCount = 1;
        startGame(g);
        GameState s = g.achievements.gameState;
        choose(g, 2);
        assertEquals(5, s.menuContext.value);
        assertEquals(1, s.dialog.type);
        // With no hell-mode record, the two-button dialog's cursor sits on Restart. OK goes on to
        // the confirmation in context 4, where LEFT and OK accept.
        assertEquals("no hell-mode save: the cursor is on Restart", 0, s.dialog.selection.value);
        Game.press(Game.OK);
        assertEquals(4, s.menuContext.value);
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> g.game.current == 4, 100));
        assertTrue(g.player.player.isHardMode);
        closeIntro(g);

        pauseMenu(g, 0);
        assertNotNull("hell mode saves to IAD2_3_1", ResourceLoader.loadRecord(1));
        assertArrayEquals("the normal save stays", normal, ResourceLoader.loadRecord(2));
        Game.press(Game.OK);
    }

    // Title "press a key" -> carousel -> Start game: the mode choice (sub-state 2).
    static void startGame(GameScreen2 g) {
        GameState s = g.achievements.gameState;
        // Context 0 is the press-a-key screen, so OK is pressed only when the title is still
        // there.
        if (s.menuContext.value == 0) {
            Game.press(Game.OK);
        }
        while (s.selections[1].value != 0) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.OK);
        assertEquals(2, s.menuContext.value);
    }

    // Moves the mode choice (0 Continue, 1 New game, 2 Hell mode) to n and presses OK.
    static void choose(GameScreen2 g, int n) {
        KeyEvent c = g.achievements.gameState.selections[2];
        // After three RIGHT presses the loop stops whether or not n was reached, and OK is pressed
        // anyway.
        for (int i = 0; i < 3 && c.value != n; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.OK);
    }

    // Waits for the chapter intro's "press OK" and closes it: back on the area select.
    static void closeIntro(GameScreen2 g) {
        GameState2 m = g.stats.state;
        // With no chapter intro (menu 5) open, there is nothing to close.
        if (m.menuId.value != 5) {
            return;
        }
        // OK is pressed only once the panel has finished opening (phase 2, height 32, counter 0).
        // Pressing it earlier might not close the intro.
        assertTrue(Game.waitFor(() -> m.phase == 2 && m.openHeight == 32 && m.phaseCounter == 0, 200));
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> m.menuId.value == 0, 100));
    }

    // Opens the map's pause menu (unless it is open) and picks item n (0 Save, 1 Instructions, 2 Settings, 3 Main menu).
    static void pauseMenu(GameScreen2 g, int n) {
        GameState2 m = g.stats.state;
        // Menu 0 is the area select, where the right soft key opens the pause menu (6).
        if (m.menuId.value == 0) {
            Game.press(Game.RIGHT_SOFT);
        }
        assertEquals(6, m.menuId.value);
        // secondaryTimer is the pause menu's cursor. The test presses DOWN at most four times,
        // once for each item.
        for (int i = 0; i < 4 && m.secondaryTimer.value != n; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
    }

    // Pause menu -> Main menu -> Yes: the title.
    static void toTitle(GameScreen2 g) {
        pauseMenu(g, 3);
        assertEquals(9, g.stats.state.menuId.value);
        // The Main menu confirmation (menu 9) needs LEFT to reach Yes before OK.
        Game.press(Game.LEFT);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> g.game.current == 7, 100));
    }

    static byte[] profileBytes(GameState3 p) {
        // writeState returns the number of bytes it wrote, and copyOf trims the 16384-byte scratch
        // buffer to that length.
        byte[] b = new byte[16384];
        return Arrays.copyOf(b, p.writeState(b, 0));
    }
}
