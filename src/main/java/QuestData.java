final class QuestData {
}
