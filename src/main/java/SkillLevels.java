// The skills of the play in progress (SoundManager.inventory): items[id] is the level reached in
// skill id, a row of skill.pak (114 rows); 0 while it is not learned (CombatController.hasSkill).
// LevelLoader compares it with the skill's count (GameData.getSkill(id).count).
final class SkillLevels {
    short[] items = new short[114];
}
