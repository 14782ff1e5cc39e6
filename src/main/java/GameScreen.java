/*
 * Loads logo and title artwork and a MIDI player once, then handles keys for a set of numbered
 * states. Each handleKeyStateN method takes one key and mostly asks ui (a Renderer) to change the
 * state held at slot 5 under data.stateCursor. State 0 answers only its first key: it records
 * whether music is on in the static musicPlaying flag and can start the player loaded by
 * enterState0. States 1 and 12 restart timer when it is not idle, then go to state 10. States 2
 * and 7 pass keys they do not handle to the dialog through ui.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen {

    /**
     * Created with the screen; the handlers read its dialog, stateCursor and timedOut fields.
     */
    public Session2 data = new Session2();
    public GameScreen2 game;
    /**
     * canvas through input are never assigned in this class, so a handler that uses ui, timer or
     * canvas needs them set from outside before it is called.
     */
    public Engine canvas;
    public Graphics2 renderer;
    public SpriteManager animator;
    public Renderer ui;
    public SceneController controller;
    public CombatController timer;
    public TextRenderer font;
    public CollisionMap input;

    Image titleImage;
    Image logoImage;
    Image[] logoFrames;
    Image[] buttonFrames;
    Image[] extraLogoFrames;
    Player menuMusic;
    /**
     * Set to 1 once handleKeyState0 acts on a key; from then on that handler returns false for
     * every key, and nothing in this class sets it back to 0.
     */
    int inputLocked;
    int frame;
    int[] spinIndex = {0, 1, 2};

    /**
     * Static, so the choice made with -6 or -7 in state 0 is shared by every instance.
     */
    public static boolean musicPlaying;

    public GameScreen() {
        // GameScreen2.instance is read once here, so it must be set before a GameScreen is built;
        // a later change to it is not seen through game.
        this.game = GameScreen2.instance;
    }

    public final void enterState0() {

        // titleImage is the first thing assigned, so once it has loaded, every later call returns
        // here without retrying the other images or the music player.
        if (titleImage != null) {
            return;
        }
        try {
            titleImage = Image.createImage("/img/png1960.png");
            logoFrames = new Image[2];
            //load logo frames
            for (int j = 0; j < logoFrames.length; ++j) {
                // Two frames: /logo/s0.png and /logo/s1.png.
                logoFrames[j] = Image.createImage("/logo/s" + j + ".png");
            }
            buttonFrames = new Image[5];
            //load button frames
            for (int j = 0; j < buttonFrames.length; ++j) {
                // Five frames named /logo/0.png through /logo/4.png.
                buttonFrames[j] = Image.createImage("/logo/" + j + ".png");
            }
            extraLogoFrames = new Image[3];
            //load extra logo frames
            for (int j = 0; j < extraLogoFrames.length; ++j) {
                // Numbering continues after the button frames: j = 0, 1, 2 loads /logo/5.png,
                // /logo/6.png and /logo/7.png.
                extraLogoFrames[j] = Image.createImage("/logo/" + (j + 5) + ".png");
            }
            logoImage = Image.createImage("/logo/bg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Kept in its own try so that an image failure above still lets the player be made; if
        // createPlayer throws, menuMusic stays null, which handleKeyState0 checks.
        try {
            menuMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/logo/G+.mid"), "audio/midi");
            // prefetch acquires the player's resources now, so the later start() call in state 0
            // has less work to do.
            menuMusic.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean handleKeyState0(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }

        if (inputLocked != 0) {
            return false;
        }

        // Only -7 and -6 change anything, but any other nonzero key still returns true, without
        // locking.
        switch (e.value) {
            case -7:
                musicPlaying = false;
                // Also sets the pause menu playback volume to 0, so turning music off here reaches
                // that player too.
                game.pauseMenu.playback.volumeLevel = 0;
                inputLocked = 1;
                break;
            case -6:
                inputLocked = 1;
                musicPlaying = true;
                // Without a player the choice is still recorded and input locked, but nothing
                // plays.
                if (menuMusic == null) {
                    break;
                }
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

    public final boolean handleKeyState1(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        // Keys are ignored until data.timedOut is true, and this handler returns false in every
        // case.
        if (!data.timedOut) {
            return false;
        }

        // Both branches end in state 10; a timer that is not idle is reset and started again
        // first.
        if (timer.isIdle()) {
            ui.setState(5, data.stateCursor, 10);
        } else {
            timer.reset();
            timer.start();
            ui.setState(5, data.stateCursor, 10);
        }
        return false;
    }

    public final boolean handleKeyState2(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -5:
            case 53:
                // -5 or 53 (the character code of '5') confirms: selection 0 replaces the state
                // with 3, and any other value pushes state 6.
                if (data.dialog.selection.value == 0) {
                    ui.setState(5, data.stateCursor, 3);
                } else {
                    // State 6 is entered with pushState, and handleKeyState6 leaves it with
                    // popState on the same slot and cursor.
                    ui.pushState(5, data.stateCursor, 6);
                }
                break;
            default:
                // Any other key is handed to ui.handleKey together with data.dialog.
                ui.handleKey(data.dialog, e);
                break;
        }
        return false;
    }

    public final boolean handleKeyState4(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -5:
            case 53:
                ui.setState(5, data.stateCursor, 2);
                break;
            default:
                break;
        }
        return false;
    }

    public final boolean handleKeyState5(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -5:
            case 53:
                ui.setState(5, data.stateCursor, 10);
                break;
            default:
                break;
        }

        return false;
    }

    public final boolean handleKeyState6(KeyEvent key) {
        if (key.value == 0) {
            return false;
        }

        switch (key.value) {
            case -5:
            case 53:
                ui.popState(5, data.stateCursor);
                break;
            default:
                break;
        }

        return false;
    }

    public final boolean handleKeyState7(KeyEvent e) {
        if (e.value == 0) {
            return false;
        }
        switch (e.value) {
            case -7:
                // -7 leads to state 8 just as a confirm key does.
                ui.setState(5, data.stateCursor, 8);
                break;
            case -5:
            case 53:
                ui.setState(5, data.stateCursor, 8);
                break;
            default:
                ui.handleKey(data.dialog, e);
                break;
        }

        return false;
    }

    public final boolean handleKeyState11() {
        // Takes no key: every call switches canvas to 7 and reports the input as handled.
        canvas.setCurrent(7);
        return true;
    }

    public final boolean handleKeyState12() {

        // The same restart-then-state-10 path as handleKeyState1, but with no key or timedOut
        // check, and it returns true.
        if (this.timer.isIdle()) {
            this.ui.setState(5, this.data.stateCursor, 10);
        } else {
            this.timer.reset();
            this.timer.start();
            this.ui.setState(5, this.data.stateCursor, 10);
        }
        return true;
    }
}
