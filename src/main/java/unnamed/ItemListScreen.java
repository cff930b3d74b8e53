/*
 * List screen with one numbered entry per page of a content loader. Selecting an entry goes to an
 * index listener, and the info command returns to the given screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class ItemListScreen extends ListScreen implements ActionHandler {
	private final ContentLoader source;
	private final ListScreen returnScreen;

	public ItemListScreen(ContentLoader source, ListScreen returnScreen) {
		setTitle(ResourceStrings.getInstance().getString(132));
		this.source = source;
		this.returnScreen = returnScreen;

		ItemListBuilder builder = new ItemListBuilder();
		for (int i = 0; i < source.getPageCount(); i++) {
			// Each label is 1-based and each value 0-based: with 3 pages the entries read "1",
			// "2", "3" and hold "0", "1", "2".
			MediaListItem item = new MediaListItem(
					new StringBuffer().append("").append(i + 1).toString(),
					null, null, new StringBuffer().append("").append(i)
							.toString(), false);
			builder.addItem(item);
		}

		builder.setCommands(new IndexSelectListener(this), CommandRegistry
				.getInstance().getSelectCommand());
		builder.buildVisuals(this, true, true);
		builder.showVisuals(this);

		setCommand(CommandRegistry.getInstance().getInfoCommand());
		setCommandListenerFor(this);
	}

	public final void onCommand(Command c, ListItem2 view) {
		// Commands other than info are ignored here.
		if (c == CommandRegistry.getInstance().getInfoCommand())
			MobilBoom.getInstance().showForm(returnScreen);
	}

	static ContentLoader getSource(ItemListScreen screen) {

		return screen.source;
	}

}
