/*
 * Calls startPlayback on the given media canvas when the runnable executes.
 */
package unnamed;

final class PlayerRunnable implements Runnable {
	private final MediaCanvas canvas;

	PlayerRunnable(MediaLauncher launcher, MediaCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	public final void run() {
		canvas.startPlayback();
	}
}
