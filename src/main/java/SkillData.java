// One row of skill.pak.
final class SkillData {
    String name;
    short cost;
    short count;
    String description;
    short power;
    short[] values = new short[2];
}
