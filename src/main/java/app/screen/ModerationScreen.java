/*
 * Moderator panel that lists logged moderation payloads, copies one to the clipboard when tapped,
 * and sends moderation commands to the server. One button sends a fixed teleport to a named
 * destination. The other opens a dialog with a text field whose contents are sent as a custom
 * command on confirm. Both commands go out as a settings update wrapping a ModerationCommand, and
 * the shared dialog helper is hidden whenever the panel hides.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage;
import app.proto.ModerationPackets;
import app.proto.CaptchaProto;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.battle.CommandDialogHelper;

import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.model.Notification;

import app.panel.BasePanel;
import app.context.GameContext;
import app.net.ActionQueue;

public class ModerationScreen extends BasePanel {
    private final ActionQueue network = connection;

    /**
     * One dialog helper serves the whole panel; onHide hides it so an open dialog does not outlive
     * the panel.
     */
    private final CommandDialogHelper dialog = new CommandDialogHelper(assets);

    @Override
    protected void onHide() {
        dialog.hideDialog();
    }

    public ModerationScreen(GameContext gameContext) {
        super(gameContext);
    }

    /**
     * Copies the text, then confirms the copy with a status notification.
     */
    private void copyToClipboard(String str) {
        Gdx.app.getClipboard().setContents(str);

        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        context.getWorld().showNotification(new Notification(strings.get("copiedText")));
    }

    /**
     * The command text is sent as typed, including an empty string if the field was left blank.
     */
    private void sendCommand(String command) {
        network.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setSettingsUpdate(
                                CaptchaProto.SettingsUpdate.newBuilder()
                                        .setModeration(ModerationPackets.ModerationCommand.newBuilder().setCustomCommand(command)))
                        .build());
    }

    /**
     * The destination is a fixed name; the button that triggers this uses the "temple" label key.
     */
    private void teleportToHeartIsland() {
        network.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setSettingsUpdate(
                                CaptchaProto.SettingsUpdate.newBuilder()
                                        .setModeration(
                                                ModerationPackets.ModerationCommand.newBuilder()
                                                        .setTeleport(ModerationPackets.ModerationCommand.Destination.newBuilder().setName("Heart Island"))))
                        .build());
    }

    /**
     * Reads the field when the dialog confirms, not when it opens, so the final typed text is what
     * gets sent.
     */
    private void sendFromField(TextInput field) {
        String command = field.getText();
        sendCommand(command);
    }

    private void openCustomCommand() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Moderations");
        Skin skin = assets.getSkin();

        // A new field is created on each open, so earlier text never carries over.
        TextInput field = TextFieldFactory.createTextField("", assets);
        field.setName("commandTextField");

        Table content = new Table();
        content.add(new Label(strings.get("command"), skin, "small")).row();
        content.add(field).prefWidth(604).row();

        dialog.showCommandDialog(content, stage, strings.get("title"), () -> sendFromField(field));
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Moderations");
        Skin skin = assets.getSkin();

        Table textTable = new Table();
        textTable.setName("payloadsTable");
        // One row per logged payload in the log's iteration order; each listener captures its own
        // payload for copying.
        for (String payload : game.getModerationLog()) {
            Actor wrap = ActorWrapper.wrap(new Label(payload, skin, "small"));
            wrap.addListener(
                    new ActionClickListener() {
                        @Override
                        public void onClick() {
                            copyToClipboard(payload);
                        }
                    });

            textTable.add(wrap).growX().top().row();
        }
        // A growY filler at the bottom pushes the rows to the top of the scroller when there are
        // few of them.
        textTable.add(new Actor()).growY();
        ScrollPanel scroller = new ScrollPanel(textTable, skin, "semiTransparent");

        // The custom command button uses the destructive style, while the teleport button uses the
        // plain big style.
        Actor fullCommandButton = ButtonFactory.makeBigDestructiveButton(strings.get("customCommand"), skin);
        fullCommandButton.setName("commandButton");

        Actor houseButton = ButtonFactory.makeBigButton(strings.get("temple"), skin);
        houseButton.setName("templeButton");

        Table mainMenu = new Table();
        mainMenu.add(new Label(strings.get("results"), skin, "small")).row();
        mainMenu.add(scroller).prefWidth(604).prefHeight(260).row();
        mainMenu.add(houseButton).padTop(4).row();
        mainMenu.add(fullCommandButton).padTop(4).row();

        houseButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        teleportToHeartIsland();
                    }
                });
        fullCommandButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        openCustomCommand();
                    }
                });
        return mainMenu;
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Moderations");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_moderator"));
    }
}
