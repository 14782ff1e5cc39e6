import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world map (screen 4, StageScreen, sub-kind 9): the chapter intro, the area select, the stage strip,
 * the ship and the pause menu, played with the keys from a new game. Tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldMapTest {

    @Test
    public void a_pauseMenuItemByItem() {
        GameScreen2 g = newGame();
        GameState2 m = g.stats.state;

        SaveGameTest.pauseMenu(g, 0);
        assertEquals(10, m.menuId.value);
        assertEquals("\u5df2\u4fdd\u5b58", m.dialogBox.text);
        assertNotNull(ResourceLoader.loadRecord(2));
        Game.press(Game.OK);
        assertEquals(6, m.menuId.value);

        SaveGameTest.pauseMenu(g, 1);
        assertEquals("the help pager", 7, m.menuId.value);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(6, m.menuId.value);

        SaveGameTest.pauseMenu(g, 2);
        assertEquals("the settings page", 8, m.menuId.value);
        OptionsMenu o = g.aiController;
        while (o.settings.spare.value != 2) {
            Game.press(Game.DOWN);
        }
        int speed = o.getOption(2);
        Game.press(Game.LEFT);
        int changed = o.getOption(2);
        assertTrue(changed != speed);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(6, m.menuId.value);
        byte[] kept = ResourceLoader.loadRecord(0);
        assertNotNull("kept on leaving", kept);
        assertEquals(changed, ResourceLoader.readUnsigned(kept, 8, 4));

        SaveGameTest.pauseMenu(g, 3);
        assertEquals(9, m.menuId.value);
        assertEquals("\u7ed3\u675f\u6e38\u620f\u56de\u5230\u4e3b\u83dc\u5355\u5417\uff1f", m.dialogBox.text);
        Game.press(Game.OK);
        assertEquals("No stays on the map", 6, m.menuId.value);
        assertEquals(4, g.game.current);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, m.menuId.value);

        SaveGameTest.toTitle(g);
    }

    @Test
    public void b_stageSelection() {
        GameScreen2 g = newGame();
        GameState2 m = g.stats.state;
        GameState3 p = g.player.player;

        // a locked area does not open
        goToArea(g, 1);
        Game.press(Game.OK);
        assertEquals(0, m.menuId.value);

        // # opens the ship; its back key returns to the map
        Game.press('#');
        assertTrue(Game.waitFor(() -> g.game.current == 5, 100));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, g.game.current);
        assertEquals(9, m.primaryTimer.value);

        // the open area shows its stage strip; a locked stage is not reached; back returns
        goToArea(g, 2);
        Game.press(Game.OK);
        assertEquals(3, m.menuId.value);
        assertEquals(0, p.stageCursor.value);
        Game.press(Game.RIGHT);
        assertEquals("stage 1 is locked", 0, p.stageCursor.value);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, m.menuId.value);

        Game.press(Game.OK);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> g.game.current == 1 || g.game.getNext() == 1, 100));
        assertEquals(2, p.chapter);
        assertEquals(0, p.stageCursor.value);
    }

    // A new game from the title (over an existing save if there is one), its intro closed: the area select.
    static GameScreen2 newGame() {
        GameScreen2 g = Game.toTitle();
        SaveGameTest.startGame(g);
        SaveGameTest.choose(g, 1);
        if (g.achievements.gameState.menuContext.value == 4) {
            Game.press(Game.LEFT);
            Game.press(Game.OK);
        }
        assertTrue(Game.waitFor(() -> g.game.current == 4, 100));
        assertEquals("the first chapter's intro shows", 5, g.stats.state.menuId.value);
        SaveGameTest.closeIntro(g);
        return g;
    }

    static void goToArea(GameScreen2 g, int area) {
        KeyEvent a = g.stats.state.primaryTimer;
        for (int i = 0; i < 10 && a.value != area; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(area, a.value);
    }
}
