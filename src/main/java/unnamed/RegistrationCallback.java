/*
 * Handles the registration response: a null response shows the default tab, while any other
 * response starts a FriendRemover built from the device id and the owner menu's tab manager.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

final class RegistrationCallback implements StringCallback {
	private final MainMenu owner;

	RegistrationCallback(MainMenu menu) {
		owner = menu;
	}

	public final void accept(String response) {
		if (response == null) {
			MobilBoom.showDefaultTab();
			return;
		}
		FriendRemover remover = new FriendRemover(SettingsManager.getInstance().getDeviceId(),
				MainMenu.getTabManager(owner));
		remover.start();
		return;
	}
}
