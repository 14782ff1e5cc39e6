/**
 * Reads an 8-byte record of a 2-byte id, a 2-byte startY, two 1-byte flags and a 2-byte cost,
 * returning the position just past it. writeTo emits the same fields in the same order, so a
 * record written and read back keeps its layout.
 */
final class Tile {
	short id;
	short startY;
	boolean done;
	boolean failed;
	short cost;

	final int readFrom(byte[] data, int pos) {
		// The shorts are read unsigned and then cast, so stored values above 32767 come back
		// negative.
		this.id = (short) ResourceLoader.readUnsigned(data, pos, 2);
		pos += 2;
		this.startY = (short) ResourceLoader.readUnsigned(data, pos, 2);
		pos += 2;
		this.done = ResourceLoader.readUnsigned(data, pos, 1) != 0;
		pos++;
		this.failed = ResourceLoader.readUnsigned(data, pos, 1) != 0;
		pos++;
		this.cost = (short) ResourceLoader.readUnsigned(data, pos, 2);
		pos += 2;
		return pos;
	}

	final int writeTo(byte[] data, int pos) {
		pos = ResourceLoader.writeShort(data, pos, this.id);
		pos = ResourceLoader.writeShort(data, pos, this.startY);
		pos = ResourceLoader.writeByte(data, pos, this.done ? 1 : 0);
		pos = ResourceLoader.writeByte(data, pos, this.failed ? 1 : 0);
		pos = ResourceLoader.writeShort(data, pos, this.cost);
		return pos;
	}
}
