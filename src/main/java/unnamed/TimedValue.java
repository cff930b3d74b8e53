/*
 * Immutable value with a timestamp; the constructor keeps only those two arguments.
 */
package unnamed;

public final class TimedValue {

	public final Object value;

	public final long timestamp;

	public TimedValue(PriorityQueue queue, Object value, long timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}

}
