/**
 * Pairs a visible flag with a KeyEvent and a ConfigStore, both created with the slot.
 */
final class PlayerSlot {

    boolean visible;
    KeyEvent item = new KeyEvent(0);
    ConfigStore target = new ConfigStore();
}
