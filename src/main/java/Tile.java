final class Tile {
	short startX;
	short startY;
	boolean solid;
	boolean visited;
	short cost;

	final int readFrom(byte[] data, int pos) {
		this.startX = (short) ResourceLoader.readUnsigned(data, pos, 2);
		pos += 2;
		this.startY = (short) ResourceLoader.readUnsigned(data, pos, 2);
		pos += 2;
		this.solid = ResourceLoader.readUnsigned(data, pos, 1) != 0;
		pos++;
		this.visited = ResourceLoader.readUnsigned(data, pos, 1) != 0;
		pos++;
		this.cost = (short) ResourceLoader.readUnsigned(data, pos, 2);
		pos += 2;
		return pos;
	}

	final int writeTo(byte[] data, int pos) {
		pos = ResourceLoader.writeShort(data, pos, this.startX);
		pos = ResourceLoader.writeShort(data, pos, this.startY);
		pos = ResourceLoader.writeByte(data, pos, this.solid ? 1 : 0);
		pos = ResourceLoader.writeByte(data, pos, this.visited ? 1 : 0);
		pos = ResourceLoader.writeShort(data, pos, this.cost);
		return pos;
	}
}
