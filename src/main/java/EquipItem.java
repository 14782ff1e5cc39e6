final class EquipItem {
}
