/**
 * The little-endian byte codec of the saved games and the map files; ResourceLoader extends it.
 */
class ByteIO {
	/**
	 * Adds length bytes from offset, least significant first, each shifted 8 bits further. For
	 * example, 0x34, 0x12 with length 2 gives 0x1234. Callers such as Camera.readFrom cast the
	 * result to byte or short to get a signed value.
	 */
	public static int readUnsigned(byte[] buffer, int offset, int length) {
		int value = 0;
		int shift = 0;
		for (int i = 0; i < length; i++) {
			value += (buffer[i + offset] & 0xFF) << shift;
			shift += 8;
		}
		return value;
	}

	/**
	 * Needs the long cast before the shift: an int shift of 32 or more would wrap its count and
	 * give a wrong value.
	 */
	public static long readLong(byte[] bytes, int offset) {
		long val = 0;
		int shift = 0;
		for (int i = 0; i < 8; i++) {
			val += ((long) ((bytes[i + offset]) & 0xFF)) << shift;
			shift += 8;
		}
		return val;
	}

	/**
	 * Returns the index just past the written bytes, so writes can be chained as in
	 * Camera.writeTo.
	 */
	public static int writeInt(byte[] dest, int index, int value) {
		dest[index] = (byte) (value);
		dest[index + 1] = (byte) (value >> 8);
		dest[index + 2] = (byte) (value >> 16);
		dest[index + 3] = (byte) (value >> 24);
		return index + 4;
	}

	/**
	 * Only the low 16 bits are kept. For example, -1 is stored as 0xFF, 0xFF and comes back
	 * through readUnsigned plus a (short) cast.
	 */
	public static int writeShort(byte[] dest, int index, int value) {
		dest[index] = (byte) (value);
		dest[index + 1] = (byte) (value >> 8);
		return index + 2;
	}

	public static int writeByte(byte[] dest, int index, int value) {
		dest[index] = (byte) (value);
		return index + 1;
	}

	public static int writeLong(byte[] dest, int index, long value) {
		dest[index] = (byte) (value);
		dest[index + 1] = (byte) (value >> 8);
		dest[index + 2] = (byte) (value >> 16);
		dest[index + 3] = (byte) (value >> 24);
		dest[index + 4] = (byte) (value >> 32);
		dest[index + 5] = (byte) (value >> 40);
		dest[index + 6] = (byte) (value >> 48);
		dest[index + 7] = (byte) (value >> 56);
		return index + 8;
	}
}
