/*
 * Static holder whose identity method returns its argument unchanged.
 */
package unnamed;

import java.util.Hashtable;

public final class Strings
{
    private Strings(){}

    private static Hashtable cache = null;

    public static String identity( String s )
    {
        return s;
    }
}
