package unnamed;

/**
 * Builds the XML request strings for search and download; the keywords are escaped for XML, the
 * other values are appended raw.
 */
public final class PacketBuilder {
    /**
     * Shared by all callers and never reset, so each search packet gets the next id starting from
     * 0.
     */
    private static int searchCounter;

    static {
        PacketBuilder.searchCounter = 0;
    }

    public PacketBuilder() {
        super();
    }

    public static String buildSearchPacket(String keywords, int category) {
        long maxSize;
        int type;
        // Categories 1 and any unknown value share the default branch, so an unknown category
        // still gets a type and size limit.
        switch(category) {
            case 0: {
                type = 2;
                maxSize = 31457281;
                break;
            }
            case 1: 
            default: {
                type = 1;
                maxSize = 10485761;
                break;
            }
            case 2: {
                type = 9;
                maxSize = 2097153;
                break;
            }
            case 3: {
                type = 5;
                maxSize = 2097153;
                break;
            }
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<Packet>\n");
        buffer.append("\t<Search>\n");
        buffer.append("\t\t<SearchType>0</SearchType>\n");
        buffer.append("\t\t<ClientId>");
        buffer.append(1);
        buffer.append("</ClientId>\n");
        buffer.append("\t\t<SearchId>");
        // Post-increment: the first packet carries SearchId 0, and the counter is not synchronized
        // between threads.
        buffer.append(PacketBuilder.searchCounter++);
        buffer.append("</SearchId>\n");
        buffer.append("\t\t<KeyWords>");
        buffer.append(escape(keywords));
        buffer.append("</KeyWords>\n");
        buffer.append("\t\t<Meta>\n");
        buffer.append("\t\t\t<Type>");
        buffer.append(type);
        buffer.append("</Type>\n");
        buffer.append("\t\t\t<Format>");

        String formats = "";
        // An unknown category leaves the format list empty while the first switch already gave it
        // the default type and size.
        switch(category) {
            case 0: {
                formats = "3gp,mp4";
                break;
            }
            case 1: {
                formats = "mp3";
                break;
            }
            case 2: {
                formats = "jpg,jpeg,bmp,png";
                break;
            }
            case 3: {
                formats = "mid,midi";
                break;
            }
        }

        buffer.append(formats);
        buffer.append("</Format>\n");
        buffer.append("\t\t\t<Size>");
        // The size limit appended is the one chosen in the first switch for this category.
        buffer.append(maxSize);
        buffer.append("</Size>\n");
        buffer.append("\t\t</Meta>\n");
        buffer.append("\t\t<MaxReplies>");
        buffer.append(50);
        buffer.append("</MaxReplies>\n");
        buffer.append("\t</Search>\n");
        buffer.append("</Packet>");
        return buffer.toString();
    }

    /**
     * The size is written as a plain decimal long; the hash is inserted unchanged.
     */
    public static String buildDownloadPacket(String hash, long size) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<Packet>\n");
        buffer.append("\t<Download>\n");
        buffer.append("\t\t<ClientId>1</ClientId>\n");
        buffer.append("\t\t<Network>0</Network>\n");
        buffer.append("\t\t<Hash>");
        buffer.append(hash);
        buffer.append("</Hash>\n");
        buffer.append("\t\t<Size>");
        buffer.append(size);
        buffer.append("</Size>\n");
        buffer.append("\t</Download>\n");
        buffer.append("</Packet>");
        return buffer.toString();
    }

    /**
     * Replaces '&', '<' and '>' with their entities, so a value cannot end its tag or open another.
     */
    static String escape(String value) {
        StringBuffer res = new StringBuffer();
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if(c == '&') {
                res.append("&amp;");
            } else if(c == '<') {
                res.append("&lt;");
            } else if(c == '>') {
                res.append("&gt;");
            } else {
                res.append(c);
            }
        }
        return res.toString();
    }
}
