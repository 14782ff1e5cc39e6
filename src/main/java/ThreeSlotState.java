/**
 * Holds a count and three slots, each with two ints and a flag.
 */
final class ThreeSlotState {
    int count;
    int[] firstValues;
    int[] secondValues;
    boolean[] flags;

    ThreeSlotState() {
        firstValues = new int[3];
        secondValues = new int[3];
        flags = new boolean[3];
    }
}
