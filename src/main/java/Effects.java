final class Effects {
}
