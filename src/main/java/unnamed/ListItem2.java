/*
 * Base element of a ListScreen: it holds layout size, selection and enabled flags, an id, and one
 * command with its listener, while subclasses override the no-op paint, key, pointer and layout
 * hooks. fireCommand sends the command to the listener. notifyOwnerChanged, onShow and onHide pass
 * events up to the owning ListScreen given by setOwner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ListItem2 {
   /**
    * Stays -1 until setItemId is called. equals compares only this id, so two items that never got
    * an id are equal.
    */
   private int itemId = -1;
   /**
    * Layout height and width stay -1 until they are set.
    */
   private int layoutHeight = -1;
   private int layoutWidth = -1;
   private int minHeight;
   private Command command = null;
   private ActionHandler commandListener = null;
   boolean selected = false;
   private boolean enabled = false;
   private ListScreen owner = null;
   ParentProvider data;

   void paint(Graphics graphics) {
   }

   boolean hasCommand() {
      return this.command != null;
   }

   public final void setData(ParentProvider data) {
      this.data = data;
   }

   boolean isSelectable() {
      return false;
   }

   boolean isFocused() {
      return false;
   }

   void setSelected(boolean selected) {
      this.selected = selected;
   }

   boolean isSelectedState() {
      return this.selected;
   }

   boolean handleKey(int keyCode) {
      return false;
   }

   boolean handlePointer(int x, int y) {
      return false;
   }

   void layout() {
   }

   public int getLayoutHeight() {
      return this.layoutHeight;
   }

   final boolean isEnabled() {
      return this.enabled;
   }

   // the argument is ignored; the item is always enabled
   public final void enable(boolean flag) {
      this.enabled = true;
   }

   public final void setLayoutHeight(int height) {
      this.layoutHeight = height;
   }

   final int getMinHeight() {
      return this.minHeight;
   }

   final void setMinHeight(int minHeight) {
      this.minHeight = minHeight;
   }

   public final int getLayoutWidth() {
      return this.layoutWidth;
   }

   public final void setLayoutWidth(int width) {
      this.layoutWidth = width;
   }

   public void setCommand(Command command) {
      this.command = command;
   }

   public void setCommandListenerFor(ActionHandler listener) {
      this.commandListener = listener;
   }

   /**
    * Fires only when both a listener and a command are set, passing this item as the source. The
    * return value tells the caller whether anything was fired.
    */
   final boolean fireCommand() {
      if(this.commandListener != null && this.command != null) {
         this.commandListener.onCommand(this.command, this);
         return true;
      } else {
         return false;
      }
   }

   final void setItemId(int itemId) {
      this.itemId = itemId;
   }

   public boolean equals(Object other) {
      return other instanceof ListItem2 && this.itemId == ((ListItem2)other).itemId;
   }

   final void setOwner(ListScreen owner) {
      this.owner = owner;
   }

   /**
    * Asks the owner to lay this item out again; does nothing before setOwner.
    */
   final void notifyOwnerChanged() {
      if(this.owner != null) {
         this.owner.layoutItem(this);
      }

   }

   void onShow(Displayable displayable) {
      if(this.owner != null) {
         this.owner.onShow(displayable);
      }

   }

   void onHide() {
      if(this.owner != null) {
         this.owner.onHide();
      }

   }
}
