/**
 * Reads and writes one enabled flag, one volume byte, one head SaveRecord and a fixed pool of 20
 * SaveRecords to and from a byte array. Reads and writes use the same order, and each step returns
 * the next position.
 */
final class Channel {
	boolean enabled;
	byte volume;
	SaveRecord head;
	SaveRecord[] pool;
	// SceneController's name for pool
	SaveRecord[] items;

	Channel() {
		this.head = new SaveRecord();
		this.pool = new SaveRecord[20];
		for (int index = 0; index < 20; index++) {
			this.pool[index] = new SaveRecord();
		}
		this.items = this.pool;
	}

	final int readFrom(byte[] data, int pos) {
		this.enabled = ResourceLoader.readUnsigned(data, pos, 1) != 0;
		pos++;
		// The unsigned byte is cast back to a signed byte, so stored values above 127 come back
		// negative.
		this.volume = (byte) ResourceLoader.readUnsigned(data, pos, 1);
		pos++;
		pos = this.head.readFrom(data, pos);
		// All 20 pool records are read whether or not they are used, matching the 20 that writeTo
		// emits.
		for (int index = 0; index < this.pool.length; index++) {
			pos = this.pool[index].readFrom(data, pos);
		}
		return pos;
	}

	final int writeTo(byte[] data, int pos) {
		pos = ResourceLoader.writeByte(data, pos, this.enabled ? 1 : 0);
		pos = ResourceLoader.writeByte(data, pos, this.volume);
		pos = this.head.writeTo(data, pos);
		for (int index = 0; index < this.pool.length; index++) {
			pos = this.pool[index].writeTo(data, pos);
		}
		return pos;
	}
}
