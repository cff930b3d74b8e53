package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Collects the files of an ed2k proxy's search reply from the events of XmlParser. Each File
 * element, with its children Name, Hash, Size, Bitrate, Length and Sources, becomes one
 * MediaItemInfo.
 */
final class Ed2kParser {
    private final Vector tags = new Vector();
    private final Vector results = new Vector();
    private MediaItemInfo current;
    private boolean bad;

    static Vector parse(byte[] data) {
        Ed2kParser parser = new Ed2kParser();
        new XmlParser().parse(new DataInputStream(new ByteArrayInputStream(data)), parser);
        return parser.results;
    }

    final void startElement(String name) {
        tags.addElement(name);
        if (name.equals("File")) {
            current = new MediaItemInfo();
            bad = false;
        }
    }

    final void characters(String text) {
        if (current == null || text.length() == 0 || tags.isEmpty()) {
            return;
        }
        String tag = (String) tags.lastElement();
        try {
            if (tag.equals("Name")) {
                current.setFileName(text);
            } else if (tag.equals("Hash")) {
                current.setHash(text);
            } else if (tag.equals("Size")) {
                current.setSize(Integer.parseInt(text));
            } else if (tag.equals("Bitrate")) {
                current.setBitrate(Integer.parseInt(text));
            } else if (tag.equals("Length")) {
                current.setLength(Integer.parseInt(text));
            } else if (tag.equals("Sources")) {
                current.setAvailability(Integer.parseInt(text));
            }
        } catch (NumberFormatException e) {
            Logger.log("Bad number in search result: " + text);
            markBadResult();
        }
    }

    final void popTag() {
        if (tags.isEmpty()) {
            return;
        }
        String tag = (String) tags.lastElement();
        tags.removeElementAt(tags.size() - 1);
        if (tag.equals("File") && current != null) {
            if (!bad) {
                results.addElement(current);
            }
            current = null;
        }
    }

    final void markBadResult() {
        bad = true;
    }
}
