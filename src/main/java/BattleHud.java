final class BattleHud {
}
