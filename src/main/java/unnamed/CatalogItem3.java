/*
 * Mutable holder for two type, id and name triples, the promo and imageYes ints and an optional
 * Image. It does no validation or copying, and each field keeps its Java default (0, 0L or null)
 * until its setter is called.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CatalogItem3 {
	private int type;
	private long id;
	private String name;
	private int type2;
	private long id2;
	private String name2;
	private int promo;
	private int imageYes;

	/**
	 * No constructor sets this, so it stays null until setImageData is called.
	 */
	private Image imageData;

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public int getType2() {
		return type2;
	}

	public void setType2(final int type2) {
		this.type2 = type2;
	}

	public long getId2() {
		return id2;
	}

	public void setId2(final long id2) {
		this.id2 = id2;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(final String name2) {
		this.name2 = name2;
	}

	public int getPromo() {
		return promo;
	}

	public void setPromo(final int promo) {
		this.promo = promo;
	}

	public int getImageYes() {
		return imageYes;
	}

	public void setImageYes(final int imageYes) {
		this.imageYes = imageYes;
	}

	public Image getImageData() {
		return imageData;
	}

	public void setImageData(final Image imageData) {
		this.imageData = imageData;
	}

	/**
	 * Builds a one-line debug text of every field. Null strings print as "null", and the image
	 * prints through Image's own toString.
	 */
	public String toString() {
		return "type = " + type + "; id = " + id + "; name = " + name
		       + "; type2 = " + type2 + "; id2 = " + id2 + "; name2 = "
		       + name2 + "; promo = " + promo + "; imageYes = " + imageYes + "; imageData = " + imageData;
	}
}
