package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Edits the user's own profile: gender, age, country, city, status, about text and interests. OK
 * copies the fields back into the profile and sends it to the server.
 */
public final class CatalogEditScreen extends ListScreen implements ActionHandler {
    /**
     * The last gender label means "unspecified" and is sent as 255.
     */
    static final String[] genderLabels;
    private static final String[] statusLabels;

    static {
        genderLabels = new String[] {ResourceStrings.getString(162), ResourceStrings.getString(99),
                ResourceStrings.getString(191)};
        statusLabels = new String[] {ResourceStrings.getString(266), ResourceStrings.getString(168),
                ResourceStrings.getString(191)};
    }

    private final CatalogItem profile;
    private final ProfileDetailsForm parent;
    private final String[] countries;
    private final ImageTextPanel genderField;
    private final ImageTextPanel ageField;
    private final ImageTextPanel countryField;
    private final ImageTextPanel cityField;
    private final ImageTextPanel statusField;
    private final ImageTextPanel aboutField;
    private final PagedMenu interestsLink;
    private ListScreen interestsList;

    public CatalogEditScreen(CatalogItem profile, ProfileDetailsForm parent) {
        this.profile = profile;
        this.parent = parent;
        setTitle(ResourceStrings.getString(177));

        genderField = new ImageTextPanel();
        genderField.setOptions(genderLabels, profile.getGender());
        addField(127, genderField);

        ageField = MobilBoom.createTitle(null);
        ageField.setText("" + profile.getAge());
        ageField.setPasswordMask(2);
        addField(12, ageField);

        countries = AppDataCache.getInstance().getCountries().values;
        int country = 0;
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].equals(profile.getCountry())) {
                country = i;
            }
        }
        countryField = new ImageTextPanel();
        countryField.setOptions(countries, country);
        addField(64, countryField);

        cityField = addField(48, MobilBoom.createTitle(null));
        cityField.setText(profile.getCity());

        statusField = new ImageTextPanel();
        statusField.setOptions(statusLabels, profile.getMaritalStatus());
        addField(165, statusField);

        aboutField = addField(1, MobilBoom.createTitle(null));
        aboutField.setText(profile.getAbout());

        interestsLink = new PagedMenu(ResourceStrings.getString(141));
        interestsLink.addItem(profile.getSelectedInterests(), null);
        interestsLink.setCommand(CommandRegistry.getInstance().getSelectCommand());
        interestsLink.setCommandListenerFor(this);
        interestsLink.setExitFlags(false, true);
        addItem(interestsLink);

        setCommand(CommandRegistry.getInstance().getHelpCommand());
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        setCommandListenerFor(this);
    }

    /**
     * Adds the field with its label on the left.
     */
    private ImageTextPanel addField(int label, ImageTextPanel field) {
        field.setOptionText(ResourceStrings.getString(label), FireCanvas.plainFont, new Integer(getLayoutWidth() / 2), 3);
        addItem(field);
        return field;
    }

    public final void onCommand(Command c, ListItem2 view) {
        if (c == CommandRegistry.getInstance().getHelpCommand()) {
            String country = countries[countryField.getSelectedIndex()];
            profile.setGender(genderField.getSelectedIndex());
            profile.setAge(ageField.getText().equals("") ? -1 : Integer.parseInt(ageField.getText()));
            profile.setCountry(country);
            profile.setCity(cityField.getText());
            profile.setMaritalStatus(statusField.getSelectedIndex());
            profile.setAbout(aboutField.getText());
            parent.buildContent();
            MobilBoom.getInstance().runInBackground(new ShowScreenListener(this));
            NetworkUtil.updateProfile(new ResultPopupHandler(parent), profile, country);
        } else if (c == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.getInstance().showForm(parent);
        } else if (c == CommandRegistry.getInstance().getSelectCommand() && view == interestsLink) {
            showInterests();
        }
    }

    /**
     * One checkable row per interest; the list is built once and keeps its marks.
     */
    private void showInterests() {
        if (interestsList == null) {
            StringPair table = AppDataCache.getInstance().getInterests();
            InterestSelectListener listener = new InterestSelectListener(this);
            ItemListBuilder builder = new ItemListBuilder();
            for (int i = 0; i < table.first.length; i++) {
                boolean marked = profile.getInterestIds().indexOf(table.first[i]) != -1;
                builder.addItem(new MediaListItem(table.second[i], null,
                        ImageCache.getInstance().loadImage(marked ? "/checkedbox.png" : "/box.png"),
                        table.first[i], marked));
            }
            builder.setCommands(listener, CommandRegistry.getInstance().getSelectCommand());
            interestsList = new ListScreen();
            interestsList.setTitle(ResourceStrings.getString(141));
            interestsList.setCommand(CommandRegistry.getInstance().getHelpCommand());
            interestsList.setCommand(CommandRegistry.getInstance().getInfoCommand());
            interestsList.setCommandListenerFor(listener);
            builder.buildVisuals(interestsList, true, true);
            builder.showVisuals(interestsList);
        }
        MobilBoom.getInstance().showForm(interestsList);
    }

    static String getGenderLabel(int index) {
        return genderLabels[index];
    }

    static String getStatusLabel(int index) {
        return statusLabels[index];
    }

    static CatalogItem getCatalogItem(CatalogEditScreen screen) {
        return screen.profile;
    }

    /**
     * Applies the chosen interests to the profile and returns to the edit screen.
     */
    static void refreshSummary(CatalogEditScreen screen) {
        screen.profile.updateSelection();
        screen.interestsLink.clear();
        screen.interestsLink.addItem(screen.profile.getSelectedInterests(), null);
        screen.layoutItem(screen.interestsLink);
        MobilBoom.getInstance().showForm(screen);
    }
}
