final class EntityLogic {
}
