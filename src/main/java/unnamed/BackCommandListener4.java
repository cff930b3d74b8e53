package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class BackCommandListener4 implements CommandHandler {
	private final ListItem owner;

	BackCommandListener4(final ListItem owner) {
		this.owner = owner;
	}

	public void handleCommand(final Command c, final Displayable arg1) {
		AppDisplay.getInstance((Display)null).popLayer();
		if (c == CommandSet.getInstance().getUploadCommand()) {
			SearchResultHandler2.openItem(owner, false);
		}
	}
}
