/*
 * Implements a full-canvas scrolling list on the shared FireCanvas: an optional header, a vertical
 * stack of items, a scrollbar, a top status line with the truncated title, a bottom bar of
 * soft-key labels, and a popup panel drawn on top. layout() sizes every item and sums their
 * heights into totalHeight, which paint(), updateScroll() and the scroll animation in isFocused()
 * all read together with scrollOffset and viewHeight. Pointer taps are turned into item selection
 * or into synthetic key codes handed to handleKey(), which moves selectedIndex between items that
 * have a command and calls updateScroll() to keep the selected item visible. selectedIndex -1
 * means no item is selected, and the header may then hold the selection. An open popup swallows
 * the next key or tap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a scrollable list of top-level displayable elements.
 */
public class ListScreen extends ListItem2 {
  // The header item/title element
  private ListItem2 header;

  // Vector containing all display elements
  Vector items = new Vector();

  // Command shown on the left soft key while touch locked
  private Command middleCommand = null;

  // Left and right commands
  private Command leftCommand;
  private Command rightCommand;

  // Soft commands that take precedence over the left and right commands
  private Command leftSoftCommand;
  private Command rightSoftCommand;

  // Command views for left and right commands (null for ordinary commands)
  private ScrollableList leftCommandView;
  private ScrollableList rightCommandView;
  /**
   * Receives the left, right, middle and info commands when the soft keys are used and no soft
   * command takes precedence.
   */
  private ActionHandler commandListener;
  /**
   * Gets the soft commands. While it and leftSoftCommand or rightSoftCommand are set, those soft
   * keys never reach commandListener.
   */
  private ActionHandler softKeyListener;
  /**
   * Title as drawn in the top bar, cut down by setTitle() to fit beside the logo.
   */
  private String statusText = "";
  private String title = "";
  /**
   * resetPointer() does its work only while this is true, and clears it when it runs. The
   * constructor state, setNeedsReset() and resetToFirst() set it again.
   */
  private boolean needsReset = true;
  /**
   * Drawn centered in the bottom bar with the plain font unless the touch-lock label is shown
   * instead.
   */
  private String caption;

  FireCanvas screen = null;

  // Total scrollable content height in pixels
  int totalHeight = 0;

  // Current scroll offset position in pixels
  int scrollOffset = 0;

  /**
   * Index into items of the selected entry, or -1 when nothing is selected or the header holds the
   * selection.
   */
  int selectedIndex = -1;

  // Height of the visible area
  int viewHeight = 0;
  /**
   * Screen y of the 25-pixel scrollbar thumb. It is recomputed in paint() only while a scroll
   * animation runs and is set directly by updateScroll(), isFocused(), layout() and resetPointer()
   * otherwise.
   */
  int scrollbarY;
  /**
   * Only one direction is started at a time: each key handler checks the other flag before setting
   * its own.
   */
  boolean scrollingUp = false;
  boolean scrollingDown = false;
  /**
   * Number of isFocused() calls left in the current scroll animation. Each call moves scrollOffset
   * by FireCanvas.gap.
   */
  private int scrollSteps = 0;
  private boolean popupShown = false;
  private ImageTextPanel popup = null;
  /**
   * Set by addItem() and rebuilt by layout(). isSelectable() reads it.
   */
  private boolean hasSelectableItems = false;
  /**
   * Gets key codes 2 and 5 when neither the selected item nor the selected header was given the
   * key first.
   */
  private ParentProvider actionHandler;

  public ListScreen() {
    // Every list draws onto the one shared canvas instance, so the list is sized to that canvas.
    this.screen = FireCanvas.getInstance((Display) null);
    // Fill the whole canvas
    setLayoutWidth(this.screen.getWidth());
    setLayoutHeight(this.screen.getHeight());
  }

  /**
   * Soft commands override leftCommand and rightCommand both when the bottom bar is drawn and when
   * keys 9 and 10 are handled.
   */
  public final void setSoftCommands(Command leftCommand, Command rightCommand) {
    this.leftSoftCommand = leftCommand;
    this.rightSoftCommand = rightCommand;
  }

  public final void setSoftKeyListener(ActionHandler listener) {
    this.softKeyListener = listener;
  }

  public int getExtraHeight() {
    return 0;
  }

  public final void setActionHandler(ParentProvider tabManager) {
    this.actionHandler = tabManager;
  }

  public final void setCaption(String caption) {
    this.caption = caption;
  }

  /**
   * Keeps only the first item and throws NoSuchElementException from Vector.firstElement() if the
   * list is empty. reset() clears totalHeight, so layout() has to run again before the scroll math
   * is right.
   */
  public void resetToFirst() {
    ListItem2 firstItem = (ListItem2)items.firstElement();
    reset();
    addItem(firstItem);
    needsReset = true;
  }

  public boolean isActive() {
    return true;
  }

  /**
   * Draws in layers: background, header, visible items, scrollbar, bottom bar, status text, and
   * the popup last so it covers everything else. Anchor 20 is Graphics.TOP | Graphics.LEFT. The
   * local totalHeight is the layout height and shadows the field this.totalHeight, which holds the
   * summed item heights.
   */
  public void paint(Graphics graphics) {
    Image bgImage = screen.getBackgroundImage();
    int translateY;

    if (bgImage != null) {
      graphics.drawImage(bgImage, 0, 0, 20);
    }

    if (header != null) {
      translateY = header.getLayoutHeight();
    } else {
      translateY = 0;
    }

    // Draw content
    int topBarHeight = FireCanvas.getTopBarHeight();
    int contentHeight = FireCanvas.getBottomBarHeight();

    // index = list height, count = width
    int totalHeight = getLayoutHeight();
    int width = getLayoutWidth();

    // Visible item area between the bars and below the header. For example, a 320-pixel list with
    // 20-pixel top and bottom bars and a 15-pixel header gives 320 - 20 - 20 - 15 = 265.
    viewHeight = totalHeight - contentHeight - topBarHeight - translateY;

    int currentY = topBarHeight;
    int headerY;
    int clipY;
    int clipHeight;
    int itemHeight;

    // Render header (should translate clipping everytime)
    if (header != null) {
      clipHeight = header.getLayoutHeight();
      headerY = topBarHeight;
      clipY = 0;

      // MIDP translate() is cumulative, so the current translation is undone first to put the
      // origin back at the canvas corner before each element is positioned.
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      graphics.translate(0, headerY); // Translate graphics to top left corner of content
      graphics.setClip(0, clipY, width - 5, clipHeight);

      header.paint(graphics);

      currentY += translateY;
    }

    // currentY runs in content coordinates, starting below the top bar and header. The loop stops
    // once an item would start past the bottom of the screen.
    for (int index = 0; index < items.size() && currentY < (scrollOffset + totalHeight); index++) {
      itemHeight = ((ListItem2)items.elementAt(index)).getLayoutHeight();

      if (currentY + itemHeight > scrollOffset) {
        // Screen y of the item. Only items whose bottom lies below scrollOffset reach this point.
        headerY = currentY - scrollOffset;
        clipY = 0;

        // An item that scrolls partly under the top bar or header has its clip start lower, by the
        // amount it overlaps.
        if (headerY < topBarHeight + translateY) {
          clipY = topBarHeight + translateY - headerY;
        }

        clipHeight = itemHeight - clipY;

        // Trims the clip so an item that reaches past the view does not paint over the bottom bar,
        // which begins at totalHeight - contentHeight.
        if ((headerY + itemHeight) > viewHeight) {
          clipHeight -= (headerY + itemHeight) - (totalHeight - contentHeight);
        }

        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(0, headerY);

        // Update parent offset for ImageTextPanel
        ListItem2 item = (ListItem2)items.elementAt(index);

        if (item instanceof ImageTextPanel) {
          ((ImageTextPanel)item).setPopupOffset(headerY);
        }

        graphics.setClip(0, clipY, width - 5, clipHeight);

        item.paint(graphics);
      }

      currentY += itemHeight;
    }

    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    graphics.setClip(0, 0, width, totalHeight);

    // Draw scrollbar
    itemHeight = 25;

    // Uses the field this.totalHeight, so the scrollbar is shown only when the content is taller
    // than the view.
    if (this.totalHeight > viewHeight) {
      if (scrollingDown || scrollingUp) {
        // Maps the middle of the view onto the bar. For example, with scrollOffset 100, viewHeight
        // 265, content 800 and a top bar of 20: (100 + 132) * 265 / 800 + 20 = 96.
        scrollbarY = (scrollOffset + (viewHeight / 2)) * viewHeight / this.totalHeight + topBarHeight;
      }

      if (scrollbarY < topBarHeight) {
        scrollbarY = topBarHeight;
      }

      // Keeps the 25-pixel thumb from overlapping the bottom bar.
      if (scrollbarY > getLayoutHeight() - contentHeight - itemHeight) {
        scrollbarY = totalHeight - contentHeight - itemHeight;
      }

      graphics.setColor(FireCanvas.highlightColor);
      graphics.fillRect(width - 5 + 3, scrollbarY, 2, itemHeight);
    }

    // Draw bottom bar
    Font font = screen.getFont();
    graphics.setFont(font);
    graphics.setColor(FireCanvas.bottomColor);
    // Centers the text baseline area in the bottom bar. With height 320, bottom bar 20 and font
    // height 14: 320 - (9 + 7) = 304.
    currentY = totalHeight - ((contentHeight - 2) / 2 + (font.getHeight() / 2));

    // While touch locked, only the middle command's label is drawn, on the left, and the caption
    // and other labels are hidden.
    if (screen.isTouchLocked() && middleCommand != null) {
      graphics.drawString(screen.getLeftKeyCode() + middleCommand.getLabel(), 2, currentY, 20);
    } else {
      // Centered caption
      if (caption != null) {
        int captionWidth = FireCanvas.plainFont.stringWidth(caption);
        graphics.setFont(FireCanvas.plainFont);
        graphics.drawString(caption, (width - captionWidth) / 2, currentY, 20);
        graphics.setFont(font);
      }

      // The right soft label is drawn only when a left soft command is also set. Otherwise the
      // plain left and right commands are drawn.
      if (leftSoftCommand != null) {
        graphics.drawString(screen.getLeftKeyCode() + leftSoftCommand.getLabel(), 2, currentY, 20);

        if (this.rightSoftCommand != null) {
          String rightLabel = screen.getRightKeyCode() + this.rightSoftCommand.getLabel();
          graphics.drawString(rightLabel, width - font.stringWidth(rightLabel) - 3, currentY, 20);
        }
      } else {
        if (leftCommand != null) {
          graphics.drawString(screen.getLeftKeyCode() + leftCommand.getLabel(), 2, currentY, 20);
        }

        if (rightCommand != null) {
          String rightLabel = screen.getRightKeyCode() + rightCommand.getLabel();
          graphics.drawString(rightLabel, width - font.stringWidth(rightLabel) - 3, currentY, 20);
        }
      }
    }

    // Draw status text
    if (statusText != null) {
      graphics.setColor(39423);
      itemHeight = (topBarHeight - 2) / 2 - font.getHeight() / 2;
      headerY = 4;

      // In logo mode 2 the status text is right-aligned with a 4-pixel margin. In all other modes
      // it sits 4 pixels from the left.
      if (FireCanvas.getLogoMode() == 2) {
        headerY = width - font.stringWidth(statusText) - 4;
      }

      graphics.drawString(statusText, headerY, itemHeight, 20);
    }

    // Draw popup
    if (popupShown) {
      // Places the popup 5 pixels from the left and centers it vertically in the view area.
      graphics.translate(5, topBarHeight + viewHeight / 2 - (popup.getLayoutHeight() / 2));
      graphics.setClip(0, 0, popup.getLayoutWidth(), popup.getLayoutHeight());

      popup.paint(graphics);
    }
  }

  /**
   * The header is sized to one line of the default font and laid out at once. It is not part of
   * items, so it does not change selectedIndex or totalHeight.
   */
  final void setHeader(ListItem2 header) {
    header.setLayoutWidth(getLayoutWidth() - 5);
    header.setLayoutHeight(FireCanvas.defaultFont.getHeight());
    header.layout();
    this.header = header;
  }

  /**
   * Item ids equal their position in items at the time they are added. The height is not added to
   * totalHeight here, so layout() or layoutItem() must run before scrolling uses it.
   */
  public synchronized int addItem(ListItem2 item) {
    if (item.isSelectable()) {
      hasSelectableItems = true;
    }

    items.addElement(item);

    int itemId = items.size() - 1;

    item.setItemId(itemId);
    item.setOwner(this);

    return itemId;
  }

  public final int getItemCount() {
    return this.items != null ? this.items.size() : 0;
  }

  /**
   * A tap in the bottom bar becomes soft key 9 or 10, a tap in the item area selects or forwards
   * to an item, and a tap elsewhere beside the list scrolls through keys 5 or 2 relative to the
   * thumb. Any tap while the popup is open only closes it.
   */
  public boolean handlePointer(int x, int y) {
    if (popupShown) {
      popupShown = false;
      popup = null;

      return true;
    }

    ListItem2 selectedItem = null;
    int realHeight = getLayoutHeight();
    int contentWidth = getLayoutWidth();
    int contentStartY = FireCanvas.getTopBarHeight();

    if (header != null) {
      contentStartY += header.getLayoutHeight();
    }

    // The left and right hit zones are measured from the command label widths in the bold font,
    // plus 2 pixels.
    if (y > realHeight - FireCanvas.getBottomBarHeight()) {
      if (leftCommand != null && x <= FireCanvas.boldFont.stringWidth(leftCommand.getLabel()) + 2) {
        return handleKey(9);
      }

      if (rightCommand != null && x >= (contentWidth - FireCanvas.boldFont.stringWidth(rightCommand.getLabel())) - 2) {
        return handleKey(10);
      }
    } else if ((y > contentStartY) && (x < contentWidth - 5)) {
      // Scan screen items and select correct item based on coordinate
      int index = 0;
      int currentY = 0;
      int itemIndex = 0;

      // Sums item heights until an item's bottom edge on screen reaches the tap. For example, with
      // contentStartY 40, no scroll and 30-pixel items, y = 85 stops at index 1 because 60 + 40 >=
      // 85.
      for (; index < items.size(); index++) {
        selectedItem = (ListItem2)items.elementAt(index);
        currentY += selectedItem.getLayoutHeight();

        if ((currentY - scrollOffset + contentStartY) >= y) {
          break;
        }
      }

      // A tap on the already selected item is passed on with y measured from that item's top. A
      // tap on another item moves the selection first.
      if (selectedIndex == index) {
        // Item already selected: pass the tap relative to its top
        itemIndex = currentY - selectedItem.getLayoutHeight();
        selectedItem.handlePointer(x, (y + scrollOffset) - itemIndex - contentStartY);
      } else if (index == items.size()) {
        // Simply skip scanned past end of list
      } else {
        if (selectedIndex >= 0) {
          ListItem2 oldItem = (ListItem2)items.elementAt(selectedIndex);

          oldItem.setSelected(false);
        }

        selectedIndex = index;

        ListItem2 newItem = (ListItem2)items.elementAt(selectedIndex);

        newItem.setSelected(true);
        newItem.handlePointer(x, (y + scrollOffset) - currentY - contentStartY);
      }

      return true;
    } else if (totalHeight > viewHeight) {
      if (y > scrollbarY) {
        return handleKey(5);
      }

      if (y < scrollbarY) {
        return handleKey(2);
      }
    }

    return false;
  }

  /**
   * Looks strictly after or before index for the nearest item whose hasCommand() is true, and
   * returns -1 if there is none. Passing -1 with forward true scans from the first item.
   */
  private int findSelectable(int index, boolean forward) {
    if (forward) {
      int size = items.size();
      for (int i = index + 1; i < size; i++) {
        ListItem2 item = (ListItem2)items.elementAt(i);

        if (item.hasCommand()) {
          return i;
        }
      }
    } else {
      for (int i = index - 1; i > -1; i--) {
        ListItem2 item = (ListItem2)items.elementAt(i);

        if (item.hasCommand()) {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * Returns true when the key was consumed. Key 1 moves the selection back and key 6 moves it
   * forward. Keys 2 and 5 go to actionHandler, keys 9 and 10 are the left and right soft keys, and
   * key -11 sends the info command.
   */
  public boolean handleKey(int keyCode) {
    if (popupShown) {
      popupShown = false;
      popup = null;

      return true;
    }

    boolean commandHandled = false;
    boolean headerHandledKey = false;
    ListItem2 item = null;

    // Keys 1 and 6 with nothing selected take the else branch, which picks a starting item from
    // the current scroll position.
    if ((keyCode != 1 && keyCode != 6) || selectedIndex != -1) {
      if (selectedIndex != -1 && keyCode != 9 && keyCode != 10) {
        // Operate on selected item that handles keys if present and enabled
        item = (ListItem2)items.elementAt(selectedIndex);

        if (item.handleKey(keyCode)) {
          commandHandled = true;

          return commandHandled;
        }

        // Records that the selected item, or below the selected header, already had a chance at
        // this key, which stops keys 2 and 5 from reaching actionHandler.
        headerHandledKey = true;
      } else if (selectedIndex == -1 && this.header != null && this.header.isSelectedState()) {
        if (this.header.handleKey(keyCode)) {
          commandHandled = true;
          return commandHandled;
        }

        headerHandledKey = true;
      }

      switch (keyCode) {
        // The list itself is passed as the item that raised the info command.
        case -11:
          if (this.commandListener != null) {
            this.commandListener.onCommand(CommandRegistry.getInstance().getInfoCommand(), this);
          }

          break;

        case 1:

          // The item that becomes selected receives the same key code, then updateScroll() brings
          // it into view.
          int previousIndex = findSelectable(selectedIndex, false);

          if (previousIndex != -1) {
            // A selectable item exists before current index
            selectedIndex = previousIndex;

            // Inform item about scroll
            item = (ListItem2)items.elementAt(selectedIndex);
            item.handleKey(keyCode);
            updateScroll();

            commandHandled = true;
            break;
          }

          // With no earlier item, the selection moves to the header by setting selectedIndex to
          // -1.
          if (previousIndex == -1 && this.header != null && this.header.hasCommand()) {
            // Move the selection up to the header
            selectedIndex = previousIndex;
            this.header.handleKey(keyCode);
            updateScroll();

            commandHandled = true;
            break;
          }

          // No more items - try scroll to start
          ((ListItem2)items.elementAt(selectedIndex)).setSelected(true);

          // At the first selectable item, a 3-step animation toward the top starts, unless the
          // list is already at the top, cannot scroll, or is scrolling down.
          if (!scrollingDown && scrollOffset != 0 && viewHeight < totalHeight) {
            scrollSteps = 3;
            scrollingUp = true;
          }

          return true;

        case 2:
          // Key 2 and key 5 are both forwarded unchanged.
          if (this.actionHandler != null && !headerHandledKey) {
            this.actionHandler.handleKey(keyCode);
          }

          break;

        case 5:
          if (this.actionHandler != null && !headerHandledKey) {
            this.actionHandler.handleKey(keyCode);
          }

          break;

        case 6:

          // Moving past the last selectable item keeps the current selection and starts a 3-step
          // scroll toward the end, unless it is already scrolling up or there is nothing to
          // scroll.
          int nextIndex = findSelectable(selectedIndex, true);

          if (nextIndex != -1) {
            // An valid selectable item exists after current index
            selectedIndex = nextIndex;

            // Inform item about scroll
            item = (ListItem2)items.elementAt(selectedIndex);
            item.handleKey(keyCode);
            updateScroll();

            commandHandled = true;
          } else {
            // No more items - try scroll to end
            ((ListItem2)items.elementAt(selectedIndex)).setSelected(true);

            if (!scrollingUp && totalHeight > viewHeight) {
              scrollingDown = true;
              scrollSteps = 3;
            }

            return true;
          }

          break;

        case 9:

          // Checked in order: soft command, then a missing listener or left command, then the
          // touch-locked middle command, then a plain left command. If the left command has a
          // view, that view is pushed as a layer instead of firing.
          if (this.softKeyListener != null && leftSoftCommand != null) {
            softKeyListener.onCommand(this.leftSoftCommand, this);

            commandHandled = true;
            break;
          } else if (commandListener == null || leftCommand == null) {
            break;
          } else if (screen.isTouchLocked() && middleCommand != null) {
            commandListener.onCommand(middleCommand, this);
            commandHandled = true;
            break;
          } else if (leftCommandView == null) {
            commandListener.onCommand(leftCommand, this);
            commandHandled = true;
            break;
          } else {
            screen.pushLayer(leftCommandView);
          }

          break;

        case 10:

          // When touch locked, the right soft key does nothing unless a right soft command is set.
          if (this.softKeyListener != null && rightSoftCommand != null) {
            softKeyListener.onCommand(this.rightSoftCommand, this);
            commandHandled = true;

            break;
          } else if (screen.isTouchLocked() || commandListener == null || rightCommand == null) {
            break;
          } else if (rightCommandView == null) {
            commandListener.onCommand(rightCommand, this);
            commandHandled = true;

            break;
          } else {
            screen.pushLayer(rightCommandView);
          }

          break;

        default:
          break;
      }
    } else {
      // No item was selected while scrolling - scan for first visible element
      int currentOffset = 0;
      int newIndex = 0;

      // Finds the first item whose top is at or below scrollOffset. For example, with 50-pixel
      // items and scrollOffset 120, the tops 0, 50 and 100 are passed and the scan stops at index
      // 3.
      for (; currentOffset < items.size(); currentOffset++) {
        if (newIndex >= scrollOffset) {
          break;
        }

        newIndex += ((ListItem2)items.elementAt(currentOffset)).getLayoutHeight();
      }

      if (keyCode == 6) {
        // Searching from currentOffset - 1 makes the item at currentOffset itself a candidate. Key
        // 1 leaves selectedIndex at -1 and falls through to scrolling.
        selectedIndex = findSelectable(currentOffset - 1, true);
      }

      if (selectedIndex > -1) {
        // Notify header about scrolling
        if (header != null && keyCode == 6) {
          this.header.handleKey(keyCode);
        }

        // Inform item about scroll
        item = (ListItem2)items.elementAt(selectedIndex);
        item.handleKey(keyCode);
        updateScroll();

        commandHandled = true;
      } else {
        // With nothing selectable, the keys still start the same 3-step animation that applies at
        // either end of the list.
        if (keyCode == 1) {
          if (!this.scrollingDown && scrollOffset != 0 && viewHeight < totalHeight) {
            this.scrollingUp = true;
            this.scrollSteps = 3;
          }
        } else if (keyCode == 6) {
          if ((!scrollingUp) && (viewHeight < totalHeight)) {
            this.scrollingDown = true;
            this.scrollSteps = 3;
          }
        }

        return true;
      }
    }

    return commandHandled;
  }

  /**
   * The same formula paint() uses for viewHeight, with the option of ignoring the header.
   */
  public final int getContentHeight(boolean ignoreHeader) {
    int headerHeight = 0;

    if (this.header != null && !ignoreHeader) {
      headerHeight = this.header.getLayoutHeight();
    }

    int topBarHeight = FireCanvas.getTopBarHeight();
    int bottomBarHeight = FireCanvas.getBottomBarHeight();
    int contentHeight = getLayoutHeight();

    return contentHeight - bottomBarHeight - topBarHeight - headerHeight;
  }

  public final int getTotalItemHeight() {
    int totalHeight = 0;

    for (int index = 0; index < this.items.size(); index++) {
      totalHeight += ((ListItem2)this.items.elementAt(index)).getLayoutHeight();
    }

    return totalHeight;
  }

  /**
   * Sets scrollOffset so the bottom of the selected item lines up with the bottom of the view. For
   * example, four 40-pixel items with index 3 selected and viewHeight 100 give a target of 160 -
   * 100 = 60. A current offset of 80 is within range, so it is moved to 60 only if the item is
   * enabled, while an offset of 30 is always moved.
   */
  protected final void updateScroll() {
    int maxScrollOffset = 0;

    for (int index = 0; index <= this.selectedIndex; index++) {
      maxScrollOffset += ((ListItem2)this.items.elementAt(index)).getLayoutHeight();
    }

    // If everything up to and including the selected item fits in the view, the list scrolls back
    // to the top.
    if (maxScrollOffset > this.viewHeight) {
      int maxScrollPosition = maxScrollOffset - this.viewHeight;
      int difference = this.scrollOffset - maxScrollPosition;

      if ((difference >= 0) && (difference <= this.viewHeight)) {
        ListItem2 selectedItem = (ListItem2)this.items.elementAt(this.selectedIndex);

        if (selectedItem.isEnabled()) {
          this.scrollOffset = maxScrollPosition;
        }
      } else {
        this.scrollOffset = maxScrollPosition;
      }
    } else {
      this.scrollOffset = 0;
    }

    // The scrollbar position divides by the content height, which is zero before layout has
    // measured the items.
    this.scrollbarY = this.viewHeight * maxScrollOffset / this.totalHeight;
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final ListItem2 getSelectedItem() {
    return this.selectedIndex == -1 ? null : (ListItem2)this.items.elementAt(this.selectedIndex);
  }

  public final ListItem2 getItem(int index) {
    return (ListItem2)this.items.elementAt(index);
  }

  /**
   * MIDP Command.BACK (2) goes to the left soft key and Command.CANCEL (3) becomes the touch-lock
   * middle command. Every other type replaces the right command. Setting a plain command drops any
   * view attached to that side.
   */
  public void setCommand(Command command) {
    if (command.getCommandType() == 2) {
      leftCommand = command;
      leftCommandView = null;
    } else if (command.getCommandType() == 3) {
      middleCommand = command;
      leftCommandView = null;
    } else {
      rightCommand = command;
      rightCommandView = null;
    }
  }

  public final void clearCommands() {
    leftCommand = null;
    leftCommandView = null;
    rightCommand = null;
    rightCommandView = null;
  }

  /**
   * Each command view has a fixed 120 by 120 size. Its position is computed again by layout() when
   * the list size changes.
   */
  protected final void setCommandWithView(Command command, ScrollableList commandView) {
    commandView.setLayoutWidth(120);
    commandView.setLayoutHeight(120);
    commandView.layout();

    // Anchor the view just above the bottom bar, at the left or right edge
    if (command.getCommandType() == 2) {
      this.leftCommand = command;
      this.leftCommandView = commandView;
      this.leftCommandView.setSelection(1);
      this.leftCommandView.setScrollY(this.getLayoutHeight() - FireCanvas.getBottomBarHeight() - this.leftCommandView.getLayoutHeight());
    } else {
      this.rightCommand = command;
      this.rightCommandView = commandView;
      // For example, a 240-pixel-wide list places the view at x = 240 - 5 - 120 - 1 = 114, against
      // the right edge and left of the scrollbar column.
      this.rightCommandView.setSelection(this.getLayoutWidth() - 5 - this.rightCommandView.getLayoutWidth() - 1);
      this.rightCommandView.setScrollY(this.getLayoutHeight() - FireCanvas.getBottomBarHeight() - this.rightCommandView.getLayoutHeight());
    }
  }

  public void setCommandListenerFor(ActionHandler listener) {
    this.commandListener = listener;
  }

  /**
   * The full title is kept so layout() can truncate it again for a new width. There are 10 pixels
   * reserved, plus the logo width when there is a logo.
   */
  public final void setTitle(String text) {
    this.title = text;

    int selectedWidth = FireCanvas.logoImage != null ? 10 + FireCanvas.logoImage.getWidth() : 10;
    int processedLength = getLayoutWidth() - selectedWidth;
    int fontWidth = FireCanvas.boldFont.stringWidth(text);

    // Text that fits is used as is. Otherwise characters are appended until their bold-font width
    // reaches the space left after "...", and then "..." is added.
    if (fontWidth < processedLength) {
      statusText = text;
    } else {
      char[] characters = text.toCharArray();
      int maxWidth = processedLength - FireCanvas.boldFont.stringWidth("...");
      int accumulatedWidth = 0;
      StringBuffer stringBuffer = new StringBuffer();

      // The character whose width reaches maxWidth is still appended before the loop stops.
      for (int index = 0; (index < characters.length) && (accumulatedWidth < maxWidth); index++) {
        int charWidth = FireCanvas.boldFont.charWidth(characters[index]);
        accumulatedWidth += charWidth;
        stringBuffer.append(characters[index]);
      }

      statusText = stringBuffer.toString() + "...";
    }
  }

  /**
   * Only the item list and scroll state are cleared. The header, commands, listeners and title
   * stay.
   */
  public final void reset() {
    scrollingDown = false;
    scrollingUp = false;

    // Nothing is selected until items are added and the pointer is reset.
    selectedIndex = -1;
    scrollOffset = 0;
    totalHeight = 0;
    scrollbarY = 0;
    items = new Vector();
  }

  /**
   * Called repeatedly as a tick. While an animation runs, each call moves scrollOffset by
   * FireCanvas.gap, clamps it at either end, pins the thumb there, and returns true. When idle, it
   * calls isFocused() on the header and on the visible selectable items and reports whether there
   * were any.
   */
  public final boolean isFocused() {
    boolean foundSelectedItem = false;

    if (header != null && header.isSelectable()) {
      header.isFocused();
      foundSelectedItem = true;
    }

    if (scrollingUp) {
      this.scrollOffset -= FireCanvas.gap;
      this.scrollSteps--;

      if (this.scrollOffset <= 0) {
        this.scrollOffset = 0;
        this.scrollSteps = 0;
        this.scrollbarY = FireCanvas.getTopBarHeight();
      }

      if (this.scrollSteps <= 0) {
        this.scrollingUp = false;
      }

      return true;
    } else if (scrollingDown) {
      this.scrollOffset += FireCanvas.gap;
      this.scrollSteps--;

      // The offset is capped at content height minus view height, so the last item ends at the
      // bottom of the view.
      if (this.scrollOffset > this.totalHeight - this.viewHeight) {
        this.scrollOffset = this.totalHeight - this.viewHeight;
        this.scrollSteps = 0;
        this.scrollbarY = (getLayoutHeight() - FireCanvas.getBottomBarHeight()) - 25;
      }

      if (this.scrollSteps <= 0) {
        this.scrollingDown = false;
      }

      return true;
    } else {
      int contentHeight = getLayoutHeight();
      int itemHeight = 0;

      // Advance the visible items
      for (int index = 0; (index < this.items.size()) && (itemHeight < this.scrollOffset + contentHeight); index++) {
        ListItem2 item = (ListItem2)this.items.elementAt(index);
        int calculatedHeight = itemHeight + item.getLayoutHeight();

        // Only items whose bottom is below scrollOffset count, and the loop ends once an item
        // starts below the screen.
        if (calculatedHeight > this.scrollOffset && item.isSelectable()) {
          item.isFocused();
          foundSelectedItem = true;
        }

        itemHeight = calculatedHeight;
      }

      return foundSelectedItem;
    }
  }

  /**
   * Updates totalHeight by the change in one item's height, so the item must already have been
   * counted by layout(). With no canvas it does nothing.
   */
  public final void layoutItem(ListItem2 listItem) {
    if (screen != null) {
      // Remove height of the old item
      totalHeight -= listItem.getLayoutHeight();

      listItem.setLayoutWidth(this.getLayoutWidth() - 5);
      listItem.layout();

      // Add new height to the total
      totalHeight += listItem.getLayoutHeight();

      screen.repaint();
    }
  }

  public final void onShow(Displayable displayable) {
    if (screen != null) {
      screen.setScreen(displayable);
    }
  }

  public final void onHide() {
    if (screen != null) {
      screen.refreshPanel();
    }
  }

  /**
   * Rebuilds all derived sizes: header width, command view positions, each item's width and
   * layout, totalHeight, hasSelectableItems and the truncated title.
   */
  public void layout() {
    this.scrollbarY = FireCanvas.getTopBarHeight();
    this.hasSelectableItems = false;
    int canvasWidth = getLayoutWidth();

    if (this.header != null) {
      this.header.setLayoutWidth(canvasWidth);
      this.header.layout();
    }

    // Reset before the loop so the item heights are summed fresh and not added to the previous
    // total.
    this.totalHeight = 0;

    if (this.leftCommandView != null) {
      this.leftCommandView.setSelection(1);
      this.leftCommandView.setScrollY(this.getLayoutHeight() - FireCanvas.getBottomBarHeight() - this.leftCommandView.getLayoutHeight());
    }

    if (this.rightCommandView != null) {
      this.rightCommandView.setSelection(this.getLayoutWidth() - 5 - this.rightCommandView.getLayoutWidth() - 1);
      this.rightCommandView.setScrollY(this.getLayoutHeight() - FireCanvas.getBottomBarHeight() - this.rightCommandView.getLayoutHeight());
    }

    // Leave room for the scrollbar
    int itemWidth = canvasWidth - 5;

    for (int index = 0; index < items.size(); index++) {
      ListItem2 item = (ListItem2)items.elementAt(index);
      item.setLayoutWidth(itemWidth);
      item.layout();

      this.totalHeight += item.getLayoutHeight();

      if (item.isSelectable()) {
        this.hasSelectableItems = true;
      }
    }

    // Truncates the stored title again, because the available width may have changed.
    setTitle(title);
  }

  public final boolean isSelectable() {
    // True when there is a header, any selectable item, or a scroll animation still running.
    return !(!hasSelectableItems && !scrollingDown && !scrollingUp) || header != null;
  }

  /**
   * The text is the message followed by resource string 212. The popup is sized to the list width
   * minus the scrollbar column and a margin, with at least 70 pixels of height. The next key or
   * tap closes it.
   */
  public final void showPopup(String message, Image image) {
    String text = message + ResourceStrings.getInstance().getString(212);

    popup = new ImageTextPanel(null, text);
    popup.setContentAlign(2);
    popup.setTextHAlign(1);
    popup.resetTextVAlign(0);
    popup.resetImageVAlign(0);
    popup.resetImageAlign(2);
    popup.setBordered(true);
    popup.setBackgroundColor(FireCanvas.overlayColor);
    popup.setTextColor(FireCanvas.bottomColor);
    popup.enableBackgroundImage(true);
    popup.setFont(FireCanvas.plainFont);

    popup.setLayoutWidth((getLayoutWidth() - 5) - 10);
    popup.setMinHeight(70);
    popup.layout();

    popupShown = true;

    screen.repaint();
  }

  public final void setNeedsReset(boolean flag) {
    this.needsReset = true;
  }

  /**
   * Resets the display pointer to the first focusable item.
   *
   * @param resetHeader when true the header is not selected
   */
  public final void resetPointer(boolean resetHeader) {
    // The reset runs once each time needsReset is set, so repeated calls keep the current
    // selection.
    if (!needsReset) {
      return;
    }

    Logger.log("Reseting display pointer");

    needsReset = false;
    int itemCount;

    // Reset selected state for all items
    for (itemCount = 0; itemCount < items.size(); itemCount++) {
      ((ListItem2)items.elementAt(itemCount)).setSelected(false);
    }

    // When the header has a command and resetHeader is false, the header takes the selection and
    // no item is selected.
    if (this.header != null && this.header.hasCommand() && !resetHeader) {
      // Select header if a command is present
      this.header.setSelected(true);
      this.scrollOffset = 0;
      this.scrollbarY = 1;
      this.selectedIndex = -1;
    } else {
      // Select first selectable item
      this.selectedIndex = findSelectable(-1, true);
      this.scrollOffset = 0;
      this.scrollbarY = 1;

      if ((this.header != null && this.header.hasCommand()) && this.selectedIndex > -1) {
        this.header.setSelected(false);
      }

      if (this.selectedIndex > -1) {
        ListItem2 selectedItem = (ListItem2)items.elementAt(this.selectedIndex);

        // The first selectable item gets key 6, the same key a forward move delivers to a newly
        // selected item.
        selectedItem.handleKey(6);
      }
    }

    Logger.log("Display pointer reset complete");
  }
}
