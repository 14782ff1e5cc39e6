final class PlayerSlot {

    boolean active;
    KeyEvent keyEvent = new KeyEvent(0);
    ConfigStore config = new ConfigStore();
}
