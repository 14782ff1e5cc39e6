// One row of item.pak (global id 1000 + row).
final class ItemData extends BaseRecord {
    short id;
    String description;
    byte price;
    short value0;
    short bonus0;
    short limit0;
    short value1;
    short bonus1;
    short limit1;
    int category;
    short level;
    String extraText;
}
