// One row of subequip.pak (global id 3000 + row).
final class EquipItem extends BaseRecord {
    String name;
    short cost;
    short weight;
    int slot;
    short[] basicStats = new short[4];
    short[] stats = new short[3];
    int value;
    int level;
    short type;
    short rarity;
    short bonus;
    int extraA;
    int extraB;
    String extraText;
}
