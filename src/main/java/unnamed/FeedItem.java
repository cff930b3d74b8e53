/*
 * Holds one list entry, built either empty or from a UTF-8 byte array whose text starts with
 * "<itm=" and carries child tags. The entry keeps a string-keyed attributes table for the title,
 * size, id, content type and duration, which toString serializes, plus plain fields for counts,
 * hits, author, rating, image, words, link, flags, note and description. Numeric getters parse the
 * stored strings back and fall back to 0 when a key is absent. addChild copies another entry's
 * state by reference, and canMerge matches entries by id. The description bytes are decoded to a
 * String lazily, on the first getDecodedDescription call.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class FeedItem extends ListItem implements CatalogItem2
{
   /**
    * Maps the keys "titl", "siz", "id", "contt" and "dur" to String values. Only these entries
    * reach toString; the plain fields below are not serialized.
    */
   private Hashtable attributes;
   
   private int count;
   private String author;
   private int hits;
   private int rating;
   private Image image;
   private String[] words;
   /**
    * Set only through setDetailsLoaded; nothing in this class reads it apart from isDetailsLoaded.
    */
   private boolean detailsLoaded = false;
   
   private String link;
   
   private boolean flagged;
   private boolean starred;
   
   private int slot;
   private int level;
   private int priority;
   private String note;
   
   /**
    * Raw UTF-8 description, kept until getDecodedDescription turns it into description and then
    * drops it to null.
    */
   private byte[] descriptionBytes;
   private String description;
   
   private byte kind;
   private byte status;
   
   public FeedItem()
   {
      super(5);
      attributes = new Hashtable();
   }
   
   public final void addChild(ListItem child)
   {
      // This copies references, not contents. Both items then share one attributes Hashtable, so a
      // put through either one shows in both. The detailsLoaded flag is not copied.
      FeedItem item = (FeedItem)child;
      
      attributes = item.attributes;
      count = item.count;
      author = item.author;
      hits = item.hits;
      rating = item.rating;
      image = item.image;
      words = item.words;
      link = item.link;
      note = item.note;
      
      slot = item.slot;
      level = item.level;
      kind = item.kind;
      priority = item.priority;
      note = item.note;
      status = item.status;
      
      starred = item.starred;
      flagged = item.flagged;
      
      descriptionBytes = item.descriptionBytes;
      description = item.description;
   }
   
   public FeedItem(byte[] data)
   {
      super(5);
      attributes = new Hashtable();
      
      try
      {
         // Parses the byte array as UTF-8. If the platform lacks UTF-8, it falls back to the
         // default charset rather than failing.
         parseXml(new String(data,"UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
         parseXml(new String(data));
      }
   }
   
   public final String getTitle()
   {
      // Returns the "titl" attribute, the same value as getDescription, not the decoded
      // description bytes.
      return getDescription();
   }
   
   public final String getSubtitle()
   {
      StringBuffer b = new StringBuffer();
      ResourceStrings.getInstance();
      // Builds "<string 315>: <count> | <string 318><hits>" from the localized resource strings.
      b.append(ResourceStrings.getString(315)).append(": ").append(count).append(" | ");
      ResourceStrings.getInstance();
      return b.append(ResourceStrings.getString(318)).append(hits).toString();
   }
   
   public final int getCommandCode()
   {
      return getType();
   }
   
   public final void addCommands(Command[] commands, ActionHandler handler)
   {
      // Opens a details screen for this item, adds each non-null command, routes its events to the
      // handler and shows it at once.
      ItemDetailsScreen screen = new ItemDetailsScreen(this);
      for (int i = 0; i < commands.length; i++)
         if (commands[i] != null)
            screen.addCommand(commands[i]);
      
      screen.setCommandListenerFor(handler);
      screen.show();
   }
   
   public final String toString()
   {
      return hashtableToXml(attributes);
   }
   
   public final boolean canMerge(ListItem listItem)
   {
      // Treats 5, the value this class passes to its superclass constructor, as the mark of a
      // FeedItem before casting. Two FeedItems merge only when their ids are equal, and an item
      // with no id has id 0.
      if (listItem.getCount() == 5)
         if (((FeedItem)listItem).getId() == getId())
            return true;
      return false;
   }
   
   public final long getId()
   {
      // Ids are stored as decimal strings. A stored value that is not a number makes
      // Long.parseLong throw NumberFormatException.
      Object obj = attributes.get("id");
      if (obj != null)
      {
         return Long.parseLong(obj.toString());
      }
      else
         return 0;
   }
   
   public final void setId(long id)
   {
      attributes.put("id", id + "");
   }
   
   public final void setContentType(int contentType)
   {
      attributes.put("contt", contentType + "");
   }
   
   public final int getType()
   {
      // Returns 0 when no content type has been set or parsed.
      Object obj = attributes.get("contt");
      if (obj != null)
      {
         return Integer.parseInt(obj.toString());
      }
      else
         return 0;
   }
   
   public final long getSize()
   {
      Object obj = attributes.get("siz");
      if (obj != null)
      {
         return Long.parseLong(obj.toString());
      }
      else
         return 0;
   }
   
   public final void setSize(long size)
   {
      if (size != 0)
      {
         if (size < 0)
            size += -1;
      }
      attributes.put("siz", size + "");
   }
   
   public final String getDescription()
   {
      return (String)attributes.get("titl");
   }
   
   public final void setTitle(String title)
   {
      attributes.put("titl", title);
   }
   
   public final void setDuration(int duration)
   {
      // A duration of -1 stores "0". Otherwise it stores minutes:seconds plus a unit string; for
      // example, 125 gives "2:5 " and 45 gives "0:45 " before the unit, so seconds are not
      // zero-padded.
      if (duration == -1)
      {
         attributes.put("dur", "0");
         return;
      }
      StringBuffer sb = new StringBuffer();
      if (duration > 59)
         sb.append(duration / 60);
      else
         sb.append("0");
      sb.append(":");
      sb.append(duration % 60);
      sb.append(" ");
      ResourceStrings.getInstance();
      sb.append(ResourceStrings.getString(172));
      attributes.put("dur", sb.toString());
   }
   
   public final String getDuration()
   {
      return (String)attributes.get("dur");
   }
   
   public final boolean isDetailsLoaded()
   {
      return detailsLoaded;
   }
   
   public final void setCount(int count)
   {
      this.count = count;
   }
   
   public final int getCount2()
   {
      return count;
   }
   
   public final void incrementCount()
   {
      count++;
   }
   
   public final void incrementHits()
   {
      hits++;
   }
   
   public final void setAuthor(String author)
   {
      this.author = author;
   }
   
   public final void setHits(int hits)
   {
      this.hits = hits;
   }
   
   public final int getHits()
   {
      return hits;
   }
   
   public final void setRating(int rating)
   {
      this.rating = rating;
   }
   
   public final int getRating()
   {
      return rating;
   }
   
   public final void setImage(Image image)
   {
      this.image = image;
   }
   
   public final Image getImage()
   {
      return image;
   }
   
   public final void splitWords(String input)
   {
      // Splits the trimmed input on runs of spaces. The first pass counts the words so the array
      // can be sized exactly, and the second pass fills it. Trace for "a  b c": the count is 3,
      // giving ["a","b","c"]. Empty input yields one empty string.
      String in = input.trim();
      int count = 1;
      for (int i = 0; i < in.length(); i++)
      {
         if (in.charAt(i) == ' ')
         {
            count++;
            // Skips the rest of a space run. The i-- below undoes the overshoot, because the for
            // loop's i++ would otherwise skip the first letter of the next word.
            while ((in.charAt(i) == ' ') && (i < in.length()))
            {
               i++;
            }
            if ((i < in.length()) && (in.charAt(i) != ' '))
               i--;
         }
      }
      words = new String[count];
      count = 0;
      int ws = 0;
      for (int i = 0; i < in.length(); i++)
      {
         if (in.charAt(i) == ' ')
         {
            words[ws++] = in.substring(count, i).trim();
            while ((in.charAt(i) == ' ') && (i < in.length()))
            {
               i++;
            }
            if ((i < in.length()) && (in.charAt(i) != ' '))
               i--;
            count = i + 1;
         }
      }
      // The last word has no space after it, so it is taken after the loop.
      words[ws] = in.substring(count).trim();
   }
   
   public final String[] getWords()
   {
      return words;
   }
   
   public final void setDetailsLoaded(boolean loaded)
   {
      detailsLoaded = loaded;
   }
   
   private void parseXml(String xml)
   {
      // Input must begin with "<itm=". Parsing of child tags starts just after the first ">" that
      // follows.
      if (!xml.substring(0, 5).equals("<itm="))
      {
         Logger.log("Cannt load object from array");
         throw new IllegalArgumentException();
      }
      else
      {
         int index = xml.indexOf(">", 5);
         int i = index + 1;
         XmlTag tag;
         while ((tag = TagParser.parseTag(xml, i)) != null)
         {
            // Advance past "<name>value</name>"
            i += (tag.name.length() << 1) + tag.value.length() + 5;
            // Only the four known tag names are kept. Any other tag is logged and skipped without
            // stopping the parse.
            if (tag.name.equals("titl"))
               attributes.put("titl", tag.value);
            else
            if (tag.name.equals("siz"))
               attributes.put("siz", tag.value);
            else
            if (tag.name.equals("id"))
               attributes.put("id", tag.value);
            else
            if (tag.name.equals("contt"))
               attributes.put("contt", tag.value);
            else
               Logger.log("Error in xml ! Unknown tag is found : " + tag.name + "  - " + tag.value);
         }
      }
   }
   
   public final String getLink()
   {
      return link;
   }
   
   public final void setLink(String link)
   {
      this.link = link;
   }
   
   public final boolean isFlagged()
   {
      return flagged;
   }
   
   public final void setFlagged(boolean flagged)
   {
      this.flagged = flagged;
   }
   
   public final boolean isStarred()
   {
      return starred;
   }
   
   public final void setStarred(boolean starred)
   {
      this.starred = starred;
   }
   
   public final int getSlot()
   {
      return slot;
   }
   
   public final void setSlot(int slot)
   {
      this.slot = slot;
   }
   
   public final int getLevel()
   {
      return level;
   }
   
   public final void setLevel(int level)
   {
      this.level = level;
   }
   
   public final void setKind(byte kind)
   {
      this.kind = kind;
   }
   
   public final void setPriority(int priority)
   {
      this.priority = priority;
   }
   
   public final String getNote()
   {
      return note;
   }
   
   public final void setNote(String note)
   {
      this.note = note;
   }
   
   public final void setStatus(byte status)
   {
      this.status = status;
   }
   
   public final void setDescriptionBytes(byte[] description)
   {
      // An empty array is ignored, so any bytes set earlier are kept.
      if (description.length != 0)
         descriptionBytes = description;
   }
   
   public final String getDecodedDescription()
   {
      // Decodes once and caches the String, then releases the bytes. Returns null when no bytes
      // were ever set. On a decoding failure it returns "" and keeps the bytes, so the next call
      // tries again.
      if (description == null)
      {
         if (descriptionBytes != null)
         {
            try
            {
               description = new String(descriptionBytes, "UTF-8");
               descriptionBytes = null;
            }
            catch (Exception e)
            {
               Logger.log("Encoding error in converting item description");
               return "";
            }
         }
         else
            return null;
      }
         
      return description;
   }
   
}
