import org.junit.Test;

public class ShipProbeTest {
    static GameScreen2 g;
    static int sub() { return g.music.state.player.value; }
    static void p(int key, String what) {
        Game.press(key); Game.frames(2);
        SaveRecord[] pool = g.player.player.bags[0].pool;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 6; i++) b.append(pool[i].value).append('x').append(pool[i].count).append(pool[i].enabled ? "E " : " ");
        System.out.println("PROBE " + what + ": screen=" + g.game.current + " sub=" + sub() + " gold=" + g.player.player.gold + " coins=" + g.player.player.coins + " dlg=" + g.music.state.timer.text + " bag0=" + b);
    }
    static void keys(String what, int... ks) { for (int k : ks) p(k, what); }
    static final int OK = Game.OK, L = Game.LEFT, R = Game.RIGHT, U = Game.UP, D = Game.DOWN, B = Game.RIGHT_SOFT;
    @Test
    public void probe() {
        g = Game.toTitle();
        Game.press(OK); Game.press(OK); Game.press(OK);
        Game.waitFor(() -> g.game.current == 4, 200);
        int n = 0;
        for (; n < 60 && g.stats.state.menuId.value != 0; n++) { Game.press(OK); Game.frames(3); }
        System.out.println("PROBE intro oks " + n);
        Game.press(35);
        System.out.println("PROBE wait " + Game.waitFor(() -> g.game.current == 5, 200) + " " + g.game.frameCount);
        g.player.player.gold = 1000;
        keys("buy I0", OK, OK, L, OK, OK, OK, OK, B, B);
        keys("buy E0", OK, OK, R, R, R, OK, OK, OK, OK, B, B);
        keys("equip", D, D, OK, OK, R, OK, OK);
        keys("back", B, B);
        keys("sell eq", U, U, OK, D, OK, OK, R, OK);
        keys("close", OK);
        keys("sell I0", L, OK, OK, OK);
        keys("close", OK);
        keys("back", B, B, B);
        // coin shop
        keys("coin none", OK, D, D, OK, OK, OK);
        keys("close", OK);
        g.player.player.coins = 1000;
        keys("coin 370", OK, OK, OK);
        keys("coin 1512", D, OK, OK, OK);
        keys("close", OK, OK);
        keys("back", B, B);
        // crafting: buy R3 (row 3) and materials 5,6,7
        g.player.player.gold = 5000;
        keys("buy R3", U, U, OK, OK, L, D, D, D, OK, OK, OK, OK);
        keys("buy M5", D, D, OK, OK, OK, OK);
        keys("buy M6", D, OK, OK, OK, OK);
        keys("buy M7", D, OK, OK, OK, OK, B, B);
        keys("to craft", D, OK);
        keys("use recipe", OK, OK);
        for (int i = 0; i < 6; i++) { SaveRecord r = g.player.player.bags[0].pool[i]; if (r.value == 1003) { for (int j = 0; j < i; j++) p(R, "r"); break; } }
        keys("use recipe", OK);
        keys("close", OK, B, B);
        keys("list", D, OK);
        System.out.println("PROBE recipes total=" + g.music.state.sounds.total + " ach0=" + g.player.player.achievements[0]);
        keys("open", OK);
        keys("missing", D, D, D, OK);
        keys("slot0", U, U, U, OK, OK);
        pick(1005);
        keys("slot1", D, OK, OK);
        pick(1006);
        keys("slot2", D, OK, OK);
        pick(1007);
        System.out.println("PROBE slots " + g.music.state.itemSlots[0].value + " " + g.music.state.itemSlots[1].value + " " + g.music.state.itemSlots[2].value);
        keys("start", D, OK);
        keys("normal", D, OK);
        Game.frames(20);
        p(0, "after");
        keys("close", OK);
    }
    static void pick(int id) {
        SaveRecord[] pool = g.player.player.bags[0].pool;
        for (int i = 0; i < 20; i++) { if (pool[i].value == id) break; p(R, "r"); }
        p(OK, "pick " + id);
    }
}
