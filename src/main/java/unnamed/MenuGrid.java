/*
 * Builds and drives a single shared menu screen that shows nine image tiles in a wrapping grid,
 * plus a popup command list that is created the first time it is needed. Every command from the
 * grid, the screen and the popup goes to onCommand, which compares it by reference and sends the
 * user to the matching screen, form or background action. The position of the selected tile picks
 * the action, so the order in which buildUi adds the tiles fixes what each index means. The
 * cancelled flag is shared with other threads: the static helpers at the end let other classes set
 * it and run the blocking waitForLogin, which polls it.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * Simple screen with 9 buttons
 */
public final class MenuGrid
extends ListScreen
implements ActionHandler {

    /**
     * Created on the first getInstance call and returned unchanged after that, so buildUi runs
     * from the constructor only once unless it is called again directly.
     */
    private static MenuGrid instance;

    /**
     * Popup list of share, search, settings and logout commands, built on the first details
     * command and reused after that.
     */
    private CommandListScreen menu;

    /**
     * Cleared before background work starts and set by markCancelled; waitForLogin checks it after
     * each 200 ms sleep.
     */
    private boolean cancelled;

    /**
     * onCommand matches this by reference, so each buildUi call creates a new object that replaces
     * the one in the old popup.
     */
    private Command settingsCommand;

    private Command logoutCommand;

    private MenuGrid() {
        this.buildUi();
    }

    public static MenuGrid getInstance() {
        if (MenuGrid.instance == null) {
            MenuGrid.instance = new MenuGrid();
        }
        return MenuGrid.instance;
    }

    /**
     * Tiles are added in a fixed order, so the first tile added is index 0 and the last is index 8
     * in onCommand's switch.
     */
    public final void buildUi() {
        this.reset();
        this.settingsCommand = new Command(ResourceStrings.getInstance()
                .getString(262), Command.OK, 1);
        this.logoutCommand = new Command(ResourceStrings.getInstance()
                .getString(160), Command.OK, 1);
        this.setTitle(ResourceStrings.getInstance().getString(167));
        GridMenu gridMenu = new GridMenu();

        ImageItem myOwnItem = new ImageItem(ResourceStrings.getInstance()
                .getString(178),
                ImageCache.getInstance().loadImage("/profile.png"));

        gridMenu.addItem(myOwnItem);

        ImageItem videoItem = new ImageItem(ResourceStrings.getInstance()
                .getString(313),
                ImageCache.getInstance().loadImage("/catalog_video.png"));

        gridMenu.addItem(videoItem);

        ImageItem channelItem = new ImageItem(ResourceStrings.getInstance()
                .getString(47),
                ImageCache.getInstance().loadImage("/channels.png"));

        gridMenu.addItem(channelItem);

        ImageItem inboxItem = new ImageItem(ResourceStrings.getInstance()
                .getString(171),
                ImageCache.getInstance().loadImage("/main_inbox.png"));

        gridMenu.addItem(inboxItem);

        ImageItem searchItem = new ImageItem(ResourceStrings.getInstance()
                .getString(197),
                ImageCache.getInstance().loadImage("/search_main.png"));

        gridMenu.addItem(searchItem);

        ImageItem downloadItem = new ImageItem(ResourceStrings.getInstance()
                .getString(80),
                ImageCache.getInstance().loadImage("/download_main.png"));

        gridMenu.addItem(downloadItem);

        ImageItem catalogItem = new ImageItem(ResourceStrings.getInstance()
                .getString(173),
                ImageCache.getInstance().loadImage("/catalog_main.png"));

        gridMenu.addItem(catalogItem);

        ImageItem ringtoneItem = new ImageItem(ResourceStrings.getInstance()
                .getString(238),
                ImageCache.getInstance().loadImage("/ringtone_com.png"));

        gridMenu.addItem(ringtoneItem);

        ImageItem bonusItem = new ImageItem(ResourceStrings.getInstance()
                .getString(33),
                ImageCache.getInstance().loadImage("/bonus.png"));

        gridMenu.addItem(bonusItem);
        // Selecting a tile sends this command with the grid as the item, which is why onCommand
        // can cast the item to GridMenu.
        gridMenu.setCommand(CommandRegistry.getInstance()
                .getSelectCommand());
        gridMenu.setWrap(true, true);
        gridMenu.setCommandListenerFor(this);
        this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
        this.setCommand(CommandRegistry.getInstance().getInfoCommand());
        this.setCommandListenerFor(this);
        this.addItem(gridMenu);
        // Drops any cached popup so the next details command rebuilds it with the settings and
        // logout commands created above.
        this.menu = null;
        this.setNeedsReset(true);
        this.resetPointer(false);
    }

    /**
     * A command is sent
     * 
     * @param command
     */
    public final void onCommand(final Command command,
            final ListItem2 item) {
        Logger.log("Menu grid received command");

        // Registry commands are singletons, so identity comparison is enough to tell them apart.
        if (command == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.showDefaultTab();
        } else if (command == CommandRegistry.getInstance().getDetailsCommand()) {
            // Builds the popup only when it is missing, so later details commands reuse the same
            // instance.
            if (this.menu == null) {
                this.menu = new CommandListScreen();
                this.menu.addCommandItem(CommandRegistry.getInstance()
                        .getShareCommand());
                this.menu.addCommandItem(CommandRegistry.getInstance()
                        .getSearchCommand());
                this.menu.addCommandItem(this.settingsCommand);
                this.menu.addCommandItem(this.logoutCommand);
                this.menu.setCommand(CommandRegistry.getInstance()
                        .getSelectCommand());
                this.menu.setCommandListenerFor(this);
            }
            FireCanvas.getInstance((Display) null).pushLayerWithMode(menu, 3);
        } else if (command == CommandRegistry.getInstance().getShareCommand()) {
            // Share and search both need the network; when it is unavailable they show the generic
            // error notice and open no form.
            if (!SettingsManager.getInstance().canUseNetwork()) {
                MobilBoom.showErrorNotice();
            } else {
                MobilBoom.getInstance().showForm(
                        new ServerEntryForm(this));
            }
        } else if (command == CommandRegistry.getInstance().getSearchCommand()) {
            if (!SettingsManager.getInstance().canUseNetwork()) {
                MobilBoom.showErrorNotice();
            } else {
                MobilBoom.showForm(new ServerSettingsForm(
                        MobilBoom.getCurrentForm()), 2);
            }
        } else if (command == this.settingsCommand) {
            MobilBoom.getInstance().showForm(
                    new SettingsScreen());
        } else if (command == CommandRegistry.getInstance().getConfirmCommand()) {
            MobilBoom.getInstance().runInBackground(
                    new ResetCommandListener(this));
        } else if (command == this.logoutCommand) {
            // Offline logout clears nothing and only shows a popup; online logout saves empty
            // strings for the stored IMEI and nick, clears identity and device id, shows a popup,
            // then refreshes the main menu stats.
            if (!SettingsManager.getInstance().canUseNetwork()) {
                FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(
                        ResourceStrings.getInstance().getString(195), null);
            } else {
                RmsStore.getInstance().saveVideoImei("");
                RmsStore.getInstance().saveNick("");
                SettingsManager.getInstance().clearIdentity();
                SettingsManager.getInstance().clearDeviceId();

                FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup(
                        ResourceStrings.getInstance().getString(158), null);

                MainMenu.getInstance().refreshStats();
            }
        } else if (command == CommandRegistry.getInstance().getSelectCommand()) {
            // Tiles 4, 6, 7 and 8 need the network; for example, choosing tile 7 while offline
            // shows the error notice and returns before the switch runs.
            final int selected = ((GridMenu)item)
                    .getSelectedIndex();
            if (!SettingsManager.getInstance().canUseNetwork()
                    && (selected == 4 || selected == 6 || selected == 7
                    || selected == 8)) {
                MobilBoom.showErrorNotice();
                return;
            }

            switch (((GridMenu)item).getSelectedIndex()) {

            case 0:
                MobilBoom.showMainScreen(0);
                break;
            case 1:
                MobilBoom.showMainScreen(1);
                break;
            case 2:
                MobilBoom.showMainScreen(2);
                break;

            case 3:
                MobilBoom.getInstance().setReturnScreen(this);
                MainMenu.getInstance().showBrowse();
                break;

            case 4:
                MobilBoom.showHomeTab();
                break;

            case 5:
                MobilBoom.getInstance().setReturnScreen(this);
                DownloadsTab.getInstance().selectDefaultTab();
                break;

            case 6:
                if (!SettingsManager.getInstance().canUseNetwork()) {
                    MobilBoom.getInstance().showNetworkUnavailable();
                    return;
                }

                // ConfirmAction is queued only when no operation is already running; cancelled is
                // cleared first so an earlier cancel does not end the new wait.
                if (!SettingsManager.getInstance().isOperationInProgress()) {
                    this.cancelled = false;
                    MobilBoom.getInstance().runInBackground(
                            new ConfirmAction(this));
                }
                // The session check runs on its own thread, whether or not an operation was
                // already in progress.
                final Thread thread = new Thread(new SessionCheckTask(this));
                thread.start();
                break;

            case 7:
                MobilBoom.getInstance().showRingtones(true);
                break;
            case 8:
                checkCredit();
                break;
            }

        }

    }

    /**
     * Blocks the calling thread. If no operation is in progress, it resets the session and then
     * polls every 200 ms until one is. A cancel stops the wait with false, and exceptions from
     * sleep are ignored so polling goes on. It returns true only when the wait was not cancelled
     * and the registry's first tab is enabled.
     */
    private boolean waitForLogin() {
        this.cancelled = false;

        if (!SettingsManager.getInstance().isOperationInProgress()) {
            MobilBoom.getInstance().resetSession();
            while (!SettingsManager.getInstance().isOperationInProgress()) {
                try {
                    Thread.sleep(200);
                    if (this.cancelled) {
                        return false;
                    }
                } catch (final Exception ex) {
                }
            }
        }

        // A disabled first tab clears the in-progress flag, so the next start does not see an
        // operation still running.
        if (!(MobilBoom.getInstance().getRegistry().firstTabEnabled)) {
            SettingsManager.getInstance().setOperationInProgress(false);
        }

        if (this.cancelled || !MobilBoom.getInstance().getRegistry().firstTabEnabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same network check as the offline test for tile 8 in onCommand, but here it shows the
     * network-unavailable screen.
     */
    public final void checkCredit() {
        if (!SettingsManager.getInstance().canUseNetwork()) {
            MobilBoom.getInstance().showNetworkUnavailable();
            return;
        }

        // The bonus count is stored as a string; a value that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        final int credit = Integer.parseInt(SettingsManager.getInstance()
                .getBonusSongs());
        // A count of 0 or less, for example "0", shows an alert that uses ResetCommandListener and
        // starts no task.
        if (credit < 1) {
            MobilBoom.getInstance().showAlert(
                    ResourceStrings.getInstance().getString(145), null,
                    new ResetCommandListener(this));
            return;
        }
        // CloseCommandListener is queued only when no operation is already running, which matches
        // the ConfirmAction check for tile 6.
        if (!SettingsManager.getInstance().isOperationInProgress()) {
            this.cancelled = false;
            MobilBoom.getInstance().runInBackground(
                    new CloseCommandListener(this));
        }

        // As with tile 6, the bonus catalog task starts even if a background operation was already
        // running.
        final Thread thread = new Thread(new BonusCatalogTask(this));
        thread.start();
    }

    /**
     * Marks the pending wait as cancelled; the flag argument is ignored.
     */
    static boolean markCancelled(final MenuGrid grid, final boolean value) {
        // A waiter sees this on its next wake, so it returns false within about one 200 ms sleep.
        grid.cancelled = true;
        return true;
    }

    /**
     * Lets the background tasks wait for the login to finish.
     */
    static boolean awaitLogin(final MenuGrid grid) {
        // Runs the blocking wait on the caller's thread and passes its result through unchanged.
        return grid.waitForLogin();
    }

}
