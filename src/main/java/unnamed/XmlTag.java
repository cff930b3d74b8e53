/*
 * Mutable holder for one tag's name and value, produced by TagParser.parseTag and read by
 * Ringtone.parseXml.
 */
package unnamed;

public final class XmlTag
{
    public String name;

    public String value;

    public int length;
}
