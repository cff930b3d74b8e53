/*
 * Menu that lays out command labels as a comma-separated run of text after an optional title,
 * wrapping onto new rows. addItem and removeItem edit the items vector; layout turns it into rows
 * of labels and a height, and paint draws those rows, so layout must run after items change and
 * before paint. handleKey moves selectedIndex across all items, and FIRE hands off to fireCommand.
 * getSelectedText and getSelectedCommand read the item at selectedIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedMenu extends ListItem2 {
   /**
    * CommandItem objects in insertion order; selectedIndex indexes this vector.
    */
   private final Vector items = new Vector();
   private final String title;
   private final Font itemFont;
   private final Font titleFont;
   private final int textColor;
   private final int highlightColor;
   /**
    * One Vector of label strings per screen row, rebuilt by layout and read by paint.
    */
   private final Vector rows;
   private String subtitle;
   private int offset;
   /**
    * -1 means no selection and items.size() means moved past the last item; both make the selected
    * getters return null.
    */
   private int selectedIndex;
   private boolean exitOnTop;
   private boolean exitOnBottom;

   public PagedMenu(String title) {
      this.title = title;
      // Items are drawn in underlinedFont; titleFont is also used to measure and draw the commas.
      this.itemFont = FireCanvas.underlinedFont;
      this.titleFont = FireCanvas.plainFont;
      this.textColor = FireCanvas.lineSpacing;
      this.highlightColor = FireCanvas.spacing;
      this.rows = new Vector();
      this.selectedIndex = -1;
      this.offset = 0;
      this.subtitle = "";
   }

   public PagedMenu() {
      this(null);
   }

   public final void setOffset(int offset) {
      this.offset = offset;
   }

   public final int getOffset() {
      return this.offset;
   }

   public final void setExitFlags(boolean onTop, boolean onBottom) {
      this.exitOnTop = onTop;
      this.exitOnBottom = onBottom;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   public final void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   /**
    * Null or empty labels are ignored, so every stored label is non-null, which removeItem's
    * equals call relies on.
    */
   public final void addItem(String label, Command command) {
      if(label == null || label.equals("")) {
         return;
      }

      CommandItem item;
      (item = new CommandItem(this, null)).label = label;
      item.command = command;
      this.items.addElement(item);
   }

   /**
    * Removes only the first item with this label and leaves selectedIndex alone, so it may then
    * point at the next item or past the end.
    */
   public final void removeItem(String label) {
      for(int i = 0; i < this.items.size(); ++i) {
         if(((CommandItem)this.items.elementAt(i)).label.equals(label)) {
            this.items.removeElementAt(i);
            return;
         }
      }
   }

   public final int size() {
      return this.items.size();
   }

   public final void clear() {
      this.items.removeAllElements();
   }

   /**
    * Draws the rows built by layout, not items directly, so item changes appear only after layout.
    * Anchor 20 is TOP|LEFT.
    */
   public final void paint(Graphics g) {
      int y = 0;
      int x = 4;
      if(this.title != null) {
         g.setColor(0);
         Font titleFont = FireCanvas.plainFont;
         g.setFont(titleFont);
         g.drawString(this.title + " " + this.subtitle, 4, 0, 20);
         // The first row of items starts right after the title and subtitle text.
         x = 4 + titleFont.stringWidth(this.title + " " + this.subtitle);
      }

      g.setColor(this.textColor);
      g.setFont(this.itemFont);
      int commaWidth = this.titleFont.stringWidth(",");
      // Counts items across all rows so the count can be compared with selectedIndex.
      int index = 0;

      for(int i = 0; i < this.rows.size(); ++i) {
         Vector row = (Vector)this.rows.elementAt(i);

         for(int j = 0; j < row.size(); ++j) {
            String text = row.elementAt(j).toString();
            // The highlight box is exactly the label's width and the item font's height.
            if(index == this.selectedIndex) {
               g.setColor(FireCanvas.pixelShift);
               g.fillRect(x, y, this.itemFont.stringWidth(text), this.itemFont.getHeight());
               g.setColor(this.highlightColor);
            }

            g.drawString(text, x, y, 20);
            g.setColor(this.textColor);
            x += this.itemFont.stringWidth(text);
            // A comma, drawn in black with titleFont, follows every item except the last one on
            // the last row.
            if(j != row.size() - 1 || i != this.rows.size() - 1) {
               g.setColor(0);
               g.setFont(this.titleFont);
               g.drawString(",", x, y, 20);
               g.setColor(this.textColor);
               g.setFont(this.itemFont);
               x += commaWidth;
            }

            ++index;
         }

         // Each later row starts at the left margin of 4, one pixel below the previous row.
         x = 4;
         y += this.itemFont.getHeight() + 1;
      }

   }

   public final String getSelectedText() {
      return this.selectedIndex > -1 && this.selectedIndex < this.items.size()?((CommandItem)this.items.elementAt(this.selectedIndex)).label:null;
   }

   public final Command getSelectedCommand() {
      return this.selectedIndex > -1 && this.selectedIndex < this.items.size()?((CommandItem)this.items.elementAt(this.selectedIndex)).command:null;
   }

   public final boolean handleKey(int keyCode) {
      switch(keyCode) {
      // At the top, exitOnTop false clears the selection and true keeps it; either way false
      // reports the key as not consumed.
      case Canvas.UP:
         if(this.selectedIndex <= 0) {
            if(!this.exitOnTop) {
               this.selectedIndex = -1;
            }

            return false;
         }

         --this.selectedIndex;
         return true;
      case Canvas.LEFT:
         // Left and right are offered to the inherited data item first when it is set.
         if(this.data != null) {
            return this.data.handleKey(keyCode);
         }

         if(this.selectedIndex > 0) {
            --this.selectedIndex;
            return true;
         }

         return false;
      case Canvas.RIGHT:
         if(this.data != null) {
            return this.data.handleKey(keyCode);
         }

         if(this.selectedIndex < this.items.size() - 1) {
            ++this.selectedIndex;
            return true;
         }

         return false;
      // At the bottom, exitOnBottom false moves the selection past the end and true keeps it;
      // either way the key is reported as not consumed.
      case Canvas.DOWN:
         if(this.selectedIndex >= this.items.size() - 1) {
            if(!this.exitOnBottom) {
               this.selectedIndex = this.items.size();
            }

            return false;
         }

         ++this.selectedIndex;
         return true;
      // FIRE always reports the key as handled, even when nothing is selected.
      case Canvas.FIRE:
         if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            this.items.elementAt(this.selectedIndex);
         }

         this.fireCommand();
         return true;
      default:
         return this.data != null?this.data.handleKey(keyCode):false;
      }
   }

   public final void resetSelection() {
      this.selectedIndex = -1;
   }

   /**
    * Packs labels into rows no wider than getLayoutWidth, adding each label's width plus a comma
    * width except for the last item. Example: width 100, no title, labels 40 wide and commas 3
    * wide: 4+43=47, 47+43=90, and the last label gives 130, so it starts a new row ending at 44.
    * The height is one line plus line height + 1 for each extra row.
    */
   public final void layout() {
      int maxWidth = this.getLayoutWidth();
      int x = this.title == null?4:this.titleFont.stringWidth(this.title) + 4;
      int lineHeight = this.itemFont.getHeight();
      int commaWidth = this.titleFont.stringWidth(",");
      this.rows.removeAllElements();
      Vector row = new Vector();
      this.rows.addElement(row);
      int rowIndex = 0;
      // With no title and no items the menu takes no height; with a title but no items it is one
      // line tall and holds one empty row.
      if(this.title == null && this.items.size() == 0) {
         this.setLayoutHeight(0);
      } else {
         for(int i = 0; i < this.items.size(); ++i) {
            CommandItem item = (CommandItem)this.items.elementAt(i);
            if((x += this.itemFont.stringWidth(item.label) + (i == this.items.size() - 1?0:commaWidth)) > maxWidth) {
               // A wrapped label always starts its own row, even if it alone is wider than
               // maxWidth.
               x = 4 + this.itemFont.stringWidth(item.label) + (i == this.items.size() - 1?0:commaWidth);
               lineHeight += this.itemFont.getHeight() + 1;
               Vector newRow = new Vector();
               newRow.addElement(item.label);
               this.rows.addElement(newRow);
               ++rowIndex;
            } else {
               ((Vector)this.rows.elementAt(rowIndex)).addElement(item.label);
            }
         }

         this.setLayoutHeight(lineHeight);
      }
   }
}
