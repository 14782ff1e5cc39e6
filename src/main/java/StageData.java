final class StageData {
}
