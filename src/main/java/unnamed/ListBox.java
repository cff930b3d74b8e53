/*
 * Holds a vertical list of media items, paints them stacked with the selected one highlighted, and
 * moves or sets the selection from keys and pointer taps. Layout gives each item the list's width
 * and sums their heights, and pointer handling walks those same heights to find the tapped row.
 * Both FIRE and a tap fire the list's command. A shared background image is built once and rebuilt
 * only when a larger size is asked for.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListBox extends ListItem2 {

	private static Image background;
	private Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	private int topIndex = 0;
	private Integer anchorIndex = null;
	private Integer cursorIndex = null;
	private boolean pendingSelection = false;
	private final Vector items = new Vector();
	private Image topIcon = null;
	private Image bottomIcon = null;
	private int itemX = 2;
	private int scrollY = 0;
	private boolean wrapForward = false;
	private boolean wrapBackward = false;
	private boolean focused = false;
	private boolean multiSelect = false;
	/**
	 * Ranges from -1 (above the first item) to the item count (past the last); getSelectedItem
	 * returns null at both ends.
	 */
	private int selectedIndex = -1;

	public ListBox() {

	}

	public final void addItem(final MediaListItem item) {
		item.setTextColor(0);
		item.setFont(this.font);
		item.setHighlightColour(null);
		this.items.addElement(item);
		// The id is the item's position at insertion; removeItem does not renumber the items that
		// remain.
		item.setItemId(this.items.size() - 1);
		item.setListBox(this);
		item.setListBox(this);
	}

	@Override
	public final boolean isSelectable() {
		if (this.focused) {
			return true;
		}
		return false;
	}

	public final void setFocused(final boolean b) {
		this.focused = true;
	}

	public final void removeItem(final MediaListItem item) {
		this.items.removeElement(item);
	}

	public final void paint(final Graphics g) {
		int y = 0;
		MediaListItem item;
		int i;
		super.getLayoutHeight();

		for (i = 0; i < this.items.size(); i++) {
			item = (MediaListItem) this.items.elementAt(i);
			final int oy = y;
			final int ox = this.itemX;
			// A marked item starts its paint with green as the current colour.
			if (item.isMarked()) {
				g.setColor(0xFF00);
			}
			g.translate(ox, oy);
			// The highlight is set only around this item's paint call and cleared right after, so
			// no item keeps it between repaints.
			if (this.selectedIndex == i) {
				item.setHighlighted(true);
			}
			item.paint(g);
			if (this.selectedIndex == i) {
				item.setHighlighted(false);
			}
			g.translate(-ox, -oy);
			y += item.getLayoutHeight();
		}
	}

	@Override
	public final int getLayoutHeight() {
		return super.getLayoutHeight();
	}

	public final void setWrap(final boolean backward, final boolean forward) {
		this.wrapBackward = backward;
		this.wrapForward = forward;
	}

	public final void resetWrapForward(final boolean b) {
		this.wrapForward = false;

	}

	@Override
	public final void layout() {
		int height = 0;
		final int width = this.getLayoutWidth();
		for (int i = 0; i < this.items.size(); i++) {
			final ListItem2 item = (ListItem2) this.items.elementAt(i);
			item.setLayoutWidth(width);
			item.setMinHeight(0);
			item.layout();
			height += item.getLayoutHeight();
		}
		this.setLayoutHeight(height);
		// The list is never shorter than its minimum height, even when its items sum to less.
		if (this.getMinHeight() > super.getLayoutHeight()) {
			this.setLayoutHeight(this.getMinHeight());
		}
	}

	/**
	 * Example: with item heights 20 and 30, y 35 passes 20, reaches 50 at index 1 and selects the
	 * second item; a y below 50 total leaves index equal to the count, so nothing is selected or
	 * fired.
	 */
	public final boolean handlePointer(final int x, final int y) {
		int index = 0;
		int offset = 0;
		for (index = 0; index < this.items.size(); index++) {
			offset += ((MediaListItem) this.items.elementAt(index)).getLayoutHeight();
			if (offset >= y) {
				break;
			}

		}
		if (index < this.items.size()) {
			this.selectedIndex = index;
			if (this.selectedIndex >= 0 && (this.selectedIndex < this.items.size())) {
				final MediaListItem selItem = (MediaListItem) this.items.elementAt(this.selectedIndex);
				// In multi-select a tap toggles the item; otherwise it marks the tapped item and
				// unmarks all others, and tapping an already marked item changes no marks.
				if (this.multiSelect) {
					selItem.setMarked(!selItem.isMarked());
				}
				else if (!selItem.isMarked()) {
					selItem.setMarked(true);
					for (int j = 0; j < this.selectedIndex; j++) {
						((MediaListItem) this.items.elementAt(j)).setMarked(false);
					}
					for (int j = this.selectedIndex + 1; j < this.items.size(); j++) {
						((MediaListItem) this.items.elementAt(j)).setMarked(false);
					}
				}
			}

			this.fireCommand();
		}
		return true;
	}

	@Override
	public final boolean handleKey(final int keyCode) {
		switch (keyCode) {
			case Canvas.DOWN: {
				// At the last item, the index moves off the list to the count unless wrapping
				// forward, and false reports the key as not handled here.
				if (this.selectedIndex < this.items.size() - 1) {
					this.selectedIndex++;
					this.focused = ((MediaListItem) this.items.elementAt(this.selectedIndex)).isSelectable();
					return true;
				}
				if (!wrapForward) {
					this.selectedIndex = this.items.size();
					this.focused = false;
				}
				return false;
			}
			case Canvas.UP: {
				if (this.selectedIndex > 0) {
					this.selectedIndex--;
					this.focused = ((MediaListItem) this.items.elementAt(this.selectedIndex)).isSelectable();
					return true;
				}
				// At the first item, the index moves to -1 unless wrapping backward, and false
				// reports the key as not handled.
				if (!this.wrapBackward) {
					this.selectedIndex = -1;
					this.focused = false;
				}
				return false;
			}
			case Canvas.FIRE: {
				if (this.getSelectedItem() != null) {
					this.fireCommand();
				}
				return true;
			}
			default: {
				// Any other key goes to the attached data object when there is one.
				if (this.data != null) {
					return this.data.handleKey(keyCode);
				}
				break;
			}
		}
		return false;
	}

	public final void resetMultiSelect(final boolean b) {
		this.multiSelect = false;
	}

	@Override
	public final boolean hasCommand() {
		return true;
	}

	public final MediaListItem getSelectedItem() {
		if (this.selectedIndex == -1 || this.selectedIndex >= this.items.size()) {
			return null;
		}
		return (MediaListItem) this.items.elementAt(this.selectedIndex);
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * Example: width 100 with 50 samples maps column k to sample k*50/100, so each sampled colour
	 * fills two columns, drawn from y 1 to height-2; a cached image at least as large is returned
	 * as is.
	 */
	public static synchronized Image createBackground(final int width, final int height) {
		int k;
		if ((background == null) || (background.getHeight() < height) || (background.getWidth() < width)) {
			Logger.log("Creating new LisbBox background with size " + width + " x " + height);
			ListBox.background = Image.createImage(width, height);
			final Graphics g = ListBox.background.getGraphics();
			final int samples = 50;
			final int[] buff = new int[samples];
			FireCanvas.shadowTop.getRGB(buff, 0, samples, 0, 0, samples, 1);
			// stretch the sampled colour row to the requested width
			final int[] mapped = new int[width];
			for (k = 0; k < mapped.length; k++) {
				mapped[k] = buff[k * samples / mapped.length];
			}

			for (k = 0; k < mapped.length; k++) {
				g.setColor(mapped[k]);
				g.drawLine(k, 1, k, height - 2);
			}

		}
		return ListBox.background;
	}
}
