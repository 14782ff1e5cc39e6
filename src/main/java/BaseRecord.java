// An entry that a shop, bag or crafting list shows in one row: a carried item (SaveRecord) or a
// table record (ItemData, EquipData, EquipItem).
abstract class BaseRecord {
}
