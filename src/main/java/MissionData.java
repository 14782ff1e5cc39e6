final class MissionData {
}
