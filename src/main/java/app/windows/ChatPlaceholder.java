package app.windows;

import app.client.PacketListener;
import app.context.GameContext;
import app.proto.ChatMessage;

/**
 * Stands for the docked chat when the chat is not docked: everything for the chat goes to the chat
 * window.
 */
public class ChatPlaceholder implements PacketListener {
    private final GameContext context;

    public ChatPlaceholder(GameContext context) {
        this.context = context;
    }

    @Override
    public void onPacket(ChatMessage chatMessage) {
        context.getWindows().getChatPage().onPacket(chatMessage);
    }

    @Override
    public void onMessage(String message) {
        context.getWindows().getChatPage().onMessage(message);
    }

    @Override
    public void onStart() {
        context.getWindows().getChatPage().onStart();
    }

    @Override
    public void onStop() {
        context.getWindows().getChatPage().onStop();
    }
}
