package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/**
 * A song record keyed by the short field names hsh, arts, sng and yr (and id when parsed),
 * serialized through toString.
 */
public final class SongInfo extends ListItem {
    private Hashtable fields;

    public SongInfo(MediaItemInfo media, Song song) {
        super(2);
        this.fields = new Hashtable();
        this.fields.put("hsh", media.getHash());
        this.fields.put("arts", song.getArtistName());
        this.fields.put("sng", song.getSongName());
        this.fields.put("yr", "" + song.getYear());
    }

    /**
     * The bytes must hold a record starting with "<itm="; anything else throws
     * IllegalArgumentException after logging.
     */
    public SongInfo(byte[] data) {
        super(2);
        this.fields = new Hashtable();
        this.parseRecord(new String(data));
    }

    public final int getCommandCode() {
        return 100;
    }

    public final long getSize() {
        return 0;
    }

    /**
     * Replaces this item's fields with the other's table by sharing it, so later puts affect both;
     * the other must be a SongInfo.
     */
    public final void addChild(ListItem other) {
        this.fields = ((SongInfo)other).fields;
    }

    /**
     * A count of 2 marks another SongInfo and 0 a MediaItemInfo; hashes compare ignoring case, and
     * other counts never merge.
     */
    public final boolean canMerge(ListItem other) {
        boolean matches = false;
        if(other.getCount() == 2) {
            matches = ((SongInfo)other).getHash().equalsIgnoreCase(this.getHash());
        }
        else if(other.getCount() == 0) {
            matches = ((MediaItemInfo)other).getHash().equalsIgnoreCase(this.getHash());
        }

        return matches;
    }

    private String getHash() {
        return (String) this.fields.get("hsh");
    }

    public final String getArtist() {
        return (String) this.fields.get("arts");
    }

    public final String getSongName() {
        return (String) this.fields.get("sng");
    }

    /**
     * 0 for a record saved without the year.
     */
    public final long getYear() {
        String year = (String) this.fields.get("yr");
        return year == null ? 0 : Long.parseLong(year);
    }

    public final String toString() {
        return hashtableToXml(this.fields);
    }

    public final void addCommands(Command[] commands, ActionHandler handler) {
        int index = 0;
        CopyrightForm form = new CopyrightForm(this);
        while(index < commands.length) {
            if(commands[index] != null) {
                form.setCommand(commands[index]);
            }

            ++index;
        }

        form.setCommandListenerFor(handler);
        MobilBoom.getInstance().showForm(form);
    }

    public final String getDescription() {
        return "";
    }

    private void parseRecord(String record) {
        // substring(0, 5) throws if the record is shorter than five characters.
        if(!record.substring(0, 5).equals("<itm=")) {
            Logger.log("Cannt load object from array");
            throw new IllegalArgumentException();
        }

        // Parsing starts just after the closing ">" of the opening tag.
        int offset = record.indexOf(">", 5);
        offset = offset + 1;
        XmlTag tag = null;
        while((tag = TagParser.parseTag(record, offset)) != null) {
            // skip "<name>value</name>"
            offset += (tag.name.length() << 1) + tag.value.length() + 5;
            if(tag.name.equals("arts")) {
                this.fields.put("arts", tag.value);
            }
            else if(tag.name.equals("sng")) {
                this.fields.put("sng", tag.value);
            }
            else if(tag.name.equals("hsh")) {
                this.fields.put("hsh", tag.value);
            }
            else if(tag.name.equals("id")) {
                this.fields.put("id", tag.value);
            }
            else if(tag.name.equals("yr")) {
                this.fields.put("yr", tag.value);
            }
            else {
                // Unknown tags are logged and skipped, not stored.
                Logger.log(new StringBuffer().append("Error in xml ! Unknown tag is found : ").append(tag.value).toString());
            }
        }
    }
}
