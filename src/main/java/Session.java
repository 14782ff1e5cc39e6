/**
 * State of the stage play screen (BattleScene.session).
 */
final class Session {
    // sub-state cursor of sub-kind 3: 0 play, 1 stage result, 2 path view, 3 and 4 the mapList dialog
    Cursor panel = new Cursor();
    // the two HUD messages: value, extra value, message type and display ticks
    int messageCount;
    short[] messageValues = new short[]{-1, -1};
    short[] messageExtras = new short[2];
    short[] messageTypes = new short[2];
    int[] messageTicks = new int[2];
    // stage result tally: row being counted and the divisor that counts its value up
    int tallyDivisor;
    int tallyRow;
    int stageScore;
    // room exit dialog (sub-states 3 and 4) and the room it leads to
    ConfigStore mapList = new ConfigStore();
    RoomExit destination = new RoomExit();
    // room entry markers (sprite /r/99.sp1 and its animation state)
    Menu markerSprite = new Menu();
    Checkpoint markerAnim = new Checkpoint();
    Rect viewRect = new Rect();
    int timer;
    int step;
    int levelIndex;
    short phase;
}
