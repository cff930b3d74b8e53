package unnamed;

/**
 * Loads the stored messages into the inbox off the calling thread.
 */
final class MessageStoreLoader implements Runnable {
    private final MessageInbox inbox;

    MessageStoreLoader(MessageInbox inbox) {
        this.inbox = inbox;
    }

    public final void run() {
        MessageInbox.loadStored(inbox);
    }
}
