import org.junit.Test;

public class ProbeJ3Test {
    static void actors(String tag) {
        GameScreen2 g = GameScreen2.instance;
        for (Actor a : g.sprites.actors) {
            if (a != null && a.active) System.out.println("PROBE " + tag + " actor type=" + a.type + " kind=" + a.kind + " pos=" + a.posX + "," + a.posY + " cell=" + a.cellX + "," + a.cellY + " hp=" + a.hp + " code=" + a.action.code + " frame=" + a.action.frame + " hurt=" + a.hurt + " fade=" + a.fade + " facing=" + a.facingLeft);
        }
    }
    @Test
    public void probe() {
        GameScreen2 g = StagePlayTest.stage();
        g.player.addItem(1370, 1);
        DeathAndReviveTest.die();
        Game.press(Game.OK); Game.press(Game.OK);
        System.out.println("PROBE cur=" + g.game.current);
        for (int i = 0; i < 8; i++) { actors("t" + i); Game.frames(25); }
    }
}
