final class SkillTierEntry {
}
