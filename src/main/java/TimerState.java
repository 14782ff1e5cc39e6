/**
 * Holds a counter and two long time values: a start time and a last time.
 */
final class TimerState {
    int counter;
    long startTime;
    long lastTime;
}
