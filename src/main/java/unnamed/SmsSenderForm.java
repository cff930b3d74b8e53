/*
 * Form for entering phone numbers and sending each one a text message taken from string resources,
 * then reporting the result. The add command puts typed numbers both into a visible list and into
 * the numbers vector. Send adds any text left in the field and starts run on a new thread. run
 * reports the joined numbers to the server, then sends one message per number until cancelled,
 * counting failures. That count decides the closing alert and the bonus points. Static accessors
 * expose the queue, the menu, the parent screen and the cancel flag to other classes.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;
import com.dalnotia.peerbox.core.SettingsManager;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSenderForm extends ListScreen implements Runnable, ActionHandler {
    private final Command sendCommand;
    private final Command addCommand;
    private final ImageTextPanel numberField;
    private final ImageTextPanel numberLabel;
    private final PagedMenu numberList;
    private ListScreen parentScreen;
    /**
     * Numbers queued for sending. This is null until the first add or send, which creates it with
     * room for 7.
     */
    private Vector numbers;
    /**
     * Set to false at the start of each run and checked before each number, so a cancel stops
     * sending between messages, not in the middle of one.
     */
    private boolean cancelled;
    /**
     * Replaced when the first number is queued, so that the send command appears in the options
     * menu.
     */
    private CommandListScreen menu;

    public SmsSenderForm() {
        this(null);
    }

    public SmsSenderForm(ListScreen parent) {
        parentScreen = parent;
        ResourceStrings.getInstance();
        setTitle(ResourceStrings.getString(149));
        ResourceStrings.getInstance();
        String str = ResourceStrings.getString(147);
        ResourceStrings.getInstance();
        numberField = MobilBoom.createTitle(ResourceStrings.getString(144));
        numberField.setPasswordMask(3);
        ResourceStrings.getInstance();
        sendCommand = new Command(ResourceStrings.getString(148), Command.OK, 1);
        addCommand = new Command("Add number", Command.OK, 3);
        addItem(numberField);
        ResourceStrings.getInstance();
        numberList = new PagedMenu(ResourceStrings.getString(325));
        numberList.setCommand(CommandRegistry.getInstance().getSelectCommand());
        // Selecting an entry in the number list goes to a separate listener built on this form,
        // not to onCommand.
        numberList.setCommandListenerFor(new RemoveItemCommandListener(this));
        numberList.setExitFlags(false, true);
        addItem(numberList);
        numberLabel = new ImageTextPanel(str);
        addItem(numberLabel);
        setCommand(CommandRegistry.getInstance().getDetailsCommand());
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        menu = new CommandListScreen();
        menu.addCommandItem(addCommand);
        menu.setCommandListenerFor(this);
        setCommandListenerFor(this);
    }

    @Override
    public final void onCommand(Command cmd, ListItem2 item) {
        if (cmd == CommandRegistry.getInstance().getInfoCommand()) {
            // With no parent, as after the no-argument constructor, info returns to the default
            // tab instead.
            if (parentScreen == null) {
                MobilBoom.showDefaultTab();
                return;
            }
            MobilBoom.getInstance().showForm(parentScreen);
        } else if (cmd == CommandRegistry.getInstance().getDetailsCommand()) {
            FireCanvas.getInstance((Display) null).setPanel(menu);
        } else {
            if (cmd == sendCommand) {
                // Sending needs either a queued number or a field that is not blank; otherwise a
                // popup is shown and no thread starts.
                if (numbers != null && numbers.size() != 0 || !numberField.getText().trim().equals("")) {
                    // Text left in the field is queued as typed, and a field holding only spaces
                    // is skipped.
                    if (!numberField.getText().trim().equals("")) {
                        if (numbers == null) {
                            numbers = new Vector(7);
                        }
                        numbers.addElement(numberField.getText());
                    }
                    // Sending runs on its own thread because run opens message connections, which
                    // can block.
                    new Thread(this).start();
                    return;
                }
                ResourceStrings.getInstance();
                showPopup(ResourceStrings.getString(146), null);
            } else if (cmd == addCommand) {
                if (!numberField.getText().equals("")) {
                    if (numbers == null) {
                        numbers = new Vector(7);
                    }
                    // The list shows the text as typed, while the queue stores the trimmed text.
                    // layoutItem refreshes the list's layout after the addition.
                    numberList.addItem(numberField.getText(), null);
                    layoutItem(numberList);
                    numbers.addElement(numberField.getText().trim());
                    numberField.setText("");
                    // Chosen from the options menu: the form comes back with the number listed.
                    MobilBoom.getInstance().showForm(this);
                    // The menu is rebuilt with send ahead of add only when the first number is
                    // queued; later adds keep that menu.
                    if (numbers.size() == 1) {
                        menu = new CommandListScreen();
                        menu.addCommandEntry(sendCommand);
                        menu.addCommandItem(addCommand);
                        menu.setCommandListenerFor(this);
                    }
                }
            } else if (cmd == CommandRegistry.getInstance().getConfirmCommand()) {
                ResourceStrings.getInstance();
                MobilBoom.showMessage(ResourceStrings.getString(143));
            }
        }
    }

    @Override
    public final void run() {
        // Reset here so that a cancel from an earlier send does not stop this one.
        cancelled = false;
        MobilBoom.getInstance().runInBackground(new SendCancelListener(this));
        // Each number is followed by a semicolon: 111 and 222 give 111;222; for the invite report,
        // which is sent before any message.
        StringBuffer nums = new StringBuffer();
        for (int i = 0; i < numbers.size(); i++) {
            nums.append(numbers.elementAt(i).toString());
            nums.append(';');
        }
        NetworkUtil.startInviteFriend(nums.toString());
        int failed = 0;
        for (int i = 0; i < numbers.size(); i++) {
            try {
                // Checked at the top of each pass, so a number already being sent finishes first.
                // After a break, the failure count covers only the numbers tried.
                if (this.cancelled) {
                    break;
                }
                // A result of 0 from either check ends run at once. The top layer is popped and a
                // popup is shown, and no result alert or bonus follows.
                if (MobilBoom.getInstance().checkPermission("javax.microedition.io.Connector.sms") == 0 || MobilBoom.getInstance().checkPermission("javax.wireless.messaging.sms.send") == 0) {
                    FireCanvas.getInstance((Display) null).popLayer();
                    FireCanvas.getInstance((Display) null).getCurrentPanel().showPopup("Aplication has no permission to send SMS messages", null);
                    return;
                }
                String num = (String) numbers.elementAt(i);
                Logger.log("Sending message to : sms://" + num);
                MessageConnection conn = (MessageConnection) Connector.open("sms://" + num);
                TextMessage msg = (TextMessage) conn.newMessage("text");
                msg.setAddress("sms://" + num);
                ResourceStrings.getInstance();
                msg.setPayloadText(ResourceStrings.getString(277));
                conn.send(msg);
                conn.close();
            } catch (SecurityException e) {
                if (numbers.size() == 1) {
                    NetworkUtil.reportSms("5", (String) numbers.elementAt(i));
                }
                Logger.log(" #-SMSSenderForm_sendTextMessageExc " + e);
                failed++;
            } catch (Exception e) {
                if (numbers.size() == 1) {
                    NetworkUtil.reportSms("6", (String) numbers.elementAt(i));
                }
                Logger.log(" #-SMSSenderForm_sendTextMessageExc " + e);
                failed++;
            }
        }
        FireCanvas.getInstance((Display) null).popLayer();
        // With 3 numbers and 1 failure, the error alert is shown and 5 bonus points are still
        // added, since 1 is not 3. If all 3 fail, no points are added.
        if (failed != 0) {
            ResourceStrings.getInstance();
            String str = ResourceStrings.getString(142);
            MobilBoom.getInstance().showAlert(str, null, new ExitCommandListener3());
            if (failed != numbers.size()) {
                BillingManager.addBonusPoints(5);
            }
        } else {
            // Full success reports code 2 when there is a single number, adds 5 points, and builds
            // the alert from two strings placed around the bonus song count.
            if (numbers.size() == 1) {
                NetworkUtil.reportSms("2", (String) numbers.elementAt(0));
            }
            BillingManager.addBonusPoints(5);
            StringBuffer text = new StringBuffer();
            ResourceStrings.getInstance();
            text.append(ResourceStrings.getString(272)).append(SettingsManager.getInstance().getBonusSongs());
            ResourceStrings.getInstance();
            String message = text.append(ResourceStrings.getString(278)).toString();
            // On this path popLayer runs a second time, after the call above the branch.
            FireCanvas.getInstance((Display) null).popLayer();
            MobilBoom.getInstance().showAlert(message, null, new DownloadOptionsListener(this));
        }
    }

    /**
     * Static accessors let other classes in the package read and set this form's state.
     */
    static Vector getNumbers(SmsSenderForm form) {
        return form.numbers;
    }

    static CommandListScreen getMenu(SmsSenderForm form) {
        return form.menu;
    }

    // Always marks the sending as cancelled, whatever value is passed
    static boolean setCancelled(SmsSenderForm form, boolean value) {
        form.cancelled = true;
        return true;
    }

    static ListScreen getParentScreen(SmsSenderForm form) {
        return form.parentScreen;
    }
}
