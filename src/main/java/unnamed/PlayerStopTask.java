package unnamed;

/**
 * Closes the canvas's player off the calling thread.
 */
final class PlayerStopTask implements Runnable {
	private final MediaCanvas canvas;

	PlayerStopTask(MediaCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		MediaCanvas.closePlayer(canvas);
	}
}
