/*
 * List item that draws an image centred in its cell and, when highlighted, a background with a
 * bevelled frame. layout sets the cell height from the image size and the panel's content height,
 * and stores the offsets that paint uses, so layout must run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends ListItem2 {
	private final String label;
	private final Image image;
	private int posX;
	private int posY;
	private boolean highlighted = false;

	public ImageItem(String itemLabel, Image itemImage) {
		label = itemLabel;
		image = itemImage;
	}

	public final String getLabel() {
		return label;
	}

	public final void setHighlighted(boolean selected) {
		highlighted = selected;
	}

	public final void paint(Graphics g) {
		int w = getLayoutWidth();
		int h = getLayoutHeight();
		if (highlighted) {
			// When no background image can be built, a plain filled rectangle in the current
			// colour is used instead.
			Image back = GridMenu.createBackground(getLayoutWidth(), getLayoutHeight());
			if (back != null) {
				g.drawRegion(GridMenu.createBackground(getLayoutWidth(), getLayoutHeight()), 0, 0, getLayoutWidth() - 1, getLayoutHeight() - 1, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
			} else {
				g.fillRect(0, 0, getLayoutWidth() - 1, getLayoutHeight() - 1);
			} 
			g.setColor(26265);
			g.drawRect(0, 0, w - 1, h - 1);
			g.setColor(4883967);
			g.drawLine(1, h, w, h);
			g.drawLine(w, 1, w, h);
			g.setColor(11591918);
			g.drawLine(2, h - 2, w - 2, h - 2);
			g.drawLine(w - 2, 2, w - 2, h - 2);
			g.setColor(16777215);
			g.drawLine(1, 1, w - 2, 1);
			g.drawLine(1, 1, 1, h - 2);
		} 
		g.drawImage(image, posX, posY, Graphics.LEFT | Graphics.TOP);
	}

	public final void layout() {
		int w = getLayoutWidth();
		setLayoutHeight(image.getHeight() + 4);
		// Cell height is the larger of the image height plus 4 and the layout width; for example,
		// a 40-pixel image in a 60-wide cell gives 60.
		int cellHeight = image.getHeight() + 4 < w ? w : image.getHeight() + 4;
		// If three cells plus 25 pixels do not fit in the content height, the height becomes a
		// third of the content height minus 25. For example, 205 gives 60.
		if (FireCanvas.getInstance(null).getCurrentPanel().getContentHeight(true) > cellHeight * 3 + 25) {
			setLayoutHeight(cellHeight);
		} else {
			setLayoutHeight((FireCanvas.getInstance(null).getCurrentPanel().getContentHeight(true) - 25) / 3);
		} 
		posX = (getLayoutWidth() - image.getWidth()) / 2;
		posY = (getLayoutHeight() - image.getHeight()) / 2 - 1;
	}
}
