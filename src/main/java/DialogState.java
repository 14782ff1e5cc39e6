final class DialogState {
}
