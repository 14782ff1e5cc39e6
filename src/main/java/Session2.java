final class Session2 {
}
