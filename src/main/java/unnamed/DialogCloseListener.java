/*
 * On any command it marks the search manager aborted, then cancels the cache's search, then
 * returns to the previous screen, in that order.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class DialogCloseListener implements ActionHandler {
    private final SearchManager dialog;

    DialogCloseListener(SearchManager _dialog)
    {
        dialog = _dialog;
    }

    public final void onCommand(Command command,ListItem2  item)
    {
        SearchManager.markAborted(dialog, true);
        SearchManager.getCache(dialog).cancelSearch();
        dialog.goBack();
    }
}
