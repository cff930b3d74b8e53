package com.dalnotia.peerbox.core;

import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.ActionHandler;
import unnamed.CommandRegistry;
import unnamed.CountryScreen;
import unnamed.DownloadQueue;
import unnamed.DownloadsTab;
import unnamed.FireCanvas;
import unnamed.ImageTextPanel;
import unnamed.ListBox;
import unnamed.ListScreen;
import unnamed.LoadingCanvas;
import unnamed.Logger;
import unnamed.MainMenu;
import unnamed.MediaListItem;
import unnamed.MenuGrid;
import unnamed.MessageInbox;
import unnamed.NetworkUtil;
import unnamed.ResourceStrings;
import unnamed.RingtoneForm;
import unnamed.ScreenController;
import unnamed.ScrollableList;
import unnamed.SearchManager;
import unnamed.Timeout;

/**
 * The MIDlet. startApp shows the splash and hands the start to StartupRunnable (initialize) and
 * StartupTask; a first run shows the language list and the welcome screen, which registers the
 * phone. The statics are shared entry points for the screens.
 */
public class MobilBoom extends MIDlet {

    // The short number the registration SMS goes to.
    private static final String REGISTRATION_NUMBER = "1000";

    private static MobilBoom instance;
    private static Display display;
    private static MainMenu mainMenu;
    private static Timer fileSystemTimer;
    private static boolean permissionMissing;

    private boolean gotoAllowed;
    private boolean appEntryOk;
    private boolean upgradeSkipped;
    private boolean firstRun;
    private boolean showingMenu;
    private boolean started;
    private int lineHeight = -1;

    private ScrollableList waitPopup;
    private Timeout postInitTimeout;
    private MessageInbox messageBox;
    public DownloadQueue downloadQueue;

    private Command selectCommand;
    private Command registerCommand;
    private Command retryCommand;
    private Command exitCommand;
    private Command restartCommand;

    private ListScreen returnScreen;
    private ScreenController registry;

    public MobilBoom() {
        instance = this;
    }

    // ---- static accessors used by the core tasks and listeners

    static boolean isGotoAllowed(MobilBoom b) {
        return b.gotoAllowed;
    }

    static boolean setGotoAllowed(MobilBoom b, boolean v) {
        return b.gotoAllowed = v;
    }

    static boolean isAppEntryOk(MobilBoom b) {
        return b.appEntryOk;
    }

    static boolean setAppEntryOk(MobilBoom b, boolean v) {
        return b.appEntryOk = v;
    }

    static boolean setUpgradeSkipped(MobilBoom b, boolean v) {
        return b.upgradeSkipped = v;
    }

    static boolean isFirstRun(MobilBoom b) {
        return b.firstRun;
    }

    static boolean setFirstRun(MobilBoom b, boolean v) {
        return b.firstRun = v;
    }

    static boolean setShowingMenu(MobilBoom b, boolean v) {
        return b.showingMenu = v;
    }

    static MainMenu setMainMenu(MainMenu m) {
        return mainMenu = m;
    }

    static Timer getFileSystemTimer(MobilBoom ignored) {
        return fileSystemTimer;
    }

    static boolean setPermissionMissing(MobilBoom ignored, boolean v) {
        return permissionMissing = v;
    }

    static ScrollableList getWaitPopup(MobilBoom b) {
        return b.waitPopup;
    }

    static ScrollableList setWaitPopup(MobilBoom b, ScrollableList l) {
        return b.waitPopup = l;
    }

    static Timeout getPostInitTimeout(MobilBoom b) {
        return b.postInitTimeout;
    }

    static Timeout setPostInitTimeout(MobilBoom b, Timeout t) {
        return b.postInitTimeout = t;
    }

    static MessageInbox getMessageBoxOf(MobilBoom b) {
        return b.messageBox;
    }

    static Command getSelectCommand(MobilBoom b) {
        return b.selectCommand;
    }

    static Command getRegisterCommand(MobilBoom b) {
        return b.registerCommand;
    }

    static Command getRetryCommand(MobilBoom b) {
        return b.retryCommand;
    }

    static void initialize(MobilBoom b) {
        b.initialize();
    }

    static void handleStartup(MobilBoom b, String message) {
        b.handleStartup(message);
    }

    static void startBackgroundTask(MobilBoom b) {
        b.startBackgroundTask();
    }

    static void showRegistrationFormOf(MobilBoom b) {
        b.showRegistrationForm();
    }

    static void showWelcomeOf(MobilBoom b) {
        b.showRegistrationForm();
    }

    static void applyLanguageOf(MobilBoom b) {
        b.applyLanguage();
    }

    static void restartApp(MobilBoom b) {
        b.startBackgroundTask();
    }

    // ---- static members

    public static MobilBoom getInstance() {
        return instance;
    }

    public static FireCanvas getDisplayManager() {
        return FireCanvas.getInstance(null);
    }

    public static Display getDisplay() {
        return display;
    }

    public static void setCurrent(Displayable d) {
        display.setCurrent(d);
    }

    public static void showForm(ListScreen s, int transition) {
        // A forced upgrade stays on screen: late replies (the featured channel) may not cover it.
        if (getCurrentForm() instanceof UpgradeAlert) {
            return;
        }
        FireCanvas.getInstance(null).setPanelWithTransition(s, transition);
    }

    public static ListScreen getCurrentForm() {
        return FireCanvas.getInstance(null).getCurrentPanel();
    }

    /**
     * An empty input field, with its label, if any, on its left as the profile form lays them out.
     */
    public static ImageTextPanel createTitle(String label) {
        ImageTextPanel panel = new ImageTextPanel("");
        if (label != null) {
            panel.setOptionText(label, FireCanvas.plainFont, new Integer(getDisplayManager().getWidth() / 2), 3);
        }
        panel.showSelection(true);
        return panel;
    }

    public static void showMessage(String text) {
        getCurrentForm().showPopup(text, null);
    }

    public static void showErrorNotice() {
        getCurrentForm().showPopup(ResourceStrings.getString(195), null);
    }

    public static void showDefaultTab() {
        MainMenu.getInstance().showTab(0);
    }

    public static void showMainScreen(int tab) {
        MainMenu.getInstance().selectTab(tab);
        MainMenu.getInstance().showTab(tab);
    }

    public static void showHomeTab() {
        CountryScreen.getInstance().resetTab(0);
    }

    public static void refreshMainScreen() {
        FireCanvas.getInstance(null).refreshPanel();
    }

    // ---- MIDlet life cycle

    public void startApp() {
        if (started) {
            return;
        }
        started = true;
        display = Display.getDisplay(this);
        Logger.init(this);
        display.setCurrent(new LoadingCanvas());
        new Thread(new StartupRunnable(this)).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        Logger.close();
        SettingsManager.closeStore();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // ---- start sequence

    private void initialize() {
        // the phone's locale is what the requests send as Lang (nothing else sets it)
        SettingsManager.getInstance().setLocale(System.getProperty("microedition.locale"));
        FireCanvas.getInstance(display);
        fileSystemTimer = new Timer();
        fileSystemTimer.schedule(new FileSystemTimeoutTask(), 10000L);
        try {
            FileConnection fc = (FileConnection) Connector.open(SettingsManager.getOutputDirectory());
            fc.close();
        } catch (Exception e) {
            Logger.log("File system probe failed: " + e.toString());
        }
        fileSystemTimer.cancel();
        if (permissionMissing) {
            SettingsManager.defaultMode = 0;
        }
        createCommands();
        downloadQueue = new DownloadQueue();
        firstRun = SettingsManager.getInstance().getRegistrationId() == null;
        new Thread(new StartupTask(this)).start();
        if (firstRun) {
            showLanguageList();
        }
    }

    private void createCommands() {
        ResourceStrings.getInstance();
        selectCommand = new Command(ResourceStrings.getString(161), Command.BACK, 1);
        registerCommand = new Command(ResourceStrings.getString(15), Command.BACK, 1);
        retryCommand = new Command(ResourceStrings.getString(258), Command.BACK, 1);
        exitCommand = new Command(ResourceStrings.getString(89), Command.OK, 1);
        restartCommand = new Command(ResourceStrings.getString(22), Command.BACK, 1);
    }

    private void showLanguageList() {
        ListScreen screen = new ListScreen();
        screen.setTitle(ResourceStrings.getString(2));
        ListBox listBox = new ListBox();
        listBox.addItem(new MediaListItem(ResourceStrings.getString(260), null, null, ResourceStrings.getString(260), false));
        listBox.addItem(new MediaListItem(ResourceStrings.getString(261), null, null, ResourceStrings.getString(261), false));
        LanguageCommandListener listener = new LanguageCommandListener(this, listBox);
        listBox.setCommand(selectCommand);
        listBox.setCommandListenerFor(listener);
        // The list is the screen's only item, so the selection stays on a row at either end.
        listBox.setWrap(true, true);
        screen.addItem(listBox);
        screen.setCommand(selectCommand);
        screen.setCommand(exitCommand);
        screen.setCommandListenerFor(listener);
        showForm(screen);
        FireCanvas.getInstance(null).setTouchLocked(false);
    }

    private void applyLanguage() {
        ResourceStrings.reload();
        createCommands();
        if (MainMenu.isCreated()) {
            MainMenu.getInstance().updateTabs();
        }
        DownloadsTab.getInstance().refreshTabs();
        CountryScreen.resetInstance();
        SearchManager.getInstance().resetMenu();
    }

    private void showRegistrationForm() {
        showTextScreen(ResourceStrings.getString(3), registerCommand, exitCommand, new SubmitCommandListener(this));
    }

    // A screen with one text, the given left command and right command, if any; it unlocks touch.
    private void showTextScreen(String text, Command command, Command right, ActionHandler listener) {
        ListScreen screen = new ListScreen();
        screen.setTitle("PeerBox");
        screen.addItem(new ImageTextPanel(text));
        screen.setCommand(command);
        if (right != null) {
            screen.setCommand(right);
        }
        screen.setCommandListenerFor(listener);
        showForm(screen);
        FireCanvas.getInstance(null).setTouchLocked(false);
    }

    private void handleStartup(String message) {
        // Offline there is no upgrade check to lift the canvas's start-up restriction.
        FireCanvas.getInstance(null).allowTouch(true);
        // ConfirmCommandListener takes any key as OK, so the notice offers no Exit.
        showTextScreen(message, new Command(ResourceStrings.getString(286), Command.BACK, 1), null, new ConfirmCommandListener(this));
        downloadQueue.loadFiles();
    }

    private void startBackgroundTask() {
        NetworkUtil.startVersionCheck(this);
    }

    public final void onRegistrationFailed(int code) {
        Logger.log("Registration failed, code " + code);
        FireCanvas.getInstance(null).popLayer();
        showTextScreen(ResourceStrings.getString(4), retryCommand, exitCommand, new BackCommandListener(this));
    }

    public final void sendRegistrationSms(String code) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + REGISTRATION_NUMBER);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress("sms://" + REGISTRATION_NUMBER);
            msg.setPayloadText(code);
            conn.send(msg);
            SettingsManager.getInstance().setRegistrationId(code);
        } catch (SecurityException e) {
            Logger.log("Registration SMS refused: " + e.toString());
            onRegistrationFailed(1);
        } catch (Exception e) {
            Logger.log("Registration SMS failed: " + e.toString());
            onRegistrationFailed(0);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void onUpgradeChecked(String url) {
        if (url != null && url.length() > 0) {
            showForm(new UpgradeAlert(this, url));
            return;
        }
        messageBox = MessageInbox.getInstance();
        new Thread(new ProxiesFinder(this)).start();
        downloadQueue.loadFiles();
        showDefaultTab();
        FireCanvas.getInstance(null).allowTouch(true);
        FireCanvas.getInstance(null).setTouchLocked(false);
    }

    public final void onUpgradeFailed(int code) {
        Logger.log("Upgrade check failed, code " + code);
        showTextScreen(ResourceStrings.getString(29), restartCommand, exitCommand, new DismissCommandListener(this, restartCommand));
    }

    // ---- instance members used by the screens

    public final void showForm(ListScreen s) {
        showForm(s, 2);
    }

    public final void runInBackground(ActionHandler cancel) {
        // Shown at once: the caller's worker may show its screen before a serial call would run,
        // and the popup would then stay above that screen.
        new WaitPopupShower(this, cancel).run();
    }

    public final void showAlert(String text, String secondText, ActionHandler listener) {
        ScrollableList alert = new ScrollableList();
        // Locked like the wait popup, so the soft keys reach the listener instead of closing it.
        alert.lockScroll(true);
        alert.addItem(new ImageTextPanel(text));
        if (secondText != null) {
            alert.addItem(new ImageTextPanel(secondText));
        }
        alert.setSoftCommands(CommandRegistry.getInstance().getUploadCommand(), CommandRegistry.getInstance().getCreateCommand());
        alert.setSoftKeyListener(listener);
        // The covered screen's bottom bar shows the alert's keys, as WaitPopupShower does its own.
        getCurrentForm().setSoftCommands(CommandRegistry.getInstance().getUploadCommand(), CommandRegistry.getInstance().getCreateCommand());
        FireCanvas.getInstance(null).pushLayer(alert);
    }

    public final void showExitConfirm() {
        showAlert(ResourceStrings.getString(21), null, new MenuCommandListener(this));
    }

    public final void showMenuGrid() {
        showForm(MenuGrid.getInstance());
    }

    public final int getLineHeight() {
        if (lineHeight == -1) {
            lineHeight = 2 * FireCanvas.plainFont.getHeight() + 9;
        }
        return lineHeight;
    }

    public final void setReturnScreen(ListScreen s) {
        returnScreen = s;
    }

    public final ListScreen getReturnScreen() {
        return returnScreen;
    }

    public final void showReturnScreen() {
        if (returnScreen == null) {
            showDefaultTab();
        } else {
            showForm(returnScreen);
        }
    }

    public final MessageInbox getMessageBox() {
        return messageBox;
    }

    public final boolean isUpgradeSkipped() {
        return upgradeSkipped;
    }

    public final void showRingtones(boolean open) {
        if (!open) {
            showForm(RingtoneForm.getInstance());
        } else if (RingtoneForm.getInstance() == null) {
            new RingtoneForm();
        } else if (RingtoneForm.getInstance().isDone()) {
            showForm(RingtoneForm.getInstance());
        }
    }

    public final ScreenController getRegistry() {
        return registry;
    }

    public final void resetSession() {
        registry = new ScreenController();
        registry.initScreens(true);
        SettingsManager.setOperationInProgress(true);
    }

    public final void showNetworkUnavailable() {
        getCurrentForm().showPopup(ResourceStrings.getString(96), null);
    }
}
