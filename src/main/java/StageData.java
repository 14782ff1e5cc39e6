// One row of stage.pak; id is area * 100 + stage * 10.
final class StageData {
    String name;
    short id;
    short[] values = new short[3];
    short scoreLimit;
    short bossId;
    short flags;
}
