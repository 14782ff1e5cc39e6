final class TimerState {
}
