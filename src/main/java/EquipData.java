final class EquipData {
}
