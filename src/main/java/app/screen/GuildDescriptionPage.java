/*
 * Lets the player edit the guild description in a text area and submit it to the server.
 * createContent builds the layout and wires two listeners: edits refresh the character-count label
 * through updateSizeLabel, and the button runs saveDescription. saveDescription stores the
 * outgoing request as the guild's pending description before sending it, and refuses a new submit
 * while a pending description is still set.
 */
package app.screen;

import app.assets.AssetCatalog;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.model.Notification;

import app.input.TextAreaInput;

import app.client.InputValidators;
import app.ui.TextStyleToolbar;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.proto.ClientMessage;
import app.proto.GuildMessages;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.world.GameWorld;

public class GuildDescriptionPage extends BasePanel {
    /**
     * Created in createContent; saveDescription and updateSizeLabel both read it, so neither may
     * run before the content is built.
     */
    private TextAreaInput descriptionField;
    private Label descriptionSizeLabel;
    private final Assets resources = assets;
    private final GameWorld player = game;

    public GuildDescriptionPage(GameContext context) {
        super(context);
    }

    private void saveDescription() {
        LocalizedStrings status = new LocalizedStrings(resources, "Status");
        // A non-null pending description means an earlier submit is still recorded, so a second
        // request is blocked with an error notification.
        if (player.getGuild().getPendingDescription() != null) {
            player.showNotification(new Notification(
                    status.get("notPossible"),
                    Notification.NotificationType.ERROR
            ));
            return;
        }

        // The length rule itself is in InputValidators; the 2500 shown in this message and in the
        // size label is display text, not the check.
        if (!InputValidators.isWithinMessageLimit(descriptionField.getText())) {
            String tip = status.get("guildDescriptionInvalidTemplate");
            com.badlogic.gdx.utils.StringBuilder maxSize = Formatter.formatNumber(2500L);
            player.showNotification(new Notification(Formatter.format(tip, maxSize)));
            return;
        }

        GuildMessages.DescriptionRequest.DescriptionData descriptionData = GuildMessages.DescriptionRequest.DescriptionData.newBuilder()
                .setDescription(descriptionField.getText())
                .build();
        // Marked pending before the send, so a click that arrives in the meantime is stopped by
        // the guard above.
        player.getGuild().setPendingDescription(descriptionData);
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setDescriptionRequest(GuildMessages.DescriptionRequest.newBuilder()
                        .setDescriptionData(descriptionData))
                .build());
    }

    /**
     * Shows used/maximum; for example, a 120-character text gives "120/2500". The count comes from
     * Formatter.lengthOf, so what counts as a character is decided there.
     */
    private void updateSizeLabel() {
        descriptionSizeLabel.setText(Formatter.format(
                "%s/%s",
                Formatter.formatNumber(Formatter.lengthOf(descriptionField.getText())),
                Formatter.formatNumber(2500L)
        ));
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings changeGuildDescription = new LocalizedStrings(resources, "ChangeGuildDescription");

        Skin s = resources.getSkin();

        descriptionSizeLabel = new Label("", s, "small");
        descriptionSizeLabel.setName("descriptionSizeLabel");
        // Starts from the guild's current description, so the player edits the existing text
        // rather than retyping it.
        descriptionField = new TextAreaInput(player.getGuild().getGuildInfo().getDescription(), s);
        descriptionField.setName("descriptionTextArea");
        Actor button = ButtonFactory.makeBigButton(changeGuildDescription.get("change"), s);
        button.setName("changeTextButton");
        AssetCatalog assets = context.getData().sprites().getEmojis();

        Actor header = TextStyleToolbar.createToolbar(
                descriptionField,
                resources,
                assets
        );

        Table wrap = new Table();
        wrap.add(descriptionSizeLabel);
        // The counter sits on the left of the top row and the style toolbar is pushed right; the
        // text area and button below span both columns.
        wrap.add(header).right().expandX().row();
        wrap.add(descriptionField).prefWidth(604).prefHeight(300).colspan(2).padTop(4).row();
        wrap.add(button).colspan(2).padTop(4).row();

        descriptionField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateSizeLabel();
            }
        });
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                saveDescription();
            }
        });

        // Fills the counter once for the prefilled text, because the change listener only fires on
        // later edits.
        updateSizeLabel();

        return wrap;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(resources, "ChangeGuildDescription").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(resources.getSkin().getRegion("icon_guild"));
    }
}
