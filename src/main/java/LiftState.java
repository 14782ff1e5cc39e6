final class LiftState {
}
