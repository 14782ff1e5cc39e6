final class ItemData {
}
