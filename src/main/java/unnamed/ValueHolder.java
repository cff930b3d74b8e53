package unnamed;

final class ValueHolder {
	private int value;

	public final int getValue() {
		return value;
	}

	/**
	 * length is accepted but not stored.
	 */
	public ValueHolder(int value, long length) {
		this.value = value;
	}
}
