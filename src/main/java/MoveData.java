final class MoveData {
}
