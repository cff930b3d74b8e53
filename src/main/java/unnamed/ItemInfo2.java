/*
 * Plain holder for a title, a size and an array of words, each stored and returned through its own
 * accessor as given, without checks.
 */
package unnamed;

public final class ItemInfo2
{
   private String[] words;
   private long size;
   private String title;
   
   public final String[] getWords()
   {
      return words;
   }
   
   public final void setWords(String[] words)
   {
      this.words = words;
   }
   
   public final long getSize()
   {
      return size;
   }
   
   public final void setSize(long size)
   {
      this.size = size;
   }
   
   public final String getTitle()
   {
      return title;
   }
   
   public final void setTitle(String title)
   {
      this.title = title;
   }
}
