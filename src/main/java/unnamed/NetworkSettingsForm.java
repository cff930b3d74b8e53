/*
 * Form that collects a title, a description and a catalog category for an upload owned by an
 * UploadController. The category names are copied from the store catalog when the form is built,
 * the default category is preselected, and the category link opens a lazily built list of those
 * names. The upload command starts the upload only when the title is non-empty, and the back
 * command calls startUpload with false. The static accessors let helper listeners read and change
 * the form's private state.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class NetworkSettingsForm extends ListScreen implements ActionHandler {
   private ListScreen categoryList;
   private final PagedMenu categoryLink;
   private final ImageTextPanel titleField;
   private final ImageTextPanel descriptionField;
   /**
    * Snapshot of catalog item names taken at construction, indexed the same way as the catalog
    * items.
    */
   private final String[] categoryNames;
   /**
    * Index into the catalog items; getCategoryCode reads the live catalog with it.
    */
   private int selectedCategory;
   private final Command uploadCommand;
   private final Command backCommand;
   private final UploadController parent;

   public NetworkSettingsForm( UploadController parent) {
      ResourceStrings.getInstance();
      this.setTitle(ResourceStrings.getString(311));
      this.categoryNames = new String[StoreController.getInstance().getCatalogItems().length];

      for(int i = 0; i < this.categoryNames.length; ++i) {
         this.categoryNames[i] = StoreController.getInstance().getCatalogItems()[i].getName();
      }

      this.parent = parent;
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(ResourceStrings.getString(305)));
      this.titleField = MobilBoom.createTitle(null);
      this.addItem(this.titleField);
      ResourceStrings.getInstance();
      this.addItem(new ImageTextPanel(ResourceStrings.getString(304)));
      this.descriptionField = MobilBoom.createTitle(null);
      this.addItem(this.descriptionField);

      // The first item flagged as default wins; with none, the field keeps its initial value 0.
      for(int i = 0; i < StoreController.getInstance().getCatalogItems().length; ++i) {
         if (StoreController.getInstance().getCatalogItems()[i].isDefault()) {
            this.selectedCategory = i;
            break;
         }
      }

      this.addItem(new ImageTextPanel(""));
      ResourceStrings.getInstance();
      this.categoryLink = new PagedMenu(ResourceStrings.getString(248));
      this.categoryLink.addItem(this.categoryNames[this.selectedCategory],  null);
      this.categoryLink.setExitFlags(false, true);
      this.categoryLink.setCommand(CommandRegistry.getInstance().getSelectCommand());
      this.categoryLink.setCommandListenerFor(new ListCommandListener(this));
      this.addItem(this.categoryLink);
      this.backCommand = CommandRegistry.getInstance().getInfoCommand();
      ResourceStrings.getInstance();
      // The upload action is built with type Command.BACK and priority 1, while the back action
      // reuses the registry's info command.
      this.uploadCommand = new Command(ResourceStrings.getString(181), Command.BACK, 1);
      this.setCommand(this.uploadCommand);
      this.setCommand(this.backCommand);
      this.setCommandListenerFor(this);
   }

   public final void onCommand(Command command, ListItem2 item) {
      if (command == this.uploadCommand) {
         // Null and empty titles both count as missing and only show a popup.
         if (this.titleField.getText() != null && !this.titleField.getText().equals("")) {
            this.parent.startUpload(true);
         } else {
            ResourceStrings.getInstance();
            this.showPopup(ResourceStrings.getString(107), null);
         }
      } else if (command == this.backCommand) {
         this.parent.startUpload( false);
      }

   }

   public final  String getTitleText() {
      return this.titleField.getText();
   }

   public final  String getDescription() {
      return this.descriptionField.getText();
   }

   public final int getCategoryCode() {
      // Looks up the live catalog, so the stored index must still fit the catalog's current
      // length.
      return StoreController.getInstance().getCatalogItems()[this.selectedCategory].getCode();
   }

   public final void clearFields() {
      this.titleField.setText("");
      this.descriptionField.setText("");
      this.selectedCategory = 0;
   }

   static void showCategoryList( NetworkSettingsForm form) {
      // The list is built once and cached; later calls just show it again.
      if (form.categoryList == null) {
         ItemListBuilder builder = new ItemListBuilder();
         form.categoryList = new ListScreen();
         CountryListener listener = new CountryListener(form);
         builder.setCommands(listener, CommandRegistry.getInstance().getSelectCommand());

         for(int i = 0; i < form.categoryNames.length; ++i) {
            // Each row carries its position as a string, so 2 becomes "2", and only the first row
            // passes true as the final argument.
            builder.addItem(new MediaListItem(form.categoryNames[i], null ,null ,new StringBuffer().append("").append(i).toString(), i == 0));
         }

         ResourceStrings.getInstance();
         form.categoryList.setTitle(ResourceStrings.getString(248));
         form.categoryList.setCommandListenerFor(listener);
         form.categoryList.setCommand(CommandRegistry.getInstance().getInfoCommand());
         builder.buildVisuals(form.categoryList, true, true);
         builder.showVisuals(form.categoryList);
      }

      MobilBoom.getInstance().showForm(form.categoryList);
   }

   /**
    * Returns the value it stored so callers can use it inside an expression.
    */
   static int setSelectedCategory( NetworkSettingsForm form, int selectedCategory) {
      form.selectedCategory = selectedCategory;
      return selectedCategory;
   }

   static ListScreen getCategoryList( NetworkSettingsForm form) {
      return form.categoryList;
   }

   static PagedMenu getCategoryLink( NetworkSettingsForm form) {
      return form.categoryLink;
   }

   static String[] getCategoryNames( NetworkSettingsForm form) {
      return form.categoryNames;
   }

   static int getSelectedCategory( NetworkSettingsForm form) {
      return form.selectedCategory;
   }
}
