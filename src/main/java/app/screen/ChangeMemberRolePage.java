/*
 * Guild panel that lets the local player pick a member or invited name and a target role, then
 * sends a role-change request to the server. createContent builds both select boxes and the
 * button, and wires listeners so every selection change re-runs updateButtonState. A click goes
 * through requestRoleChange, which shows a confirmation dialog first when a leader picks LEADER,
 * and then reaches sendRoleChange. sendRoleChange records the request as the guild's pending role
 * change before sending it, and refuses while one is already pending.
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

import app.util.LocalizedStrings;

import app.battle.GuildRoles;

public class ChangeMemberRolePage extends BasePanel {

    /**
     * Holds member names followed by invited names, sorted together into one list; the selected
     * string is sent as the target player.
     */
    private SelectBox<String> playerSelect;
    /**
     * Lists every role except UNKNOWN, in enum order, so that selectedRole can map a list position
     * back to a role.
     */
    private SelectBox<String> roleSelect;
    private ActionButton changeRoleButton;
    /**
     * Null until the first leader confirmation is shown; on later calls it is passed back into
     * replaceConfirmText, and onHide hides it.
     */
    private AppDialog confirmDialog;
    private final Assets skinProvider = assets;

    public ChangeMemberRolePage(GameContext context) {
        super(context);
    }

    /**
     * Only one role change may be in flight: while the guild holds a non-null pending role change,
     * this shows the localized notPossible error and sends nothing.
     */
    private void sendRoleChange(String player, GuildMessages.Roles.GuildRole role) {
        LocalizedStrings status = new LocalizedStrings(skinProvider, "Status");

        if (context.getWorld().getGuild().getPendingRoleChange() != null) {
            context.getWorld().showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
            return;
        }

        var request = GuildMessages.GuildRequests.ChangeRoleRequest.newBuilder()
                .setPlayer(player)
                .setRole(role)
                .build();

        // The request is stored before sending, so a second click that comes before any reply is
        // stopped by the pending check above.
        context.getWorld().getGuild().setPendingRoleChange(request);

        // The request is nested as the ChangeRole field of a GuildRequests, which goes inside an
        // ActionMessage.
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setGuildRequest(GuildMessages.GuildRequests.newBuilder()
                        .setChangeRole(request))
                .build());
    }

    /**
     * Example: the first list entry, index 0, yields forNumber(1); with nothing selected,
     * getSelectedIndex returns -1 and this yields forNumber(0).
     */
    private GuildMessages.Roles.GuildRole selectedRole() {
        // UNKNOWN is left out of the list, so the index is offset by one
        return GuildMessages.Roles.GuildRole.forNumber(roleSelect.getSelectedIndex() + 1);
    }

    /**
     * Callback run by the confirmation dialog; it sends the change without asking again.
     */
    private void confirmRoleChange(String player, GuildMessages.Roles.GuildRole role) {
        sendRoleChange(player, role);
    }

    /**
     * A confirmation dialog appears only when the local player is leader and the chosen role is
     * LEADER, and its confirm action carries the player and role captured here. Every other
     * combination is sent at once.
     */
    private void requestRoleChange(String player, GuildMessages.Roles.GuildRole role) {
        if (GuildRoles.isLeader(game) && role == GuildMessages.Roles.GuildRole.LEADER) {
            LocalizedStrings labels = new LocalizedStrings(skinProvider, "ChangeGuildMemberRole");
            String text = labels.get("confirmNewLeader");
            confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, skinProvider, text,
                    () -> confirmRoleChange(player, role));
            return;
        }

        sendRoleChange(player, role);
    }

    /**
     * Disables the button in three cases: the selected name resolves to UNKNOWN,
     * compareRoles(selected, myRole) is zero or more, or compareRoles(target role, myRole) is
     * above zero. A target role equal to the player's own role is therefore allowed, while an
     * equal current role is not.
     */
    private void updateButtonState() {
        GuildMessages.GuildData.Guild guild = context.getWorld().getGuild().getGuildInfo();

        var selected = GuildRoles.findRoleByName(guild, playerSelect.getSelected());
        var myRole = GuildRoles.findRoleByName(guild, game.getPlayer().getName());

        boolean unknownRole = selected == GuildMessages.Roles.GuildRole.UNKNOWN;
        boolean outranked = GuildRoles.compareRoles(selected, myRole) >= 0;
        boolean outrankedTarget = GuildRoles.compareRoles(selectedRole(), myRole) > 0;

        changeRoleButton.setDisabled(unknownRole || outranked || outrankedTarget);
    }

    /**
     * Dismisses a confirmation that is still open, so it does not stay on the stage after the
     * panel is hidden.
     */
    @Override
    public void onHide() {
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "ChangeGuildMemberRole");

        var skin = skinProvider.getSkin();
        var guild = context.getWorld().getGuild().getGuildInfo();

        // Members come first, then invited names; the sort below merges them into one alphabetical
        // list, so invited players can also be chosen.
        var allPlayers = new com.badlogic.gdx.utils.Array<String>();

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

        var roleLoader = new ProtoTypeLabelLoader(skinProvider);
        var roleNames = new com.badlogic.gdx.utils.Array<String>();

        // UNKNOWN is skipped so that list positions line up with the offset in selectedRole.
        // Display names come from GuildRoles.getRoleName, which also receives the guild.
        for (var role : GuildMessages.Roles.GuildRole.values()) {
            if (role != GuildMessages.Roles.GuildRole.UNKNOWN) {
                roleNames.add(GuildRoles.getRoleName(roleLoader, role, guild));
            }
        }

        roleSelect = new SelectBox<>(skin);
        roleSelect.setName("rolesSelectBox");
        roleSelect.setItems(roleNames);

        changeRoleButton = ButtonFactory.makeBigButton(labels.get("changeRole"), skinProvider.getSkin());
        changeRoleButton.setName("changeRoleTextButton");

        var table = new Table();

        table.add(new Label(labels.get("player"), skin, "small")).row();
        table.add(playerSelect).width(302).row();
        table.add(new Label(labels.get("newRole"), skin, "small")).padTop(4).row();
        table.add(roleSelect).width(302).row();
        table.add(changeRoleButton).padTop(4).row();

        // Runs once before the listeners are attached, so the button matches the initial
        // selections.
        updateButtonState();

        playerSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateButtonState();
            }
        });

        roleSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateButtonState();
            }
        });

        changeRoleButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Both selections are read at click time, so the request always uses the current
                // player and role.
                requestRoleChange(playerSelect.getSelected(), selectedRole());
            }
        });

        return table;
    }

    @Override
    protected String getTitle() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "ChangeGuildMemberRole");

        return labels.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(skinProvider.getSkin().getRegion("icon_guild"));
    }
}
