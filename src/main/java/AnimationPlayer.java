/**
 * The event script interpreter of screen 6 (GameScreen3.script; GameData.pool allocates its 430
 * command slots). A room's script is the entry `area*100 + stage*10 + room` of the bank
 * /r/scp<id/100>.pak, found by ResourceLoader.findTextIndex. The entry's body holds one command
 * per line, fields separated by one space:
 *
 *     <opcode> [<int> [<int> [<int> [<int>]]]] [<text>]
 *
 * the opcode, then up to four integer arguments (arg1(), arg2(), arg3(), and a fourth one), then
 * the rest of the line as the text argument (textArg().text; empty when missing). A text that
 * starts like a number is written after all four integers. In texts '/' breaks the line.
 * Opcodes: 5 returns from a routine (ends the script outside one), 8 calls the routine labelled
 * arg1, 9 ends the script, 10 is the label arg1 (stepped over); any other opcode n runs
 * GameScreen3's command n-20 (SceneController sub-kind 7, sub-state n-20). Routines usually
 * follow the main part's end.
 * Example body: `22 <actor name>` selects that actor (it speaks in message boxes), `20 hello`
 * shows "hello" in the message box until a key is pressed, `26 3` walks the selected actor to
 * column 3, `9` ends the script.
 */
final class AnimationPlayer {
    public GameScreen2 screen;
    // the resource loader whose findTextIndex reads the script banks
    public ResourceLoader enemies;
    // the commands of the loaded script: records[0..length-1]
    ItemRecord[] records;
    int length;
    // index of the command that runs now (-1 before the first one)
    int pc = -1;
    // positions of the calls the running routines were called from (a return goes on after
    // the last one): stack[0..sp]
    int[] stack = new int[16];
    int sp = -1;

    public AnimationPlayer() {
        screen = GameScreen2.instance;
    }

    /**
     * Loads the script of event id; false when its bank has no such entry or the entry is empty.
     */
    public final boolean load(int id) {
        release();
        int start = enemies.findTextIndex(id);
        if (start < 0) {
            return false;
        }
        String text = ResourceLoader.text;
        int line = ResourceLoader.lineIndex;
        int len = ResourceLoader.lineLengths[line];
        int from = ResourceLoader.lineStarts[start];
        // the line after the id holds the index of the next entry's id line, where this body ends
        int next = Integer.parseInt(text.substring(from, from + len));
        int pos = start + len;
        for (line++; line < next && length < records.length; line++) {
            len = ResourceLoader.lineLengths[line];
            if (len == 0) {
                continue;
            }
            from = ResourceLoader.lineStarts[pos];
            pos += len;
            if (records[length] == null) {
                records[length] = new ItemRecord();
            }
            parse(text.substring(from, from + len), records[length]);
            length++;
        }
        return length > 0;
    }

    // one command line (see above) into command
    static void parse(String line, ItemRecord command) {
        int[] values = new int[5];
        int count = 0;
        int pos = 0;
        command.text = "";
        while (pos < line.length()) {
            int end = line.indexOf(' ', pos);
            if (end < 0) {
                end = line.length();
            }
            if (count == 5 || !isNumber(line, pos, end)) {
                command.text = line.substring(pos);
                break;
            }
            values[count++] = Integer.parseInt(line.substring(pos, end));
            pos = end + 1;
        }
        command.opcode = values[0];
        command.operand = values[1];
        command.arg2 = values[2];
        command.arg3 = values[3];
        command.arg4 = values[4];
    }

    private static boolean isNumber(String s, int from, int to) {
        if (from < to && s.charAt(from) == '-') {
            from++;
        }
        if (from >= to) {
            return false;
        }
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Goes back to before the first command.
     */
    public final void reset() {
        pc = -1;
        sp = -1;
    }

    /**
     * Drops the loaded script.
     */
    public final void release() {
        for (int i = 0; i < length; i++) {
            records[i] = null;
        }
        length = 0;
        reset();
    }

    /**
     * Moves so that the next step lands `ahead` commands on; false when no script is loaded or
     * that lies past the script's end.
     */
    public final boolean jumpTo(int ahead) {
        if (length <= 0) {
            return false;
        }
        pc += ahead - 1;
        return pc < length;
    }

    /**
     * Calls the routine labelled id from the call at pc: keeps the call's position (the routine's
     * return goes on after it, GameScreen3.stepScript) and moves pc to the first command that
     * runs. Labels there are stepped over, a call there is made at once and a return there goes
     * back at once. A call right before a return is a jump (its routine returns straight to the
     * caller before). False, and the script ends, when the end comes first, the routine is
     * missing or the calls nest too deep.
     */
    public final boolean call(int id) {
        int at = pc;
        for (int hops = 0; hops <= length + stack.length; hops++) {
            int label = labelOf(id);
            if (label < 0) {
                return false;
            }
            int after = skipLabels(at + 1);
            if (after >= length || records[after].opcode != 5) {
                if (sp + 1 >= stack.length) {
                    return false;
                }
                stack[++sp] = at;
            }
            at = label + 1;
            while (true) {
                at = skipLabels(at);
                if (at >= length || records[at].opcode == 9) {
                    return false;
                }
                if (records[at].opcode != 5) {
                    break;
                }
                if (sp < 0) {
                    return false;
                }
                at = stack[sp--] + 1;
            }
            if (records[at].opcode != 8) {
                pc = at;
                return true;
            }
            id = records[at].operand;
        }
        return false;
    }

    // position of the label of routine id, or -1
    private int labelOf(int id) {
        for (int i = 0; i < length; i++) {
            if (records[i].opcode == 10 && records[i].operand == id) {
                return i;
            }
        }
        return -1;
    }

    private int skipLabels(int at) {
        while (at < length && records[at].opcode == 10) {
            at++;
        }
        return at;
    }

    public final int arg1() {
        return records[pc].operand;
    }

    public final int arg2() {
        return records[pc].arg2;
    }

    public final int arg3() {
        return records[pc].arg3;
    }

    /**
     * The command that runs now; its text is the command's text argument.
     */
    public final ItemRecord textArg() {
        return records[pc];
    }

    // SceneController's name for load
    public final boolean hasEvent(int id) {
        return load(id);
    }

    // SceneController's name for jumpTo
    public final boolean start(int ahead) {
        return jumpTo(ahead);
    }

    // SceneController's name for arg1
    public final int waitTime() {
        return arg1();
    }

    // SceneController's name for textArg
    public final ItemRecord current() {
        return textArg();
    }
}
