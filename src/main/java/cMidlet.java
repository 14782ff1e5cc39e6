import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMidlet extends MIDlet {
    private final GameScreen2 canvas;
    private static cMidlet instance = null;

    public static cMidlet getInstance() {
        return instance;
    }

    public cMidlet() {
        instance = this;
        canvas = new GameScreen2();
        Display display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
        // the host pauses the MIDlet (MicroEmulator: its window is minimised): the game pauses as when hidden
        canvas.hideNotify();
    }

    protected void startApp() {
        canvas.startThread();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stopped = true;
    }

    public final void exitGame() {
        // the host calls no destroyApp after notifyDestroyed: the game loop is stopped first
        destroyApp(true);
        notifyDestroyed();
    }
}
