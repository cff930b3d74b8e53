/*
 * Shows a user profile as a list of panels and menus and turns its commands into social actions.
 * The constructor picks the command set from visibility, buildContent fills the list from the
 * profile's fields, and onCommand dispatches each command to the edit screen, cache, social or
 * loader calls, forwarding anything else to an outside handler. startSearch opens a result list of
 * users sharing a city, country or interest, and startBackgroundLoad hands the form to a
 * ProfileContentLoader on a new thread.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Profile screen whose command set depends on visibility: a hidden profile gets one edit command,
 * a visible one gets an options menu of four actions.
 */
public final class ProfileDetailsForm extends ListScreen implements ActionHandler {
    private final CatalogItem profile;
    private Command editCommand;
    /**
     * Outside handler for commands this form does not handle itself; it is set through the
     * overridden setCommandListenerFor.
     */
    private ActionHandler listener;
    /**
     * Commands for the options menu; filled only for a visible profile, plus any added through
     * addMenuCommand.
     */
    private final Vector commands;
    private CommandListScreen optionsMenu;

    public ProfileDetailsForm(CatalogItem profile) {
        this.profile = profile;
        this.commands = new Vector();

        // A null link gives the title "null's details" through string concatenation.
        String title = profile.getLink() + "'s details";
        this.setTitle(title);
        this.setCommand(CommandRegistry.getInstance().getInfoCommand());
        if (!this.profile.isVisible()) {
            ResourceStrings.getInstance();
            String label = ResourceStrings.getString(81);
            // For a hidden profile the edit command is created here, so it stays null when the
            // profile is visible.
            this.editCommand = new Command(label, Command.BACK, 1);
            this.setCommand(this.editCommand);
        } else {
            this.commands.addElement(CommandRegistry.getInstance().getStopCommand());
            this.commands.addElement(CommandRegistry.getInstance().getNoCommand());
            this.commands.addElement(CommandRegistry.getInstance().getCopyCommand());
            this.commands.addElement(CommandRegistry.getInstance().getRenameCommand());
            this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
        }

        // The base class is told to deliver this form's commands to onCommand; the override below
        // only stores an outside handler and leaves this registration alone.
        super.setCommandListenerFor(this);
    }

    public final void addMenuCommand(Command cmd) {
        // The back command is never added. Commands added after the options menu has been built do
        // not appear in it, because the menu is filled only once.
        if (cmd != CommandRegistry.getInstance().getBackCommand()) {
            this.commands.addElement(cmd);
        }

    }

    public final void setCommandListenerFor(ActionHandler handler) {
        this.listener = handler;
    }

    public final void onCommand(Command command, ListItem2 item) {
        if (command == CommandRegistry.getInstance().getDetailsCommand()) {
            // The menu copies the command list only when first created, so its order follows the
            // vector: for a visible profile stop, no, copy and rename, then any added commands.
            if (this.optionsMenu == null) {
                this.optionsMenu = new CommandListScreen();
                this.optionsMenu.setCommandListenerFor(this);

                for (int i = 0; i < this.commands.size(); ++i) {
                    this.optionsMenu.addCommandItem((Command) this.commands.elementAt(i));
                }
            }

            FireCanvas.getInstance(null).setPanel(this.optionsMenu);
        } else if (command == this.editCommand) {
                // Editing needs both the countries and interests cached; otherwise a popup is shown
                // instead of the edit screen.
                if (AppDataCache.getInstance().getCountries() != null && AppDataCache.getInstance().getInterests() != null) {
                    MobilBoom.getInstance().showForm(new CatalogEditScreen(this.profile, this));
                } else {
                    Logger.log("Can't get countries or interests list !");
                    ListScreen screen = FireCanvas.getInstance((Display) null)
                            .getCurrentPanel();
                    ResourceStrings.getInstance();
                    screen.showPopup(ResourceStrings.getString(299), null);
                }
            } else if (command == CommandRegistry.getInstance().getStopCommand()) {
                AppDataCache.getInstance().showSongDialog(this.profile, this);
            } else if (command == CommandRegistry.getInstance().getNoCommand()) {
                SocialActions.addFriend(this.profile.getLink(), FireCanvas.getInstance((Display) null).getCurrentPanel());
            } else if (command == CommandRegistry.getInstance().getCopyCommand()) {
                SocialActions.voteForUser(this.profile, this);
            } else if (command == CommandRegistry.getInstance().getRenameCommand()) {
                ContentLoader.openChannel(this.profile.getLink());
            } else if (command == CommandRegistry.getInstance().getInfoCommand() && FireCanvas.getInstance((Display) null).getCurrentPanel() != this) {
                MobilBoom.getInstance().showForm(this);
            } else if (this.listener != null) {
                this.listener.onCommand(command, item);
            }

    }

    public final void startBackgroundLoad() {
        (new Thread(new ProfileContentLoader(this))).start();
    }

    public final void buildContent() {
        // The list is cleared first, so calling buildContent again rebuilds it instead of
        // appending to it.
        this.reset();
        this.addItem(new ImageTextPanel(""));
        // A missing image is replaced by the bundled default catalog image before it is read back
        // below.
        if (this.profile.getImageOrDefault() == null) {
            this.profile.setImage(ImageCache.getInstance().loadImage("/catalog_image.png"));
        }

        String status = "";
        // The status line depends on the free and purchased flags: free only, purchased only and
        // both each pick their own string, and neither leaves it empty.
        if (this.profile.isFree() && !this.profile.isPurchased()) {
            ResourceStrings.getInstance();
            status = ResourceStrings.getString(119);
        } else if (!this.profile.isFree() && this.profile.isPurchased()) {
            ResourceStrings.getInstance();
            status = ResourceStrings.getString(123);
        } else if (this.profile.isFree() && this.profile.isPurchased()) {
            ResourceStrings.getInstance();
            status = ResourceStrings.getString(175);
        }

        // A newline is added only after a non-empty status, so a profile that is neither free nor
        // purchased starts directly with the rating line.
        if (!status.equals("")) {
            status = status + "\n";
        }

        Image image = this.profile.getImageOrDefault();
        ResourceStrings.getInstance();
        status = status + ResourceStrings.getString(316) + this.profile.getRating() + "\n";
        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(image, status + ResourceStrings.getString(318) + this.profile.getDownloads()));
        ResourceStrings.getInstance();
        // shown for every field that has no value
        String defaultLabel = ResourceStrings.getString(191);
        String nameLabel = defaultLabel;
        // Null and empty links both fall back to the default label.
        if (this.profile.getLink() != null && !this.profile.getLink().equals("")) {
            nameLabel = this.profile.getLink();
        }

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(308) + ": " + nameLabel));
        // The actions menu with rename and stop appears only for a visible profile; its selections
        // go to a SelectionListener bound to this form.
        if (this.profile.isVisible()) {
            PagedMenu actionsMenu;
            (actionsMenu = new PagedMenu()).setCommand(CommandRegistry.getInstance()
                    .getSelectCommand());
            ResourceStrings.getInstance();
            String renameLabel = ResourceStrings.getString(307);
            actionsMenu.addItem(renameLabel, CommandRegistry.getInstance().getRenameCommand());
            ResourceStrings.getInstance();
            actionsMenu.addItem(ResourceStrings.getString(253), CommandRegistry
                    .getInstance().getStopCommand());
            actionsMenu.setCommandListenerFor(new SelectionListener(this, actionsMenu));
            actionsMenu.setExitFlags(true, false);
            this.addItem(actionsMenu);
        }

        String gender = defaultLabel;
        // Gender, age and marital status use -1 to mean unset, which shows the default label
        // instead.
        if (this.profile.getGender() != -1) {
            gender = CatalogEditScreen.getGenderLabel(this.profile
                    .getGender());
        }

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(127) + ": " + gender));
        String age = defaultLabel;
        if (this.profile.getAge() != -1) {
            age = "" + this.profile.getAge();
        }

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(12) + age));
        // The location menu is built only when city and description are both non-null; each is
        // then listed only if non-empty, so the menu can end up with no entries. Otherwise a
        // single default-label panel takes its place.
        if (this.profile.getCity() != null
                && this.profile.getDescription() != null) {
            ResourceStrings.getInstance();
            String locationTitle = ResourceStrings.getString(156);
            PagedMenu locationMenu;
            (locationMenu = new PagedMenu(locationTitle)).setCommand(CommandRegistry
                    .getInstance().getSelectCommand());
            locationMenu.setCommandListenerFor(new LocationTagListener(this, locationMenu));
            if (this.profile.getCity() != null
                    && !this.profile.getCity().equals("")) {
                locationMenu.addItem(this.profile.getCity(), null);
            }

            if (this.profile.getDescription() != null
                    && !this.profile.getDescription().equals("")) {
                locationMenu.addItem(this.profile.getDescription(), null);
            }

            // The first exit flag is the reverse of visibility, so it is true only for a hidden
            // profile.
            locationMenu.setExitFlags(!this.profile.isVisible(), false);
            this.addItem(locationMenu);
        } else {
            ResourceStrings.getInstance();
            this.addItem(new ImageTextPanel(ResourceStrings.getString(191)));
        }

        String maritalStatus = defaultLabel;
        if (this.profile.getMaritalStatus() != -1) {
            maritalStatus = CatalogEditScreen.getStatusLabel(this.profile.getMaritalStatus());
        }

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(165) + ": " + maritalStatus));
        String about = defaultLabel;
        if (!(this.profile.getAbout() == null || this.profile.getAbout().equals(""))) {
            about = this.profile.getAbout();
        }

        ResourceStrings.getInstance();
        this.addItem(new ImageTextPanel(ResourceStrings.getString(1) + about));
        ResourceStrings.getInstance();
        // The interests menu is always added, and it is empty when the profile lists no interest
        // names.
        PagedMenu interestsMenu;
        (interestsMenu = new PagedMenu(ResourceStrings.getString(141))).setCommand(CommandRegistry.getInstance().getSelectCommand());
        interestsMenu.setCommandListenerFor(new InterestsTagListener(this, interestsMenu));
        interestsMenu.setExitFlags(false, true);

        for (int i = 0; i < this.profile.getInterestNames()
                .size(); ++i) {
            interestsMenu.addItem((String) this.profile.getInterestNames().elementAt(
                    i), null);
        }

        this.addItem(interestsMenu);
    }

    /**
     * Opens a user search related to this profile. Mode 0 searches by city with the query
     * URL-encoded, mode 1 by the profile's country with the query used only in the title, and any
     * other mode by the value the cache's reverseLookup returns for the encoded query. Every
     * search spans ages 0 to 99 with gender 255 and an empty name. For example, mode 0 with query
     * "Paris" gives "&Name=&Interests=&City=Paris&Country=&AgeFrom=0&AgeTo=99&Gender=255&lang="
     * followed by the locale.
     */
    static void startSearch(ProfileDetailsForm form, String query, int mode) {
        String parameters = "&Name=";
        String lang = SettingsManager.getInstance().getLocale();
        if (mode == 0) {
            parameters = parameters + "&Interests=&City=" + NetworkUtil.urlEncode(query) + "&Country=&AgeFrom=0&AgeTo=99&Gender=255";
        } else if (mode == 1) {
            parameters = parameters + "&Interests=&City=&Country=" + form.profile.getCountry() + "&AgeFrom=0&AgeTo=99&Gender=255";
        } else {
            parameters = parameters + "&Interests=" + AppDataCache.getInstance().reverseLookup(NetworkUtil.urlEncode(query)) + "&City=&Country=&AgeFrom=0&AgeTo=99&Gender=255";
        }

        parameters = parameters + "&lang=" + lang;

        ListScreen list= new ListScreen();
       
        ResourceStrings.getInstance();
        list.setTitle(ResourceStrings.getString(0) + query);
        list.setCommand(CommandRegistry.getInstance().getInfoCommand());
        // A missing device id is sent as an empty vimei value, not as the text null.
        String imei = SettingsManager.getInstance().getDeviceId() == null ? "" : SettingsManager.getInstance().getDeviceId();
        String url = "Profiles/UsersSearch.ashx?vimei=" + imei + parameters;
        ResourceStrings.getInstance();
        ContentLoader loader;
        (loader = new ContentLoader(url, form, list, ResourceStrings.getString(117)))
        .setCommandListener(form);
        loader.reload();
    }

    static CatalogItem getProfile(ProfileDetailsForm form) {
        return form.profile;
    }
}
