package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends ListScreen implements ActionHandler {
    private boolean reloadPending;
    private MediaListItem englishBox;
    private MediaListItem otherBox;
    private MediaListItem smsBox;
    private int languageIndex;
    private ImageTextPanel orientationField;
    private int initialOrientation;
    private boolean smsEnabled;

    public SettingsScreen() {
        ResourceStrings.getInstance();
        setTitle(ResourceStrings.getString(262));
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        this.setCommand(CommandRegistry.getInstance().getHelpCommand());
        this.setCommandListenerFor(this);

        ListBox list = new ListBox();
        list.setCommand(CommandRegistry.getInstance().getSelectCommand());

        Image englishImage;
        Image otherImage;
        boolean englishChecked;
        boolean otherChecked;

        // Any stored language other than "English" selects the second box.
        if (SettingsManager.getInstance().getLanguage().equals("English")) {
            this.languageIndex = 0;
            englishImage = ImageCache.getInstance().loadImage("/checkedbox.png");
            otherImage = ImageCache.getInstance().loadImage("/box.png");
            englishChecked = true;
            otherChecked = false;
        } else {
            this.languageIndex = 1;
            otherImage = ImageCache.getInstance().loadImage("/checkedbox.png");
            englishImage = ImageCache.getInstance().loadImage("/box.png");
            englishChecked = false;
            otherChecked = true;
        }

        ResourceStrings.getInstance();
        this.englishBox = new MediaListItem(ResourceStrings.getString(260), null, englishImage, "0", englishChecked);

        ResourceStrings.getInstance();
        this.otherBox = new MediaListItem(ResourceStrings.getString(261), null, otherImage, "1", otherChecked);

        list.addItem(this.englishBox);
        list.addItem(this.otherBox);
        list.setCommandListenerFor(new CheckItemListener(this));
        list.setWrap(true, false);

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(259)));
        this.addItem(list);

        // The initial orientation is kept so that saving only rewrites it when the choice changed.
        this.initialOrientation = FireCanvas.getInstance(null).getOrientation();
        this.orientationField = new ImageTextPanel();
        String[] labels = new String[3];
        // Option order fixes the stored orientation value: its index 0 to 2 is what gets saved.
        ResourceStrings.getInstance();
        labels[0] = ResourceStrings.getString(211);
        ResourceStrings.getInstance();
        labels[1] = ResourceStrings.getString(154);
        ResourceStrings.getInstance();
        labels[2] = ResourceStrings.getString(155);

        this.orientationField.setOptions(labels, FireCanvas.getInstance(null).getOrientation());

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(249)));
        this.addItem(this.orientationField);

        // A missing SMS permission record counts as enabled; only "2" means enabled once stored.
        this.smsEnabled = RmsStore.getInstance().loadSmsPermission() == null ||
                RmsStore.getInstance().loadSmsPermission().equals("2");

        Image smsImage = this.smsEnabled ? ImageCache.getInstance().loadImage("/checkedbox.png") :
                ImageCache.getInstance().loadImage("/box.png");

        ListBox smsList = new ListBox();
        ResourceStrings.getInstance();
        this.smsBox = new MediaListItem(ResourceStrings.getString(19), null, smsImage, "0", this.smsEnabled);
        smsList.addItem(this.smsBox);
        smsList.setCommandListenerFor(new CheckboxToggleListener(this));
        smsList.setCommand(CommandRegistry.getInstance().getSelectCommand());
        smsList.setWrap(false, false);
        this.addItem(smsList);
    }

    public final void onCommand(Command command, ListItem2 item) {
        int changed = 0;
        if (command == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.getInstance().showMenuGrid();
            return;
        }

        if (command == CommandRegistry.getInstance().getHelpCommand()) {
            // The saved language is compared by which box was checked at open; unchecking the
            // original box switches to the other language.
            if (languageIndex == 0 && !englishBox.isMarked()) {
                SettingsManager settings = SettingsManager.getInstance();
                ResourceStrings.getInstance();
                settings.setLanguage(ResourceStrings.getString(261));
                changed = 1;
            } else if (languageIndex == 1 && !otherBox.isMarked()) {
                SettingsManager settings = SettingsManager.getInstance();
                ResourceStrings.getInstance();
                settings.setLanguage(ResourceStrings.getString(260));
                changed = 1;
            }

            // SMS permission is saved locally and sent to the server only when the box changed.
            if (smsEnabled != smsBox.isMarked()) {
                this.smsEnabled = this.smsBox.isMarked();
                RmsStore.getInstance().saveSmsPermission(this.smsEnabled ? "2" : "0");
                this.reloadPending = false;
                NetworkUtil.updateSmsStatus(new BytesHandler(this), this.smsEnabled ? "2" : "0");
            }

            // The menu grid is shown either way; only a changed orientation is saved and flags a
            // change.
            if (initialOrientation != orientationField.getSelectedIndex()) {
                RmsStore.getInstance().saveOrientation("" + orientationField.getSelectedIndex());
                MobilBoom.getInstance().showMenuGrid();
                changed = 1;
            } else {
                MobilBoom.getInstance().showMenuGrid();
            }

            // The notice popup appears after a language or orientation change, not after an
            // SMS-only change.
            if (changed != 0) {
                ListScreen panel = FireCanvas.getInstance((Display) null).getCurrentPanel();
                ResourceStrings.getInstance();
                panel.showPopup(ResourceStrings.getString(241), null);
            }
        }
    }

    static MediaListItem getEnglishBox(SettingsScreen screen) {
        return screen.englishBox;
    }

    static MediaListItem getOtherBox(SettingsScreen screen) {
        return screen.otherBox;
    }

    static void handleSmsUpdateResponse(SettingsScreen screen, byte[] response) {
        // The top layer is closed whether or not a response arrived.
        FireCanvas.getInstance((Display) null).popLayer();
        if (response == null) {
            Logger.log("Unknown error in updating SMS permissions");
            return;
        }

        // Assumes the parsed packet is an ErrorInfo; any other type throws ClassCastException.
        ErrorInfo info = (ErrorInfo) PeerBoxParser.parsePacket(response);
        Logger.log("Server answer Code : " + info.getCode() + "  Message: " + info.getMessage());
        // A non-zero server code is logged and looks up message 299 but shows nothing.
        if (info.getCode() != 0) {
            ResourceStrings.getInstance();
            ResourceStrings.getString(299);
        }
    }
}
