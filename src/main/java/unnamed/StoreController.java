/*
 * Singleton that drives store actions from the UI: it confirms and runs purchases through
 * BillingManager, adds favorites, opens profile menus and starts uploads. The constructor starts a
 * channel fetch whose CategoriesCallback receives this controller, and getCatalogItems waits until
 * setCatalogItems has stored a non-null array. Alert and network callbacks such as
 * PurchaseListener and ResultForwarder get this controller and reach back in through the static
 * package methods, which read or set the private fields. The flags initializing, profileLoaded,
 * cancelled and uploadDone carry state from a request to its callback.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles store operations: purchases, profiles, favorites and uploads
 */
public final class StoreController implements CommandListener {

    /**
     * Also assigned inside the constructor before initialize runs, so any code reached from that
     * call that asks getInstance gets this object instead of building a second one.
     */
    private static StoreController instance;
    /**
     * Created once per controller and handed out only through getLock; no method here synchronizes
     * on it.
     */
    private final Object lock;

    /**
     * Set by initialize and reset by clearInitializing. upload checks it so that it does not start
     * a second channel fetch while one is outstanding.
     */
    private boolean initializing = false;
    /**
     * Once setProfileLoaded has run, upload starts the UploadController directly instead of going
     * through CategoryWaitTask.
     */
    private boolean profileLoaded = false;
    /**
     * Reset by openProfile and set by markCancelled; while it is set, handleFavoriteResponse drops
     * the server reply.
     */
    private boolean cancelled = false;
    /**
     * Reset at the start of each upload call and then written and read through setUploadDone and
     * isUploadDone.
     */
    private boolean uploadDone = false;

    /**
     * Null until setCatalogItems stores a list, and getCatalogItems waits on it.
     */
    private ListEntry[] catalogItems;
    /**
     * The running upload, if any. upload shows this one instead of starting another, and
     * onUploadDone clears it.
     */
    private UploadController uploadTask;

    private StoreController() {
        instance = this;
        lock = new Object();
        // The fetch starts as the last step, after both instance and lock have been set.
        initialize();
    }

    /**
     * The first call creates the controller, which also starts the channel fetch.
     */
    public static StoreController getInstance() {
        if (instance == null) {
            instance = new StoreController();
        }
        return instance;
    }

    /**
     * Left empty; commands are answered by the listener objects passed to alerts and forms.
     */
    public final void commandAction(Command c, Displayable d) {
    }

    /**
     * Handles buying an item
     *
     * @param item the item to buy
     */
    public final void buyItem(FeedItem item) {
        String price;
        // Without a product field for the item's slot, the method returns without showing anything
        // to the user.
        if (BillingManager.getProductField(item.getSlot()) == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(ResourceStrings.getInstance().getString(58));
            sb.append(ResourceStrings.getInstance().getString(57));
            sb.toString();
            return;
        }
        // An item that is already in the download queue only gets a popup, and no purchase is
        // offered.
        if (DownloadQueue.getInstance().hasDownloadFor(item)) {
            ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
            current.showPopup(ResourceStrings.getInstance().getString(245), null);
            return;
        }
        price = BillingManager.getProductField(item.getSlot());
        // A price of "" is treated like a missing price and shows the error alert.
        if (price == null || price.equals("")) {
            CatalogRootScreen.showErrorAlert();
            return;
        }

        String title;
        String message;
        // The alert title depends on the update count. Below 1, it joins two fixed resource
        // strings; otherwise it formats string 32 with the count, e.g. a count of 3 passes "3".
        // The message is "Price: " followed by the price in both cases.
        if (SettingsManager.getInstance().getUpdateCount() < 1) {
            StringBuffer sb = new StringBuffer();
            sb.append(ResourceStrings.getInstance().getString(58));
            sb.append(ResourceStrings.getInstance().getString(42));
            title = sb.toString();
            message = "Price: " + price;
        } else {
            int r = SettingsManager.getInstance().getUpdateCount();
            String str = "" + r;
            title = ResourceStrings.getInstance().getFormattedString(32, str);
            message = "Price: " + price;
        }
        // The purchase itself runs in PurchaseListener2 once the user answers the alert; that
        // listener receives this controller, the item and the price.
        MobilBoom.getInstance().showAlert(title, message, new PurchaseListener2(this, item, price));
    }

    /**
     * Opens a profile from an item
     *
     * @param item Profile that user wants to open
     */
    public final void openProfile(CatalogItem2 item) {
        ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
        if (SettingsManager.getInstance().getDeviceId() == null) {
            // user is not logged in
            SocialActions.showNotLoggedIn(current);
            return;
        }
        // Cleared before the new request, so a cancel left over from an earlier request cannot
        // suppress this reply in handleFavoriteResponse.
        cancelled = false;
        MobilBoom platform = MobilBoom.getInstance();
        // A ConfirmCommandListener runs in the background, then the add-favorite request is sent
        // for item.getId(); ResultForwarder carries the reply back to handleFavoriteResponse's
        // controller.
        platform.runInBackground(new ConfirmCommandListener(this));
        NetworkUtil.addFavorite(new ResultForwarder(this), item.getId());
    }

    /**
     * Opens an SMS recommend form over the current panel, targeted at item i.
     */
    public static void showDialog(ListItem i) {
        SmsRecommendForm dialog = new SmsRecommendForm(FireCanvas.getInstance(null).getCurrentPanel());
        dialog.setRecommendationTarget(i);
        MobilBoom platform = MobilBoom.getInstance();
        platform.showForm(dialog);
    }

    /**
     * Chooses by feed type and by the price in the product field at the feed's level. For types
     * other than 10, a price of "0" plays the item at once through MediaLauncher and counts it, a
     * missing or empty price shows a popup, and any other price asks for confirmation with
     * PurchaseListener. For type 10, a price that exists and is not "0" asks for confirmation with
     * ConfirmCommandListener2.
     */
    public final void processPurchase(ListScreen scr, FeedItem feed) {
        String sprice;
        if (feed.getType() != 10) {
            sprice = BillingManager.getProductField(feed.getLevel());
            if (sprice != null && sprice.equals("0")) {
                final MediaLauncher launcher = new MediaLauncher(scr, feed.getId(), ResourceStrings.getInstance().getString(39));
                launcher.requestPlay(false);
                feed.incrementCount();
            } else {
                if (sprice == null || sprice.equals("")) {
                    ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
                    current.showPopup(ResourceStrings.getInstance().getString(65), null);
                    return;
                }
                String message;
                String title;
                // The title follows the same update-count rule as buyItem but uses strings 41 and
                // 38. The message is string 216, ": " and the price; for example, price "1.99"
                // ends in ": 1.99".
                if (SettingsManager.getInstance().getUpdateCount() < 1) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ResourceStrings.getInstance().getString(58));
                    sb.append(ResourceStrings.getInstance().getString(41));
                    title = sb.toString();
                    sb = new StringBuffer();
                    sb.append(ResourceStrings.getInstance().getString(216));
                    sb.append(": ");
                    sb.append(sprice);
                    message = sb.toString();
                } else {
                    int r = SettingsManager.getInstance().getUpdateCount();
                    String str = "" + r;
                    title = ResourceStrings.getInstance().getFormattedString(38, str);
                    StringBuffer sb = new StringBuffer();
                    sb.append(ResourceStrings.getInstance().getString(216));
                    sb.append(": ");
                    sb.append(sprice);
                    message = sb.toString();
                }
                MobilBoom platform = MobilBoom.getInstance();
                platform.showAlert(title, message, new PurchaseListener(this, feed, scr));
            }
        } else if (BillingManager.getProductField(feed.getLevel()) != null && !BillingManager.getProductField(feed.getLevel()).equals("0")) {
            sprice = BillingManager.getProductField(feed.getLevel());
            if (sprice != null && sprice.equals("0")) {
                final ImagePreview imagePreview = new ImagePreview(scr);
                imagePreview.showItem(feed);
                feed.incrementCount();
            } else {
                if (sprice == null || sprice.equals("")) {
                    ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
                    current.showPopup(ResourceStrings.getInstance().getString(65), null);
                    return;
                }
                String message;
                String title;
                if (SettingsManager.getInstance().getUpdateCount() < 1) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ResourceStrings.getInstance().getString(58));
                    sb.append(ResourceStrings.getInstance().getString(41));
                    title = sb.toString();

                    sb = new StringBuffer();
                    sb.append(ResourceStrings.getInstance().getString(216));
                    sb.append(": ");
                    sb.append(sprice);
                    message = sb.toString();
                } else {
                    int r = SettingsManager.getInstance().getUpdateCount();
                    String str = "" + r;
                    title = ResourceStrings.getInstance().getFormattedString(38, str);
                    StringBuffer sb = new StringBuffer();
                    sb.append(ResourceStrings.getInstance().getString(216));
                    sb.append(": ");
                    sb.append(sprice);
                    message = sb.toString();
                }
                MobilBoom platform = MobilBoom.getInstance();
                platform.showAlert(title, message, new ConfirmCommandListener2(this, feed, scr));
                return;
            }
        } else {
            // Type 10 with no price, or with a price of "0", opens the image preview directly and
            // does not call incrementCount.
            final ImagePreview imagePreview = new ImagePreview(scr);
            imagePreview.showItem(feed);
        }
    }

    /**
     * initializing is set before the request, so an upload call made while the fetch is
     * outstanding does not start another one.
     */
    private void initialize() {
        initializing = true;
        CategoriesCallback callback = new CategoriesCallback(this);
        NetworkUtil.fetchChannels(callback);
    }

    /**
     * Blocks the calling thread, checking every 50 ms, until catalogItems is non-null. An
     * interrupted sleep just continues the loop, so the method returns only once setCatalogItems
     * has stored an array.
     */
    public final ListEntry[] getCatalogItems() {
        do {
            if (this.catalogItems != null) {
                return this.catalogItems;
            } else {
                try {
                    Thread.sleep(50);
                    continue;
                } catch (Exception e) {
                    continue;
                }
            }
        } while (true);
    }

    /**
     * Starts an upload job, or shows the running one
     */
    public final void upload(boolean flag, ListScreen scr) {
        // Only one upload controller exists at a time: if one is running, its main screen is shown
        // and flag and scr are not used.
        if (this.uploadTask != null) {
            MobilBoom platform = MobilBoom.getInstance();
            platform.showForm(uploadTask.getMainScreen());
            return;
        }
        // Starts a new channel fetch when no items have been stored and no fetch is outstanding.
        if (catalogItems == null && !initializing) {
            initialize();
        }
        uploadDone = false;
        // When the profile is loaded or flag is set, the upload starts now. Otherwise a
        // NotifyCommandListener runs through runInBackground, and a new thread runs
        // CategoryWaitTask with this controller, scr and flag.
        if (profileLoaded || flag) {
            uploadTask = new UploadController(scr);
            uploadTask.start(flag);
        } else {
            MobilBoom platform = MobilBoom.getInstance();
            platform.runInBackground(new NotifyCommandListener(this));
            final Thread thread = new Thread(new CategoryWaitTask(this, scr, flag));
            thread.start();
        }
    }

    /**
     * Clearing uploadTask lets the next upload call create a fresh controller instead of reshowing
     * this one.
     */
    public final void onUploadDone() {
        Logger.log("Upload has been finished or cancelled");
        uploadTask = null;
    }

    /**
     * link must not be null, since it is compared with the stored nick. The method builds a
     * CatalogItem for link and opens its details form with the info command as the only command.
     * BackCommandListener2 receives this controller and parent.
     */
    public final void showItemMenu(ListScreen parent, String link) {
        MobilBoom platform = MobilBoom.getInstance();
        platform.runInBackground(new CancelCommandListener3(this));
        CatalogItem item = new CatalogItem();
        item.setLink(link);

        if (link.equals(RmsStore.getInstance().loadNick())) {
            // this is our own profile
            item.setVisible(false);
        }
        Command[] commands = new Command[1];
        commands[0] = CommandRegistry.getInstance().getInfoCommand();
        item.addCommands(commands, new BackCommandListener2(this, parent));
    }

    /**
     * Returns before popping any layer when the queue has no room, and in that case it only logs.
     * Otherwise it wraps item in a new FeedItem container and queues a DownloadTask for it. The
     * returned code chooses the popup text: 0 to 3 each map to a resource string, and any other
     * code leaves message null.
     */
    static void addToDownloadQueue(StoreController controller, FeedItem item) {
        if (!DownloadQueue.getInstance().hasRoom()) {
            Logger.log("Download queue is full, Can't add more files");
            return;
        }

        FeedItem container = new FeedItem();
        container.addChild(item);
        DownloadTask download = new DownloadTask(container);
        String message = null;
        int response = DownloadQueue.getInstance().addDownload(download, true);
        switch (response) {
            case 0:
                message = ResourceStrings.getInstance().getString(114);
                break;

            case 1:
                message = ResourceStrings.getInstance().getString(113);
                break;

            case 2:
                message = ResourceStrings.getInstance().getString(245);
                break;

            case 3:
                message = ResourceStrings.getInstance().getString(54);
                break;

            default:
                break;

        } // end switch
        // The layer is popped before the current panel is read, so the popup appears on the panel
        // underneath.
        FireCanvas.getInstance(null).popLayer();
        ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
        current.showPopup(message, null);
    }

    static boolean markCancelled(StoreController controller, boolean flag) {
        controller.cancelled = true;
        return true;
    }

    /**
     * Nothing happens if markCancelled has run since openProfile. Otherwise it pops the top layer.
     * A null body counts as failure; otherwise the bytes are parsed as an ErrorInfo packet. Code 0
     * is success and, when a device id is present, also turns on the main menu highlight. Both
     * failure paths show string 299.
     */
    static void handleFavoriteResponse(StoreController controller, byte[] bytes) {
        if (controller.cancelled) {
            return;
        }
        FireCanvas.getInstance(null).popLayer();
        String message = "";
        if (bytes == null) {
            Logger.log("Unknown error in add to favorites");
            message = ResourceStrings.getInstance().getString(299);
        } else {
            ErrorInfo answer = (ErrorInfo) PeerBoxParser.parsePacket(bytes);
            StringBuffer sb = new StringBuffer();
            sb.append("Server answer Code : ");
            sb.append(answer.getCode());
            sb.append("  Message: ");
            sb.append(answer.getMessage());
            Logger.log(sb.toString());
            if (answer.getCode() == 0) {
                message = ResourceStrings.getInstance().getString(90);
                if (SettingsManager.getInstance().getDeviceId() != null) {
                    MainMenu.getInstance().setHighlight(true);
                }
            } else {
                message = ResourceStrings.getInstance().getString(299);
            }
        }
        ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
        current.showPopup(message, null);
    }

    /**
     * If billing is idle, it requests registration for the item and plays the item only when that
     * request returns true. If billing is busy, it shows an alert whose PurchaseCommandListener
     * gets the controller, screen and item. Error code 7 plays the item through requestPlay(false)
     * and counts it, code 8 only logs, and any other code shows string 299.
     */
    static void handlePurchase(StoreController controller, FeedItem item, ListScreen scr) {
        try {
            if (BillingManager.isIdle()) {
                if (BillingManager.requestRegistration(item)) {
                    final MediaLauncher launcher = new MediaLauncher(scr, item.getId(), ResourceStrings.getInstance().getString(39));
                    launcher.requestPlay(true);
                    item.incrementCount();
                }
            } else {
                final MobilBoom platform = MobilBoom.getInstance();
                platform.showAlert(ResourceStrings.getInstance().getString(283), null, new PurchaseCommandListener(controller, scr, item));
            }
        } catch (ErrorCodeException e) {
            if (e.getCode() == 7) {
                final MediaLauncher launcher = new MediaLauncher(scr, item.getId(), ResourceStrings.getInstance().getString(39));
                launcher.requestPlay(false);
                item.incrementCount();
            } else {
                if (e.getCode() == 8) {
                    Logger.log("Online registration is required. Skipping purchase.");
                } else {
                    String str = ResourceStrings.getInstance().getString(299);
                    FireCanvas.getInstance(null).getCurrentPanel().showPopup(str, null);
                }
            }
        }
    }

    /**
     * Charges through BillingManager.purchase with the item's id, the value 252 twice and the
     * product field at the item's level, then opens the image preview. Error code 7 also opens the
     * preview, code 8 only logs, and any other code shows string 87. Exceptions other than
     * ErrorCodeException reach the caller.
     */
    static void completePurchase(StoreController controller, FeedItem item, ListScreen scr) {
        try {
            BillingManager.purchase(item.getId(), 252, 252, BillingManager.getProductField(item.getLevel()));
            final ImagePreview imagePreview = new ImagePreview(scr);
            imagePreview.showItem(item);
        } catch (ErrorCodeException ex) {
            if (ex.getCode() == 7) {
                final ImagePreview imagePreview = new ImagePreview(scr);
                imagePreview.showItem(item);
            } else {
                if (ex.getCode() == 8) {
                    Logger.log("Online registration started, skipping purchase.");
                } else {
                    String error = ResourceStrings.getInstance().getString(87);
                    ListScreen current = FireCanvas.getInstance(null).getCurrentPanel();
                    current.showPopup(error, null);
                }
            }
        }
    }

    /**
     * Static accessors for the callback classes in this package. The boolean setters store fixed
     * values: markCancelled, setProfileLoaded and setUploadDone store true, and clearInitializing
     * stores false. Each returns the value it stored.
     */
    static ListEntry[] setCatalogItems(StoreController controller, ListEntry[] items) {
        controller.catalogItems = items;
        return items;
    }

    static boolean setProfileLoaded(StoreController controller, boolean flag) {
        controller.profileLoaded = true;
        return true;
    }

    static boolean clearInitializing(StoreController controller, boolean flag) {
        controller.initializing = false;
        return false;
    }

    static Object getLock(StoreController controller) {
        return controller.lock;
    }

    static boolean setUploadDone(StoreController controller, boolean flag) {
        controller.uploadDone = true;
        return true;
    }

    static boolean isUploadDone(StoreController controller) {
        return controller.uploadDone;
    }

    static UploadController setUploadTask(StoreController controller, UploadController task) {
        controller.uploadTask = task;
        return task;
    }

    static UploadController getUploadTask(StoreController controller) {
        return controller.uploadTask;
    }
}
