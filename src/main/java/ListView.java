final class ListView {
}
