/**
 * Pairs an Animation with a count for one item entry.
 */
final class ItemEntry {
    Animation animation;
    int count;
}
