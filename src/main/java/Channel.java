final class Channel {
	boolean enabled;
	byte volume;
	SaveRecord head;
	SaveRecord[] pool;

	Channel() {
		this.head = new SaveRecord();
		this.pool = new SaveRecord[20];
		for (int index = 0; index < 20; index++) {
			this.pool[index] = new SaveRecord();
		}
	}
}
