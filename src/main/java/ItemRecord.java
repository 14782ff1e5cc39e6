// One command of an event script (AnimationPlayer.records): the opcode, its four integer
// arguments (operand = arg1, top = arg2, width = arg3, height = the fourth) and its text.
final class ItemRecord {
    int operand;
    int top;
    int width;
    int height;
    int opcode;
    String text;

    ItemRecord() {
    }
}
