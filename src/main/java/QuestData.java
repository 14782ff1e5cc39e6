// The 32 rows of quest.pak.
final class QuestData {
    String[] titles = new String[32];
    String[] descriptions = new String[32];
    short[] rewards = new short[32];
}
