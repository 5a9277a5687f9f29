/*
 * Collects a guild's short name and complete name and, after a confirmation dialog, sends a guild
 * creation request to the server. The create button only opens the confirm dialog through
 * confirmCreate, which passes createGuild as the confirm callback. createGuild first asks the coin
 * throttle whether 1500 coins can be afforded, then runs a chain of checks: no creation already
 * pending, premium player, valid names, short name not already listed. It shows one notification
 * for the first check that fails. When all pass, the request is recorded as pending on the guild
 * state, sent, and the tab closes itself; onHide dismisses both the confirm dialog and the
 * throttle's dialog.
 */
package app.screen;

import app.ui.CoinDisplayFactory;

import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.model.Notification;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.proto.ClientMessage;
import app.proto.GuildMessages;

import app.client.ActorTint;
import app.client.InputValidators;

import java.util.Locale;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.world.GameWorld;

import app.battle.BuyCoinsAction;

/**
 * Tab for creating a new guild.
 * Allows entering guild name and complete name with purchase confirmation.
 */
public class CreateGuildTab extends BasePanel {
    
    /**
     * Both inputs are assigned in createContent and read by createGuild, so a confirmation can
     * only work once the content has been built.
     */
    private TextInput completeNameField;
    private TextInput nameField;
    /**
     * Stays null until the first confirmation; afterwards it holds the last dialog, so
     * replaceConfirmText can receive it again and onHide can hide it.
     */
    private AppDialog createDialog;
    /**
     * The throttle gets the stage through the getStage method reference rather than a value, so
     * the stage field is read whenever the throttle calls the supplier.
     */
    private final BuyCoinsAction throttle;
    /**
     * These aliases of the inherited assets and game fields are initialized after the superclass
     * constructor has run, as Java field initializers are.
     */
    private final Assets ui = assets;
    private final GameWorld state = game;
    
    /**
     * Creates a new CreateGuildTab widget.
     * @param context The GameContext for widget access
     */
    public CreateGuildTab(GameContext context) {
        super(context);
        this.throttle = new BuyCoinsAction(ui, this::getStage, state, context.getAdManager());
    }
    
    private void confirmCreate() {
        // Initialize strings
        LocalizedStrings strings = new LocalizedStrings(ui, "CreateGuild");
        
        // The returned dialog is stored back into createDialog, so each press hands the previous
        // dialog to replaceConfirmText.
        createDialog = ConfirmDialogs.replaceConfirmText(
            createDialog,
            stage,
            ui,
            strings.get("confirm"),
            this::createGuild
        );
    }
    
    private void createGuild() {
        // The coin check comes before every other check, so a player short of the 1500 coins shown
        // in createContent gets no name validation message from this method.
        if (!this.throttle.canAffordCoins(1500L)) {
            return;
        }
        
        LocalizedStrings globalStrings = new LocalizedStrings(ui, "Status");
        
        // A pending creation blocks a second request; only this branch uses the ERROR notification
        // type, while the later branches use the plain constructor.
        if (state.getGuild().getPendingCreation() != null) {
            state.showNotification(new Notification(globalStrings.get("notPossible"), Notification.NotificationType.ERROR));
        } else if (!state.getPlayer().isPremium()) {
            state.showNotification(new Notification(globalStrings.get("createGuildNeedsPremium")));
        } else if (!InputValidators.isValidShortName(nameField.getText())) {
            state.showNotification(new Notification(globalStrings.get("guildNameInvalid")));
        } else if (!InputValidators.isValidCharacterName(completeNameField.getText())) {
            state.showNotification(new Notification(globalStrings.get("guildCompleteNameInvalid")));
        } else if (isGuildNameTaken(nameField.getText().toLowerCase(Locale.ROOT))) {
            state.showNotification(new Notification(globalStrings.get("guildNameInUse")));
        } else {
            // Both names are sent lowercased with Locale.ROOT, so the case the player typed is
            // never sent.
            GuildMessages.GuildCreation.CreateGuildData createGuildData = GuildMessages.GuildCreation.CreateGuildData.newBuilder()
                .setCompleteName(completeNameField.getText().toLowerCase(Locale.ROOT))
                .setName(nameField.getText().toLowerCase(Locale.ROOT))
                .build();
            // Setting pending before sending means a second confirmation now stops at the
            // notPossible branch above.
            state.getGuild().setPendingCreation(createGuildData);
            connection.send(
                ClientMessage.ActionMessage.newBuilder()
                    .setGuildCreation(GuildMessages.GuildCreation.newBuilder().setCreateGuildData(createGuildData))
                    .build()
            );
            windows.close(this);
        }
    }
    
    /**
     * Linear scan of the name source entries using exact equals; an empty entry list gives false.
     */
    private boolean isGuildNameTaken(String name) {
        for (GuildMessages.GuildData.NameSource.CharacterInfo character : state.getGuild().getNameSource().getEntriesList()) {
            if (character.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Text field filter that rejects only the space character; every other character, including
     * punctuation, is let through to the validators in createGuild.
     */
    private static boolean acceptsNameChar(TextField field, char c) {
        return c != ' ';
    }
    
    private Stage getStage() {
        return stage;
    }
    
    /**
     * Hides both dialogs this tab may have opened, so none stays on screen after the tab goes
     * away.
     */
    @Override
    protected void onHide() {
        if (createDialog != null) {
            createDialog.hide();
        }
        throttle.hideDialog();
    }
    
    @Override
    protected Actor createContent() {
        // Initialize strings and skin
        LocalizedStrings strings = new LocalizedStrings(ui, "CreateGuild");
        Skin skin = ui.getSkin();
        
        // Create fields
        completeNameField = TextFieldFactory.createTextField("", ui);
        // The complete name is capped at 25 characters and the short name at 6; the validators in
        // createGuild still decide what is accepted.
        completeNameField.setMaxLength(25);
        completeNameField.setName("completeNameTextField");
        nameField = TextFieldFactory.createTextField("", ui);
        nameField.setMaxLength(6);
        // Spaces are dropped as they are typed into the short name only; the complete name field
        // has no filter.
        nameField.setTextFieldFilter(CreateGuildTab::acceptsNameChar);
        nameField.setName("nameTextField");
        
        // Create button
        ActionButton createButton = ButtonFactory.makeBigButton(strings.get("create"), skin);
        createButton.setName("createTextButton");
        
        // Create price display
        Label priceLabel = ActorTint.tintIvory(
            ActorWrapper.wrap(new Label(strings.get("price"), skin, "small"))
        );
        // The displayed price of 1500 is the same amount createGuild checks with the throttle.
        Actor coinsActor = CoinDisplayFactory.createCoinsActor(1500L, ui, CoinDisplayFactory.CoinType.SHOP_COINS);
        
        // Build layout
        Table table = new Table();
        table.add(priceLabel).growX().row();
        table.add(coinsActor).row();
        table.add(new Separator(skin)).growX().pad(10).row();
        table.add(new Label(strings.get("completeName"), skin, "small")).row();
        table.add(completeNameField).prefWidth(302).row();
        table.add(new Label(strings.get("name"), skin, "small")).padTop(4).row();
        table.add(nameField).prefWidth(302).row();
        table.add(createButton).padTop(4).row();
        
        // Setup listener
        createButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Nothing is sent here; the request goes out only from the dialog's callback.
                confirmCreate();
            }
        });
        
        return table;
    }
    
    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "CreateGuild").get("title");
    }
    
    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_guild"));
    }
}
