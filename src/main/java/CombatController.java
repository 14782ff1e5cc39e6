final class CombatController {
}
