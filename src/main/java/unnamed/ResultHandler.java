/*
 * Result callback: a non-null result goes on to reply from the stored chat message with the return
 * screen, while null shows the return screen again.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class ResultHandler implements StringCallback {
    private final ListScreen returnScreen;
    private final ChatMessage message;

    ResultHandler(ChatMessage message, ListScreen returnScreen) {
        this.message = message;
        this.returnScreen = returnScreen;
    }

    public void accept(String result) {
        if (result != null) {
            ChatMessage.replyFrom(message, returnScreen);
        } else {
            MobilBoom.getInstance().showForm(returnScreen);
        }
    }
}
