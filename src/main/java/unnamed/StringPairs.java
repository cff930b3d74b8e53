/*
 * Plain holder for two public string arrays, names and values.
 */
package unnamed;

public final class StringPairs {
   public String[] names;
   public String[] values;
}
