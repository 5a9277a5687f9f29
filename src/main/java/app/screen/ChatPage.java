/*
 * Panel that wraps a ChatPane, listens for chat packets and direct messages, and pushes itself
 * onto the window stack when needed. An incoming packet pushes the panel only when the pane
 * selects a destination for it. Direct messages and onStart push it unless it is already on top.
 * onStop moves the pane to its next destination only while the panel is on top, and needsRebuild
 * defers to the pane's update.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.client.PacketListener;

import app.panel.BasePanel;
import app.context.GameContext;

import app.ui.ScreenLayout;

import app.proto.ChatMessage;

import app.util.LocalizedStrings;

import app.battle.ChatPane;
import app.battle.ChatRules;

public class ChatPage extends BasePanel implements PacketListener {

    private final ChatPane chatPanel;
    private final core.EventBus screenStack = windows;
    private final app.assets.Assets skinProvider = assets;


    public ChatPage(GameContext context) {
        super(context, true);

        // Advanced chat is enabled only on desktop layouts for players of level 50 or higher; help
        // is always shown.
        this.chatPanel = new ChatPane(context, new ChatRules()
                .setShowHelp(true)
                .setAdvanced(ScreenLayout.isDesktop() && this.context.getLocalPlayer().getLevel() >= 50));
    }

    @Override
    public void onPacket(ChatMessage chatMessage) {
        // The peek check keeps the panel from being pushed a second time while it is already on
        // top.
        if (chatPanel.selectDestination(chatMessage) && screenStack.peek() != this) {
            screenStack.push(this);
        }
    }

    @Override
    public void onMessage(String message) {
        if (screenStack.peek() != this) {
            screenStack.push(this);
        }

        chatPanel.openDirectChat(message);
    }

    @Override
    public void onStart() {
        if (screenStack.peek() != this) {
            screenStack.push(this);
        }

        chatPanel.requestFocus();
    }

    @Override
    public void onStop() {
        if (screenStack.peek() == this) {
            this.chatPanel.selectNextDestination();
        }
    }

    @Override
    protected Actor createContent() {
        return chatPanel.createContent();
    }

    @Override
    protected String getKey() {
        return "chat";
    }


    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(skinProvider, "Chat");

        return strings.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        return chatPanel.update();
    }


    @Override
    public Image getIcon() {
        return new Image(skinProvider.getSkin().getRegion("icon_chat"));
    }
}
