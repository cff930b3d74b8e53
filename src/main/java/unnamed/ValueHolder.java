package unnamed;

final class ValueHolder {
	private int value;

	public final int getValue() {
		return value;
	}

	/**
	 * aWhen is accepted but not stored.
	 */
	public ValueHolder(int aValue, long aWhen) {
		value = aValue;
	}
}
