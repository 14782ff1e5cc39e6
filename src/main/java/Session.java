final class Session {
}
