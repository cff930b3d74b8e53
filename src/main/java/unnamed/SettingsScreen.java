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
    private ImageTextPanel choiceGroup;
    private int initialChoice;
    private boolean smsEnabled;

    public SettingsScreen() {
        ResourceStrings.getInstance();
        setTitle(ResourceStrings.getString(262));
        SettingsScreen self = this;
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        self.setCommand(CommandRegistry.getInstance().getHelpCommand());
        self.setCommandListenerFor(self);

        ListBox list = new ListBox();
        list.setCommand(CommandRegistry.getInstance().getSelectCommand());

        Image englishImage;
        Image otherImage;
        boolean englishChecked;
        boolean otherChecked;

        // Any stored language other than "English" selects the second box.
        if (SettingsManager.getInstance().getLanguage().equals("English")) {
            self.languageIndex = 0;
            englishImage = ImageCache.getInstance().loadImage("/checkedbox.png");
            otherImage = ImageCache.getInstance().loadImage("/box.png");
            englishChecked = true;
            otherChecked = false;
        } else {
            self.languageIndex = 1;
            otherImage = ImageCache.getInstance().loadImage("/checkedbox.png");
            englishImage = ImageCache.getInstance().loadImage("/box.png");
            englishChecked = false;
            otherChecked = true;
        }

        ResourceStrings.getInstance();
        self.englishBox = new MediaListItem(ResourceStrings.getString(260), null, englishImage, "0", englishChecked);

        ResourceStrings.getInstance();
        self.otherBox = new MediaListItem(ResourceStrings.getString(261), null, otherImage, "1", otherChecked);

        list.addItem(self.englishBox);
        list.addItem(self.otherBox);
        list.setCommandListenerFor(new CheckItemListener(self));
        list.setWrap(true, false);

        ResourceStrings.getInstance();
        self.addItem(new ImageTextPanel(ResourceStrings.getString(259)));
        self.addItem(list);

        // The initial orientation is kept so that saving only rewrites it when the choice changed.
        self.initialChoice = FireCanvas.getInstance((Display) null).getOrientation();
        self.choiceGroup = new ImageTextPanel();
        String[] labels;
        // Option order fixes the stored orientation value: its index 0 to 2 is what gets saved.
        String[] labelsCopy = labels = new String[3];
        ResourceStrings.getInstance();
        labelsCopy[0] = ResourceStrings.getString(211);
        ResourceStrings.getInstance();
        labels[1] = ResourceStrings.getString(154);
        ResourceStrings.getInstance();
        labels[2] = ResourceStrings.getString(155);

        self.choiceGroup.setOptions(labels, FireCanvas.getInstance((Display) null).getOrientation());

        ResourceStrings.getInstance();
        self.addItem(new ImageTextPanel(ResourceStrings.getString(249)));
        self.addItem(self.choiceGroup);

        // A missing SMS permission record counts as enabled; only "2" means enabled once stored.
        self.smsEnabled = RmsStore.getInstance().loadSmsPermission() == null ||
                RmsStore.getInstance().loadSmsPermission().equals("2");

        Image smsImage = self.smsEnabled ? ImageCache.getInstance().loadImage("/checkedbox.png") :
                ImageCache.getInstance().loadImage("/box.png");

        ListBox smsList = new ListBox();
        ResourceStrings.getInstance();
        self.smsBox = new MediaListItem(ResourceStrings.getString(19), null, smsImage, "0", self.smsEnabled);
        smsList.addItem(self.smsBox);
        smsList.setCommandListenerFor(new CheckboxToggleListener(self));
        smsList.setCommand(CommandRegistry.getInstance().getSelectCommand());
        smsList.setWrap(false, false);
        self.addItem(smsList);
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
                SettingsScreen self = this;
                self.smsEnabled = self.smsBox.isMarked();
                RmsStore.getInstance().saveSmsPermission(self.smsEnabled ? "2" : "0");
                self.reloadPending = false;
                NetworkUtil.updateSmsStatus(new BytesHandler(self), self.smsEnabled ? "2" : "0");
            }

            // The menu grid is shown either way; only a changed orientation is saved and flags a
            // change.
            if (initialChoice != choiceGroup.getSelectedIndex()) {
                RmsStore.getInstance().saveOrientation("" + choiceGroup.getSelectedIndex());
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
        byte[] bytes = response;
        SettingsScreen self = screen;
        // The top layer is closed whether or not a response arrived.
        FireCanvas.getInstance((Display) null).popLayer();
        if (bytes == null) {
            Logger.log("Unknown error in updating SMS permissions");
            return;
        }

        Object parsed;
        // Assumes the parsed packet is an ErrorInfo; any other type throws ClassCastException.
        ErrorInfo info = (ErrorInfo) (parsed = PeerBoxParser.parsePacket(bytes));
        Logger.log("Server answer Code : " + info.getCode() + "  Message: " + info.getMessage());
        // A non-zero server code is logged and looks up message 299 but shows nothing.
        if (info.getCode() != 0) {
            ResourceStrings.getInstance();
            ResourceStrings.getString(299);
        }
    }
}
