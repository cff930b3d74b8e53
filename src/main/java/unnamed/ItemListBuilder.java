/*
 * Collects media list items and splits them into ListBox sections that fit the screen height.
 * Callers add items, then call buildVisuals to partition them, then call showVisuals to place the
 * sections on a ListScreen. The listener and default command from setCommands go to sections
 * already built and are stored for sections built later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ItemListBuilder
{
  private final Vector visuals = new Vector();
  private final Vector items = new Vector();
  private ParentProvider owner;
  private ActionHandler commandListener;
  private Command defaultCommand;

  public final void setOwner(ParentProvider container)
  {
    owner = container;
  }

  public final void addItem(MediaListItem item)
  {
    items.addElement(item);
  }

  public final int getItemCount()
  {
    return items.size();
  }

  /**
   * Matches by identity, not equals. An element that isn't present leaves the index at -1, and
   * removeElementAt then throws ArrayIndexOutOfBoundsException.
   */
  public final void removeItem(DownloadListItem element)
  {
    int index = -1;
    for (int n = 0; n < items.size(); n++)
    {
      if (element == items.elementAt(n))
      {
        index = n;
        break;
      }
    }
    items.removeElementAt(index);
  }

  public final void setCommands(ActionHandler commandListener, Command defaultCommand)
  {
    this.commandListener = commandListener;
    this.defaultCommand = defaultCommand;
    for (int i = 0; i < visuals.size(); i++)
    {
      ((ListBox)visuals.elementAt(i)).setCommandListenerFor(this.commandListener);
      ((ListBox)visuals.elementAt(i)).setCommand(this.defaultCommand);
    }
  }

  public final void buildVisuals(ListScreen screen, boolean disableTop,
  boolean disableBottom)
  {
    Logger.log("Start to building visual elements");
    // Drops earlier sections and lays out the screen first, so the used and available heights
    // below reflect its current contents.
    visuals.removeAllElements();
    screen.layout();
    Vector resultGroups = null;
    if ((items != null) && (items.size() != 0))
    {
      Vector items = this.items;
      boolean needsBreak = false;
      resultGroups = new Vector();
      // All items are assumed to be as high as the first one
      int itemH = ((MediaListItem)items.elementAt(0)).getHeight();
      int available = screen.getContentHeight(false);
      int used = screen.getTotalItemHeight();
      // The first section only fills the space left under the existing items. For example, with
      // 200 available, 130 used and items 30 high, the remainder is 70, so two items fit (70, then
      // 40, then 10) and the third item starts a new section.
      int remainder = available - used;
      Vector firstGroup = new Vector();
      int index;
      // The first group fills the space left below the existing items
      for (index = 0; index < items.size(); index++)
      {
        if (remainder < itemH)
        {
          needsBreak = true;
          break;
        }
        else
        {
          remainder -= itemH;
          firstGroup.addElement(items.elementAt(index));
        }
      }
      if (firstGroup.size() > 0)
      {
        resultGroups.addElement(firstGroup);
      }
      // Each later section gets the full available height; with 200 available and items 30 high,
      // that is 6 items per section. A full section is added when the next item no longer fits,
      // and the last partial section is added after the loop.
      if (needsBreak)
      {
        Vector currentGroup = null;
        while (index < items.size())
        {
          currentGroup = new Vector();
          int space = available;
          for (; index < items.size(); index++)
          {
            if (space < itemH)
            {
              resultGroups.addElement(currentGroup);
              break;
            }
            space -= itemH;
            currentGroup.addElement(items.elementAt(index));
          }
        }
        if ((currentGroup != null) && 
          (currentGroup.size() > 0))
        {
          resultGroups.addElement(currentGroup);
        }
      }
    }
    if (resultGroups == null)
    {
      return;
    }
    for (int partitionIdx = 0; partitionIdx < resultGroups.size(); 
    partitionIdx++)
    {
      ListBox section = new ListBox();
      section.setData(owner);
      section.setCommandListenerFor(commandListener);
      section.setCommand(defaultCommand);
      // A single section gets both the caller's top flag and bottom wrap. With several sections,
      // the first takes the top flag, the last takes bottom wrap, and middle sections keep the
      // ListBox defaults.
      if (resultGroups.size() == 1)
      {
        section.setWrap(disableTop, true);
      }
      else if (partitionIdx == 0)
      {
        section.setWrap(disableTop, false);
      }
      else if (partitionIdx == resultGroups.size() - 1)
      {
        section.setWrap(false, true);
      }
      for (int itemIdx = 0; itemIdx < 
      ((Vector)resultGroups.elementAt(partitionIdx)).size(); itemIdx++)
      {
        section.addItem((MediaListItem)((Vector)resultGroups.
        elementAt(partitionIdx)).elementAt(itemIdx));
      }
      section.setFocused(true);
      visuals.addElement(section);
    }
  }

  /**
   * Adds the sections in build order, then lays out once so the screen accounts for all of them.
   */
  public final void showVisuals(ListScreen screen)
  {
    for (int i = 0; i < visuals.size(); i++)
    {
      screen.addItem((ListBox)visuals.elementAt(i));
    }
    screen.layout();
  }
}
