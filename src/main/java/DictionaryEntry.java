// One row of dictionary.pak.
final class DictionaryEntry {
    short id;
    String term;
    String definition;
    String note;
    short type;
    int value;
    int rank;
    short weight;
    int count;
}
