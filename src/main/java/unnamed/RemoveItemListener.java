/*
 * Handler on the selected-numbers menu. It removes the selected number from the owner's
 * selected-number vector and from the menu, then lays the menu out again. When no numbers remain,
 * it clears the selection menu's pending state.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class RemoveItemListener implements ActionHandler {
    private final SmsRecommendForm owner;

    RemoveItemListener(final SmsRecommendForm argOwner) {
        this.owner = argOwner;
    }

    public void onCommand(final Command c, final ListItem2 i) {
        final PagedMenu menu = (PagedMenu) i;
        SmsRecommendForm.getSelectedNumbers(owner).removeElement(menu.getSelectedText());
        menu.removeItem(menu.getSelectedText());
        owner.layoutItem(menu);

        if (SmsRecommendForm.getSelectedNumbers(owner).size() == 0) {
            SmsRecommendForm.getSelectionMenu(owner).clearPending();
        }
    }
}
