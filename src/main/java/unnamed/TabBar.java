/*
 * Draws a header strip with a label for the chosen tab and a row of tab icons inside an oval, with
 * arrows where more tabs lie to either side. One tab index is the text tab: while it is selected
 * the bar shows the message queue's current text, scrolled as a marquee when too wide, and carries
 * the select command and stored listener; other tabs carry neither. Up and down keys toggle the
 * selected state before every key is passed to the provider.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabBar extends ListItem2 implements ActionHandler {

	private final ParentProvider keyHandler;
	private final Vector activeImages = new Vector();
	private final Vector inactiveImages = new Vector();
	private final Vector labels = new Vector();
	/**
	 * Stays -1 until setTextIndex is called, so until then no tab shows the queue text.
	 */
	private int textIndex = -1;
	private String text;
	private int scrollOffset = 0;
	/**
	 * paint reads the label at this index, so a tab must be selected before the bar is painted.
	 */
	private int selectedIndex = -1;
	private Font font;
	private boolean scrolling = false;
	private Image icon;
	private ActionHandler listener;

	public TabBar(ParentProvider handler) {
		this.font = FireCanvas.boldFont;
		this.keyHandler = handler;
		this.setCommand(CommandRegistry.getInstance().getSelectCommand());
	}

	@Override
	public final void onCommand(final Command command, final ListItem2 item) {
		Logger.log("-");
	}

	public final void setTextIndex(final int index) {
		this.textIndex = index;
	}

	@Override
	public final void setCommandListenerFor(final ActionHandler listener) {
		// Reapplying the current selection attaches the new listener at once when the text tab is
		// already selected.
		this.listener = listener;
		this.setSelectedIndex(this.selectedIndex);
	}

	public final void setIcon(final Image icon) {
		this.icon = icon;
	}

	public final void refreshTitle() {
		final String temp = this.text;
		this.text = MessageQueue.getInstance().currentText();
		this.scrolling = true;
		// The start offset resets only when the text changed, so unchanged text keeps scrolling;
		// the queue's text must be non-null here.
		if (!this.text.equals(temp)) {
			this.scrollOffset = this.icon != null ? this.icon.getWidth() + 10 : 0;
		}
	}

	public final void addTab(final Image active, final Image inactive, final String label) {
		this.activeImages.addElement(active);
		this.inactiveImages.addElement(inactive);
		this.labels.addElement(label);

	}

	public final void setSelectedIndex(final int index) {
		this.selectedIndex = index;
		if (this.selectedIndex == this.textIndex) {
			super.setCommandListenerFor(this.listener);
			super.setCommand(CommandRegistry.getInstance().getSelectCommand());
			this.text = MessageQueue.getInstance().currentText();
		} else {
			super.setCommandListenerFor(null);
			super.setCommand(null);
		}

	}

	public final void replaceLabel(final String label, final int index) {
		// Inserting and then removing the next element replaces the label in place; index must be
		// below the label count.
		this.labels.insertElementAt(label, index);
		this.labels.removeElementAt(index + 1);
	}

	@Override
	public final void paint(final Graphics g) {
		int offset = 0, iconOffset = 0;
		int ovalOffset;
		int i;
		g.drawImage(ImageCache2.getImage("tab_bar"), 0, 0, Graphics.TOP | Graphics.LEFT);
		final int tabWidth = this.getLayoutWidth() - 5;
		if (this.icon != null) {
			iconOffset = this.icon.getWidth() + 10;
			g.drawImage(this.icon, 1, 1, Graphics.TOP | Graphics.LEFT);
			offset = this.icon.getHeight() - 15 - 5;
		}

		final String label = (String) this.labels.elementAt(this.selectedIndex);

		g.setFont(this.font);
		g.setColor(FireCanvas.bottomColor);
		// The offset is zero without an icon or with an icon exactly 20 px tall; the icon row then
		// sits one font height down and the text start goes ten pixels past the icon area.
		if (offset == 0) {
			offset = this.font.getHeight();
			this.scrollOffset = iconOffset + 10;
		}

		if (this.selectedIndex == this.textIndex) {
			g.setFont(FireCanvas.defaultFont);
			g.clipRect(iconOffset, 0, tabWidth, this.font.getHeight() + 2);

			if (this.isSelectedState()) {
				g.setColor(0x0AA9FF);
			}
			g.drawString(this.text, this.scrollOffset, 0, Graphics.TOP | Graphics.LEFT);

			// scroll the text as a marquee when it does not fit
			if (this.font.stringWidth(this.text) + iconOffset > tabWidth) {
				this.scrollOffset--;
			} else {
				this.scrollOffset = iconOffset + 10;
				this.scrolling = false;
			}

			if ((this.scrollOffset + this.font.stringWidth(this.text)) < iconOffset) {
				this.scrollOffset = tabWidth;
			}
			g.setClip(0, 0, tabWidth, this.getLayoutHeight());
		} else {
			// Centres the label in the space right of the icon; example: tab width 120, no icon,
			// label width 40 gives x 40.
			g.drawString(label, iconOffset + ((tabWidth - iconOffset - font.stringWidth(label)) / 2), 0, Graphics.TOP | Graphics.LEFT);
		}

		// Each tab takes 20 px of oval, which ends 20 px before the tab width; example: tab width
		// 95 with 3 tabs puts the oval at x 15.
		ovalOffset = tabWidth - (this.activeImages.size() * 20) - 20;

		g.setColor(0);

		// Centring inside each 20 by 15 cell uses the first active image's size for all tabs.
		final int iconXOffset = (20 - ((Image) this.activeImages.firstElement()).getWidth()) / 2;
		final int iconYOffset = (15 - ((Image) this.activeImages.firstElement()).getHeight()) / 2;

		final int arrowOffset = offset + 4;

		g.drawRegion(ImageCache2.getImage("oval_middle"), 0, 0, this.activeImages.size() * 20, 19, 0, ovalOffset, offset, Graphics.TOP | Graphics.LEFT);
		g.drawImage(ImageCache2.getImage("oval_left"), ovalOffset - 8, offset, Graphics.TOP | Graphics.LEFT);
		g.drawImage(ImageCache2.getImage("oval_right"), ovalOffset + (20 * this.activeImages.size()), offset, Graphics.TOP | Graphics.LEFT);
		// Arrows appear only where a tab exists on that side of the selection.
		if (this.selectedIndex != 0) {
			g.drawImage(ImageCache2.getImage("left_arrow"), ovalOffset - 13, arrowOffset + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (this.selectedIndex != (this.activeImages.size() - 1)) {
			g.drawImage(ImageCache2.getImage("right_arrow"), ovalOffset + (20 * this.activeImages.size()) + 8, arrowOffset + 2, Graphics.TOP | Graphics.LEFT);
		}

		for (i = 0; i < this.activeImages.size(); i++) {
			if (i == this.selectedIndex) {
				g.drawImage((Image) this.activeImages.elementAt(i), ovalOffset + iconXOffset, offset + iconYOffset + 2, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage((Image) this.inactiveImages.elementAt(i), ovalOffset + iconXOffset, offset + iconYOffset + 2, Graphics.TOP | Graphics.LEFT);
			}
			ovalOffset += 20;
		}

	}

	/**
	 * Height is the larger of the icon height and font height plus 17 for the icon row; layout
	 * also reloads the text and restarts the marquee.
	 */
	public final void layout() {
		int minHeight = 0;
		if (this.icon != null) {
			minHeight = this.icon.getHeight();
		}
		if (this.font.getHeight() + 15 + 2 > minHeight) {
			minHeight = this.font.getHeight() + 15 + 2;
		}
		this.text = MessageQueue.getInstance().currentText();
		this.scrollOffset = (this.icon != null ? this.icon.getWidth() + 10 : 0) + 10;
		this.setLayoutHeight(minHeight);
	}

	public final boolean handleKey(final int keyCode) {
		if ((keyCode == Canvas.UP) || (keyCode == Canvas.DOWN)) {
			// The toggled flag is what paint checks to draw the text tab in blue.
			this.selected = !this.selected;
		}
		return this.keyHandler.handleKey(keyCode);
	}

	@Override
	public final boolean isSelectable() {
		// paint clears the scrolling flag once the text fits, and refreshTitle sets it again.
		if ((this.selectedIndex == this.textIndex) && this.scrolling) {
			return true;
		}
		return false;
	}

	public final void setSelected(final boolean b) {
		this.selected = b;
	}

	final boolean isSelectedState() {
		return this.selected;
	}
}
