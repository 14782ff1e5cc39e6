// The 14 rows of tutorial.pak: the texts of the tutorial pop-ups.
final class TutorialData {
    int[] values = new int[14];
    String[] texts = new String[14];
}
