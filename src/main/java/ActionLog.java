final class ActionLog {
}
