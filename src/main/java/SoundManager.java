// The play in progress (CombatController.session): what lives only while the game runs.
final class SoundManager {
    // the stage buffer, saved after the profile (8000 bytes, allocated by GameScreen2)
    AudioBuffer timers = new AudioBuffer();
    // the level of every skill the player can use (LevelLoader, CombatController.hasSkill)
    SkillLevels inventory = new SkillLevels();
    // the passive bonuses (BossController.hasFlag, LevelLoader's projectile damage)
    PassiveSet passives = new PassiveSet();
    // score of the run: the stage scores and the bonuses added up
    int score;
    int bonus;
    // what the worn equipment adds (CombatController.recalculate)
    int hpBonus;
    int mpBonus;
    int attack;
    int defense;
    // the skill being carried out and its passes
    int counter;
    int level;
    int zone;
    int subStage;
    int stage;
    int mode;
    int stepCount;
    boolean hasBoost;
    boolean liftPlaced;
    boolean comboChained;
}
