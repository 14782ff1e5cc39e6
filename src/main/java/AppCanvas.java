final class AppCanvas {
    /** Takes every popup or notice of a list off the screen. */
    static void resetAll(Popup[] items) {
        for (int i = 0; i < items.length; i++) {
            items[i].active = false;
            items[i].actor = null;
            items[i].timer = 0;
        }
    }
}
