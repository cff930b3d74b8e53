/*
 * Runnable that, when run, passes its composer to MessageComposer.sendMessage on the running
 * thread.
 */
package unnamed;

final class AsyncTaskRunnable implements Runnable {
	private final MessageComposer composer;

	AsyncTaskRunnable(MessageComposer composer) {
		this.composer = composer;
	}

	public final void run() {
		MessageComposer.sendMessage(composer);
	}
}
