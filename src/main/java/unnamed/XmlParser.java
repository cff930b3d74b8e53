/*
 * Minimal streaming XML tokenizer that reads a stream byte by byte, collects bytes between markup
 * characters in one shared buffer and reports events to an Ed2kParser. A '<' hands the buffered
 * bytes to flushTagText as character data. A '>' turns them into either a popTag or a startElement
 * call with the bare tag name. Parsing runs until the stream ends or fails, and the caller then
 * reads its results from the callback.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

final class XmlParser {
    public XmlParser() { }

    /**
     * Parses the given input stream synchronously and sends events to the given Ed2kParser
     * instance, which should then be queried for the results once this method returns.
     *
     * @param input the XML input source to be parsed
     * @param callback the callback to receive the XML events
     */
    public final void parse(final DataInputStream input, final Ed2kParser callback) {
        // Holds either text since the last '>' or tag contents since the last '<'. Both paths
        // reset it after each event, so the two never mix.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte inchar;

        try {
            Logger.log("Starting to parse documents");
            while (true) {
                inchar = input.readByte();
                // A flush happens on every '<', so whitespace between tags is reported as an empty
                // string. For example, "<a>\n<b>" gives characters("") after a starts and before b
                // starts.
                if (inchar == '<') {
                    flushTagText(buffer, callback);
                } else if (inchar == '>') {
                    final byte[] bytes = buffer.toByteArray();
                    String text;
                    // End tags such as "</a>" are recognized by a leading '/' before any trimming.
                    // The name after the slash is not passed on, since popTag takes no argument.
                    if (bytes.length > 0 && bytes[0] == '/') {
                        text = new String(bytes, 1, bytes.length - 1);
                        callback.popTag();
                    } else {
                        // Tag names are decoded with the platform default charset, unlike text,
                        // which flushTagText decodes as UTF-8.
                        text = new String(buffer.toByteArray()).trim();
                        // Cutting at the first space drops attributes, so "item id=\"3\"" becomes
                        // "item".
                        if (text.indexOf(' ') != -1) {
                            Logger.log("Creating string in tagCloses::first substring before space");
                            text = text.substring(0, text.indexOf(' '));
                        }
                        // Catches end tags written with leading whitespace: "< /a>" trims to "/a"
                        // and pops.
                        if (text.length() > 0 && text.charAt(0) == '/') {
                            Logger.log("Creating string in tagCloses::/ substring");
                            text = text.substring(1);
                            callback.popTag();
                        } else {
                            callback.startElement(text);
                        }
                    }
                    buffer.reset();
                } else {
                    buffer.write(inchar);
                }
            }
        } catch (EOFException eofe) {
            Logger.log("End of XML reached.");
        } catch (IOException ioe) {
            // Other read errors also end parsing quietly, and the callback keeps the events it has
            // already received.
            Logger.log("Error reading from steram in parser: " + ioe.toString());
        } finally {
            Logger.log("End of document reached.");
            System.gc();
        }
    }

    /**
     * Reports the buffered bytes as trimmed UTF-8 text, empty strings included. If conversion
     * fails, it marks the callback's result bad and logs the bytes in hex. The buffer is cleared
     * either way, so the next tag starts empty.
     */
    private static void flushTagText(final ByteArrayOutputStream buffer, final Ed2kParser callback) {
        byte[] bytes = null;
        try {
            bytes = buffer.toByteArray();
            final String text = new String(bytes, "UTF-8").trim();
            callback.characters(text);
        } catch (Exception exc) {
            callback.markBadResult();
            Logger.log("Can't convert the array: ");
            if (bytes != null) {
                Logger.log("Creating stringbuffer in tagOpens in catch");
                final StringBuffer buff = new StringBuffer();
                for (int i = 0; i < bytes.length; ++i) {
                    // toHexString widens the byte to an int with sign extension, so a byte with
                    // value 0xC3 logs as ffffffc3.
                    buff.append(Integer.toHexString(bytes[i]));
                    buff.append(" ");
                }
                Logger.log(buff.toString());
            }
        } finally {
            buffer.reset();
        }
    }
}
