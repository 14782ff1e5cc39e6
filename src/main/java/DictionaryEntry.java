final class DictionaryEntry {
}
