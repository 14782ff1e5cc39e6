final class ItemRecord {
    int left;
    int top;
    int width;
    int height;
    int kind;
    String label;

    ItemRecord() {
    }
}
