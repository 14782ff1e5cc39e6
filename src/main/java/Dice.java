/**
 * Random numbers for the game (a xorshift generator stepped along a Weyl sequence) and the
 * rectangle setter the screens use for their touch and hit rectangles.
 */
final class Dice {
    public DiceState state;
    public Renderer effects;
    public GameScreen2 screen;

    public Dice() {
        state = new DiceState();
        screen = GameScreen2.instance;
    }

    /** Mixes the seed into the generator; the xorshift word never becomes 0. */
    public final void seed(long seed) {
        state.words[1] ^= (int) seed ^ (int) (seed >>> 32);
        if (state.words[1] == 0) {
            state.words[1] = -20257;
        }
        state.words[0] += (int) (seed >>> 16);
    }

    private int next() {
        int x = state.words[1];
        if (x == 0) {
            x = -20257;
        }
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        state.words[1] = x;
        state.words[0] += state.step;
        return x + state.words[0];
    }

    /** A random number from min to max, both included. */
    public final int roll(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        return min + (int) ((next() & 0xFFFFFFFFL) % (max - min + 1));
    }

    // CraftingMenu's name for roll
    public final int nextInt(int min, int max) {
        return roll(min, max);
    }

    /** True with the given chance in percent. */
    public final boolean chance(int percent) {
        return roll(0, 99) < percent;
    }

    public static void setBounds(Rect rect, int x, int y, int width, int height) {
        rect.x = x;
        rect.y = y;
        rect.width = width;
        rect.height = height;
    }

    // LevelLoader's and SceneController's name for setBounds
    public static void setRect(Rect rect, int x, int y, int width, int height) {
        setBounds(rect, x, y, width, height);
    }

    // StageScreen's name for setBounds
    public static void drawBox(Rect rect, int x, int y, int width, int height) {
        setBounds(rect, x, y, width, height);
    }

    /**
     * The actor that wears the partner spirit stones (GameState3.partner): the leader itself, whose
     * HP and MP the stones raise (CombatController.recalculate); null while no leader is placed.
     */
    public final Actor findPartner(Actor leader) {
        return leader;
    }
}
