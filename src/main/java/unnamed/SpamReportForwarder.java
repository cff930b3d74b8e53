/*
 * Passes the spam-report reply bytes unchanged to the chat message's static handler, along with
 * the message.
 */
package unnamed;

final class SpamReportForwarder extends ResponseHandler3 {
    private final ChatMessage target;

    SpamReportForwarder(ChatMessage chat)
    {
        target = chat;
    }

    public final void onResponse(byte data[])
    {
        ChatMessage.handleSpamResponse(target, data);
    }
}
