package app.ui2;

import app.battle.ChatPane;
import app.battle.ChatRules;
import app.client.PacketListener;
import app.context.GameContext;
import app.proto.ChatMessage;
import app.ui.ScreenLayout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The chat docked under the map, shown instead of the chat window when the settings ask for a
 * docked chat. It hosts the same chat pane as the chat window.
 */
public class ChatPanel extends BasePanel implements PacketListener {
    private final ChatPane chatPane;
    private Table content;

    public ChatPanel(GameContext context, Stage stage, Stage secondaryStage) {
        super(context, stage, secondaryStage);
        // As in the chat window, advanced chat is for desktop players at level 50 or above.
        chatPane = new ChatPane(context, new ChatRules()
                .setShowHelp(true)
                .setDocked(true)
                .setAdvanced(ScreenLayout.isDesktop() && context.getLocalPlayer().getLevel() >= 50));
    }

    @Override
    protected Actor createActor() {
        content = new Table();
        content.setName("dockedChatTable");
        content.add(chatPane.createContent()).grow();
        return content;
    }

    /**
     * Rebuilds the pane when it asks for it.
     */
    public void update() {
        if (chatPane.update()) {
            content.clearChildren();
            content.add(chatPane.createContent()).grow();
        }
    }

    @Override
    public void onPacket(ChatMessage chatMessage) {
        chatPane.selectDestination(chatMessage);
    }

    @Override
    public void onMessage(String message) {
        chatPane.openDirectChat(message);
    }

    @Override
    public void onStart() {
        chatPane.requestFocus();
    }

    @Override
    public void onStop() {
        chatPane.selectNextDestination();
    }
}
