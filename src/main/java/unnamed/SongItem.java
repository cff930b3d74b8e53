/*
 * Catalog list entry for a song, backed either by a Song object or by a Hashtable of string
 * attributes keyed id, siz, flnm, arts and sng. hasTrack picks the source for most getters, so
 * both forms answer the same queries. The attribute form is built from a Song, parsed from an
 * <itm= byte array, or copied from another SongItem. toString writes the attributes out through
 * hashtableToXml, and canMerge matches entries by id.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class SongItem extends ListItem implements CatalogItem2 {
    private Hashtable attributes;
    private boolean complete = false;
    private Song track;

    public SongItem(final Song aTrack) {
        super(1);
        this.track = aTrack;

        // A Song with bitrate 0 and an artist is copied into all five attributes and dropped; any
        // other Song is kept unless its song name is null.
        if (this.track.getBitrate() > 0 || this.track.getArtistName() == null) {
            // the track is kept
        } else {
            attributes = new Hashtable();
            attributes.put("id", "" + aTrack.getSongIndex());
            attributes.put("arts", this.track.getArtistName());
            attributes.put("sng", this.track.getSongName());
            attributes.put("flnm", aTrack.getUrl());
            attributes.put("siz", "" + aTrack.getFileSize());
            this.track = null;
            return;
        }

        // A null song name drops the Song and keeps only the id, so getDescription, getArtists and
        // getSongName then need keys that are absent.
        if (aTrack.getSongName() == null) {
            attributes = new Hashtable();
            attributes.put("id", "" + aTrack.getSongIndex());
            this.track = null;
        }

    }

    public final int getCommandCode() {
        return 100;
    }

    /**
     * Takes over the other item's attributes, Song and completion flag by reference; a
     * non-SongItem argument makes the cast throw ClassCastException.
     */
    public final void addChild(final ListItem item) {
        final SongItem childItem = (SongItem) item;
        this.attributes =  childItem.attributes;
        this.track = childItem.track;
        this.complete = childItem.complete;
    }

    /**
     * The bytes are decoded with the platform default charset, and text not starting with <itm=
     * makes parseXml throw IllegalArgumentException.
     */
    public SongItem(final byte[] data) {
        super(1);
        attributes = new Hashtable();
        final String xmlString = new String(data);
        parseXml(xmlString);
    }


    /**
     * Leaves both the Song and the attributes null, so addChild or setTrack must supply state
     * before the getters are used.
     */
    public SongItem() {
        super(1);
    }

    public final int getType() {
        return getCount();
    }

    public final boolean hasTrack() {
        if (track != null) return true;
        return false;
    }

    public final void markComplete(final boolean f) {
        complete = true;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final String getTitle() {
        return getDescription();
    }


    public final String getSubtitle() {
        return getArtists();
    }

    public final Image getImage() {
        if (track != null) {
            return track.getImageData();
        } else {
            return null;

        }
    }

    /**
     * Without a Song, the id attribute is parsed, giving 0 when absent; a non-numeric value makes
     * Long.parseLong throw NumberFormatException, and getSize works the same way with siz.
     */
    public final long getId() {
        if (hasTrack()) return track.getSongIndex();
        final String id = (String) attributes.get("id");
        if (id != null) {
            return Long.parseLong(id);
        }
        return 0;
    }

    public final long getSize() {
        if (hasTrack()) return track.getFileSize();
        final String size = (String) attributes.get("siz");
        if (size != null) {
            return Long.parseLong(size);
        }
        return 0;
    }

    public final Song getTrack() {
        return track;
    }

    public final String getDescription() {
        if (hasTrack()) {
            return track.getUrl();
        }
        return attributes.get("flnm").toString();
    }

    public final String getArtists() {
        if (hasTrack()) {
            return track.getArtistName();
        }
        return attributes.get("arts").toString();
    }

    public final String getSongName() {
        if (hasTrack()) {
            return track.getSongName();
        }
        return attributes.get("sng").toString();
    }

    public final String getAlbum() {
        if (hasTrack()) {
            return track.getPriceStr();
        }
        return "";
    }

    /**
     * Builds a FileInfoScreen for this song, adds each non-null entry of cmds, attaches the
     * listener and shows it; cmds itself must not be null.
     */
    public final void addCommands(final Command[] cmds, final ActionHandler listener) {
       final FileInfoScreen form = new FileInfoScreen(this);
        for (int i = 0; i < cmds.length; i++) {
            if (cmds[i] != null) {
                form.addCommand(cmds[i]);
            }
        }
        form.setCommandListenerFor(listener);
        form.show();

    }

    /**
     * 
     * @param track
     */
    public final void setTrack(final Song track) {
        // All five attributes are rebuilt from the new Song, so it must not be null.
        this.track = track;
        fillAttributes();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        // When no attributes exist they are built from the Song, which must then be present.
        if (attributes == null) {
            fillAttributes();
        }
        return hashtableToXml(attributes);
    }

    private void fillAttributes() {
        attributes = new Hashtable();
        attributes.put("id", "" + track.getSongIndex());
        attributes.put("siz", "" + track.getFileSize());
        attributes.put("flnm", this.track.getUrl());
        attributes.put("arts", this.track.getArtistName());
        attributes.put("sng", this.track.getSongName());

    }


    public final boolean canMerge(final ListItem item) {
        if ((item instanceof SongItem) && (this.getId() == ((SongItem) item).getId())) {
            return true;
        }
        return false;
    } 

    /**
     * 
     * @param data
     */
    private void parseXml(final String data) {
        // Text shorter than five characters makes substring throw StringIndexOutOfBoundsException
        // before the prefix check.
        final String tag = data.substring(0, ("<itm=").length());
        if (!tag.equals("<itm=")) {
            Logger.log("Cannt load object from array");
            throw new IllegalArgumentException();
        }
        int left = 0;
        // Parsing of child tags starts just after the first > that follows the prefix.
        int right = data.indexOf(">", left + (("<itm=").length()));
        XmlTag xmlTag;
        left = right + 1;
        // For <id>42</id> the step is 2*2 + 2 + 5 = 11, the tag's full length; the loop ends when
        // parseTag returns null.
        while ((xmlTag = TagParser.parseTag(data, left)) != null) {
            // the tag name twice, the value and the five bracket characters
            left += 2 * xmlTag.name.length() + xmlTag.value.length() + 5;
            if (xmlTag.name.equals("flnm")) {
                attributes.put("flnm", xmlTag.value);
            } else if (xmlTag.name.equals("siz")) {
                attributes.put("siz", xmlTag.value);
            } else if (xmlTag.name.equals("id")) {
                attributes.put("id", xmlTag.value);
            } else if (xmlTag.name.equals("arts")) {
                attributes.put("arts", xmlTag.value);
            } else if (xmlTag.name.equals("sng")) {
                attributes.put("sng", xmlTag.value);
            } else {
                // Unknown tags are only logged; left has already moved past them, so parsing
                // continues.
                Logger.log("Error in xml ! Unknown tag is found : " + xmlTag.value);
            }
        }
     
    }

}
