/*
 * Shows a detail list for one FeedItem and routes every command raised on it. show() either
 * fetches missing details in the background or builds and shows the rows at once. buildDetails
 * lays out text panels and three PagedMenu rows whose offsets (0 link, 1 tags, 2 actions) tell
 * onCommand which row was selected. Commands handed in through addCommand are filtered, then
 * copied into a pop-up menu that is built once on the first Details command. Commands this class
 * does not handle go to an outer listener. The static helpers receive network responses and the
 * cancel and pending flags those responses check.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class ItemDetailsScreen extends ListScreen implements ActionHandler {
    private final FeedItem item;
    /**
     * Outer handler for the commands onCommand does not handle itself; null means such commands
     * are dropped.
     */
    private ActionHandler listener;
    /**
     * Built lazily on the first Details command and reused afterwards, so commands added after
     * that point never reach the pop-up menu.
     */
    private CommandListScreen menu;
    /**
     * Commands collected by addCommand, in insertion order; duplicates are not filtered and would
     * appear twice in the menu.
     */
    private final Vector commands;
    /**
     * When true, onReloadResponse still rebuilds the rows but does not show the form.
     */
    private boolean reloadPending = false;


    /**
     * When true, onDetailsResponse ignores the response it receives.
     */
    private boolean cancelled;

    public ItemDetailsScreen(FeedItem item) {
        this.item = item;
        this.setTitle(ResourceStrings.getInstance().getString(115));
        this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
        this.setCommand(CommandRegistry.getInstance().getInfoCommand());
        commands = new Vector();
        // Uses the superclass method because this class overrides setCommandListenerFor to store
        // an outer listener; without this call the screen's own commands would not reach
        // onCommand.
        super.setCommandListenerFor(this);
    }

    /**
     * Stores the outer listener only; this screen stays the list's own command handler.
     */
    public final void setCommandListenerFor(ActionHandler listener) {
        this.listener = listener;
    }

    public final void addCommand(Command c) {
        // Back, Download, Free and Buy are never collected; Download, Free and Buy are offered
        // through the action row built in buildDetails instead.
        if( c == CommandRegistry.getInstance().getBackCommand()
                || c == CommandRegistry.getInstance().getDownloadCommand()
                || c == CommandRegistry.getInstance().getFreeCommand()
                || c == CommandRegistry.getInstance().getBuyCommand()) {
            return;
        }
        // Adding Paste removes any Yes command collected earlier, so the two never appear together
        // when Paste comes later.
        if (c == CommandRegistry.getInstance().getPasteCommand()) {
            commands.removeElement(CommandRegistry.getInstance().getYesCommand());
        }
        if(c == CommandRegistry.getInstance().getRemoveCommand()) {
            // Remove is kept only when an identity is set.
            if(SettingsManager.getInstance().getIdentity() == null) {
                return;
            }
        }

        commands.addElement(c);
    }

    /**
     * Central dispatcher for the screen, its pop-up menu, its PagedMenu rows and the content
     * loader. Each branch either handles the command here or, in the final else, forwards it to
     * the outer listener.
     */
    public final void onCommand(Command c, ListItem2 view) {
        Logger.log("Details listener received command");

        if (c == CommandRegistry.getInstance().getDetailsCommand()) {

            // After the menu is built once, later Details commands just show it again.
            if (menu == null) {

                menu = new CommandListScreen();

                menu.setCommandListenerFor(this);

                for (int k = 0; k < commands.size(); k++) {
                    menu.addCommandItem((Command) commands.elementAt(k));
                }

                // Prev is offered only when an identity exists, differs from the item's link and
                // the link is non-empty, e.g. a signed-in user viewing someone else's item.
                if (SettingsManager.getInstance().getIdentity() != null &&
                        !SettingsManager.getInstance().getIdentity().equals(item.getLink()) &&
                        !item.getLink().equals(""))
                    menu.addCommandItem(CommandRegistry.getInstance().getPrevCommand());

                // Selected items also get Exit; the final else branch treats an Exit that was not
                // collected through addCommand as this entry.
                if (item.isSelected())
                    menu.addCommandItem(CommandRegistry.getInstance().getExitCommand());
            }
            FireCanvas.getInstance((Display) null).setPanel(menu);
            return;

        } else if (c == CommandRegistry.getInstance().getSelectCommand()) {

            // Select only comes from the PagedMenu rows, and each row's offset set in buildDetails
            // picks the branch below.
            PagedMenu row = (PagedMenu) view;

            // An empty row, such as a tag row with no tags, ignores the selection.
            if (row.size() == 0) {
                return;
            }

            if (row.getOffset() == 0) {    // link row

                StoreController.getInstance().showItemMenu(this, item.getLink());


            } else if (row.getOffset() == 1) {  // tags row: search for the selected tag

                if (row.getSelectedText() == null) {
                    return;
                }

                // The results list is filled by the ContentLoader below, with this screen handling
                // its commands.
                ListScreen nextForm = new ListScreen();

                nextForm.setTitle(ResourceStrings.getInstance().getString(0) +
                        row.getSelectedText());
                nextForm.setCommand(CommandRegistry.getInstance().getInfoCommand());

                // Replaces a null device id with an empty string, because string concatenation
                // would otherwise put the text "null" into the request.
                String deviceId = SettingsManager.getInstance().getDeviceId() == null ? ""
                        : SettingsManager.getInstance().getDeviceId();

                String url = "Upload/Search.ashx?vimei=" + deviceId
                        + "&Term=" + NetworkUtil.urlEncode(row.getSelectedText())
                        + "&Category=0";

                ContentLoader loader;
                loader = new ContentLoader(url, this, nextForm, ResourceStrings.getInstance().getString(117));
                loader.setCommandListener(this);
                loader.reload();


            } else if (row.getOffset() == 2) {  // action row

                // Action-row entries carry commands (Free, Download, Buy or DownloadAll), so
                // selecting one re-enters this method with that command; DownloadAll matches no
                // branch and reaches the outer listener.
                onCommand(row.getSelectedCommand(), row);
            }

            return;

        } else if ((c == CommandRegistry.getInstance().getInfoCommand())
                && (FireCanvas.getInstance((Display) null).getCurrentPanel() != this)) {

            MobilBoom.getInstance().showForm(this);
            return;

        } else if (c == CommandRegistry.getInstance().getUploadCommand()) {
            ContentLoader.voteForItem(this, item);

        } else if ((c == CommandRegistry.getInstance().getFreeCommand())
                || (c == CommandRegistry.getInstance().getBuyCommand())) {

            SearchResultHandler2.confirmAction(item, false);

        } else if (c == CommandRegistry.getInstance().getDownloadCommand()) {

            // State 2 of the found download marks a finished file, which is opened from the output
            // directory. Any other case, including no download at all, goes to the purchase flow.
            DownloadTask done = DownloadQueue.getInstance().findDoneDownload(item.getId());

            if (done != null && done.getState() == 2) { //done

                // Type 10 opens in an ImagePreview, except on platform type 1 where a popup is
                // shown instead; all other types go to a MediaLauncher.
                if (item.getType() != 10) {

                    final MediaLauncher launcher;

                    launcher = new MediaLauncher(FireCanvas.getInstance((Display) null).getCurrentPanel(),
                            SettingsManager.getOutputDirectory() +
                            done.getFileName());
                    launcher.requestPlay(false);

                } else {
                    if (SettingsManager.getInstance().getPlatformType() == 1) {

                        FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(
                                "This function is not supported on your phone", null);
                        return;

                    } else {

                        ImagePreview book = new ImagePreview(FireCanvas.getInstance((Display) null).getCurrentPanel());
                        book.loadImage(SettingsManager.getOutputDirectory() +
                                done.getFileName(), true);
                    }
                }
            } else {

                StoreController.getInstance().processPurchase(this, item);
            }

        } else if (c == CommandRegistry.getInstance().getRemoveCommand()) {
            // Clears the flag before the new request starts, so an earlier cancellation does not
            // make onDetailsResponse drop this response.
            cancelled = false;

            MobilBoom.getInstance().runInBackground(
                    new BackCommandListener8(this));

            NetworkUtil.setAvatar(new ByteArrayCallback(this),
                    SettingsManager.getInstance().getDeviceId(), item.getId());

        } else if (c == CommandRegistry.getInstance().getPrevCommand()) {

            // The dialog gets a new CatalogItem holding only the item's link, along with a prompt
            // string ending in the item description and the item id.
            CatalogItem recipient = new CatalogItem();
            recipient.setLink(item.getLink());

            AppDataCache.getInstance().showDialog(recipient, this,
                    ResourceStrings.getInstance().getString(52) + item.getDescription(), item.getId());

        } else if (c == CommandRegistry.getInstance().getHelpCommand()) {

            StoreController.showDialog((ListItem) item);

            return;

        } else {

            // Exit reaches this branch only when it was added automatically for a selected item;
            // an Exit collected through addCommand is forwarded instead.
            if (c == CommandRegistry.getInstance().getExitCommand() && !commands.contains(c)) {

                    DownloadsTab.getInstance().confirmDelete();


            } else {
                if (listener != null) {
                    listener.onCommand(c, view);
                }
            }

        }
    }

    /**
     * Details that are not loaded yet are fetched in the background and the method returns before
     * building anything. Otherwise rows are built and the form is shown at once. reloadPending is
     * reset so that a later reload result is shown.
     */
    public final void show() {
        // details not loaded yet: fetch them first
        if (!item.isDetailsLoaded()) {
            reloadPending = false;
            MobilBoom.getInstance().runInBackground(
                    new CancelCommandListener2(this));

            NetworkUtil.fetchVideoDetails(new ReloadCallback(this), item.getId(), "/upload");

            return;
        }

        buildDetails();
        MobilBoom.getInstance().showForm(this);
    }

    private void buildDetails() {

        // Clears earlier rows first, so a second build after details arrive does not append to the
        // first.
        reset();

        String size = ListItem.formatSize(item.getSize());

        // A panel is added even when the label is empty, so the image and description row is
        // always second.
        if (item.getLabel() != null && !item.getLabel().equals("")) {
            ImageTextPanel pnl = new ImageTextPanel(item.getLabel());
            this.addItem(pnl);
        } else {

            ImageTextPanel pnl = new ImageTextPanel("");
            this.addItem(pnl);
        }


        // A null price or "0" counts as free in the checks below.
        String price = BillingManager.getProductField(item.getSlot());

        if (item.getImage() == null) { //try to resolve image

            // Missing images fall back to a bundled placeholder chosen by command code 5.
            if (item.getCommandCode() != 5) {
                item.setImage(ImageCache.getInstance().loadImage("/catalog_image.png"));
            } else {
                item.setImage(ImageCache.getInstance().loadImage("/catalog_video.png"));
            }
        }


        //image description
        ImageTextPanel pnl = new ImageTextPanel(item.getImage(), item.getDescription());
        this.addItem(pnl);

      
        PagedMenu b = new PagedMenu();
        // Unselected items: a type other than 11 with a free price gets Free and Download.
        // Otherwise Buy or Free is shown only if starred, and Download only if flagged. Selected
        // items get only DownloadAll. Example: type 11 with price "0", starred and not flagged,
        // gets only Free.
        if(!item.isSelected()) {
            if(item.getType() != 11 && (price == null || price.equals("0"))) {
                b.addItem(ResourceStrings.getInstance().getString(116),
                        CommandRegistry.getInstance().getFreeCommand());
                b.addItem(ResourceStrings.getInstance().getString(314),
                        CommandRegistry.getInstance().getDownloadCommand());

            } else {
                if (item.isStarred()) {
                    if (price != null && !price.equals("0")) {
                        b.addItem(ResourceStrings.getInstance().getString(40),
                                CommandRegistry.getInstance().getBuyCommand());
                    } else {
                        b.addItem(ResourceStrings.getInstance().getString(116),
                                CommandRegistry.getInstance().getFreeCommand());
                    }
                }

                if(item.isFlagged()) {
                    b.addItem(ResourceStrings.getInstance().getString(314),
                            CommandRegistry.getInstance().getDownloadCommand());
                }
            }
        } else  {
            b.addItem(ResourceStrings.getInstance().getString(314),
                    CommandRegistry.getInstance().getDownloadAllCommand());
        }

        b.setCommandListenerFor(this);
        b.setCommand(CommandRegistry.getInstance().getSelectCommand());
        b.setExitFlags(true, false);
        // Offset 2 routes a selection from this row to the action branch of onCommand.
        b.setOffset(2);
        addItem(b);

        //item note
        pnl = new ImageTextPanel(ResourceStrings.getInstance().getString(300) + ": " + item.getNote());
        this.addItem(pnl);

        // The link row exists only for a non-empty link; its entry has no command, and offset 0
        // sends a selection to showItemMenu.
        if(!item.getLink().equals("")) {
            PagedMenu linkMenu = new PagedMenu(ResourceStrings.getInstance().getString(306) + ": ");
            linkMenu.setCommand(CommandRegistry.getInstance().getSelectCommand());
            linkMenu.setCommandListenerFor(this);
            linkMenu.setExitFlags(false, false);
            linkMenu.setOffset(0);
            linkMenu.addItem(item.getLink(), null);
            addItem(linkMenu);
        }
        int count = item.getCount2();
        pnl = new ImageTextPanel(ResourceStrings.getInstance().getString(315) +
                ": " + count + ResourceStrings.getInstance().getString(295));
        this.addItem(pnl);

        int like = item.getHits();
        pnl = new ImageTextPanel(ResourceStrings.getInstance().getString(219) + ": " + like);
        this.addItem(pnl);

        String rating = ResourceStrings.getInstance().getString(318);
        rating += item.getHits();
        pnl = new ImageTextPanel(rating);
        this.addItem(pnl);


        // The price row appears for type 11 or a non-zero price. Example: type 11 with a null
        // price shows string 189, with "0" shows string 118, and with "2" shows "2" unchanged.
        if (item.getType() == 11 || (price != null && !price.equals("0"))) {


            if (price != null && !price.equals("")) {
                if (price.equals("0")) {
                    price = ResourceStrings.getInstance().getString(118);
                }
            } else {
                price = ResourceStrings.getInstance().getString(189);
            }

            String str = ResourceStrings.getInstance().getString(216) + ": " + price;

            pnl = new ImageTextPanel(str);
            addItem(pnl);
        }

        //category
        if (item.getType() == 10 ||
                item.getType() == 5 ||
                item.getType() == 11) {

            // Linear search matching the item's rating value against category ids; the first match
            // wins. When nothing matches, the row is skipped and the value is logged.
            ListEntry[] cats = StoreController.getInstance().getCatalogItems();

            String str = null;

            for (int k = 0; k < cats.length; k++) {
                if (cats[k].getId() == item.getRating()) {
                    str = cats[k].getName();
                    break;
                }
            }

            if (str != null) {
                str = ResourceStrings.getInstance().getString(248) + ": " + str;
                pnl = new ImageTextPanel(str);
                addItem(pnl);

            } else {
                Logger.log("Cant find category in the list: " + item.getRating());
            }
        }

        // Duration is shown for every type except 10, and only when it is not "0".
        if (item.getType() != 10 && !item.getDuration().equals("0")) {

            String str = ResourceStrings.getInstance().getString(74) +
                    item.getDuration();

            pnl = new ImageTextPanel(str);
            addItem(pnl);
        }

        //size
        String str = ResourceStrings.getInstance().getString(267) + size;
        pnl = new ImageTextPanel(str);
        addItem(pnl);
        String host;
        // The host label is chosen by command code 10, which is separate from the type checks
        // above.
        if (item.getCommandCode() != 10) {
            host = ResourceStrings.getInstance().getString(104);
        } else {
            host = ResourceStrings.getInstance().getString(100);
        }

        pnl = new ImageTextPanel(ResourceStrings.getInstance().getString(75) + host);
        addItem(pnl);

        //tags
        b = new PagedMenu(ResourceStrings.getInstance().getString(291) + ": ");
        b.setCommand(CommandRegistry.getInstance().getSelectCommand());
        b.setCommandListenerFor(this);
        b.setExitFlags(false, true);
        // Offset 1 sends a tag selection to the search branch of onCommand; each tag row has no
        // command.
        b.setOffset(1);

        //item's tags
        String[] tags = item.getWords();

        for (int p = 0; p < tags.length; p++) {
            b.addItem(tags[p], null);
        }

        addItem(b);

        // The extra description row is added only when a decoded description exists.
        if (item.getDecodedDescription() != null) {

            pnl = new ImageTextPanel(ResourceStrings.getInstance().getString(329) +
                    item.getDecodedDescription());

            addItem(pnl);
        }
    }


    /**
     * Marks the screen so that onDetailsResponse drops a response arriving later; it always
     * returns true.
     */
    static boolean setCancelled(ItemDetailsScreen itemDetailsScreen, boolean cancelled) {
        itemDetailsScreen.cancelled = true;
        return true;
    }

    /**
     * Returns before popping the progress layer when cancelled. Otherwise a null body or one the
     * parser cannot read shows string 299. An ErrorInfo with code 0 shows string 322, and any
     * other code shows string 299.
     */
    static void onDetailsResponse(ItemDetailsScreen itemDetailsScreen, byte[] array) {
        if(itemDetailsScreen.cancelled) {
            return;
        }
        FireCanvas.getInstance((Display) null).popLayer();
        Object resp = PeerBoxParser.parsePacket(array);
        
        if(array == null || resp == null) {
            Logger.log("Error in details receiving ");
            FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(ResourceStrings.getInstance().getString(299), null);
            return;
        }
        if(resp instanceof ErrorInfo) {
            ErrorInfo error = (ErrorInfo) resp;

            if(error.getCode() == 0) {
                FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(ResourceStrings.getInstance().getString(322), null);

                return; 
            }

            FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(ResourceStrings.getInstance().getString(299), null);
            return;
        }


    }

    /**
     * Always sets the flag and returns true; the next onReloadResponse then updates the rows
     * without showing the form.
     */
    static boolean setReloadPending(ItemDetailsScreen itemDetailsScreen, boolean pending) {
        itemDetailsScreen.reloadPending = true;
        return true;
    }

    /**
     * Pops the progress layer. An ErrorInfo, a null body or one the parser cannot read, or an
     * empty item list each show the info alert. Otherwise only items[0] is attached as a child,
     * the item is marked loaded so a later show() skips fetching, and the rows are rebuilt.
     */
    static void onReloadResponse(ItemDetailsScreen itemDetailsScreen, byte[] array) {
        FireCanvas.getInstance((Display) null).popLayer();
 
        final Object resp = PeerBoxParser.parsePacket(array);
        //check for error, or a body the parser cannot read
        if(array == null || resp == null || ( resp instanceof ErrorInfo) ) {
            Logger.log("Error in details receiving ");
            CatalogRootScreen.showInfoAlert();
            return;
        }
        //something received
        ItemList list = (ItemList) resp;
        if(list.items == null || list.items.length < 1) {
            Logger.log("Empty details is received ! ");
            CatalogRootScreen.showInfoAlert();
            return;
        }

        itemDetailsScreen.item.addChild((FeedItem) list.items[0]);
        itemDetailsScreen.item.setDetailsLoaded(true);
        itemDetailsScreen.buildDetails();
        if(!itemDetailsScreen.reloadPending) {
            MobilBoom.getInstance().showForm(itemDetailsScreen);
        }
    }
}
