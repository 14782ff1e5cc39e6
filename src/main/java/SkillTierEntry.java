// One row of a mntmGcskilltitle_<tier>.pak table: a skill of that tier and its use values.
final class SkillTierEntry {
    short skillIndex;
    short range;
    short duration;
    short delay;
    short targets;
    short rate;
}
