final class MapInfo {

    byte kind;
    byte rows;
    byte cols;
    byte layer;
    short offset;
    byte variant;
    short width;
    short height;
    short depth;
    int start;
    int end;
    String name;
}
