/*
 * Guild panel for removing a member or an invited player. createContent fills a sorted name list,
 * wires a listener that re-evaluates the kick button whenever the selection changes, and sends
 * clicks to requestKick. requestKick always asks for confirmation through a dialog before sendKick
 * runs. sendKick refuses while a kick is already pending; otherwise it records the request on the
 * guild state and sends it.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.proto.ClientMessage;
import app.proto.GuildMessages;

import app.client.ProtoTypeLabelLoader;

import app.model.Notification;
import app.model.Notification.NotificationType;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.battle.GuildRoles;

public class KickMemberPage extends BasePanel {

    private SelectBox<String> playerSelect;
    private ActionButton kickButton;
    /**
     * Null until the first kick click; on later clicks it is passed back to replaceConfirmText,
     * and onHide hides any open dialog.
     */
    private AppDialog confirmDialog;
    private final Assets skinProvider = assets;

    public KickMemberPage(GameContext context) {
        super(context);
    }

    /**
     * Unlike role changes, every kick goes through the confirmation dialog. The player name is
     * captured in the callback at click time, so changing the selection while the dialog is open
     * does not change the target.
     */
    private void requestKick(String player) {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "KickGuildMember");

        confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, skinProvider,
                labels.get("confirm"), () -> confirmKick(player));
    }

    /**
     * Only one kick may be pending: while the guild holds a non-null pending kick, this shows the
     * notPossible error and nothing is sent.
     */
    private void sendKick(String player) {
        LocalizedStrings status = new LocalizedStrings(skinProvider, "Status");

        if (context.getWorld().getGuild().getPendingKick() != null) {
            context.getWorld().showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
            return;
        }

        var request = GuildMessages.GuildRequests.KickRequest.newBuilder()
                .setPlayer(player)
                .build();

        // Recorded before sending, so a repeated confirmation is rejected by the check above.
        context.getWorld().getGuild().setPendingKick(request);

        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setGuildRequest(GuildMessages.GuildRequests.newBuilder()
                        .setKickRequest(request))
                .build());
    }

    private void confirmKick(String player) {
        sendKick(player);
    }

    /**
     * The button is disabled when compareRoles(selected, myRole) is zero or more. An UNKNOWN role
     * is not checked on its own here, so the outcome for it depends only on compareRoles.
     */
    private void updateKickButton() {
        GuildMessages.GuildData.Guild guild = context.getWorld().getGuild().getGuildInfo();

        var selected = GuildRoles.findRoleByName(guild, playerSelect.getSelected());
        var myRole = GuildRoles.findRoleByName(guild, game.getPlayer().getName());

        boolean outranked = GuildRoles.compareRoles(selected, myRole) >= 0;

        kickButton.setDisabled(outranked);
    }

    @Override
    public void onHide() {
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "KickGuildMember");

        var skin = skinProvider.getSkin();
        var guild = context.getWorld().getGuild().getGuildInfo();

        var allPlayers = new com.badlogic.gdx.utils.Array<String>();

        // Members and invited names are merged and then sorted alphabetically, so both can be
        // chosen as kick targets.
        for (var member : guild.getMembersList()) {
            allPlayers.add(member.getName());
        }

        for (String invited : guild.getInvitedList()) {
            allPlayers.add(invited);
        }

        allPlayers.sort();

        playerSelect = new SelectBox<>(skin);
        playerSelect.setName("playersSelectBox");
        playerSelect.setItems(allPlayers);

        AdminResponseText roleLoader = new ProtoTypeLabelLoader(skinProvider);
        var roleNames = new com.badlogic.gdx.utils.Array<String>();

        for (var role : GuildMessages.Roles.GuildRole.values()) {
            if (role != GuildMessages.Roles.GuildRole.UNKNOWN) {
                roleNames.add(roleLoader.getLabel(role));
            }
        }

        kickButton = ButtonFactory.makeBigDestructiveButton(labels.get("kick"), skinProvider.getSkin());
        kickButton.setName("kickTextButton");

        var table = new Table();

        table.add(new Label(labels.get("player"), skin, "small")).row();
        table.add(playerSelect).width(302).row();
        table.add(kickButton).padTop(4).row();

        // Runs once before the listener is attached, so the button reflects the first selection.
        updateKickButton();

        playerSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateKickButton();
            }
        });

        kickButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                requestKick(playerSelect.getSelected());
            }
        });

        return table;
    }

    @Override
    protected String getTitle() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "KickGuildMember");

        return labels.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(skinProvider.getSkin().getRegion("icon_guild"));
    }
}
