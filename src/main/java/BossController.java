/**
 * The passive bonuses of the player's side in a fight (GameScreen2.bossController): LevelLoader
 * adds passive n's bonus to a projectile's damage while flag n is up.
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
}
