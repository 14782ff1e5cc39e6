final class CombatController {

    // ---- world logic called by LevelLoader (H4b) ----
}
