final class EntitySlot {
}
