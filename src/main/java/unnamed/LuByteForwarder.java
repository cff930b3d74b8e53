package unnamed;

/**
 * Hands the raw spam-report reply to the chat message.
 */
final class LuByteForwarder extends ResponseHandler3 {
    private final ChatMessage target;

    LuByteForwarder(ChatMessage chat)
    {
        target = chat;
    }

    public final void onResponse(byte data[])
    {
        ChatMessage.handleSpamResponse(target, data);
    }
}
