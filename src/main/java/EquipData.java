// One row of equip.pak (global id 2000 + row).
final class EquipData extends BaseRecord {
    short id;
    String name;
    short slot;
    int attack;
    int defense;
    short weight;
    int rank;
    int level;
    int extra;
    short type;
    short equipClass;
    short extraShort;
    String description;
}
