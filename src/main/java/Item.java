final class Item {
}
