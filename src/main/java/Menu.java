final class Menu {
}
