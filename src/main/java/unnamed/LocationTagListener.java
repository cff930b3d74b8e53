/*
 * Turns a selection in a profile's location-tag menu into a ProfileDetailsForm search for the
 * selected text.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class LocationTagListener implements ActionHandler {
   private final PagedMenu tagItem;
   private final ProfileDetailsForm owner;

   LocationTagListener(ProfileDetailsForm owner, PagedMenu tagItem) {
      this.owner = owner;
      this.tagItem = tagItem;
   }

   public final void onCommand(Command command, ListItem2 item) {
      Logger.log("Location tag selected");
      // 0 (search by city) when the selected tag is the profile's city, 1 (by country) otherwise
      int searchMode = 1;
      // Uses an exact, case-sensitive String.equals against the profile's city. Any other text,
      // including the city in different letter case, searches by country.
      if(this.tagItem.getSelectedText().equals(ProfileDetailsForm.getProfile(this.owner).getCity())) {
         searchMode = 0;
      }

      ProfileDetailsForm.startSearch(this.owner, this.tagItem.getSelectedText(), searchMode);
   }
}
