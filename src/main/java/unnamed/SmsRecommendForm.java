/*
 * Collects phone numbers and texts a recommendation to each of them. The user types a number or
 * picks from the contact list; the send command adds any typed number to selectedNumbers and calls
 * sendRecommendations, which reports the recommendation to the server, builds one message from the
 * target's rank or count, sends it by SMS to every number, grants bonus points and shows an alert.
 * The target is set through setRecommendationTarget and cleared once the messages have been
 * attempted. Static accessors expose the private fields to other classes in the package.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Form for sending recommendation texts to typed or chosen numbers; only the send command sends.
 */
public final class SmsRecommendForm extends ListScreen implements ActionHandler {
    private final ListScreen callerForm;
    private final ImageTextPanel phoneField;
    private final PagedMenu contactList;
    private CommandListScreen selectionMenu;
    private final Command doneCommand;
    private final Command sendCommand;
    private final Command backCommand;
    /**
     * Numbers to text; created on send when still null.
     */
    private Vector selectedNumbers;
    private ListItem3 pendingRecommendation;
    /**
     * Item being recommended; its rank picks the wording, and its count can switch to a formatted
     * message.
     */
    private ListItem recommendationTarget;

    public SmsRecommendForm(ListScreen caller) {
        ResourceStrings.getInstance();
        this.setTitle(ResourceStrings.getString(224));

        this.callerForm = caller;

        ResourceStrings.getInstance();
        String noLabel = ResourceStrings.getString(144);
        this.phoneField = MobilBoom.createTitle(noLabel);
        this.phoneField.setPasswordMask(3);
        this.addItem(this.phoneField);

        ResourceStrings.getInstance();
        String numbersLabel = ResourceStrings.getString(325);
        this.contactList = new PagedMenu(numbersLabel);
        this.contactList.setCommand(CommandRegistry.getInstance().getSelectCommand());
        // Selections in the contact list go to a RemoveItemListener bound to this form.
        this.contactList.setCommandListenerFor(new RemoveItemListener(this));
        this.contactList.setExitFlags(false, true);
        this.addItem(this.contactList);

        ResourceStrings.getInstance();
        String helpText = ResourceStrings.getString(223);
        this.addItem(new ImageTextPanel(helpText));

        ResourceStrings.getInstance();
        String sendLabel = ResourceStrings.getString(148);
        this.sendCommand = new Command(sendLabel, Command.OK, 1);

        ResourceStrings.getInstance();
        String backLabel = ResourceStrings.getString(27);
        this.backCommand = new Command(backLabel, Command.BACK, 1);

        ResourceStrings.getInstance();
        String doneLabel = ResourceStrings.getString(5);
        // The done command, with priority 3, goes into the selection menu built on the first
        // details command.
        this.doneCommand = new Command(doneLabel, Command.OK, 3);

        // sendCommand, backCommand and doneCommand are not set on this form; they are reached only
        // through the menu or listeners.
        this.setCommand(CommandRegistry.getInstance().getDetailsCommand());
        this.setCommand(CommandRegistry.getInstance().getInfoCommand());

        this.setCommandListenerFor(this);
    }

    public final void setRecommendationTarget(ListItem target) {
        this.recommendationTarget = target;
    }

    public final void onCommand(Command command, ListItem2 item) {
        // Back and info both return to the form that opened this one.
        if (command == this.backCommand) {
            MobilBoom.getInstance().showForm(this.callerForm);
        } else if (command == CommandRegistry.getInstance().getDetailsCommand()) {
                // The selection menu is created once and reused, holding only the done command;
                // its selections go to a TagInputListener.
                if (this.selectionMenu == null) {
                    this.selectionMenu = new CommandListScreen();
                    this.selectionMenu.addCommandItem(this.doneCommand);
                    this.selectionMenu.setCommand(CommandRegistry.getInstance()
                            .getSelectCommand());
                    this.selectionMenu
                            .setCommandListenerFor(new TagInputListener(this));
                }

                FireCanvas.getInstance(null).setPanel(this.selectionMenu);
            } else if (command == this.sendCommand) {
                    // Sending needs at least one selected number or non-blank typed text;
                    // otherwise a popup appears and nothing is sent.
                    if ((this.selectedNumbers == null || this.selectedNumbers
                            .size() == 0)
                            && this.phoneField.getText().trim().equals("")) {
                        ResourceStrings.getInstance();
                        showPopup(ResourceStrings.getString(146), null);
                    } else {
                        // Typed text is added as entered, untrimmed; trimming happens when the
                        // numbers are joined and dialled.
                        if (!this.phoneField.getText().trim().equals("")) {
                            if (this.selectedNumbers == null) {
                                this.selectedNumbers = new Vector(7);
                            }

                            this.selectedNumbers.addElement(this.phoneField
                                    .getText());
                        }

                        this.sendRecommendations();
                    }
                } else if (command == CommandRegistry.getInstance()
                        .getInfoCommand()) {
                    MobilBoom.getInstance().showForm(this.callerForm);
                }

    }

    /**
     * Reports and sends the recommendation; requires selectedNumbers to be non-null.
     */
    private void sendRecommendations() {
        String recommendation = "";
        StringBuffer numbers = new StringBuffer();

        // Each number is trimmed and followed by a semicolon, so "123 " and "456" become
        // "123;456;".
        for (int i = 0; i < this.selectedNumbers.size(); ++i) {
            numbers.append(((String) this.selectedNumbers.elementAt(i)).trim());
            numbers.append(';');
        }

        // With a target, the server gets the target, its rank and the numbers; without one,
        // startRecommend is called with no item and no texts are sent afterwards.
        if (this.recommendationTarget != null) {
            NetworkUtil.recommendFile(this.recommendationTarget, this.recommendationTarget.getRank(), numbers
                    .toString());
        } else {
            NetworkUtil.startRecommend(null,
                    numbers.toString());
        }

        if (this.recommendationTarget != null) {
            // Rank picks the wording: ranks 1, then 2 or 5, then 3 or 10, then 4 or 6 each select
            // a string, and any other rank leaves it empty, so the message holds only the text
            // before and after it.
            switch (this.recommendationTarget.getRank()) {
                case 1:
                    ResourceStrings.getInstance();
                    recommendation = ResourceStrings.getString(276);
                    break;
                case 2:
                case 5:
                    ResourceStrings.getInstance();
                    recommendation = ResourceStrings.getString(279);
                    break;
                case 3:
                case 10:
                    ResourceStrings.getInstance();
                    recommendation = ResourceStrings.getString(274);
                    break;
                case 4:
                case 6:
                    ResourceStrings.getInstance();
                    recommendation = ResourceStrings.getString(275);
            }

            MobilBoom.getInstance().runInBackground(new NoOpCommandListener(this));
            String message;
            // A count of 5 switches to a formatted message carrying the target's id, which
            // requires the target to be a FeedItem for the cast to succeed.
            if (this.recommendationTarget.getCount() == 5) {
                ResourceStrings res = ResourceStrings.getInstance();
                String id = "" + ((FeedItem) this.recommendationTarget)
                        .getId();
                message = res.getFormattedString(324, id);
            } else {
                StringBuffer text;
                ResourceStrings.getInstance();
                (text = new StringBuffer()).append(ResourceStrings
                        .getString(221)).append(recommendation);
                ResourceStrings.getInstance();
                text.append(ResourceStrings.getString(222));
                message = text.toString();
            }

            // Each number gets its own SMS connection; a failure is logged and the loop moves on
            // to the next number.
            for (int i = 0; i < this.selectedNumbers.size(); ++i) {
                try {
                    String number = ((String) this.selectedNumbers.elementAt(i))
                            .trim();
                    Logger.log("Sending message to : sms://" + number);
                    MessageConnection connection = (MessageConnection) Connector
                            .open("sms://" + number);

                    TextMessage textMessage = (TextMessage) connection
                            .newMessage("text");
                    textMessage.setAddress("sms://" + number);
                    textMessage.setPayloadText(message);
                    connection.send(textMessage);
                    connection.close();
                } catch (Exception e) {
                    Logger.log(" #-SMSSenderForm_sendTextMessageExc "
                            + e);
                }
            }

            // Bonus points and the alert follow every pass with a target, whether or not any text
            // was sent.
            BillingManager.addBonusPoints(5);
            StringBuffer alertBuffer = new StringBuffer();
            ResourceStrings.getInstance();
            alertBuffer.append(ResourceStrings.getString(272)).append(
                    SettingsManager.getInstance().getBonusSongs());
            ResourceStrings.getInstance();
            String alertText;
            alertBuffer.append(ResourceStrings.getString(278));
            alertText = alertBuffer.toString();
            MobilBoom.getInstance().showAlert(alertText, null,
                    new SmsRecommendCommandListener(this));
            // Clearing the target means a later send without a new target takes the no-target
            // path.
            this.recommendationTarget = null;
            this.pendingRecommendation = null;
        } else {
            Logger
                    .log("Error in recomendation procedure. Nothing to recomend");
        }

    }

    static Command getSendCommand(SmsRecommendForm form) {
        return form.sendCommand;
    }

    static Command getDoneCommand(SmsRecommendForm form) {
        return form.doneCommand;
    }

    static ImageTextPanel getPhoneField(SmsRecommendForm form) {
        return form.phoneField;
    }

    static PagedMenu getContactList(SmsRecommendForm form) {
        return form.contactList;
    }

    static ListScreen getCallerForm(SmsRecommendForm form) {
        return form.callerForm;
    }

    static Vector getSelectedNumbers(SmsRecommendForm form) {
        return form.selectedNumbers;
    }

    /**
     * Returns the stored vector so that a caller can assign and use it in one expression.
     */
    static Vector setSelectedNumbers(SmsRecommendForm form, Vector numbers) {
        form.selectedNumbers = numbers;
        return numbers;
    }

    static CommandListScreen getSelectionMenu(SmsRecommendForm form) {
        return form.selectionMenu;
    }

    static CommandListScreen setSelectionMenu(SmsRecommendForm form, CommandListScreen menu) {
        form.selectionMenu = menu;
        return menu;
    }

    /**
     * Sends without the checks onCommand makes, so selectedNumbers must already be non-null.
     */
    static void sendNow(SmsRecommendForm form) {
        form.sendRecommendations();
    }
}
