package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class NetworkSettingsForm extends ListScreen implements ActionHandler {
   private ListScreen countryList;
   private final PagedMenu optionChooser;
   private final ImageTextPanel hostField;
   private final ImageTextPanel portField;
   private final String[] countryNames;
   private int selectedCountry;
   private final Command okCommand;
   private final Command backCommand;
   private final UploadController parent;

   public NetworkSettingsForm( UploadController parent) {
      ResourceStrings.getInstance();
      this.setTitle(ResourceStrings.getString(311));
      this.countryNames = new String[StoreController.getInstance().getCatalogItems().length];

      for(int i = 0; i < this.countryNames.length; ++i) {
         this.countryNames[i] = StoreController.getInstance().getCatalogItems()[i].getName();
      }

      this.parent = parent;
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(ResourceStrings.getString(305)));
      this.hostField = MobilBoom.createTitle((String)null);
      this.addItem(this.hostField);
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(ResourceStrings.getString(304)));
      this.portField = MobilBoom.createTitle((String)null);
      this.addItem(this.portField);

      for(int i = 0; i < StoreController.getInstance().getCatalogItems().length; ++i) {
         if (StoreController.getInstance().getCatalogItems()[i].isDefault()) {
            this.selectedCountry = i;
            break;
         }
      }

      this.addItem(new ImageTextPanel(""));
      ResourceStrings.getInstance();
      this.optionChooser = new PagedMenu(ResourceStrings.getString(248));
      this.optionChooser.addItem(this.countryNames[this.selectedCountry],  null);
      this.optionChooser.setExitFlags(false, true);
      this.optionChooser.setCommand(CommandRegistry.getInstance().getSelectCommand());
      this.optionChooser.setCommandListenerFor(new ListCommandListener(this));
      this.addItem(this.optionChooser);
      this.backCommand = CommandRegistry.getInstance().getInfoCommand();
      ResourceStrings.getInstance();
      this.okCommand = new Command(ResourceStrings.getString(181), 2, 1);
      this.setCommand(this.okCommand);
      this.setCommand(this.backCommand);
      this.setCommandListenerFor((ActionHandler) this);
   }

   public final void onCommand(Command command, ListItem2 item) {
      if (command == this.okCommand) {
         if (this.hostField.getText() != null && !this.hostField.getText().equals("")) {
            this.parent.startUpload(true);
         } else {
            ResourceStrings.getInstance();
            this.showPopup(ResourceStrings.getString(107), null);
         }
      } else if (command == this.backCommand) {
         this.parent.startUpload( false);
      }

   }

   public final  String getHost() {
      return this.hostField.getText();
   }

   public final  String getPort() {
      return this.portField.getText();
   }

   public final int getCountryCode() {
      return StoreController.getInstance().getCatalogItems()[this.selectedCountry].getCode();
   }

   public final void reset2() {
      this.hostField.setText("");
      this.portField.setText("");
      this.selectedCountry = 0;
   }

   static void showCountryList( NetworkSettingsForm form) {
      if (form.countryList == null) {
         ItemListBuilder builder = new ItemListBuilder();
         form.countryList = new ListScreen();
         CountryListener listener = new CountryListener(form);
         builder.setCommands(listener, CommandRegistry.getInstance().getSelectCommand());

         for(int i = 0; i < form.countryNames.length; ++i) {
            builder.addItem(new MediaListItem(form.countryNames[i], null ,null ,new StringBuffer().append("").append(i).toString(), i == 0));
         }

         ResourceStrings.getInstance();
         form.countryList.setTitle(ResourceStrings.getString(248));
         form.countryList.setCommandListenerFor(listener);
         form.countryList.setCommand(CommandRegistry.getInstance().getInfoCommand());
         builder.buildVisuals(form.countryList, true, true);
         builder.showVisuals(form.countryList);
      }

      MobilBoom.getInstance().showForm(form.countryList);
   }

   static int setSelectedCountry( NetworkSettingsForm form, int selectedCountry) {
      form.selectedCountry = selectedCountry;
      return selectedCountry;
   }

   static ListScreen getCountryList( NetworkSettingsForm form) {
      return form.countryList;
   }

   static PagedMenu getOptionChooser( NetworkSettingsForm form) {
      return form.optionChooser;
   }

   static String[] getCountryNames( NetworkSettingsForm form) {
      return form.countryNames;
   }

   static int getSelectedCountry( NetworkSettingsForm form) {
      return form.selectedCountry;
   }
}
