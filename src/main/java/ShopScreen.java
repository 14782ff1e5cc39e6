final class ShopScreen {
}
