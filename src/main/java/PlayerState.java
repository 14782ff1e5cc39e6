final class PlayerState {
    boolean alive;
    boolean moving;
    boolean attacking;
    boolean jumping;
    boolean blocked;
    boolean visible;
    boolean flipped;
    boolean invincible;
    boolean charged;
    boolean stunned;
    boolean guarded;
    boolean rooted;
    boolean dashing;
    byte direction;
    byte stance;
    byte weapon;
    byte armor;
    short x;
    short y;
    short z;
    int hp;
    KeyEvent input = new KeyEvent(0);
    int mp;
    int exp;
    int level;
    int frame;
    String name;
    String title;
    Actor profile;
    Rect item = new Rect();
    Menu skill = new Menu();
    Checkpoint buff = new Checkpoint();
    Checkpoint debuff = new Checkpoint();
    Button[] slots = new Button[4];
    Cursor anim = new Cursor();


    // State of the room event script (GameScreen3.state), read by GameScreen3 and by
    // SceneController's screen 6 and sub-kind 7 code. The fields above are not used.
    Cursor speakerIcon = new Cursor();          // sub-kind 7 cursor: the command (opcode-20) running now
    // SceneController's name for speakerIcon
    Cursor stateCursor = speakerIcon;
    KeyEvent progress = new KeyEvent(0);        // the running command's counter: characters shown, fade level, ticks
    // SceneController's name for progress
    KeyEvent counter = progress;
    Actor selected;                             // the actor the commands work on; speaker of the message box
    // SceneController's name for selected (GameScreen3 sets it wherever it sets selected)
    Actor target;
    Button[] messages = new Button[4];          // caption boxes sliding in from an edge (queueMessage)
    // SceneController's name for messages
    Button[] popups = messages;
    Rect skipButton = new Rect();               // touch area of the "#:skip" hint
    // SceneController's name for skipButton
    Rect clipRect = skipButton;
    Menu sprite = new Menu();                   // sprite data of the event effects (/r/101.sp1, loaded at start-up)
    Checkpoint effectAnim = new Checkpoint();   // effect animation of commands 28-29
    // SceneController's name for effectAnim
    Checkpoint effectAction = effectAnim;
    Checkpoint overlayAnim = new Checkpoint();  // overlay animation of commands 42-46
    // SceneController's name for overlayAnim
    Checkpoint hitAction = overlayAnim;
    String messageText;                         // text of the message, narration and label boxes
    String bannerText;                          // text of the centre banner (commands 35)
    boolean scriptActive;                       // a command runs: screen 6 sends keys and updates to sub-kind 7
    boolean skipping;                           // '#' was pressed or a saved script is replayed: commands finish at once
    boolean textDone;                           // the text box shows its whole text
    boolean blackout;                           // the screen is black (before a fade-in, after effect 29)
    boolean holdCamera;                         // the camera does not follow the selected actor
    boolean bandsHidden;                        // the top and bottom bands grow (command 9 toggles it)
    boolean inputEnabled;                       // the camera shakes (commands 32/33)
    boolean flashActive;                        // colour flash (commands 24/25)
    boolean animActive;                         // effect animation shown (commands 28/29)
    boolean tintActive;                         // colour tint (commands 38/39)
    boolean overlayActive;                      // overlay animation shown (commands 43-46)
    boolean bannerVisible;                      // centre banner shown (command 35)
    boolean bannerOpening;                      // the banner opens (else it closes)
    byte zoomLevel;                             // band height GameScreen3.rowOffsets[zoomLevel]
    byte sceneIndex;                            // room of the level that command 41 ends in
    int bannerStep;                             // open/close step of the banner
    int fadeColor;                              // colour of fades and flashes
    int tintColor;
    int flashFrame;
    int effectTime;                               // ticks of the effect animation
    int hitTime;                            // fade level of the overlay animation
    int introStep;                                // step of the opening iris (command 21)
    int waitFrames;                             // ticks command 3 waits
    int levelValue;                             // argument of command 41
    int currentOpcode;                          // opcode of the running command (0 when none)
    int turnTimer;

    PlayerState() {
        for (int i = 0; i < 4; i++) slots[i] = new Button();
        for (int i = 0; i < 4; i++) messages[i] = new Button();
    }
}
