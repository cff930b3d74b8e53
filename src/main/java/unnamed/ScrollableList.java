/*
 * List screen that draws its items inside a padded, framed area with its own clipping and a
 * scrollbar thumb, and handles taps and keys on it. layout sizes the list to the content height
 * plus padding. paint lays the list out again on every frame and draws only the rows that overlap
 * the visible window. The pointer and key handlers either move the selection, scroll through key
 * codes, or close the layer when input falls outside.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableList extends ListScreen {
   /**
    * Stored and returned only through its accessors here.
    */
   private int selection;
   /**
    * Overwritten by every layout; paint saves and restores it, so a value set through setScrollY
    * survives repainting.
    */
   private int scrollY;
   private int paddingTop = 10;
   private int paddingBottom = 5;
   private Font font;
   /**
    * Set by lockScroll and read by handleKey.
    */
   private boolean fixedLayout;

   public ScrollableList() {
      this.font = FireCanvas.plainFont;
      this.fixedLayout = false;
   }

   public final void lockScroll( boolean locked) {
      this.fixedLayout = true;
   }

   public void paint( Graphics graphics) {
      // With a 200 px layout and the default padding of 10 and 5, rows get 185 px.
      this.viewHeight = this.getLayoutHeight() - this.paddingBottom - this.paddingTop;

      int y = this.paddingTop;

      int width = this.getLayoutWidth();
      int height = this.getLayoutHeight();
      int translateX = graphics.getTranslateX();
      int translateY = graphics.getTranslateY();

      graphics.setColor(16777215);
      graphics.fillRect(0, 0, width, height);

      Image background;
      if ((background = ListBox.createBackground(this.getLayoutWidth() - 5,  this.getLayoutHeight() - 6)) != null) {
         graphics.drawRegion(background, 0, 0, this.getLayoutWidth() - 5,  this.getLayoutHeight() - 6, 0, 2, 2, Graphics.TOP|Graphics.LEFT);
      } else {
         graphics.fillRect(0, 0, this.getLayoutWidth() - 5, this.getLayoutWidth() - 5);
      }

      graphics.setColor(1472168);
      graphics.drawLine(1, height - 1, width, height - 1);
      graphics.drawLine(width - 1, 1, width - 1, height - 1);
      graphics.setColor(3708638);
      graphics.drawLine(2, height - 4, width - 4, height - 4);
      graphics.drawLine(width - 4, 3, width - 4, height - 4);

      // relayout without disturbing the stored scroll position
      int savedScrollY = this.scrollY;
      this.layout();
      this.scrollY = savedScrollY;

      // Stops once y passes the bottom of the visible window; rows lying fully above scrollOffset
      // are skipped but still advance y.
      for(int i = 0; i < this.items.size() && y < this.scrollOffset + height; ++i) {
         ListItem2 item = (ListItem2)this.items.elementAt(i);
         int itemHeight = item.getLayoutHeight();
         if (y + itemHeight > this.scrollOffset) {
            int top = y - this.scrollOffset;
            int clipTop = 0;
            // Hides the part of a row that would overlap the top padding, so a row starting at 4
            // gets clipTop 6 with padding 10.
            if (top < this.paddingTop) {
               clipTop = this.paddingTop - top;
            }

            int clipHeight = itemHeight - clipTop;
            if (top + itemHeight > this.viewHeight) {
               clipHeight -= top + itemHeight - (height - this.paddingBottom);
            }

            // Resets to the translation present on entry before shifting to the row, so
            // translations from earlier rows do not accumulate.
            graphics.translate(-graphics.getTranslateX() + translateX, -graphics.getTranslateY() + translateY);
            graphics.translate(3, top);
            graphics.setClip(0, clipTop, width - 5, clipHeight);
            item.paint(graphics);
         }

         y += itemHeight;
      }

      graphics.translate(-graphics.getTranslateX() + translateX, -graphics.getTranslateY() + translateY);
      graphics.setClip(0, 0, width, height);
      if (this.totalHeight > this.viewHeight) {
         if (this.scrollingDown || this.scrollingUp) {
            // The thumb follows the middle of the window: scrollOffset 100, viewHeight 200,
            // totalHeight 800 and padding 10 give 60.
            this.scrollbarY = (this.scrollOffset + this.viewHeight / 2) * this.viewHeight / this.totalHeight + this.paddingTop;
         }

         // A thumb at or above the top bar height snaps to the top padding, and one too low is
         // pinned so its 25 px end at the bottom padding.
         if (this.scrollbarY <= FireCanvas.getTopBarHeight()) {
            this.scrollbarY = this.paddingTop;
         }

         if (this.scrollbarY > this.getLayoutHeight() - this.paddingBottom - 25) {
            this.scrollbarY = height - 25 - this.paddingBottom;
         }

         graphics.setColor(FireCanvas.accentColor);
         // The thumb is 2 px wide and 25 px tall, inside the 5 px strip on the right.
         graphics.fillRect(width - 5 + 3, this.scrollbarY, 2, 25);
      }

   }

   public final synchronized int addItem(ListItem2 item) {
      // Text panels take the list's font, so all text rows share it.
      if (item instanceof ImageTextPanel) {
         ((ImageTextPanel)item).setFont(this.font);
      }

      return super.addItem(item);
   }

   public final boolean handlePointer(int x, int y) {
      int height = this.getLayoutHeight();
      int width = this.getLayoutWidth();
      // A tap outside the list bounds closes the layer and is reported as not handled.
      if (y <= height && y >= 0 && x <= width && x >= 0) {
         if (y > this.paddingTop && x < width - 5) {
            ListItem2 item = null;
            int bottom = 0;

            int index;
            for(index = 0; index < this.items.size(); ++index) {
               item = (ListItem2)this.items.elementAt(index);
               bottom += item.getLayoutHeight();
               // Walks down the rows summing their heights until the tapped y falls within a row,
               // accounting for scroll and top padding.
               if (bottom - this.scrollOffset + this.paddingTop >= y) {
                  break;
               }
            }

            // A tap on the already selected row is forwarded with y made relative to that row's
            // top.
            if (this.selectedIndex == index) {
               item.handlePointer(x, y + this.scrollOffset - (bottom - item.getLayoutHeight()) - this.paddingTop);
            } else if (index == this.items.size()) {
               return true;
            } else {
               if (this.selectedIndex >= 0) {
                  ((ListItem2)this.items.elementAt(this.selectedIndex)).setSelected(false);
               }

               this.selectedIndex = index;
               ((ListItem2)this.items.elementAt(this.selectedIndex)).setSelected(true);
            }

            return true;
         } else if (this.totalHeight > this.viewHeight) {
            if (y > this.scrollbarY) {
               return this.handleKey(Canvas.RIGHT);
            }

            if (y < this.scrollbarY) {
               return this.handleKey(Canvas.LEFT);
            }
         }

         return false;
      } else {
         this.screen.popLayer();
         return false;
      }
   }

   public boolean handleKey(int key) {
      // only navigation and fire keys are handled unless the layout is locked
      if (key != Canvas.UP && key != Canvas.DOWN && key != Canvas.LEFT && key != Canvas.RIGHT && key != Canvas.FIRE && !this.fixedLayout) {
         this.screen.popLayer();
         return false;
      } else {
         // With a locked layout, FIRE becomes key code 9 before the base class handles it.
         if (this.fixedLayout && key == Canvas.FIRE) {
            key = 9;
         }

         return super.handleKey(key);
      }
   }

   public final int getSelection() {
      return this.selection;
   }

   public final void setSelection(int selection) {
      this.selection = selection;
   }

   public final int getScrollY() {
      return this.scrollY;
   }

   public final void setScrollY(int scrollY) {
      this.scrollY = scrollY;
   }

   public final void setPaddingTop(int paddingTop) {
      this.paddingTop = paddingTop;
   }

   public final void setPaddingBottom(int paddingBottom) {
      this.paddingBottom = paddingBottom;
   }

   public void layout() {
      // the rows are laid out at the width the list is drawn with
      this.setLayoutWidth(FireCanvas.getInstance(null).getWidth() - 5);
      super.layout();
      // The layout height becomes the content height plus both paddings, so 300 plus 10 and 5
      // gives 315.
      int height = this.totalHeight + this.paddingTop + this.paddingBottom;
      this.getLayoutHeight();
      this.setLayoutHeight(height);
      // Space left between that height and the bottom bar: a 320 px canvas with a 30 px bar and a
      // 200 px layout gives 90.
      this.scrollY = FireCanvas.getInstance(null).getHeight() - FireCanvas.getBottomBarHeight() - this.getLayoutHeight();
   }


}
