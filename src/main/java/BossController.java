/**
 * The fight as a whole (GameScreen2.bossController): the passive bonuses of the player's side
 * (LevelLoader adds passive n's bonus to a projectile's damage while flag n is up) and the music
 * of the fight's stages.
 */
final class BossController {
    public GameScreen2 screen;
    public EntityLogic particles;
    public EffectDispatcher inputMapper;
    public SpriteManager network;
    public GameScreen3 renderer;
    public Dice timer;
    public ActorManager sprites;
    public GameData menu;
    public CombatController player;
    public Renderer effects;
    public HudRenderer hud;
    public SinCos scoreBoard;
    public Graphics2 camera;

    public BossController() {
        screen = GameScreen2.instance;
    }

    /** Flag n is up while passive n of the play in progress gives a bonus. */
    public final boolean hasFlag(int n) {
        return player.session.passives.items[n].bonus > 0;
    }

    /**
     * The music track (/r/(track).mid) for a stage of the fight: 1 a boss, 2 the area's own
     * music (the one the field plays), anything else the title's.
     */
    public final int track(int n) {
        if (n == 1) {
            return 4;
        }
        if (n != 2) {
            return 0;
        }
        switch (player.player.chapter) {
        case 3:
        case 7:
        case 8:
            return 3;
        case 4:
        case 6:
            return 4;
        case 1:
        case 2:
        case 5:
            return 1;
        default:
            return 2;
        }
    }

    /** Plays a music track over and over. */
    public final void play(int track) {
        screen.pauseMenu.play(track, true);
    }
}
