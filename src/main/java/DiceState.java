/**
 * Generator state for Dice: words[1] is the xorshift word, words[0] a sum advanced by step on each
 * draw.
 */
final class DiceState {
    int[] words = new int[2];
    int step;
}
