package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * General screen for playing sound and video formats.
 * 
 */
public final class MediaCanvas extends Canvas implements CommandListener,
		PlayerListener {

	/** MIDLet describing this app. */
	private final MIDlet midlet;

	/**
	 * Screen shown again when playback is cancelled or ends.
	 */
	private final ListScreen returnScreen;

	/** Player controller for Play/Pause/Stop support. */
	private final PlaybackThread2 controller;

	/**
	 * General URL of media item. This variable is used to store URL of non
	 * streaming items.
	 */
	private String mediaUrl;

	/** Player control commands. */
	private Command pauseCommand;
	private Command playCommand;
	private Command cancelCommand;

	/** Player object controlling playback. */
	private Player player;

	/**
	 * Indicate whether the player is ready for playing (not playing, ready to
	 * play, but NOT played yet)
	 */
	private boolean playerReady;

	/** Is controller has been started ? */
	private boolean started = false;

	/** Does app play video clip ? */
	private boolean isVideo = false;

	/** Strings to show if it is not a video clip. */
	private Vector lines;

	/**
	 * This variable is used to indicate that playing was cancelled by user and
	 * service threads should stop playing as soon as possible.
	 */
	private boolean cancelled = false;

	/** Mime type of media clip. */
	private String mimeType = null;

	/** Height of screen. */
	private int height = 0;

	/** Width of screen. */
	private int width = 0;

	/** Contents of the played file. */
	private byte[] mediaData;

	/**
	 * General URL of media item. This variable is used to store URL for
	 * reproducing of stream file.
	 */
	private String streamUrl;

	/** Set this variable to true if URL variable is ready to use. */
	private boolean streamReady = false;

	/** Is streaming playing ? */
	private boolean streaming = false;

	/** Screen mode. */
	private int screenMode = 1;

	/** Indicates that now is an attempt of playing of pay to play item. */
	private boolean billingPending = false;

	public MediaCanvas(MIDlet midlet, ListScreen returnScreen, byte[] data, String descr, String mime) {
		super();
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		controller = new PlaybackThread2(this);
		mimeType = mime;
		initCommands();

		lines = new Vector();
		lines.addElement(descr);

		mediaData = data;
	}

	/**
	 * This constructor is used for streaming playing.
	 */
	public MediaCanvas(MIDlet midlet, ListScreen returnScreen, long itemId,
			String descr) {
		super();
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		controller = new PlaybackThread2(this);
		initCommands();

		lines = new Vector();
		lines.addElement(descr);

		streaming = true;
		NetworkUtil.requestStreamUrl(new HttpResponseHandler(this), itemId,
				getWidth(), getHeight());
	}

	public MediaCanvas(MIDlet midlet, ListScreen returnScreen, String url) {
		super();
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		mediaUrl = url;
		controller = new PlaybackThread2(this);
		initCommands();

		// Finds the extension; an encoded "%2e" near the end counts as the dot when it lies after
		// any literal dot. For "clip%2e3gp", indexOf returns 4, plus 2 gives 6, so the extension
		// is "3gp".
		int last_dot = url.lastIndexOf('.');
		int last_coded_dot = url.indexOf("%2e", url.length() - 6) + 2;

		// Workaround to recognize .3gp extension even if dot is encoded with
		// ascii code and percent sign
		if (last_dot < last_coded_dot) {
			last_dot = last_coded_dot;
		}

		String ext = url.substring(last_dot + 1, url.length()).trim()
				.toLowerCase();

		Logger.log("Extension is " + ext);

		if (ext.equals("mp4")) {
			mimeType = "video/mpeg";
		} else if (ext.equals("3gp")) {
			mimeType = "video/3gpp";
		} else if (ext.equals("mp3")) {
			mimeType = "audio/mpeg";
		} else if (ext.equals("midi") || ext.equals("mid")) {
			mimeType = "audio/sp-midi";
		}

		// Unknown extensions leave mimeType null and the canvas is built without a player type and
		// with no name lines.
		if (mimeType == null) {
			Logger.log("This mime type is not supported !!!  -> " + mimeType);
			lines = new Vector();
			return;
		}

		if (mimeType.equals("video/mpeg") || mimeType.equals("video/3gpp")) {
			isVideo = true;
		}

		if (!isVideo) {
			// Create strings to show.
			lines = new Vector();
			String filename = url.substring(url.lastIndexOf('/') + 1, url
					.length());
			Logger.log("Clean filename : " + filename);
			int curpos = 0;
			int nextpos = 0;
			if (filename.length() > 50) {
				nextpos = 50;
			} else {
				nextpos = filename.length();
			}

			while (true) {
				lines.addElement(filename.substring(curpos, nextpos));
				curpos = nextpos;

				if (nextpos + 50 < filename.length()) {
					nextpos = nextpos + 50;
				} else {
					nextpos = filename.length();
				}

				if (curpos == nextpos) {
					break;
				}
			}
		}
	}

	/**
	 * Sets flag which indicates whether currently pending purchase should be
	 * completed when playing is ended. Purchase completes with
	 * BillingManager.completePendingPurchase.
	 */
	public final void setBillingPending(final boolean billingPending) {
		// Read when endOfMedia arrives, to complete the pending purchase before closing.
		this.billingPending = billingPending;
	}

	/**
	 * Sets screen mode: 0 for full screen, 1 (default) for normal screen.
	 */
	public final void setScreenMode(final int screenMode) {
		this.screenMode = screenMode;
	}

	/**
	 * Initialize the Commands
	 */
	private void initCommands() {
		// Play and pause are added later by player events; only cancel is present at first.
		playCommand = new Command(ResourceStrings.getInstance().getString(
				234), Command.SCREEN, 1);
		pauseCommand = new Command(ResourceStrings.getInstance().getString(
				284), Command.SCREEN, 2);
		cancelCommand = new Command(ResourceStrings.getInstance().getString(
				27), Command.BACK, 1);

		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Cancels playing.
	 */
	public final void cancel() {
		cancelled = true;
		Logger.log("Playing was cancelled ! " + cancelled);
	}

	/**
	 * Sets started so the next showNotify wakes the controller once.
	 */
	public final void startPlayback() {
		controller.start();
		started = true;
	}

	// Method invoked when the Displayable
	// is being displayed again
	public final void showNotify() {
		// wake up controller
		if (started) {
			started = false;
			controller.wake();
		}
	}

	public final void paint(Graphics g) {
		// Size is cached on the first paint and never refreshed afterwards.
		if (height == 0) {
			height = getHeight();
		}
		if (width == 0) {
			width = getWidth();
		}

		// clear and set already the background color
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);

		int initX = width * 30 / 100; // draw strings starting from 30% of
		// width
		int initY = height * 3 / 100; // draw strings with 3% of height offset

		// draw status message
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));

		g.drawString(ResourceStrings.getInstance().getString(
				210), initX, initY, Graphics.TOP
				| Graphics.LEFT);

		// Draw media name (if it is not a video clip).
		if (!isVideo) {
			// Name lines are drawn in the white of the status message.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));

			int y = 0;
			for (int n = 0; n < lines.size(); n++) {
				g.drawString(lines.elementAt(n).toString(), 5,
						y + 25, Graphics.TOP | Graphics.LEFT);
				y = y + 12;
			}
		}
	}

	/**
	 * Handle the commands.
	 */
	public final void commandAction(Command c, Displayable s) {
		Logger.log("Player commandAction invoked, Command " + c.toString()
				+ "  Sender : " + s.getClass().toString());

		// Commands coming from any other displayable cancel playback and return to the list.
		if (!(s instanceof MediaCanvas)) {
			cancelled = true;
			Logger.log("Playing was cancelled !");
			MobilBoom.getInstance().showForm(returnScreen);
			return;
		}

		if (c == pauseCommand) {
			// Cancel is removed and re-added so it stays alongside play in the command list.
			removeCommand(pauseCommand);
			removeCommand(cancelCommand);
			controller.stopController();

			addCommand(cancelCommand);
			addCommand(playCommand);
		} else if (c == playCommand) {
			controller.wake();

		} else if (c == cancelCommand) {
			removeCommand(cancelCommand);
			removeCommand(playCommand);
			removeCommand(pauseCommand);

			// The list is shown first; stopping runs on its own high-priority thread so the UI
			// does not wait for the player.
			MobilBoom.getInstance().showForm(returnScreen);

			Thread stopper = new Thread(new PlayerStopTask(this));
			stopper.setPriority(Thread.MAX_PRIORITY);
			stopper.start();
		}
	}

	/**
	 * Close the player and free any resources the player is using.
	 */
	private void releasePlayer() {
		// Controller stops before close so it does not touch a closed player.
		if (player != null) {
			controller.stopRunning();
			player.close();
			player = null;
		}
	}

	public final void playerUpdate(Player p, String event, Object eventData) {
		// Player events arrive on a media thread; handling is moved onto the UI thread with
		// callSerially.
		Display d = Display.getDisplay(midlet);
		d.callSerially(new PlayerStarter(this, p, event, eventData));
	}

	/**
	 * Show error from this screen. Select main menu in error occurs.
	 * 
	 * @param err
	 *            Error message string
	 */
	private void showError(final String err) {

		FireCanvas fc = FireCanvas.getInstance(null);
		
		fc.setPanel(returnScreen);
		fc.popLayer();
		fc.getCurrentPanel().showPopup(err, null);
	}

	/** Stores the URL used for streaming playback. */
	static String setStreamUrl(MediaCanvas canvas, String url) {
		canvas.streamUrl = url;
		return url;
	}

	/** Marks the streaming URL as ready to use. */
	static boolean markStreamReady(MediaCanvas canvas, boolean ready) {
		// Always sets true, whatever ready says; doPlay then checks streamUrl for null.
		canvas.streamReady = true;
		return true;
	}

	static void closePlayer(MediaCanvas canvas) {
		canvas.releasePlayer();
	}

	/**
	 * Handles an event reported by the player.
	 */
	static void handlePlayerEvent(MediaCanvas canvas, Player p, String event,
			Object eventData) {
		Logger.log("Player event: " + event);
		// Reference comparison works because the event names are the PlayerListener constants.
		if (event == "endOfMedia") {
			if (canvas.billingPending) {
				try {
					BillingManager.completePendingPurchase();
				} catch (ErrorCodeException e) {
					Logger.log("Billing erro exceptin is thrown in postponeed request: "
							+ e.toString());
				}
			}
			// End of media is handled like a user cancel, returning to the list.
			canvas.commandAction(canvas.cancelCommand, canvas);
			return;
		}
		if (event == "closed") {
			canvas.addCommand(canvas.playCommand);
			canvas.removeCommand(canvas.pauseCommand);
			return;
		}
		if (event == "started") {
			canvas.removeCommand(canvas.playCommand);
			canvas.addCommand(canvas.pauseCommand);
			return;
		}
		event.equals("error");
	}

	/**
	 * Stops the player if it exists.
	 */
	static void stopPlayer(MediaCanvas canvas) {
		if (canvas.player != null) {
			try {
				Logger.log("Stoppping the player");
				canvas.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	static ListScreen getReturnScreen(MediaCanvas canvas) {
		return canvas.returnScreen;
	}

	/**
	 * Creates the player if needed and starts playback.
	 */
	static void doPlay(MediaCanvas canvas) {
		Logger.log("Starting 'DoPlay' method");
		try {
			create: {
				// A player is built only when none is ready; otherwise the existing one is
				// restarted.
				if (!canvas.playerReady || canvas.player == null) {
					try {
						canvas.playerReady = false;
						if (canvas.mediaUrl != null || canvas.mediaData != null
								|| canvas.streaming) {
							if (!canvas.streaming) {
								Logger.log("Creating player to play media");
								DataInputStream stream;
								if (canvas.mediaData == null) {
									FileConnection connection = (FileConnection) Connector
											.open(canvas.mediaUrl);
									stream = connection.openDataInputStream();
								} else {
									stream = new DataInputStream(
											new ByteArrayInputStream(canvas.mediaData));
								}
								canvas.player = Manager.createPlayer(stream,
										canvas.mimeType);
							} else {
								Logger.log("Creating player for streaming");
								// wait until the stream URL has been set
								while (!canvas.streamReady) {
									try {
										Thread.sleep(100L);
									} catch (Exception e) {
									}
								}
								if (canvas.streamUrl == null) {
									Logger.log("URL problem detected.");
									break create;
								}
								canvas.player = Manager.createPlayer(canvas.streamUrl);
							}
							Logger.log("Player was created");
							canvas.player.addPlayerListener(canvas);
							canvas.player.realize();
							Logger.log("Player was realized. Cancelled :"
									+ canvas.cancelled);
							// Cancellation is checked after each blocking step so a late cancel
							// releases the player.
							if (canvas.cancelled) {
								canvas.releasePlayer();
							} else {
								VideoControl control = (VideoControl) canvas.player
										.getControl("VideoControl");
								if (control == null) {
									Logger.log("VideoControl not supported");
									MobilBoom.setCurrent(canvas);
								} else {
									if (canvas.screenMode == 1) {
										Logger.log("Starting normal screen mode");
										control.initDisplayMode(1, canvas);
										MobilBoom.setCurrent(canvas);
									} else if (canvas.screenMode == 0) {
										Logger.log("Starting full screen mode");
										try {
											FullScreenCanvas fullScreen = new FullScreenCanvas(canvas);
											// Display mode 81 is passed as given; on any failure
											// it falls back to normal mode on this canvas.
											control.initDisplayMode(81, fullScreen);
											control.setDisplayLocation(0, 0);
											control.setDisplaySize(fullScreen.getWidth(),
													fullScreen.getHeight());
											Logger.log("Current screen size "
													+ fullScreen.getWidth() + " x "
													+ fullScreen.getHeight());
											MobilBoom.setCurrent(fullScreen);
										} catch (Exception e) {
											Logger.log("Failed to set fullscreen landscape mode");
											control.initDisplayMode(1, canvas);
											MobilBoom.setCurrent(canvas);
										}
									}
									control.setVisible(true);
								}
								if (canvas.cancelled) {
									canvas.releasePlayer();
								} else {
									canvas.playerReady = true;
								}
							}
						}
					} catch (IOException e) {
						canvas.releasePlayer();
						Logger.log("IOException: " + e.toString());
						canvas.showError("Can't read file");
						return;
					} catch (MediaException e) {
						canvas.releasePlayer();
						Logger.log("MediaException: " + e.toString());
						canvas.showError(ResourceStrings.getInstance().getString(207));
						return;
					} catch (SecurityException e) {
						canvas.releasePlayer();
						Logger.log("SecurityException: " + e.toString());
						canvas.showError("Have no permissions to read file");
						return;
					} catch (Exception e) {
						canvas.releasePlayer();
						Logger.log("Exception: " + e.toString());
						canvas.showError("Unknown error occured during file playing");
						return;
					}
				}
			}
			// A build that failed with an error has returned above; when the stream URL is missing,
			// player is still null here and the exception handlers below catch that case.
			if (canvas.cancelled) {
				return;
			}
			// States 0, 100 and 200 are stepped toward prefetched before start.
			int state = canvas.player.getState();
			if (state == 0) {
				canvas.player.prefetch();
			} else if (state == 100) {
				canvas.player.realize();
			} else if (state == 200) {
				canvas.player.prefetch();
			}
			if (canvas.cancelled) {
				canvas.releasePlayer();
				return;
			}
			canvas.player.start();
		} catch (MediaException e) {
			canvas.releasePlayer();
			Logger.log("MediaException: " + e.toString());
			canvas.showError(ResourceStrings.getInstance().getString(207));
		} catch (SecurityException e) {
			canvas.releasePlayer();
			Logger.log("SecurityException: " + e.getMessage());
			canvas.showError(ResourceStrings.getInstance().getString(202));
		} catch (Exception e) {
			canvas.releasePlayer();
			Logger.log("Exception: " + e.toString());
			// Streaming failures show a separate message.
			if (canvas.streaming) {
				canvas.showError(ResourceStrings.getInstance().getString(208));
				return;
			}
			canvas.showError(ResourceStrings.getInstance().getString(207));
		}
	}

	static PlaybackThread2 getController(MediaCanvas canvas) {
		return canvas.controller;
	}
}
