package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

final class TagInputListener implements ActionHandler {
    private final SmsRecommendForm owner;

    TagInputListener(SmsRecommendForm form) {
        super();
        this.owner = form;
    }

    /**
     * Send sends to the selected numbers plus any typed number; Done queues the typed number into
     * the contact list and clears the field.
     */
    public final void onCommand(Command command, ListItem2 item) {
        if(command == SmsRecommendForm.getSendCommand(this.owner)) {
            // Sending needs either at least one selected number or a non-empty phone field;
            // otherwise a popup is shown.
            if(SmsRecommendForm.getSelectedNumbers(this.owner) != null && (SmsRecommendForm.getSelectedNumbers(this.owner).size() != 0) || !SmsRecommendForm.getPhoneField(this.owner).getText().equals("")) {
                // A whitespace-only field passes the check above but is not added as a number.
                if(!SmsRecommendForm.getPhoneField(this.owner).getText().trim().equals("")) {
                    if(SmsRecommendForm.getSelectedNumbers(this.owner) == null) {
                        SmsRecommendForm.setSelectedNumbers(this.owner, new Vector(7));
                    }

                    SmsRecommendForm.getSelectedNumbers(this.owner).addElement(SmsRecommendForm.getPhoneField(this.owner).getText());
                }

                SmsRecommendForm.sendNow(this.owner);
            }
            else {
                ResourceStrings.getInstance();
                this.owner.showPopup(ResourceStrings.getString(146), null);
            }
        }
        else if(command == SmsRecommendForm.getDoneCommand(this.owner)) {
            if(!SmsRecommendForm.getPhoneField(this.owner).getText().equals("")) {
                if(SmsRecommendForm.getSelectedNumbers(this.owner) == null) {
                    SmsRecommendForm.setSelectedNumbers(this.owner, new Vector(5));
                }

                SmsRecommendForm.getContactList(this.owner).addItem(SmsRecommendForm.getPhoneField(this.owner).getText(), null);
                this.owner.layoutItem(SmsRecommendForm.getContactList(this.owner));
                SmsRecommendForm.getSelectedNumbers(this.owner).addElement(SmsRecommendForm.getPhoneField(this.owner).getText());
                SmsRecommendForm.getPhoneField(this.owner).setText("");
                // Chosen from the options menu: the form comes back with the number listed.
                com.dalnotia.peerbox.core.MobilBoom.getInstance().showForm(this.owner);
                // The selection menu is built only when the first number is added, so it is not
                // recreated for later numbers.
                if(SmsRecommendForm.getSelectedNumbers(this.owner).size() == 1) {
                    SmsRecommendForm.setSelectionMenu(this.owner, new CommandListScreen());
                    SmsRecommendForm.getSelectionMenu(this.owner).addCommandEntry(SmsRecommendForm.getSendCommand(this.owner));
                    SmsRecommendForm.getSelectionMenu(this.owner).addCommandItem(SmsRecommendForm.getDoneCommand(this.owner));
                    SmsRecommendForm.getSelectionMenu(this.owner).setCommandListenerFor(this);
                }
            }
        }
        else {
            CommandRegistry.getInstance().getSelectCommand();
        }
    }
}
