/*
 * Holds a code, a name and a value, plus a growable list of code-to-text entries. add appends
 * entries, starting with four slots and doubling the array when it is full. find returns the text
 * of the first entry that has the given code.
 */
package unnamed;

public final class ParamTable {
    private int code;
    private String name;
    private String value;
    private TypedString[] entries;
    private int count;

    public final void setCode(int code2) {
        code = code2;
    }

    public final int getCode() {
        return code;
    }

    public final void setName(String name2) {
        name = name2;
    }

    public final String getName() {
        return name;
    }

    public final void setValue(String value2) {
        value = value2;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Capacity goes 4, 8, 16. For example, the fifth add finds count 4 equal to length 4, copies
     * the entries into an array of 8, and stores the new entry at index 4.
     */
    public final void add(byte paramCode, String paramValue) {
        if (entries == null) {
            entries = new TypedString[4];
        }
        if (count == entries.length) {
            TypedString[] next = new TypedString[(entries.length << 1)];
            System.arraycopy(entries, 0, next, 0, entries.length);
            entries = next;
        }
        entries[count] = new TypedString(this, paramCode, paramValue);
        count++;
    }

    /**
     * Returns an empty string both when nothing was added and when no entry matches, so a missing
     * code looks the same as an empty value. When codes repeat, the earliest added entry wins.
     */
    public final String find(byte code2) {
        if (entries == null) {
            return "";
        }
        int i = 0;
        while (i < count) {
            if (entries[i].code != code2) {
                i++;
            } else {
                return entries[i].message;
            }
        }
        return "";
    }
}
