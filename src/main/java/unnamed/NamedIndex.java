/*
 * Immutable pair holding a name and an integer index.
 */
package unnamed;

public final class NamedIndex {
   public final String name;
   public final int index;

   public NamedIndex( String name, int index) {
      this.name = name;
      this.index = index;
   }
}
