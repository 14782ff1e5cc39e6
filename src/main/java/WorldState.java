/**
 * Holds world values and a 10-int flags array. The constructor fills all 5 projectiles, while
 * enemies and traps stay null here.
 */
final class WorldState {
    boolean active;
    short posX;
    short posY;
    short width;
    short height;
    int ticks;
    int frames;
    short hp;
    short mp;
    short speed;
    short level;
    short gold;
    short maxHp;
    short maxMp;
    short lives;
    int score;
    long time;
    int[] flags = new int[10];
    ThreeSlotState[] enemies;
    EntityEntry[] traps;
    Wave wave = new Wave();
    MapUnit[] projectiles = new MapUnit[5];
    MenuText stats = new MenuText();

    WorldState() {
        for (int i = 0; i < 5; i++) projectiles[i] = new MapUnit();
    }
}
