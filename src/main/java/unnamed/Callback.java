/*
 * Receives an asynchronous result as a Vector whose element type is left open.
 */
package unnamed;

import java.util.Vector;

public interface Callback {
	public void onResult(Vector result);
}
