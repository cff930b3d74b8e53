package unnamed;

/**
 * Holds no state or behaviour; only the constructor exists.
 */
final class Placeholder {

	Placeholder() {
	}

}
