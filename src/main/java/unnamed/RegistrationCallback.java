package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

final class RegistrationCallback implements StringCallback {
	private final MainMenu owner;

	RegistrationCallback(MainMenu aOwner) {
		owner = aOwner;
	}

	public final void accept(String response) {
		// A null response means registration failed, so the first screen is launched instead of
		// the friend cleanup.
		if (response == null) {
			MobilBoom.showDefaultTab();
			return;
		}
		// The removal runs on its own thread, so accept returns at once.
		FriendRemover r = new FriendRemover(SettingsManager.getInstance().getDeviceId(),
				MainMenu.getTabManager(owner));
		r.start();
		return;
	}
}
