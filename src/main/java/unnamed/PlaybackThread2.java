/*
 * Playback worker for a media canvas. It plays once under a 40-second timeout, then loops, waiting
 * on a private lock and playing again each time wake notifies it. stopRunning clears the flag and
 * notifies so that the loop ends, and stopController stops the player while holding the same lock.
 */
package unnamed;

public final class PlaybackThread2 extends Thread {
	private final Object lock = new Object();
	private final MediaCanvas controller;
	private boolean running;

	public PlaybackThread2(MediaCanvas canvas) {
		controller = canvas;
	}

	public final void wake() {
		synchronized (lock) {
			lock.notify();
		} 
	}

	public final void stopController() {
		synchronized (lock) {
			MediaCanvas.stopPlayer(controller);
		} 
	}

	public final void stopRunning() {
		running = false;
		synchronized (lock) {
			lock.notify();
		} 
	}

	public final void run() {
		Logger.log("Before doPlay");
		Timeout t = new Timeout();
		t.setListener(new StreamTimeout(this));
		t.schedule(40000L);
		MediaCanvas.doPlay(controller);
		t.cancel();
		Logger.log("After doPlay");
		running = true;
		while (running) {
			try {
				synchronized (lock) {
					Logger.log("Before start wait for : " + lock);
					lock.wait();
					// A notify from stopRunning also ends the wait, and this check tells it apart
					// from a wake call.
					if (running) {
						Logger.log("Start play in controller");
						MediaCanvas.doPlay(controller);
					} else {
						break;
					} 
				} 
			} catch (Exception ex) {
				Logger.log("Exception in Controller.run : " + ex.toString());
			} 
		} 
	}

	static MediaCanvas getController(PlaybackThread2 thread) {
		return thread.controller;
	}
}
