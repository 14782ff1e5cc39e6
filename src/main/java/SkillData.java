final class SkillData {
}
