/*
 * Builds a singleton search screen with five tabs: the first four share one name field and hand
 * its text to SearchManager with the tab index, while the fifth (index 4) is a people search form
 * that switches between a simple name-only layout and an advanced one with country, city, age and
 * gender filters. The constructor fills the tabs, then buildSearchForm lays out the simple form;
 * showFilterForm swaps in the advanced form and showCountryList opens the country picker.
 * onCommand reads the shared name field, the defaultMode flag and the filter controls to build the
 * request. The static helpers take the screen as an argument so listener objects can reach its
 * private state.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class CountryScreen implements ActionHandler {
	/**
	 * One panel shared by every tab and created on first use by getNameField, so text typed on one
	 * tab is what every tab searches for.
	 */
	private ImageTextPanel nameField;
	/**
	 * Created by getInstance on first call and cleared by resetInstance, so the next getInstance
	 * builds fresh tabs.
	 */
	private static CountryScreen instance = null;
	private ParentProvider tabbedPane;

	private PagedMenu countryLink, advancedSearchLink;

	private ImageTextPanel ageFromField, ageToField, genderField, cityField;
	/**
	 * True while tab 4 shows the simple form; onCommand then sends every filter as an empty value.
	 */
	private boolean defaultMode = true;

	/**
	 * Country picker built once by showCountryList and reused on later calls.
	 */
	private ListScreen countryList;
	/**
	 * Index into the cached country values; 0 and -1 both mean no country filter.
	 */
	private int selectedCountry;
	private PagedMenu simpleSearchLink;

	private CountryScreen() {
		String[] reportMessages = new String[] {
				ResourceStrings.getInstance().getString(240),
				ResourceStrings.getInstance().getString(239),
				ResourceStrings.getInstance().getString(237),
				ResourceStrings.getInstance().getString(238) };

		tabbedPane = new ParentProvider(ImageCache.getInstance().loadImage("/pb_serach.png"));
		TabbedScreen videoTab = tabbedPane.addTab(ImageCache2.getImage("video_sel"), 
				ImageCache2.getImage("video_unsel"), 
				ResourceStrings.getInstance().getString(197) + " " + ResourceStrings.getInstance().getString(313));
		// Each of the first four tabs gets a header, the shared name field and a description
		// through populateTab.
		populateTab(videoTab, ResourceStrings.getInstance().getString(313), ResourceStrings.getInstance().getString(312));

		TabbedScreen musicTab = tabbedPane.addTab(ImageCache2.getImage("music_sel"),
				ImageCache2.getImage("music_unsel"),
				ResourceStrings.getInstance().getString(197) + " " + ResourceStrings.getInstance().getString(173));
		populateTab(musicTab, ResourceStrings.getInstance().getString(173),
				ResourceStrings.getInstance().getString(174));

		TabbedScreen pictureTab = tabbedPane.addTab(ImageCache2.getImage("pic_sel"),
				ImageCache2.getImage("pic_unsel"),
				ResourceStrings.getInstance().getString(197) + " " + ResourceStrings.getInstance().getString(237));
		populateTab(pictureTab, ResourceStrings.getInstance().getString(237),
				ResourceStrings.getInstance().getString(205));

		TabbedScreen ringtoneTab = tabbedPane.addTab(ImageCache2.getImage("ring_sel"),
				ImageCache2.getImage("ring_unsel"),
				ResourceStrings.getInstance().getString(197) + " " + ResourceStrings.getInstance().getString(238));
		populateTab(ringtoneTab, ResourceStrings.getInstance().getString(238),
				ResourceStrings.getInstance().getString(246));

		// The fifth tab is added empty; buildSearchForm fills it next, so it must exist before
		// that call.
		tabbedPane.addTab(ImageCache2.getImage("my_own_sel"),
				ImageCache2.getImage("my_own_unsel"),
				ResourceStrings.getInstance().getString(197) + " " + ResourceStrings.getInstance().getString(119));

		buildSearchForm();
		countryLink = null;
		cityField = null;
		ageFromField = null;
		ageToField = null;
		genderField = null;
		simpleSearchLink = null;
		// Opens on the first tab only after every tab has been built.
		tabbedPane.selectTab(0);
	}

	public final void resetTab(int index) {
		tabbedPane.showTabScreen(2);
	}

	public static CountryScreen getInstance() {
		if (instance == null) {
			instance = new CountryScreen();
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Creates the field on first call and attaches the tab pane as its data; later calls return
	 * the same object, which is why one field can sit in several tabs.
	 */
	private ImageTextPanel getNameField() {
		if (nameField == null) {
			nameField = MobilBoom.createTitle(null);
			nameField.setData(tabbedPane);
		}
		return nameField;
	}

	/**
	 * Header text is string 236, a space and the tab name; Open and Info are registered with this
	 * screen as command listener, and the tab pane handles item actions.
	 */
	private void populateTab(TabbedScreen tab, String tabName, String description) {
		StringBuffer titleBuffer = new StringBuffer();
		String title = titleBuffer.append(ResourceStrings.getInstance().getString(236)).append(" ").append(tabName).toString();
		ImageTextPanel header = new ImageTextPanel(title);
		tab.addItem(header);
		tab.addItem(getNameField());
		tab.addItem(new ImageTextPanel(description));

		tab.setCommand(CommandRegistry.getInstance().getOpenCommand());
		tab.setCommand(CommandRegistry.getInstance().getInfoCommand());
		tab.setCommandListenerFor(this);
		tab.setActionHandler(tabbedPane);
	}

	/**
	 * Info shows the menu grid; Open runs a search only when the shared name field has text, and
	 * otherwise does nothing.
	 */
	public final void onCommand(Command command, ListItem2 ignored) {
		if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.getInstance().showMenuGrid();
		} else if (command == CommandRegistry.getInstance().getOpenCommand()) {
			// Text of only spaces passes this check, but tabs 0 to 3 then search for the trimmed,
			// empty string.
			if (getNameField().getText() != null && !getNameField().getText().equals("")) {
				if (tabbedPane.getCurrentTab() == 4) {
					// People search needs a saved nick; without one a popup appears on the current
					// panel and no request is sent.
					if (RmsStore.getInstance().loadNick() == null) {
						ListScreen errorPanel = FireCanvas.getInstance((Display) null).getCurrentPanel();
						errorPanel.showPopup(ResourceStrings.getInstance().getString(134), null);
						return;
					}
					{
						ListScreen resultScreen = new ListScreen();
						resultScreen.setTitle(ResourceStrings.getInstance().getString(110));
						resultScreen.setCommand(CommandRegistry.getInstance().getInfoCommand());
						String queryUrl;
						String filterCity;
						String filterAgeMax;
						String filterAgeMin;
						String filterGender;
						String filterCountry;
						StringBuffer queryBuilder;
						if (defaultMode) {
							filterAgeMin = "";
							filterAgeMax = "";
							filterGender = "";
							filterCity = "";
							filterCountry = "";
						} else {
							// Country index 0 and the unset value -1 both send an empty Country.
							if (selectedCountry != -1 && selectedCountry != 0) {
								filterCountry = AppDataCache.getInstance().getCountries().values[selectedCountry];
							} else {
								filterCountry = "";
							}
							// These controls exist here because defaultMode only becomes false in
							// showFilterForm, which creates them first.
							filterCity = cityField.getText();
							if (ageToField.getText().equals("")) {
								filterAgeMax = "";
							} else {
								filterAgeMax = ageToField.getText();
							}
							if (ageFromField.getText().equals("")) {
								filterAgeMin = "";
							} else {
								filterAgeMin = ageFromField.getText();
							}
							// Gender option 2 means any gender and sends an empty value; other
							// indexes are sent as their number, so index 1 becomes "1".
							if (genderField.getSelectedIndex() != 2) {
								filterGender = new StringBuffer().append("").append(genderField.getSelectedIndex()).toString();
							} else {
								filterGender = "";
							}
						}
						queryBuilder = new StringBuffer();
						// Name, country and city are URL-encoded but ages are appended as typed;
						// in simple mode the result reads Name=<encoded
						// name>&Country=&AgeFrom=&AgeTo=&City=&Gender=&vimei=<device id>.
						queryBuilder.append("profiles/UsersSearch.ashx?Name=")
								.append(NetworkUtil.urlEncode(getNameField().getText())).append("&Country=")
								.append(NetworkUtil.urlEncode(filterCountry)).append("&AgeFrom=").append(filterAgeMin)
								.append("&AgeTo=").append(filterAgeMax).append("&City=")
								.append(NetworkUtil.urlEncode(filterCity)).append("&Gender=").append(filterGender)
								.append("&vimei=").append(SettingsManager.getInstance().getDeviceId());
						queryUrl = queryBuilder.toString();


						// Results load into a new list screen with tab 4 and string 117 handed to
						// the loader; an ItemCommandHandler built around this screen listens to
						// the loader's commands.
						ContentLoader loader = new ContentLoader(queryUrl,
								tabbedPane.getTab(4), resultScreen,
								ResourceStrings.getInstance().getString(117));
						loader.setCommandListener(new ItemCommandHandler(this));
						loader.reload();
						return;
					}
				} else {
					// The screen is set as listener before the search starts, and the trimmed name
					// goes out with the current tab index, 0 to 3 on this branch.
					SearchManager.getInstance().setListener(this);
					SearchManager.getInstance().enableCache();
					SearchManager.getInstance().search(getNameField().getText().trim(), tabbedPane.getCurrentTab());
				}
			}
		}
	}

	/**
	 * Rebuilds tab 4 as the simple form: resetToFirst clears it, then the title, shared name field
	 * and advanced-mode link are added before layout. The link is created once and kept, and its
	 * selection is reset each time the form is shown.
	 */
	private void buildSearchForm() {
		defaultMode = true;
		tabbedPane.getTab(4).resetToFirst();
		ImageTextPanel formTitle = new ImageTextPanel(ResourceStrings.getInstance().getString(110));
		tabbedPane.getTab(4).addItem(formTitle);
		tabbedPane.getTab(4).addItem(getNameField());
		if (advancedSearchLink == null) {
			advancedSearchLink = new PagedMenu();
			advancedSearchLink.addItem(ResourceStrings.getInstance().getString(11), null);
			advancedSearchLink.setCommandListenerFor(new AdvancedModeListener(this));
			advancedSearchLink.setExitFlags(false, true);
			advancedSearchLink.setCommand(CommandRegistry.getInstance().getSelectCommand());
			advancedSearchLink.setData(tabbedPane);
		}
		tabbedPane.getTab(4).addItem(advancedSearchLink);
		tabbedPane.getTab(4).setCommand(CommandRegistry.getInstance().getOpenCommand());
		tabbedPane.getTab(4).setCommand(CommandRegistry.getInstance().getInfoCommand());
		tabbedPane.getTab(4).setCommandListenerFor(this);
		tabbedPane.getTab(4).setActionHandler(tabbedPane);
		// Layout runs after the last addItem so the tab measures the full item list.
		tabbedPane.getTab(4).layout();
		tabbedPane.getTab(4).setNeedsReset(true);
		(tabbedPane.getTab(4)).resetPointer(false);
		advancedSearchLink.resetSelection();
	}

	/**
	 * Switches tab 4 to the advanced form and clears defaultMode so onCommand reads the filter
	 * controls. Each control is created only on the first call and then reused, so values entered
	 * before switching back to the simple form are still there.
	 */
	static void showFilterForm(CountryScreen who) {
		who.defaultMode = false;
		who.tabbedPane.getTab(4).resetToFirst();

		ImageTextPanel banner = new ImageTextPanel(ResourceStrings.getInstance().getString(110));
		who.tabbedPane.getTab(4).addItem(banner);
		who.tabbedPane.getTab(4).addItem(who.getNameField());

		if (who.countryLink == null) {
			who.countryLink = new PagedMenu(ResourceStrings.getInstance().getString(64));
			who.countryLink.addItem(ResourceStrings.getInstance().getString(191), null);
			who.countryLink.setCommandListenerFor(new CountryChangeListener(who));
			who.countryLink.setCommand(CommandRegistry.getInstance().getSelectCommand());
			who.countryLink.setData(who.tabbedPane);
		}
		who.tabbedPane.getTab(4).addItem(who.countryLink);

		if (who.cityField == null) {
			who.cityField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(48));
			who.cityField.setData(who.tabbedPane);
		}
		who.tabbedPane.getTab(4).addItem(who.cityField);
		if (who.ageFromField == null) {
			who.ageFromField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(13));
			who.ageFromField.setPasswordMask(2);
			who.ageFromField.setData(who.tabbedPane);
		}
		who.tabbedPane.getTab(4).addItem(who.ageFromField);
		if (who.ageToField == null) {
			who.ageToField = MobilBoom.createTitle(ResourceStrings.getInstance().getString(14));
			who.ageToField.setPasswordMask(2);
			who.ageToField.setData(who.tabbedPane);
		}
		who.tabbedPane.getTab(4).addItem(who.ageToField);
		if (who.genderField == null) {
			who.genderField = new ImageTextPanel();
			// The option label gets half of tab 4's layout width.
			who.genderField.setOptionText(ResourceStrings.getInstance().getString(127), FireCanvas.plainFont, new Integer((who.tabbedPane.getTab(4)).getLayoutWidth() / 2), 3);
			// Gender starts at option 2, which onCommand treats as no gender filter.
			who.genderField.setOptions(CatalogEditScreen.genderLabels, 2);
			who.genderField.setData(who.tabbedPane);
		}
		who.tabbedPane.getTab(4).addItem(who.genderField);
		
		if (who.simpleSearchLink == null) {
			who.simpleSearchLink = new PagedMenu();
			who.simpleSearchLink.addItem(ResourceStrings.getInstance().getString(265), null);
			who.simpleSearchLink.setCommandListenerFor(new SimpleModeListener(who));
			who.simpleSearchLink.setExitFlags(false, true);
			who.simpleSearchLink.setCommand(CommandRegistry.getInstance().getSelectCommand());
			who.simpleSearchLink.setData(who.tabbedPane);
		}

		who.tabbedPane.getTab(4).addItem(who.simpleSearchLink);
		who.tabbedPane.getTab(4).layout();
		who.tabbedPane.getTab(4).setNeedsReset(true);

		(who.tabbedPane.getTab(4)).resetPointer(false);
		who.simpleSearchLink.resetSelection();
	}

	/**
	 * Shows a popup when the country data is missing; otherwise builds the list once, one item per
	 * country value, and shows the cached list on later calls.
	 */
	static void showCountryList(CountryScreen who) {
		if (AppDataCache.getInstance().getCountries() == null) {
			Logger.log("Can\'t get countries or interests list !");
			ListScreen errorPanel = FireCanvas.getInstance((Display) null).getCurrentPanel();
			errorPanel.showPopup(ResourceStrings.getInstance().getString(88), null);
		} else {
			if (who.countryList == null) {
				ItemListBuilder builder = new ItemListBuilder();
				who.countryList = new ListScreen();
				CountryCommandListener listener = new CountryCommandListener(who);
				builder.setCommands(listener, CommandRegistry.getInstance().getSelectCommand());

				for (int index = 0; index < AppDataCache.getInstance().getCountries().values.length; ++index) {
					// The index string lets a choice map back to values[index], the same array
					// onCommand reads; only item 0 gets a true last argument.
					MediaListItem item = new MediaListItem(AppDataCache.getInstance().getCountries().values[index], null, null, "" + index, index == 0);
					builder.addItem(item);
				}

				who.countryList.setTitle(ResourceStrings.getInstance().getString(64));
				who.countryList.setCommandListenerFor(listener);
				who.countryList.setCommand(CommandRegistry.getInstance().getInfoCommand());
				builder.buildVisuals(who.countryList, true, true);
				builder.showVisuals(who.countryList);
			}

			MobilBoom.getInstance().showForm(who.countryList);
		}
	}

	/**
	 * Lets a listener switch tab 4 back to the simple form, which also sets defaultMode to true.
	 */
	static void refreshForm(CountryScreen who) {
		who.buildSearchForm();
	}

	/**
	 * These static accessors give the listener classes built with this screen access to its
	 * private fields.
	 */
	static ParentProvider getTabbedPane(CountryScreen who) {
		return who.tabbedPane;
	}

	/**
	 * Stores and returns the index so a listener can set and read it in one call.
	 */
	static int setSelectedCountry(CountryScreen who, int num) {
		who.selectedCountry = num;
		return who.selectedCountry;
	}

	static ListScreen getCountryList(CountryScreen who) {
		return who.countryList;
	}

	static PagedMenu getCountryLink(CountryScreen who) {
		return who.countryLink;
	}

	static int getSelectedCountry(CountryScreen who) {
		return who.selectedCountry;
	}
}
