/*
 * Guild panel for giving a role a custom name. The select box lists each role except UNKNOWN,
 * showing the guild's name for that role and, when it differs, the default label in brackets.
 * Clicking the button passes the text field's contents and the role mapped from the list position
 * to sendRename. sendRename refuses while a rename is pending or when a non-empty name fails
 * nickname validation; otherwise it records the request and sends it.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.proto.ClientMessage;
import app.proto.GuildMessages;

import app.client.InputValidators;
import app.client.ProtoTypeLabelLoader;

import app.input.TextFieldFactory;

import app.model.Notification;
import app.model.Notification.NotificationType;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;

import app.util.LocalizedStrings;

import app.battle.GuildRoles;

public class RenameRolePage extends BasePanel {

    private SelectBox<String> roleSelect;
    private TextField nameField;
    private final Assets skinProvider = assets;

    public RenameRolePage(GameContext context) {
        super(context);
    }

    /**
     * Example: the custom name Captain with the label Officer gives Captain (Officer); when the
     * two strings are equal, the name appears only once.
     */
    private String formatRoleLabel(String roleName, String label) {
        if (roleName.equals(label)) {
            return roleName;
        }

        return roleName + " (" + label + ")";
    }

    /**
     * Example: the first list entry, index 0, yields forNumber(1); with nothing selected, index -1
     * yields forNumber(0).
     */
    private GuildMessages.Roles.GuildRole selectedRole() {
        // UNKNOWN is left out of the list, so the index is offset by one
        return GuildMessages.Roles.GuildRole.forNumber(roleSelect.getSelectedIndex() + 1);
    }

    /**
     * The pending check runs first, so a second rename is refused before its text is validated.
     */
    private void sendRename(String name, GuildMessages.Roles.GuildRole role) {
        LocalizedStrings status = new LocalizedStrings(skinProvider, "Status");

        if (context.getWorld().getGuild().getPendingRename() != null) {
            context.getWorld().showNotification(new Notification(status.get("notPossible"), NotificationType.ERROR));
            return;
        }

        // An empty name skips the nickname check and is sent as an empty string; any non-empty
        // name must pass isValidNickname.
        if (!name.isEmpty() && !InputValidators.isValidNickname(name)) {
            context.getWorld().showNotification(new Notification(status.get("roleNameIsInvalid"), NotificationType.ERROR));
            return;
        }

        var request = GuildMessages.GuildRequests.RenameRequest.newBuilder()
                .setName(name)
                .setRole(role)
                .build();

        // Stored before sending, so a repeated click before any reply hits the pending check.
        context.getWorld().getGuild().setPendingRename(request);

        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setGuildRequest(GuildMessages.GuildRequests.newBuilder()
                        .setRenameRequest(request))
                .build());
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "RenameGuildRole");

        var skin = skinProvider.getSkin();
        var guild = context.getWorld().getGuild().getGuildInfo();
        var roleLoader = new ProtoTypeLabelLoader(skinProvider);

        var roleNames = new com.badlogic.gdx.utils.Array<String>();

        for (var role : GuildMessages.Roles.GuildRole.values()) {
            if (role != GuildMessages.Roles.GuildRole.UNKNOWN) {
                String customName = GuildRoles.getRoleName(roleLoader, role, guild);
                String label = roleLoader.getLabel(role);

                roleNames.add(formatRoleLabel(customName, label));
            }
        }

        roleSelect = new SelectBox<>(skin);
        roleSelect.setName("rolesSelectBox");
        roleSelect.setItems(roleNames);

        nameField = TextFieldFactory.createTextField("", skinProvider);
        // Limits input to 25 characters in the field itself, before sendRename validates the text.
        nameField.setMaxLength(25);
        nameField.setName("roleNameTextField");
        nameField.setMessageText(labels.get("emptyResets"));

        Actor renameButton = ButtonFactory.makeBigButton(labels.get("renameRole"), skin);
        renameButton.setName("renameRoleTextButton");

        var table = new Table();

        table.add(new Label(labels.get("role"), skin, "small")).padTop(4).row();
        table.add(roleSelect).width(302).row();
        table.add(new Label(labels.get("newName"), skin, "small")).padTop(4).row();
        table.add(nameField).prefWidth(302).row();
        table.add(renameButton).padTop(4).row();

        // The text and selection are read at click time; no button state tracks them, so input is
        // checked only when sending.
        renameButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sendRename(nameField.getText(), selectedRole());
            }
        });

        return table;
    }

    @Override
    protected String getTitle() {
        LocalizedStrings labels = new LocalizedStrings(skinProvider, "RenameGuildRole");

        return labels.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(skinProvider.getSkin().getRegion("icon_guild"));
    }
}
