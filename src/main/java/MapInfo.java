/**
 * Plain holder of eleven numeric fields and a name, with no methods.
 */
final class MapInfo {

    byte kind;
    byte level;
    byte defense;
    byte attack;
    short sprite;
    byte speed;
    short armor;
    short height;
    short gold;
    int hp;
    int exp;
    String name;
}
