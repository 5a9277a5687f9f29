/*
 * Sends a settings update carrying a seen notice to the server at most once, using the sent flag
 * kept in the world's camera notice state.
 */
package app.core;

import app.world.GameWorld;

import app.net.ActionQueue;

import app.proto.ClientMessage.ActionMessage;
import app.proto.CaptchaProto.SeenNotice;
import app.proto.CaptchaProto.SettingsUpdate;

import app.state.NoticeState;

public class RemoteMessenger {

    private final GameWorld player;
    private final ActionQueue chat;

    public RemoteMessenger(GameWorld player, ActionQueue chat) {
        this.player = player;
        this.chat = chat;
    }

    public void sendSeenNotice() {
        final NoticeState state = player.getCameraState();
        if (state.isSent()) {
            return; // message was already sent
        }
        // The flag is set before sending, so if send throws, the notice stays marked as sent and
        // is not tried again.
        state.setSent(true); // send this at most once
        chat.send(ActionMessage.newBuilder().setSettingsUpdate(
                SettingsUpdate.newBuilder().setSeenNotice(SeenNotice.getDefaultInstance())).build());
    }

}
