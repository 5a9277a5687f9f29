/*
 * Lets the user pick one of the account's characters and delete it through the server. fillContent
 * fills a select box sorted case-insensitively. The delete button checks whether the chosen
 * character is on the market, and if not asks for confirmation, which calls showPendingDialog.
 * That method stores the wait dialog in deleteDialog before sendDeleteRequest sends the request
 * and registers a watcher. handleDeleteResponse later rewrites that same dialog with the result.
 * Because getNextScreen2 reads the character list at click time, deleting the last character leads
 * to NewCharacterScreen rather than AccountActionsPanel.
 */
package app.screens;

import app.core.StateTracker;

import app.client.ActorTint;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.BenefitTemplate;
import app.proto.PaymentTypeInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.stages.StageConfig;

import app.assets.Assets;

public class DeleteCharacterPanel extends BaseAccountScreen {
    private final AccountSession account;
    private final ApiClient connection;
    private SelectBox<String> characterSelect;
    /**
     * Holds whichever dialog was shown last, either the wait dialog or the market notice;
     * handleDeleteResponse writes into it.
     */
    private AppDialog deleteDialog;

    public DeleteCharacterPanel(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        this.account = context.getStore().get();
        this.connection = context.getInput().getConnection();
    }

    private void confirmDelete() {
        LocalizedStrings strings = new LocalizedStrings(assets, "DeleteCharacterDialog");
        // The confirmation text is the localized template with the selected name inserted through
        // Formatter.format.
        String text = Formatter.format(strings.get("confirm"), characterSelect.getSelected());
        // showPendingDialog runs only if the user confirms.
        ConfirmDialogs.showConfirmText(backgroundStage, assets, text, this::showPendingDialog);
    }

    private void sendDeleteRequest() {
        // the session key is sent encrypted
        byte[] encryptedKey = connection.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
        // The request carries the encrypted key and the selected character name, which is read
        // from the select box at send time.
        ClientMessage request = ClientMessage.newBuilder()
                .setDeleteCharacter(BenefitTemplate.DeleteRequest.newBuilder()
                        .setSessionKey(com.google.protobuf.ByteString.copyFrom(encryptedKey))
                        .setCharacterName(characterSelect.getSelected()))
                .build();
        connection.send(request);

        // The watcher reacts to a DELETE_CHARACTER response tracked by errorTracker.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.DELETE_CHARACTER) {
            @Override
            protected void onChange(ServerMessage.Response state) {
                handleDeleteResponse(state.getDeleteCharacter());
            }
        });
    }

    private void handleDeleteResponse(BenefitTemplate.DeleteResponse deleteResponse) {
        // OUT_OF_SYNC hands off to the connection dialog and leaves deleteDialog untouched.
        if (deleteResponse.getStatus() == BenefitTemplate.DeleteResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        boolean hasError = deleteResponse.getStatus() != BenefitTemplate.DeleteResponse.Status.SUCCESSFUL;
        if (!hasError) {
            // Only on SUCCESSFUL is the character removed from the local list, looked up by the
            // name still selected in the box.
            account.getCharacters().remove(account.getCharacter(characterSelect.getSelected()));
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "DeleteCharacterDialog");
        Skin skin = assets.getSkin();
        // Every status other than SUCCESSFUL shows the same unknownError text.
        String messageText = switch (deleteResponse.getStatus()) {
            case SUCCESSFUL -> strings.get("success");
            default -> strings.get("unknownError");
        };
        // tintConditional applies the error tint only when hasError is true.
        Label messageLabel = ActorTint.tintConditional(hasError, ActorWrapper.wrap(new Label(messageText, skin, "small")));
        messageLabel.setName("messageLabel");
        Actor okButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        okButton.setName("closeButton");

        Table contentTable = deleteDialog.getUpdatedContentTable();
        // The wait text is cleared so the message and close button replace it inside the same
        // dialog.
        contentTable.clearChildren();
        contentTable.add(messageLabel).prefWidth(302).row();
        contentTable.add(okButton).padTop(4).row();

        okButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // getNextScreen2 is evaluated here, after the local list may have shrunk.
                setNextScreen(getNextScreen2());
            }
        });
    }

    private void showPendingDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "DeleteCharacterDialog");
        Skin skin = assets.getSkin();
        deleteDialog = new AppDialog(strings.get("title"), skin);
        deleteDialog.setName("deleteCharacterDialog");
        deleteDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        deleteDialog.show(backgroundStage);
        // The dialog is assigned before the request goes out, so handleDeleteResponse finds it
        // set.
        sendDeleteRequest();
    }

    private void showLockedInMarketDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "DeleteCharacterDialog");
        Skin skin = assets.getSkin();
        // Shown instead of the confirmation, and no request is sent for a character that is on the
        // market.
        Label messageLabel = ActorTint.tintWine(new Label(strings.get("lockedInMarket"), skin, "small"));
        messageLabel.setName("lockedInMarketLabel");
        deleteDialog = new AppDialog(strings.get("title"), skin);
        deleteDialog.setName("deleteCharacterDialog");
        deleteDialog.text(messageLabel);
        deleteDialog.button(ButtonFactory.makeBigButton(strings.get("close"), skin));
        deleteDialog.show(backgroundStage);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "DeleteCharacter").get("title");
    }

    @Override
    void fillContent(Table contentTable) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "DeleteCharacter");
        Array<String> characterNames = new Array<>();
        for (PaymentTypeInfo.CharacterInfo character : account.getCharacters()) {
            characterNames.add(character.getName());
        }
        // Sorted case-insensitively, so "amber" and "Birch" list as amber, Birch rather than
        // Birch, amber.
        characterNames.sort(String::compareToIgnoreCase);
        characterSelect = new SelectBox<>(skin);
        characterSelect.setItems(characterNames);
        Actor deleteButton = ButtonFactory.makeBigDestructiveButton(strings.get("delete"), skin);
        deleteButton.setName("deleteButton");

        contentTable.add(new Label(strings.get("character"), skin)).row();
        contentTable.add(characterSelect).width(302).row();
        contentTable.add(deleteButton).padTop(4).row();

        deleteButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The onMarket flag is read from the account's character data at click time.
                boolean isLockedInMarket = account.getCharacter(characterSelect.getSelected()).getOnMarket();
                if (isLockedInMarket) {
                    showLockedInMarketDialog();
                } else {
                    confirmDelete();
                }
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // An empty list, for example after deleting the only character, sends the user to
        // NewCharacterScreen.
        return account.getCharacters().isEmpty() ? NewCharacterScreen.class : AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/delete_character.png", Texture.class);
        return new Image(texture);
    }
}
