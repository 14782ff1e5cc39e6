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

    PlayerState() {
        for (int i = 0; i < 4; i++) slots[i] = new Button();
    }
}
