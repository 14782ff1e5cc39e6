import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage play (screen 1 under screen 6): the room, the player's actor, monsters, doors, stage clear.
 * The tests share one game (one JVM): they run in name order and go on in the stage the one
 * before left (a, b, c), the last one leaves it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagePlayTest {

    /** The stage in play, or a new one when the game is elsewhere. */
    static GameScreen2 stage() {
        GameScreen2 g = Game.toTitle();
        if (g.game.current == 6 && g.player.gameState.leader != null && g.dialog.session.panel.value == 0) {
            return g;
        }
        return enterStage();
    }

    /**
     * From the title or the map, a new game's map and then the first stage of area 1 (/r/10.map).
     * The story opens the areas one by one as stages are cleared: a new game opens area 2, whose
     * first room starts with an event, area 1 comes later in the story; it is opened here as that
     * long play would.
     */
    static GameScreen2 enterStage() {
        GameScreen2 g = Game.toTitle();
        if (g.game.current == 7) {
            MainScreen title = g.achievements;
            for (int i = 0; i < 5 && title.gameState.menuContext.value < 2; i++) {
                Game.press(Game.OK);
            }
            // "New game"; a saved game is deleted when asked
            while (title.gameState.selections[2].value != 1) {
                Game.press(Game.RIGHT);
            }
            Game.press(Game.OK);
            if (g.game.current == 7 && title.gameState.menuContext.value == 4) {
                while (title.gameState.dialog.choice.value != 0) {
                    Game.press(Game.LEFT);
                }
                Game.press(Game.OK);
            }
        }
        assertTrue(Game.waitFor(() -> g.game.current == 4, 200));
        for (int i = 0; i < 10 && g.stats.state.menuId.value != 0; i++) {
            Game.press(Game.OK);
            Game.frames(20);
        }
        g.player.player.unlocked[1] = true;
        g.player.visitArea(1, 0);
        while (g.stats.state.primaryTimer.value != 1) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.OK);
        assertEquals(3, g.stats.state.menuId.value);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> g.game.current == 6 && g.player.gameState.leader != null, 200));
        return g;
    }

    /** Holds a key until the condition holds (or maxFrames pass), then lets it go. */
    static boolean holdUntil(int key, java.util.function.BooleanSupplier condition, int maxFrames) {
        GameScreen2 g = GameScreen2.instance;
        g.keyPressed(key);
        boolean met = Game.waitFor(condition, maxFrames);
        g.keyReleased(key);
        Game.frames(5);
        return met;
    }

    static Actor monster(GameScreen2 g) {
        for (Actor a : g.sprites.actors) {
            if (a != null && a.active && a.kind == 2 && a.hp > 0) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void aHeroComesInAtTheEntryWalksAndStopsAtTheWall() {
        GameScreen2 g = enterStage();
        TileMap room = g.hud.level;
        Actor hero = g.player.gameState.leader;
        // room 0 of /r/10.map: 12 x 10 cells, the hero on entry point 0
        assertEquals(12, room.columns);
        assertEquals(room.units[0].cellX, hero.cellX);
        assertEquals(room.units[0].cellY, hero.cellY);
        // the wall of column 0 stops the walk left at its edge
        holdUntil(Game.LEFT, () -> false, 15);
        assertEquals(room.tileSize, hero.posX);
        int x = hero.posX;
        assertTrue(holdUntil(Game.RIGHT, () -> hero.posX >= x + 40, 60));
    }

    @Test
    public void bMonsterKilledGivesItsExperienceAndGold() {
        GameScreen2 g = stage();
        Actor m = monster(g);
        int xp = g.player.player.xp;
        int gold = g.player.player.gold;
        // the monster walks up to the hero; the hero turns to it and OK attacks until it has died
        Actor hero = g.player.gameState.leader;
        for (int i = 0; i < 80 && m.active && m.hp > 0; i++) {
            boolean right = m.posX > hero.posX;
            if (right != hero.facingLeft) {
                Game.press(right ? Game.RIGHT : Game.LEFT);
            }
            Game.press(Game.OK);
        }
        assertEquals(0, m.hp);
        // Monster.pak row 0: 10 experience, 5 gold
        assertEquals(xp + 10, g.player.player.xp);
        assertEquals(gold + 5, g.player.player.gold);
        assertEquals(1, g.player.player.kills);
        assertTrue(Game.waitFor(() -> !m.active, 100));
    }

    /**
     * From room 0 of the stage: the door (yes) into room 1, its monster taken out of play, then the way
     * out of room 1 to the stage's tally.
     */
    static void walkOut(GameScreen2 g) {
        Session s = g.dialog.session;
        // the door of room 0 asks whether to go on; yes loads room 1 at its entry point 0
        assertTrue(holdUntil(Game.RIGHT, () -> s.panel.value == 3, 200));
        while (s.mapList.selection.value != 0) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.OK);
        assertEquals(0, s.panel.value);
        assertEquals(1, g.player.player.room);
        assertTrue(g.player.player.visitedRooms[1][g.player.player.stageCursor.value][1]);
        Actor hero = g.player.gameState.leader;
        assertEquals(g.hud.level.units[0].cellX, hero.cellX);
        // these tests are about the doors and the tally: room 1's monster is taken out of play before it can fight
        Game.frames(2);
        for (Actor m = monster(g); m != null; m = monster(g)) {
            ActorManager.deactivate(m);
        }
        assertTrue(holdUntil(Game.RIGHT, () -> s.panel.value == 1, 200));
    }

    /** Presses OK through the tally until the map shows. */
    static void confirmTally(GameScreen2 g) {
        for (int i = 0; i < 10 && g.game.current != 4; i++) {
            Game.press(Game.OK);
        }
        assertEquals(4, g.game.current);
    }

    @Test
    public void dDoorsLeadToTheNextRoomAndTheWayOutClearsTheStage() {
        GameScreen2 g = stage();
        GameState3 p = g.player.player;
        p.cooldown = 2; // hit points the hero lost in the stage
        // the way out of room 1 ends the stage: the tally, then the map with the next stage open
        walkOut(g);
        assertTrue(p.cleared[1][0]);
        // the score: 1000, 140 a kill, 30 a combo, 15 off a hit point lost, 500 for a stage cleared in
        // under three minutes, and the missions' rewards
        assertEquals(1000 + p.kills * 140 + p.combo * 30 - p.cooldown * 15 + 500 + g.effects.missionScore(),
                g.dialog.session.stageScore);
        confirmTally(g);
        assertTrue(p.visited[1][1]);
        assertEquals(1, p.stageCursor.value);
        assertNull(g.player.gameState.leader);
    }

    @Test
    public void eClearingStage6OfArea1LeadsTheStoryOnToArea3() {
        GameScreen2 g = stage();
        GameState3 p = g.player.player;
        p.stageCursor.value = 6; // every placeholder map is the same: this one stands for stage 6
        walkOut(g);
        confirmTally(g);
        assertEquals(3, p.chapter);
        assertEquals(6, p.stageCursor.value);
        assertTrue(p.visited[3][6]);
    }

    @Test
    public void cHotkeysUseTheirItemOrSkillAndASkillSpendsMagicPoints() {
        GameScreen2 g = stage();
        GameState3 p = g.player.player;
        Actor hero = g.player.gameState.leader;
        // the in-game menu puts a bag item and a learned skill on hotkeys; here item 1008 (a
        // consumable of the ship's shop) goes on slot 1 (key 0) and skill 0 of group 0 on slot 0 (key *)
        SaveRecord potion = g.player.addItem(1008, 3);
        p.hotkeys[1].type = 1;
        p.hotkeys[1].id = 1008;
        p.hotkeys[0].type = 2;
        p.hotkeys[0].group = 0;
        p.hotkeys[0].id = 0;
        Game.waitFor(() -> hero.action.code == 0, 50);
        hero.hp = 50;
        Game.press('0');
        assertTrue(Game.waitFor(() -> potion.count == 2, 50));
        assertTrue(hero.hp > 50);
        // skill.pak: 10 MP, the move 15
        Game.waitFor(() -> hero.action.code == 0, 50);
        int mp = p.reserve;
        Game.press('*');
        assertTrue(Game.waitFor(() -> p.reserve == mp - 10, 50));
        Game.waitFor(() -> hero.action.code == 0, 100);
        // too few magic points: "not enough MP", nothing spent
        p.reserve = 5;
        Game.press('*');
        Session s = g.dialog.session;
        assertTrue(Game.waitFor(() -> s.messageTypes[0] == 0 && s.messageValues[0] >= 0, 50));
        assertEquals(5, p.reserve);
    }
}
