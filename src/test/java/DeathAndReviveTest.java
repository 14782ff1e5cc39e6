import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Death, revive and game over (screen 9, sub-kind 4). The tests share one game (one JVM) and run
 * in name order; each one starts from the stage in play, or a new one (StagePlayTest.stage).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathAndReviveTest {

    /**
     * The hero falls: a long fight is cut short by leaving it one hit point, and the room's
     * monster strikes the last blow. Then the death animation and OK: the revive offer.
     */
    static GameScreen2 die() {
        GameScreen2 g = StagePlayTest.stage();
        // what a revive set off has settled
        Game.frames(40);
        if (StagePlayTest.monster(g) == null) {
            toOtherRoom(g);
        }
        g.player.gameState.leader.hp = 1;
        assertTrue(Game.waitFor(() -> g.game.current == 9, 600));
        MenuScreen death = g.collisions;
        for (int i = 0; i < 40 && death.stats.sound.value == 0; i++) {
            Game.press(Game.OK);
        }
        assertEquals(1, death.stats.sound.value);
        return g;
    }

    /**
     * Through a door into the other room of the stage, where its monster comes in again (room 0's
     * door is on the right, room 1's way back on the left; the hero steps off the door it may
     * stand on first).
     */
    static void toOtherRoom(GameScreen2 g) {
        Session s = g.dialog.session;
        boolean first = g.player.player.room == 0;
        StagePlayTest.holdUntil(first ? Game.LEFT : Game.RIGHT, () -> false, 12);
        assertTrue(StagePlayTest.holdUntil(first ? Game.RIGHT : Game.LEFT, () -> s.panel.value == 3, 200));
        while (s.mapList.selection.value != 0) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.OK);
        assertEquals(0, s.panel.value);
    }

    @Test
    public void aReviveStoneRestoresHitAndMagicPointsAtTheCheckpoint() {
        GameScreen2 g = StagePlayTest.stage();
        // a revive stone (item 1370) in the bag, as the ship or a drop would give it
        assertTrue(g.player.addItem(1370, 1) != null);
        g.player.player.reserve = 0;
        die();
        MenuScreen death = g.collisions;
        while (death.stats.layers[1].value != 0) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
        assertEquals(2, death.stats.sound.value);
        Game.press(Game.OK);
        assertEquals(6, g.game.current);
        Actor hero = g.player.gameState.leader;
        // full again (less what the monster may have hit since: 3 a blow)
        assertTrue(hero.hp > g.player.maxHp() - 10);
        assertEquals(g.player.maxMp(), g.player.player.reserve);
        assertNull(g.player.findItem(1370));
        // back at the entry point play went on from
        assertEquals(g.hud.level.units[g.player.player.playerX].cellX, hero.cellX);
        assertTrue(Game.waitFor(() -> hero.action.code == 0, 50));
    }

    @Test
    public void bWithoutAStoneHundredCoinsRevive() {
        GameScreen2 g = StagePlayTest.stage();
        // game coins are earned in play
        g.player.player.coins = 130;
        MenuScreen death = die().collisions;
        while (death.stats.layers[1].value != 0) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
        // no stone: the coin offer
        assertEquals(3, death.stats.sound.value);
        Game.press(Game.OK);
        assertEquals(7, death.stats.sound.value);
        while (death.stats.input.selection.value != 0) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.OK);
        assertEquals(30, g.player.player.coins);
        assertEquals(8, death.stats.sound.value);
        Game.press(Game.OK);
        Game.press(Game.OK);
        assertEquals(6, g.game.current);
        // full again (less what the monster may have hit since: 3 a blow)
        assertTrue(g.player.gameState.leader.hp > g.player.maxHp() - 10);
        // the revive was saved
        assertTrue(g.player.hasSaveData());
    }

    @Test
    public void cTooFewCoinsRefuseTheReviveAndGameOverGoesToTheTitle() {
        GameScreen2 g = StagePlayTest.stage();
        g.player.player.coins = 99;
        MenuScreen death = die().collisions;
        while (death.stats.layers[1].value != 0) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
        assertEquals(3, death.stats.sound.value);
        // the greyed coin button does nothing
        Game.press(Game.OK);
        assertEquals(3, death.stats.sound.value);
        assertEquals(99, g.player.player.coins);
        // back, then "Game over"
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, death.stats.sound.value);
        while (death.stats.layers[1].value != 1) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
        assertEquals(7, g.game.current);
    }

    @Test
    public void dGameOverInHellModeErasesTheHellSave() {
        GameScreen2 g = StagePlayTest.stage();
        // a hell-mode run with its save (hell mode opens once normal mode is cleared)
        g.player.player.isHardMode = true;
        g.player.player.gold = 777;
        assertTrue(g.player.save());
        MenuScreen death = die().collisions;
        while (death.stats.layers[1].value != 1) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.OK);
        assertEquals(7, g.game.current);
        GameState3 saved = new GameState3();
        saved.readState(ResourceLoader.loadRecord(1), 0);
        assertEquals(0, saved.gold);
        assertEquals(9, saved.chapter);
        assertTrue(saved.isHardMode);
    }

    @Test
    public void eAFailedMainMissionRestartsFromTheMap() {
        GameScreen2 g = StagePlayTest.stage();
        // a mission with a time limit (17), and the stage has run past it
        g.player.player.missions[0].id = 17;
        g.player.player.elapsed = g.menu.timeLimit(17) * 60 * 1000;
        assertTrue(Game.waitFor(() -> g.game.current == 9, 100));
        MenuScreen death = g.collisions;
        assertEquals(9, death.stats.sound.value);
        for (int i = 0; i < 20 && g.game.current == 9; i++) {
            Game.press(Game.OK);
        }
        assertEquals(4, g.game.current);
    }
}
