import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventScriptTest {
    /** Runs r on the game's event thread, between two frames, and waits for it. */
    private static void onGame(Runnable r) {
        boolean[] done = {false};
        javax.microedition.lcdui.Display.getDisplay(cMidlet.getInstance()).callSerially(() -> {
            r.run();
            done[0] = true;
        });
        assertTrue(Game.waitFor(() -> done[0], 100));
    }

    /**
     * Opens area 0, stage 0 in its first room, as choosing that stage on the world map does
     * (CombatController.enterStage, then screen 1, which pushes screen 6 for the room's event);
     * newProfile first gives the player a fresh profile, as a new game does. (The map and the
     * new game have their own tests; this keeps this test to the event.)
     */
    private static void enterFirstRoom(GameScreen2 g, boolean newProfile) {
        onGame(() -> {
            CombatController p = g.player;
            if (newProfile) {
                p.player = new GameState3();
                p.initProfile();
                Renderer.clearTimers(p.session.timers);
            }
            p.player.playerY = 2;
            p.player.stageCursor.value = 0;
            p.visitArea(2, 0);
            p.enterStage();
            g.game.setCurrent(1);
        });
        assertTrue(Game.waitFor(() -> g.game.current == 6, 50));
    }

    @Test
    public void roomEventRunsToItsEndAndNotTwice() {
        GameScreen2 g = Game.toTitle();
        GameScreen3 ev = g.renderer;
        enterFirstRoom(g, true);
        // the placeholder event of room 0 (scp2.pak): M0 appears, fade in, a message, M0 walks, end
        assertTrue(Game.waitFor(() -> ev.state.currentOpcode == 20 && ev.state.textDone, 100));
        assertEquals("...", ev.state.messageText);
        assertEquals("M0", g.player.data.get(ev.state.selected.nameId));
        Game.frames(10);
        assertEquals(20, ev.state.currentOpcode);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> ev.state.currentOpcode == 26, 20));
        // the script waits while M0 walks to column 4, then ends
        Actor m0 = ev.state.selected;
        assertTrue(Game.waitFor(() -> m0.cellX == 4 || !ev.state.scriptActive, 50));
        assertEquals(26, ev.state.currentOpcode);
        assertTrue(Game.waitFor(() -> !ev.state.scriptActive, 50));
        assertEquals(6, g.game.current);
        assertTrue(g.player.player.visitedRooms[2][0][0]);
        // coming back into the room: no event
        enterFirstRoom(g, false);
        Game.frames(20);
        assertFalse(ev.state.scriptActive);
        assertEquals(0, ev.state.currentOpcode);
    }

    /** Starts the script given line by line in the room. */
    private static void run(GameScreen3 ev, String... lines) {
        onGame(() -> {
            AnimationPlayer s = ev.script;
            s.release();
            for (String line : lines) {
                s.records[s.length] = new ItemRecord();
                AnimationPlayer.parse(line, s.records[s.length++]);
            }
            ev.prepareEvent();
            ev.setPhase(0);
        });
    }

    /** Runs the script given line by line in the room and returns the messages it shows. */
    private static List<String> messages(GameScreen2 g, String... lines) {
        GameScreen3 ev = g.renderer;
        run(ev, lines);
        List<String> shown = new ArrayList<>();
        int[] pc = {-1};
        while (true) {
            assertTrue(Game.waitFor(() -> !ev.state.scriptActive || ev.script.pc != pc[0] && ev.state.textDone, 50));
            if (!ev.state.scriptActive) {
                return shown;
            }
            pc[0] = ev.script.pc;
            shown.add(ev.state.messageText);
            Game.press(Game.OK);
        }
    }

    @Test
    public void routinesCallReturnAndEnd() {
        GameScreen2 g = Game.toTitle();
        GameScreen3 ev = g.renderer;
        enterFirstRoom(g, true);
        // '#' skips the room's own event
        assertTrue(Game.waitFor(() -> ev.state.currentOpcode == 20 && ev.state.textDone, 100));
        Game.press('#');
        assertTrue(Game.waitFor(() -> !ev.state.scriptActive, 20));
        // a routine that starts with a call, and returns to after its call
        assertEquals(Arrays.asList("inner", "middle", "back"), messages(g,
                "8 1", "20 back", "9", "10 1", "8 2", "20 middle", "5", "10 2", "20 inner", "5"));
        // the end right after a call in a routine ends the script once that call returns
        assertEquals(Arrays.asList("one", "two"), messages(g,
                "8 1", "20 back", "9", "10 1", "20 one", "8 2", "9", "10 2", "20 two", "5"));
    }

    @Test
    public void aTintCommandTintsTheRoomUntilItIsTakenOff() {
        GameScreen2 g = Game.toTitle();
        GameScreen3 ev = g.renderer;
        enterFirstRoom(g, true);
        assertTrue(Game.waitFor(() -> ev.state.currentOpcode == 20 && ev.state.textDone, 100));
        Game.press('#');
        assertTrue(Game.waitFor(() -> !ev.state.scriptActive, 20));
        // fade in, red tint on, a message, tint off, a message; the room's middle is black
        run(ev, "10 1", "56", "58 1", "20 red", "59", "20 clear", "5");
        assertTrue(Game.waitFor(() -> ev.state.textDone && "red".equals(ev.state.messageText), 50));
        Game.frames(2);
        int tinted = Game.rgb(120, 100);
        assertTrue(Integer.toHexString(tinted), (tinted >> 16) > 100 && (tinted & 0xFFFF) == 0);
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> ev.state.textDone && "clear".equals(ev.state.messageText), 50));
        Game.frames(2);
        assertEquals(0, Game.rgb(120, 100));
        Game.press(Game.OK);
        assertTrue(Game.waitFor(() -> !ev.state.scriptActive, 20));
    }
}
