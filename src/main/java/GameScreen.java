import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen {

    public Session2 session = new Session2();
    public GameScreen2 game;
    public Engine navigator;
    public Graphics2 renderer;
    public SpriteManager board;
    public Renderer menu;
    public SceneController spriteSheet;
    public CombatController timer;
    public TextRenderer sound;
    public CollisionMap input;

    Image titleImage;
    Image logoImage;
    Image[] logoFrames;
    Image[] buttonFrames;
    Image[] extraLogoFrames;
    Player menuMusic;
    int inputLocked;
    int pendingAction;
    int[] menuIndices = {0, 1, 2};

    public static boolean musicPlaying;

    public GameScreen() {
        this.game = GameScreen2.instance;
    }

    public final void loadAssets() {

        if (titleImage != null) {
            return;
        }
        try {
            titleImage = Image.createImage("/img/png1960.png");
            logoFrames = new Image[2];
            //load logo frames
            for (int j = 0; j < logoFrames.length; ++j) {
                logoFrames[j] = Image.createImage("/logo/s" + j + ".png");
            }
            buttonFrames = new Image[5];
            //load button frames
            for (int j = 0; j < buttonFrames.length; ++j) {
                buttonFrames[j] = Image.createImage("/logo/" + j + ".png");
            }
            extraLogoFrames = new Image[3];
            //load extra logo frames
            for (int j = 0; j < extraLogoFrames.length; ++j) {
                extraLogoFrames[j] = Image.createImage("/logo/" + (j + 5) + ".png");
            }
            logoImage = Image.createImage("/logo/bg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            menuMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/logo/G+.mid"), "audio/midi");
            menuMusic.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean handleKeyCode(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }

        if (inputLocked != 0) {
            return false;
        }

        switch (e.value) {
            case -7:
                musicPlaying = false;
                game.pauseMenu.session.index = 0;
                inputLocked = 1;
                break;
            case -6:
                inputLocked = 1;
                musicPlaying = true;
                try {
                    menuMusic.start(); //start music
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }

        return true;
    }

    public final boolean handleFireKey(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        if (!session.active) {
            return false;
        }

        if (timer.isIdle()) {
            menu.show(5, session.level, 10);
        } else {
            timer.reset();
            timer.start();
            menu.show(5, session.level, 10);
        }
        return false;
    }

    public final boolean handleNavKey(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -5:
            case 53:
                if (session.selection.cursor.value == 0) {
                    menu.show(5, session.level, 3);
                } else {
                    menu.showHint(5, session.level, 6);
                }
                break;
            default:
                menu.handle(session.selection, e);
                break;
        }
        return false;
    }

    public final boolean handleSelectKey(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -5:
            case 53:
                menu.show(5, session.level, 2);
                break;
            default:
                break;
        }
        return false;
    }

    public final boolean handleCancelKey(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -5:
            case 53:
                menu.show(5, session.level, 10);
                break;
            default:
                break;
        }

        return false;
    }

    public final boolean handleBackKey(KeyEvent key) {
        if (key.value == 0) {
            return false;
        }

        switch (key.value) {
            case -5:
            case 53:
                menu.show(5, session.level);
                break;
            default:
                break;
        }

        return false;
    }

    public final boolean handleMenuKey(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -7:
                menu.show(5, session.level, 8);
                break;
            case -5:
            case 53:
                menu.show(5, session.level, 8);
                break;
            default:
                menu.handle(session.selection, e);
                break;
        }

        return false;
    }

    public final boolean showNextScreen() {
        navigator.setCurrent(7);
        return true;
    }

    public final boolean updateScreen() {

        if (this.timer.isIdle()) {
            this.menu.show(5, this.session.level, 10);
        } else {
            this.timer.reset();
            this.timer.start();
            this.menu.show(5, this.session.level, 10);
        }
        return true;
    }
}
