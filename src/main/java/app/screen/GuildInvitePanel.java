/*
 * A small form for inviting a player into the guild: a name text field and an invite button whose
 * click passes the field's current text to invitePlayer. That method runs three checks in order
 * (guild capacity, name validity, pending invite). Only when all three pass does it store the
 * invite as pending on the guild state and send it through the action queue.
 */
package app.screen;

import app.client.InputValidators;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage.ActionMessage;
import app.proto.GuildMessages;
import app.proto.GuildMessages.GuildRequests;
import app.proto.GuildMessages.GuildRequests.InviteRequest;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.input.TextFieldFactory;
import app.input.TextInput;

import app.context.GameContext;
import app.panel.BasePanel;

import app.util.LocalizedStrings;

import app.model.Notification;

import app.state.Guild;
import app.assets.Assets;
import app.net.ActionQueue;

public class GuildInvitePanel extends BasePanel {
    /**
     * These alias inherited BasePanel fields. Java evaluates them after super(game) returns, so
     * each one captures the value set during base construction.
     */
    private final Assets ui = assets;
    private final ActionQueue session = connection;

    public GuildInvitePanel(final GameContext game) {
        super(game);
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "InviteGuildMember").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_guild"));
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings strings = new LocalizedStrings(ui, "InviteGuildMember");
        final Skin skin = ui.getSkin();

        final TextInput invitePlayerTextField = TextFieldFactory.createTextField(ui);
        invitePlayerTextField.setName("invitePlayerTextField");

        final Actor inviteTextButton = ButtonFactory.makeBigButton(strings.get("invite"), skin);
        inviteTextButton.setName("inviteTextButton");

        final Table main = new Table();
        main.add(new Label(strings.get("player"), skin, "small")).row();
        main.add(invitePlayerTextField).prefWidth(302F).row();
        main.add(inviteTextButton).padTop(4F).row();
        inviteTextButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                invitePlayer(invitePlayerTextField.getText());
            }
        });
        return main;
    }

    private void invitePlayer(final String playerName) {
        final LocalizedStrings strings = new LocalizedStrings(ui, "Status");

        final GuildMessages.GuildData.Guild data = game.getGuild().getGuildInfo();
        final int count = data.getMembersCount();
        final int limit = data.getMemberLimit();

        // Capacity is checked first. With 20 members and a limit of 20, the invite is refused with
        // tooManyGuildPlayers before the name is looked at.
        if (count >= limit) {
            final Notification notification = new Notification(strings.get("tooManyGuildPlayers"));
            game.showNotification(notification);
            return;
        }

        // A name that fails InputValidators.isValidCharacterName is refused locally with the
        // guildPlayerOffline message, and no request is sent.
        final boolean invalid = !InputValidators.isValidCharacterName(playerName);
        if (invalid) {
            final Notification notification = new Notification(strings.get("guildPlayerOffline"));
            game.showNotification(notification);
            return;
        }

        final Guild g = game.getGuild();
        // One invite at a time: a recorded pending invite yields notPossible. Of the three
        // refusals, it is the only one created with the ERROR type.
        if (g.getPendingInvite() != null) {
            final Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return;
        }
        final InviteRequest invite = InviteRequest.newBuilder().setName(playerName).build();
        // Stored as pending before it is sent, so a quick second click is refused by the check
        // above.
        g.setPendingInvite(invite);
        final ActionMessage a = ActionMessage.newBuilder().setGuildRequest(GuildRequests.newBuilder().setInviteRequest(invite)).build();
        session.send(a);
    }
}
