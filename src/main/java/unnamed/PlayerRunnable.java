package unnamed;

final class PlayerRunnable implements Runnable {
	private final MediaCanvas task;

	PlayerRunnable(MediaLauncher launcher, MediaCanvas canvas) {
		super();
		task = canvas;
	}

	public final void run() {
		task.startPlayback();
	}
}
