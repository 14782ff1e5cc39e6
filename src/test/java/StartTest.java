import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptLeadsToTheTitle() {
        GameScreen2 g = Game.start();
        assertEquals(0, g.game.current);
        Game.press(Game.RIGHT_SOFT);
        assertTrue(Game.waitFor(() -> g.game.current == 7, 400));
    }
}
