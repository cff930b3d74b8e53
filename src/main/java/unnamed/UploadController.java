/*
 * Drives an upload. start checks for a device id: without one it shows a login form, whose result
 * comes back through accept; with one it opens the channel form, or goes straight to media
 * browsing. startUpload copies title, artist and position from the channel form and opens a
 * MediaBrowser. A confirmed item goes to startUploadTask, which runs FileUploadTask on a new
 * thread, and handleServerReply shows the outcome. The static accessors give those helper classes
 * access to the controller's state.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;

public final class UploadController implements StringCallback {

	private final ListScreen previousScreen;

	private final UploadProgressForm mainScreen;

	/**
	 * Created on first use and then reused, so later runs keep its fields unless firstRun clears
	 * them.
	 */
	private NetworkSettingsForm channelScreen;

	private String title;

	private String artist;

	private int position;

	private MediaBrowser browser;

	private FileUploader fileUploader;
	private String imei;

	private MenuItem pendingRequest;

	private boolean autoUpload;
	private final Command cancelCommand;

	public UploadController(ListScreen prevScreen) {
		previousScreen = prevScreen;
		cancelCommand = new Command(ResourceStrings.getInstance().getString(43), Command.BACK, 1);
		mainScreen = new UploadProgressForm(this);
	}

	public final void start(boolean automatic) {
		imei = SettingsManager.getInstance().getDeviceId();
		autoUpload = automatic;
		if (imei == null) {
			Logger.log("No video imei found, need to login");
			LoginForm f = new LoginForm(this);
			MobilBoom.getInstance().showForm(f);
		} else {
			// Automatic mode skips the channel form; if that form was never created, title, artist
			// and position keep their earlier values, which start as null and 0.
			if (automatic)
				startUpload(true);
			else
				showChannelList(true);
		}
	}

	public void accept(String s) {
		// A null result from the login form returns to the previous screen without uploading.
		if (s == null)
			MobilBoom.getInstance().showForm(previousScreen);
		else {
			imei = s;
			showChannelList(false);
		}
	}

	public void showChannelList(boolean firstRun) {
		if (channelScreen == null) {
			// Without catalog items the form is not built: the layer is popped, an error popup is
			// shown and the store is told the upload is done.
			if (StoreController.getInstance().getCatalogItems() == null) {
				FireCanvas.getInstance(null).popLayer();
				FireCanvas.getInstance(null).getCurrentPanel().showPopup(
						ResourceStrings.getInstance().getString(299), null);
				StoreController.getInstance().onUploadDone();
				return;
			}
			channelScreen = new NetworkSettingsForm(this);
		} else if (firstRun)
			channelScreen.clearFields();

		MobilBoom.getInstance().showForm(channelScreen);
	}

	public final void startUpload(boolean upload) {

		if (!upload) {
			MobilBoom.getInstance().showForm(previousScreen);

			StoreController.getInstance().onUploadDone();
			return;
		}
		if (channelScreen != null) {
			title = channelScreen.getTitleText();
			artist = channelScreen.getDescription();
			position = channelScreen.getCategoryCode();
		}

		browser = new MediaBrowser(this);
		browser.setPreviewOnly(autoUpload);
		browser.reload();
	}

	public final void requestUpload(MenuItem peerNode) {
		MobilBoom.getInstance().showAlert(ResourceStrings.getInstance().getString(282), null,
				new UploadConfirmListener(this, peerNode));
	}

	public final UploadProgressForm getMainScreen() {
		return mainScreen;
	}

	/**
	 * Shows the message on whatever panel is current; if that panel is the progress form, its
	 * commands are replaced by the info command alone.
	 */
	private void showError(String err) {

		FireCanvas.getInstance(null).getCurrentPanel().showPopup(err, null);
		if (FireCanvas.getInstance(null).getCurrentPanel() == mainScreen) {
			mainScreen.clearCommands();
			mainScreen.setCommand(CommandRegistry.getInstance()
					.getInfoCommand());
		}
	}

	/**
	 * Starts a background thread which uploads items to server.
	 */
	static void startUploadTask(final UploadController self,
			final MenuItem peer) {
		// Made once per controller and reused by later uploads.
		if (self.fileUploader == null) {
			self.fileUploader = new FileUploader(new ResponseHandler(self));
		}

		MobilBoom.getInstance().showForm(self.previousScreen);
		FireCanvas.getInstance(null).getCurrentPanel().showPopup(
				ResourceStrings.getInstance().getString(302), null);
		// Read back later through getPendingRequest.
		self.pendingRequest = peer;

		new Thread(new FileUploadTask(self, peer)).start();
	}

	static void handleServerReply(UploadController self, byte[] data) {
		// Runs before every check, so the store is told the upload ended even for a cancelled or
		// failed reply.
		StoreController.getInstance().onUploadDone();
		if (self.fileUploader != null && self.fileUploader.isCancelled()) {
			// the reply of a cancelled upload is ignored
			return;
		}

		if (data == null) {
			self.showError(ResourceStrings.getInstance().getString(299));
			return;
		}
		Object o;
		// A reply that does not parse to ErrorInfo gets the same message as no reply at all.
		if ((o = PeerBoxParser.parsePacket(data)) == null
				|| !(o instanceof ErrorInfo)) {
			Logger.log("Don't understand the answer !");
			self.showError(ResourceStrings.getInstance().getString(299));
			return;
		}

		ErrorInfo errorInfo = (ErrorInfo) o;
		Logger.log("Server answer Code : " + errorInfo.getCode() + " Text: "
				+ errorInfo.getMessage());

		// Every ErrorInfo, whatever its code, shows the same message, string 310.
		self.showError(ResourceStrings.getInstance().getString(310));
	}

	static String getTitle(UploadController upCon) {
		return upCon.title;
	}

	static String getImei(UploadController upCon) {
		return upCon.imei;
	}

	static String getArtist(UploadController upCon) {
		return upCon.artist;
	}

	static int getPosition(UploadController upCon) {
		return upCon.position;
	}

	static UploadProgressForm getMainScreenOf(UploadController upCon) {
		return upCon.mainScreen;
	}

	static boolean isAutoUpload(UploadController upCon) {
		return upCon.autoUpload;
	}

	static FileUploader getFileUploader(UploadController upCon) {
		return upCon.fileUploader;
	}

	static ListScreen getPreviousScreen(UploadController upCon) {
		return upCon.previousScreen;
	}

	static Command getCancelCommand(UploadController upCon) {
		return upCon.cancelCommand;
	}

	static MenuItem getPendingRequest(UploadController upCon) {
		return upCon.pendingRequest;
	}

	static void confirmCancelUpload(UploadController upCon) {
		MobilBoom.getInstance().showAlert(
				"Cancel upload ?", 
				null, new DeleteCommandListener(upCon));
	}

}
