/*
 * Catalog screen for a single section. On construction it adds each of the section's tags as an
 * entry with no key, then adds select and edit commands. Command handling branches on the
 * section's id. Info opens a category view through the controller, and edit switches the downloads
 * tab to its default. Select reads the chosen row's value as an index, opens home and starts a
 * background worker picked by the id. Any other command goes to the superclass.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class SectionScreen extends CatalogScreen implements ActionHandler {

	/** Commands to auxilary screens (from screen footer). */
	private final Command infoCommand;
	/** Commands to refresh the Screen (from screen footer). */
	private final Command editCommand;

	private final ScreenController listener;
	/** Item to show. */
	private final ItemRegistry item;

	private final ItemInfo section;

	public SectionScreen(CatalogClient client, ItemInfo section, ItemRegistry item, ScreenController listener) {
		super(CatalogClient.getCategoryName(section.getItemId()));
		this.listener = listener;
		this.section = section;
		this.item = item;

		String[] tags = null;
		// A section with no tags adds no entries. The screen is still refreshed and gets its
		// commands.
		if (section == null || ((tags = section.getTags()) == null))
			;
		else {
			for (int i = 0; i < tags.length; i++) {
				addItem(tags[i], null, null); // No key
				Logger.log(tags[i]);
			}
		}
		refresh();

		// The command added to the screen is the shared select command. infoCommand is kept only
		// to compare against in onCommand.
		Command infoCmd = CommandRegistry.getInstance().getSelectCommand();
		infoCommand = CommandRegistry.getInstance().getInfoCommand();
		editCommand = CommandRegistry.getInstance().getEditCommand();
		setCommand(infoCmd);
		setCommand(editCommand);
	}

	/**
	 * Does something in response of command chosen. A null command shows the
	 * help screen.
	 * 
	 * @param c
	 *            Selected command
	 * @param s
	 *            Display that generated this event
	 */
	public final void onCommand(Command c, ListItem2 s) {
		// A null command opens the menu grid instead of the help screen.
		if (c != null) {
			if (c == infoCommand) {
				// Sections 5 and 6 use the controller's second category view; every other id uses
				// the normal one.
				if (section.getItemId() == 5L
						|| section.getItemId() == 6L) {
					listener.showSecondCategory(item);
				}
				else {
					listener.showCategory(item);
				}
			} else if (c == editCommand) {
				DownloadsTab.getInstance().selectDefaultTab();
			} else if (c == CommandRegistry.getInstance().getSelectCommand()) {
				// With no entries there is nothing to select, so the command is ignored.
				if (getEntryCount() == 0) {
					return;
				}
				ListItem2 selected = getSelectedItem();
				if (!(selected instanceof ListBox)) {
					Logger.log("Selected element is not listbox !");
					return;
				}
				MediaListItem row = ((ListBox) selected)
						.getSelectedItem();
				// The row value must be a numeric string; anything else makes parseInt throw
				// NumberFormatException.
				int selectedIndex = Integer.parseInt((String) row.getValue());
				Logger.log("section.getCatalogId() = " + section.getItemId());
				// Home is opened before each worker starts. Section 2 updates item status, section
				// 6 updates a tab, and all other sections load a page for the index.
				if (section.getItemId() == 2L) {
					listener.openHome();
					(new ItemStatusUpdater(this, selectedIndex)).start();
				} else if (section.getItemId() == 6L) {
					listener.openHome();
					(new TabUpdateThread(this, selectedIndex)).start();
				} else {
					listener.openHome();
					(new PageLoaderThread(this, selectedIndex)).start();
				}
			} else {
				// Commands this screen does not handle go to CatalogScreen's own handling.
				super.onCommand(c, s);
			}
		} else {
			MobilBoom.getInstance().showMenuGrid();
		}
	}

	static ScreenController getListener(SectionScreen screen) {
		return screen.listener;
	}

	static ItemInfo getSection(SectionScreen screen) {
		return screen.section;
	}

}
