// Notices shown one after the other, sliding in from the top edge: offset is where the panel is
// now, target where it is going.
final class ScrollState {
    Popup[] items = new Popup[4];
    int offset;
    int target;

    ScrollState() {
        for (int i = 0; i < items.length; i++) {
            items[i] = new Popup();
        }
    }
}
