package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

/**
 * Shows the reply to the message once login succeeds. If login is aborted, it returns to the given
 * screen.
 */
final class ResultHandler implements StringCallback {
    private final ListScreen callback;
    private final ChatMessage message;

    ResultHandler(ChatMessage argMessage, ListScreen argCallback) {
        this.message = argMessage;
        this.callback = argCallback;
    }

    public void accept(String arg) {
        if (arg != null) {
            ChatMessage.replyFrom(message, callback);
        } else {
            MobilBoom.getInstance().showForm(callback);
        }
    }
}
