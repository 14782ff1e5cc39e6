final class TutorialData {
}
