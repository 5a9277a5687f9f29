/*
 * Admin screen that credits a publisher, named by the player, through the server. fillContent
 * offers a text field and a credit button. sendCredit sends a credit request with encrypted auth,
 * opens a waiting dialog and registers a watcher for the ADMIN reply. handleCreditResponse then
 * replaces the dialog's content with either the status text for an error or the old and new
 * balances, plus a close button.
 */
package app.screens;

import app.core.StateTracker;

import app.net.ApiClient;

import app.util.AdminResponseText;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.session.AccountSession;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.google.protobuf.ByteString;

import app.client.ProtoTypeLabelLoader;
import app.client.ActorTint;

import app.stages.StageConfig;

import app.assets.Assets;

import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ActionClickListener;

import app.input.TextInput;
import app.input.TextFieldFactory;

import app.proto.ServerMessage.Credit;
import app.proto.ServerMessage.CreditRequest;
import app.proto.ServerMessage.WatchResponse;
import app.proto.ClientMessage;
import app.proto.ServerMessage.Response;

public class CreditPublisherScreen extends BaseAccountScreen {

    /**
     * Replaced on every sendCredit call; handleCreditResponse fills whichever dialog was opened
     * last.
     */
    private AppDialog creditDialog;
    private final ApiClient client;
    private final AccountSession session;

    public CreditPublisherScreen(Assets assets, StageConfig screenContext,
            ScreenContext component) {
        super(assets, screenContext, component);
        this.client = component.getInput().getConnection();
        this.session = component.getStore().get();
    }

    private void sendCredit(String text) {
        // The session's login key, encrypted with the connection codec, authenticates the credit
        // request.
        byte[] token = client.getSecurity().getCodec().encrypt(session.getLoginKey().toByteArray());
        // Only the recipient name is set on the credit; the rest of the Credit message is left at
        // its defaults.
        Credit credit = Credit.newBuilder()
                .setRecipient(Credit.Recipient.newBuilder().setName(text))
                .build();
        client.send(ClientMessage.newBuilder().setCreditRequest(CreditRequest.newBuilder()
                .setAuth(ByteString.copyFrom(token))
                .setCredit(credit)
        ).build());
        LocalizedStrings strings = new LocalizedStrings(assets, "CreditPublisherDialog");
        Skin skin = assets.getSkin();
        creditDialog = new AppDialog(strings.get("title"), skin);
        creditDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        creditDialog.show(backgroundStage);
        // The watcher is added after the send and reacts to the next ADMIN-type response, passing
        // its admin payload on.
        errorTracker.addWatcher(new StateTracker.Watcher(Response.Type.ADMIN) {

            @Override
            protected void onChange(Response item) {
                handleCreditResponse(item.getAdminResponse());
            }
        });
    }

    private void handleCreditResponse(WatchResponse response) {
        // OUT_OF_SYNC goes to the shared out-of-sync dialog and leaves the waiting dialog as it
        // is.
        if (response.getStatus() == WatchResponse.WatchStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "CreditPublisherDialog");
        // Error messages are looked up per status value under the "AdminResponse" labels.
        AdminResponseText text = new ProtoTypeLabelLoader(assets, "AdminResponse");
        Skin skin = assets.getSkin();
        WatchResponse.Balance balance = response.getBalance();
        boolean error = response.getStatus() != WatchResponse.WatchStatus.SUCCESSFUL;
        // On success the template is filled with the new balance first and then the old one; on
        // failure the status's own label is used.
        String messageText = error ? text.getLabel(response.getStatus()) :
                Formatter.format(strings.get("successfulTemplate"), balance.getNewBalance(), balance.getOldBalance());
        Label messageLabel = ActorTint.tintConditional(error, new Label(messageText, skin, "small"));
        messageLabel.setName("messageLabel");
        Actor close = ButtonFactory.makeBigButton(strings.get("close"), skin);
        close.setName("closeButton");
        Table content = creditDialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(messageLabel).row();
        content.add(close).padTop(4);
        close.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                // Close only hides the dialog, so the player stays here and can credit again.
                creditDialog.hide();
            }
        });
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CreditPublisher");
        return strings.get("title");
    }

    @Override
    void fillContent(Table table) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "CreditPublisher");
        TextInput publisherInput = TextFieldFactory.createTextField(assets);
        publisherInput.setName("publisherTextField");
        Actor creditButton = ButtonFactory.makeBigButton(strings.get("credit"), skin);
        creditButton.setName("creditButton");
        table.add(new Label(strings.get("publisher"), skin)).row();
        table.add(publisherInput).prefWidth(302).padBottom(4).row();
        table.add(creditButton).prefWidth(302).row();
        creditButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                // The field's text is sent exactly as typed, with no trimming or empty check in
                // this screen.
                sendCredit(publisherInput.getText());
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Names AdminMenuPage as the screen this one returns through getNextScreen2.
        return AdminMenuPage.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }

}
