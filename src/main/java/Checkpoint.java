final class Checkpoint {
}
