package unnamed;

/**
 * Reads one "<name>value</name>" tag of an "<itm=N>...</itm>" record.
 */
final class TagParser {
    /**
     * Returns the first tag at or after from, or null when there is no further '<' or the next
     * tag is a closing one, which ends the record.
     */
    static XmlTag parseTag(String s, int from) {
        int open = s.indexOf('<', from);
        if (open == -1 || open + 1 >= s.length() || s.charAt(open + 1) == '/') {
            return null;
        }
        int close = s.indexOf('>', open);
        if (close == -1) {
            return null;
        }
        XmlTag tag = new XmlTag();
        tag.name = s.substring(open + 1, close);
        // A record tag "<itm=N>" is named "itm" and ends at "</itm>".
        if (tag.name.indexOf('=') != -1) {
            tag.name = tag.name.substring(0, tag.name.indexOf('='));
        }
        int end = s.indexOf("</" + tag.name + ">", close + 1);
        // A missing end tag leaves the value null.
        tag.value = end == -1 ? null : s.substring(close + 1, end);
        tag.length = 2 * tag.name.length() + (tag.value == null ? 0 : tag.value.length()) + 5;
        return tag;
    }
}
