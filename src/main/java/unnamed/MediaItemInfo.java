package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/**
 * An ed2k file found through a proxy search, keyed by the short field names nm, hsh, siz, br,
 * len and av, serialized through toString.
 */
public final class MediaItemInfo extends ListItem {
    private Hashtable fields = new Hashtable();

    public MediaItemInfo() {
        super(0);
    }

    /**
     * The bytes must hold a record starting with "<itm="; anything else throws
     * IllegalArgumentException after logging.
     */
    public MediaItemInfo(byte[] data) {
        super(0);
        String record = new String(data);
        if (!record.substring(0, 5).equals("<itm=")) {
            Logger.log("Cannt load object from array");
            throw new IllegalArgumentException();
        }
        int offset = record.indexOf(">", 5) + 1;
        XmlTag tag;
        while ((tag = TagParser.parseTag(record, offset)) != null) {
            offset += (tag.name.length() << 1) + tag.value.length() + 5;
            fields.put(tag.name, tag.value);
        }
    }

    public final void setFileName(String name) {
        fields.put("nm", name);
    }

    public final void setHash(String hash) {
        fields.put("hsh", hash);
    }

    public final void setSize(int size) {
        fields.put("siz", "" + size);
    }

    public final void setBitrate(int bitrate) {
        fields.put("br", "" + bitrate);
    }

    public final void setLength(int length) {
        fields.put("len", "" + length);
    }

    public final void setAvailability(int sources) {
        fields.put("av", "" + sources);
    }

    /**
     * The file name.
     */
    public final String getDescription() {
        return (String) fields.get("nm");
    }

    public final String getHash() {
        return (String) fields.get("hsh");
    }

    public final long getSize() {
        return intField("siz");
    }

    public final int getBitrate() {
        return intField("br");
    }

    public final int getLength() {
        return intField("len");
    }

    /**
     * The number of sources.
     */
    public final int getSortOrder() {
        return intField("av");
    }

    // A field that was never set counts as 0.
    private int intField(String key) {
        String value = (String) fields.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * 100 music, 101 image, 102 video, 103 ringtone, by the file name's extension; 0 otherwise.
     */
    public final int getCommandCode() {
        String name = getDescription().toLowerCase();
        if (name.endsWith(".mp3")) {
            return 100;
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".bmp")) {
            return 101;
        }
        if (name.endsWith(".3gp") || name.endsWith(".mp4")) {
            return 102;
        }
        if (name.endsWith(".mid") || name.endsWith(".midi")) {
            return 103;
        }
        return 0;
    }

    public final boolean canMerge(ListItem other) {
        return other.getCount() == 0
                && ((MediaItemInfo) other).getHash().equalsIgnoreCase(getHash());
    }

    /**
     * Shares the other item's table, so later puts affect both.
     */
    public final void addChild(ListItem other) {
        fields = ((MediaItemInfo) other).fields;
    }

    public final String toString() {
        return hashtableToXml(fields);
    }

    public final void addCommands(Command[] commands, ActionHandler handler) {
        Ed2kDetailsScreen screen = new Ed2kDetailsScreen(this);
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] != null) {
                screen.addCommand(commands[i]);
            }
        }
        screen.setCommandListenerFor(handler);
        MobilBoom.getInstance().showForm(screen);
    }
}
