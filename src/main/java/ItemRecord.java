// One command of an event script (AnimationPlayer.records): the opcode, its four integer
// arguments (operand is the first, then arg2, arg3 and arg4) and its text.
final class ItemRecord {
    int operand;
    int arg2;
    int arg3;
    int arg4;
    int opcode;
    String text;

    ItemRecord() {
    }
}
