final class Dice {
}
