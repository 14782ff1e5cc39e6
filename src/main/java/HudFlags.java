/**
 * Holds fourteen boolean flags, all false when created; HudMenu keeps one.
 */
final class HudFlags {
    boolean[] flags = new boolean[14];
}
