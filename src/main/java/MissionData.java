// One row of mission.pak.
final class MissionData {
    String name;
    short reward;
    byte category;
}
