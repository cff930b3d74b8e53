package unnamed;

import javax.microedition.lcdui.Command;

/**
 * One entry of a PagedMenu: the label shown and the command it stands for.
 */
final class CommandItem {
    String label;
    Command command;

    CommandItem(PagedMenu owner, CommandItem unused) {
    }
}
