/**
 * Holds an array of ImageSlot entries; entries stays null until assigned.
 */
final class ImageTable {
    ImageSlot[] entries;
}
