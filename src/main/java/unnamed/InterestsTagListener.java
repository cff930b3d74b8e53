/*
 * When the selected menu has entries, starts a profile search with the text selected in the
 * interests menu and search type 2; an empty menu does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class InterestsTagListener implements ActionHandler {
  private final PagedMenu interests;

  private final ProfileDetailsForm owner;

  InterestsTagListener(ProfileDetailsForm owner, PagedMenu interests) {
    this.owner = owner;
    this.interests = interests;
  }

  public final void onCommand(Command ignoredCommand,
      ListItem2 selectedItem) {
    Logger.log("Interests tag selected");
    if (((PagedMenu) selectedItem).size() == 0) {
      return;
    }
    ProfileDetailsForm.startSearch(this.owner, interests.getSelectedText(), 2);
  }
}
