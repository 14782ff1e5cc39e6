/**
 * Keeps one HudFlags, created with the menu, in its state field.
 */
final class HudMenu {
    HudFlags state = new HudFlags();
}
