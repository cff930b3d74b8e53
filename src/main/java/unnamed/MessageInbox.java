package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The inbox: one row per message, newest first. Received and sent messages are kept in the RMS
 * messages record as the concatenated toXml() of each message; the single instance loads them on a
 * thread and is ready afterwards.
 */
public final class MessageInbox extends ListScreen implements ActionHandler {
    private static MessageInbox instance;

    private final Vector messages = new Vector();
    private final CommandListScreen menu;
    private final Command viewCommand;
    private final Command openLinkCommand;
    private final Command refreshCommand;
    private final Command deleteCommand;

    private boolean ready;
    private boolean scrollLocked;
    private boolean refreshDisabled;
    private boolean busy;
    private boolean needsReload;
    private boolean loaded;
    private int unread;
    /** Where the inbox was opened from: the app-wide return screen then, which the downloads may change later. */
    private ListScreen returnScreen;

    private MessageInbox() {
        setTitle(ResourceStrings.getString(171));
        viewCommand = new Command(ResourceStrings.getString(171), 4, 1);
        openLinkCommand = new Command(ResourceStrings.getString(254), 4, 1);
        refreshCommand = CommandRegistry.getInstance().getReplyCommand();
        deleteCommand = CommandRegistry.getInstance().getExitCommand();

        menu = new CommandListScreen();
        menu.addCommandItem(CommandRegistry.getInstance().getStopCommand());
        menu.addCommandItem(refreshCommand);
        menu.addCommandItem(deleteCommand);
        menu.setCommandListenerFor(this);

        setCommand(CommandRegistry.getInstance().getDetailsCommand());
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        setCommandListenerFor(this);

        new Thread(new MessageStoreLoader(this)).start();
    }

    public static MessageInbox getInstance() {
        if (instance == null) {
            instance = new MessageInbox();
        }
        return instance;
    }

    public final void lockScroll(boolean locked) {
        scrollLocked = locked;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void showForm(ListScreen screen) {
        if (FireCanvas.getInstance(null).getCurrentPanel() != this) {
            returnScreen = MobilBoom.getInstance().getReturnScreen();
        }
        MobilBoom.getInstance().showForm(screen);
    }

    public final void getSelection() {
        updateCounter(this);
    }

    public final ListItem2 getListBox() {
        return getSelectedItem();
    }

    /**
     * Downloads the new messages behind the wait popup and adds them above the stored ones (the
     * server hands each message out once), and shows the inbox once it is ready.
     */
    public final void refresh() {
        refreshDisabled = false;
        busy = true;
        MobilBoom.getInstance().runInBackground(new ConfirmCommandListener5(this));
        NetworkUtil.fetchMessages(new MessageListHandler(this, false, true));
        new Thread(new ConnectionWaiter(this)).start();
    }

    public final Command getViewCommand() {
        return viewCommand;
    }

    public final Command getOpenLinkCommand() {
        return openLinkCommand;
    }

    /**
     * Stores a message, a sent one for example, at the top of the list.
     */
    public final void add(ChatMessage message) {
        messages.insertElementAt(message, 0);
        triggerRebuild(this);
        triggerSave(this);
    }

    public final void onCommand(Command c, ListItem2 view) {
        if (c == CommandRegistry.getInstance().getDetailsCommand()) {
            FireCanvas.getInstance(null).setPanel(menu);
        } else if (c == CommandRegistry.getInstance().getInfoCommand() || c == viewCommand) {
            if (FireCanvas.getInstance(null).getCurrentPanel() != this) {
                MobilBoom.getInstance().showForm(this);
            } else {
                MobilBoom.getInstance().setReturnScreen(returnScreen);
                MobilBoom.getInstance().showReturnScreen();
            }
        } else if (c == refreshCommand) {
            refresh();
        } else if (c == CommandRegistry.getInstance().getStopCommand()) {
            MobilBoom.getInstance().showForm(new MessageComposer(this, null));
        } else {
            ListItem2 selected = getSelectedItem();
            if (!(selected instanceof ListBox)) {
                return;
            }
            ChatMessage message = (ChatMessage) ((ListBox) selected).getSelectedItem().getValue();
            if (c == CommandRegistry.getInstance().getSelectCommand()) {
                message.show(this, true, true, null);
                message.markRead(false);
                ((ListBox) selected).getSelectedItem().setImage(ImageCache.getInstance().loadImage("/bullet.png"));
                updateCounter(this);
                triggerSave(this);
            } else if (c == deleteCommand) {
                MobilBoom.getInstance().showAlert(ResourceStrings.getString(70), null,
                        new MessageDeleteListener(this));
            } else if (c == openLinkCommand) {
                StoreController.getInstance().showItemMenu(FireCanvas.getInstance(null).getCurrentPanel(),
                        message.getSenderNick());
            } else if (c == CommandRegistry.getInstance().getBackCommand()) {
                // The sender and date popup of a message shown through its content.
                message.onCommand(c, view);
            }
        }
    }

    /**
     * Reads the stored messages, each framed as "<m=length>...</m>" with the UTF-8 byte length of
     * its body.
     */
    static void loadStored(MessageInbox inbox) {
        byte[] data = RmsStore.getInstance().loadMessages();
        if (data != null) {
            int pos = 0;
            while (pos + 3 < data.length && data[pos] == '<' && data[pos + 1] == 'm' && data[pos + 2] == '=') {
                int start = pos + 3;
                int length = 0;
                while (data[start] != '>') {
                    length = length * 10 + (data[start] - '0');
                    start++;
                }
                start++;
                inbox.messages.addElement(new ChatMessage(data, start, length));
                // Skip the body and "</m>".
                pos = start + length + 4;
            }
        }
        triggerRebuild(inbox);
        updateCounter(inbox);
        inbox.ready = true;
    }

    static boolean disableRefresh(MessageInbox inbox, boolean value) {
        inbox.refreshDisabled = true;
        return true;
    }

    static boolean resetBusy(MessageInbox inbox, boolean value) {
        inbox.busy = false;
        return false;
    }

    static boolean markNeedsReload(MessageInbox inbox, boolean value) {
        inbox.needsReload = true;
        return true;
    }

    static void decrementUnread(MessageInbox inbox) {
        inbox.unread--;
    }

    static boolean isLoaded(MessageInbox inbox) {
        return inbox.loaded;
    }

    static boolean setLoaded(MessageInbox inbox, boolean value) {
        inbox.loaded = true;
        return true;
    }

    static Vector getMessages(MessageInbox inbox) {
        return inbox.messages;
    }

    /**
     * The popup is closed here unless the user already cancelled the wait. A replace drops the
     * stored messages first; the new ones go to the top in the order received.
     */
    static void onMessagesDownloaded(MessageInbox inbox, Vector received, boolean replace) {
        if (!inbox.refreshDisabled) {
            FireCanvas.getInstance(null).popLayer();
        }
        inbox.busy = false;
        if (replace) {
            inbox.messages.removeAllElements();
        }
        for (int i = received.size() - 1; i >= 0; i--) {
            inbox.messages.insertElementAt(received.elementAt(i), 0);
            // the main screen's ticker shows the new messages, newest first
            MessageQueue.getInstance().enqueue((ChatMessage) received.elementAt(i));
        }
        triggerRebuild(inbox);
        updateCounter(inbox);
        triggerSave(inbox);
    }

    /**
     * Counts the unread messages again and shows the count in the caption.
     */
    static void updateCounter(MessageInbox inbox) {
        inbox.unread = 0;
        for (int i = 0; i < inbox.messages.size(); i++) {
            if (((ChatMessage) inbox.messages.elementAt(i)).isNew()) {
                inbox.unread++;
            }
        }
        inbox.setCaption("" + inbox.unread);
    }

    /**
     * Rebuilds the rows from the messages: subject and sender, with a green bullet for unread
     * ones.
     */
    static void triggerRebuild(MessageInbox inbox) {
        inbox.reset();
        ItemListBuilder builder = new ItemListBuilder();
        for (int i = 0; i < inbox.messages.size(); i++) {
            ChatMessage message = (ChatMessage) inbox.messages.elementAt(i);
            builder.addItem(new MediaListItem(message.getSubject(), message.getSenderNick(),
                    ImageCache.getInstance().loadImage(message.isNew() ? "/bullet_green.png" : "/bullet.png"),
                    message, false));
        }
        builder.setCommands(inbox, CommandRegistry.getInstance().getSelectCommand());
        builder.buildVisuals(inbox, true, true);
        builder.showVisuals(inbox);
        inbox.setNeedsReset(true);
        inbox.resetPointer(false);
    }

    static void triggerSave(MessageInbox inbox) {
        StringBuffer xml = new StringBuffer();
        for (int i = 0; i < inbox.messages.size(); i++) {
            xml.append(((ChatMessage) inbox.messages.elementAt(i)).toXml());
        }
        try {
            RmsStore.getInstance().saveMessages(xml.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.log("Error saving messages " + e.toString());
        }
    }
}
