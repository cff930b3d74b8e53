/*
 * Shows the ringtone category menu and runs the ringtone purchase flow. The constructor adds two
 * fixed entries and starts a network load through RingtoneRootHandler. addRingtones appends the
 * loaded entries and rebuilds the list. Choosing an entry opens RingtoneMenu for a fixed entry or
 * DynamicRingtoneList for a loaded one. The static part confirms a price through an alert; buy
 * then checks the download queue, purchases through BillingManager and queues the download in
 * showPurchaseResult.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class RingtoneForm extends ListScreen implements ActionHandler {
    private Command okCommand;
    private Command exitCommand;
    private ItemListBuilder itemList;
    /**
     * Overwritten by each constructor before its load starts, so getInstance returns the most
     * recently created form.
     */
    private static RingtoneForm instance = null;
    private boolean done = false;

    public final boolean isDone() {
        return this.done;
    }

    /**
     * The checks run in order. An existing download for this ringtone, or a full queue, each ends
     * the call with a popup before any purchase is attempted. A purchase that returns false shows
     * nothing.
     */
    static void buy(Ringtone option) {
        String label;

        if (DownloadQueue.getInstance().hasDownloadFor(option)) {
            label = ResourceStrings.getInstance().getString(245);
            FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(label, null);
            return;
        }

        if (!DownloadQueue.getInstance().hasRoom()) {
            label = ResourceStrings.getInstance().getString(114);
            FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(label, null);
            return;
        }

        try {
            boolean result = BillingManager.purchase(option.getId(),
                option.getSequence(), 0x06,
                BillingManager.getProductField(option.getSequence()));

            if (result) {
                showPurchaseResult(option, true);
            }
        } catch (ErrorCodeException ec) {
            // With code 7 the download is still queued, without the queue popup, before string 23
            // is shown. Code 8 is only logged.
            if (ec.getCode() == 0x07) {
                showPurchaseResult(option, false);
                label = ResourceStrings.getInstance().getString(23);
                FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(label, null);

            } else {
                if (ec.getCode() == 0x08) {
                    Logger.log("Online registration is required. Skipping purchase.");
                } else {
                    label = ResourceStrings.getInstance().getString(299);
                    FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(label, null);
                }
            }
        }
    }

    /**
     * Wraps the ringtone as the only child of a new Ringtone and queues that. addDownload results
     * 0 to 3 choose the popup text, and any other result leaves the title null. The popup appears
     * only when showNotification is true, so the queue result is not shown after code 7.
     */
    private static void showPurchaseResult(final Ringtone option, final boolean showNotification) {
        String title = null;
        final Ringtone clone = new Ringtone();
        clone.addChild(option);
        final DownloadTask task = new DownloadTask(clone);
        task.setSource(clone);

        final MobilBoom engine = MobilBoom.getInstance();
        final int result = engine.downloadQueue.addDownload(task, true);
        switch (result) {
            case 0:
                title = ResourceStrings.getInstance().getString(114);
                break;

            case 1:
                title = ResourceStrings.getInstance().getString(113);
                break;

            case 2:
                title = ResourceStrings.getInstance().getString(245);
                break;

            case 3:
                title = ResourceStrings.getInstance().getString(54);
        }

        if (showNotification) {
            FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(title, null);
        }
    }

    /**
     * An empty price from BillingManager shows the error alert and stops before any alert is
     * built. Otherwise the alert's commands go to a FileCommandListener for this ringtone.
     */
    public static void confirmPurchase(final Ringtone ringtone) {
        final String price = BillingManager.getProductField(ringtone.getSequence());

        if (price.equals("")) {
            CatalogRootScreen.showErrorAlert();
            return;
        }

        final String questionStr = ResourceStrings.getInstance().getString(58) +
                ResourceStrings.getInstance().getString(56);

        final String priceStr = ResourceStrings.getInstance().getString(216) +
                ": " +
                BillingManager.getProductField(ringtone.getSequence());

        MobilBoom.getInstance().showAlert(
                questionStr,
                priceStr,
                new FileCommandListener(ringtone));
    }

    /**
     * Two fixed entries come first, carrying string values "0" and "1"; entries added later carry
     * MenuEntry values, and onCommand tells them apart by that type.
     */
    public RingtoneForm() {
        // Set before the load starts, so getInstance already returns this form while the load
        // runs.
        instance = this;
        initUi();
        setCommandListenerFor(this);

        // Both fixed entries share one try block, so an IOException while loading the first icon
        // also leaves out the second entry.
        try {
            final Image topItemIcon = Image.createImage("/top_ringtone.png");
            itemList.addItem(new MediaListItem(
                    ResourceStrings.getInstance().getString(297),
                    "",
                    topItemIcon,
                    "0",
                    true));

            final Image rubberIcon = ImageCache.getInstance().loadImage("/new_ringtone.png");
            itemList.addItem(new MediaListItem(
                    ResourceStrings.getInstance().getString(180),
                    "",
                    rubberIcon,
                    "1",
                    false));
        } catch (IOException ioe) {
            Logger.log("Can't load image " + ioe.toString());
        }

        // The icon size is derived from the line height, so for example a height of 20 asks the root
        // list for 11-pixel icons.
        final int startupDelay = MobilBoom.getInstance().getLineHeight() - 9;
        NetworkUtil.loadList(new RingtoneRootHandler(this), startupDelay);
    }

    public final void initUi() {
        setTitle(ResourceStrings.getInstance().getString(238));
        itemList = new ItemListBuilder();
        itemList.setCommands(this,
                CommandRegistry.getInstance().getSelectCommand());

        exitCommand = CommandRegistry.getInstance().getInfoCommand();
        okCommand = CommandRegistry.getInstance().getSelectCommand();

        setCommand(this.exitCommand);
        setCommand(this.okCommand);
    }

    /**
     * Only the info command stored as exitCommand and the select command are handled. The value is
     * read from the current panel's selected ListBox, not from the item argument. A String value
     * is parsed as a fixed category number, so "1" opens RingtoneMenu(1); any other value must be
     * a MenuEntry.
     */
    public final void onCommand(final Command command, final ListItem2 item) {
        Logger.log("Ringtone form command received");

        if (command == exitCommand) {
            MobilBoom.getInstance().showMenuGrid();

        } else if (command == CommandRegistry.getInstance().getSelectCommand()) {
            /* Obtain highlighted item and display details */
            final Object data = ((ListBox) FireCanvas.getInstance((Display) null).getCurrentPanel().
                    getSelectedItem()).
                    getSelectedItem().
                    getValue();

            if (data instanceof String) {
                final RingtoneMenu formForStaticCategory = new RingtoneMenu(Integer.parseInt(data.toString()));
                formForStaticCategory.load();
            } else {
                final DynamicRingtoneList formForDynamicCategory = new DynamicRingtoneList((MenuEntry) data);
                formForDynamicCategory.loadRingtones();
            }
        }
    }

    public static RingtoneForm getInstance() {
        return instance;
    }

    /**
     * Every element of entries must be a MenuEntry, which becomes the value onCommand later reads.
     * The visuals are rebuilt and shown once, after all entries are added.
     */
    static void addRingtones(final RingtoneForm form, final Vector entries) {
        for (int i = 0; i < entries.size(); i++) {
            final MenuEntry entry = (MenuEntry) entries.elementAt(i);
            form.itemList.addItem(new MediaListItem(
                    entry.getTitle(),
                    "",
                    entry.getIcon(),
                    entry,
                    false));
        }

        form.itemList.buildVisuals(form, true, true);
        form.itemList.showVisuals(form);
    }

    /**
     * Sets done to true and returns it. isDone reads the same flag.
     */
    static boolean markDone(final RingtoneForm form, final boolean value) {
        return (form.done = true);
    }
}
