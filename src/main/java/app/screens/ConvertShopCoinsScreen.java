/*
 * Gives an admin a form to convert shop coins for a named target. fillContent builds name and
 * amount fields; the button parses the amount and calls sendShopCoinConversion, which sends the
 * request with the encrypted login key, opens a waiting dialog and registers a watcher for ADMIN
 * replies. onConvertResult then rewrites that dialog, and its close button either hides it after
 * an error or goes to AdminMenuPage after success.
 */
package app.screens;

import app.core.StateTracker;

import app.crypto.CryptoCodec;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.input.TextFieldFactory;
import app.input.TextInput;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.assets.Assets;

public class ConvertShopCoinsScreen extends BaseAccountScreen {
    private final AccountSession profile;
    private final ApiClient client;
    /**
     * Set by sendShopCoinConversion and edited by onConvertResult when the reply arrives.
     */
    private AppDialog dialog;

    public ConvertShopCoinsScreen(Assets assets, app.stages.StageConfig screenManager, ScreenContext context) {
        super(assets, screenManager, context);
        client = context.getInput().getConnection();
        profile = context.getStore().get();
    }

    private void sendShopCoinConversion(String name, int amount) {
        CryptoCodec codec = client.getSecurity().getCodec();
        byte[] encryptedKey = codec.encrypt(profile.getLoginKey().toByteArray());
        // The target pairs the typed name with the parsed amount; an amount that could not be
        // parsed arrives here as 0.
        ServerMessage.ShopCoinConversion conversion = ServerMessage.ShopCoinConversion.newBuilder()
                .setTarget(ServerMessage.ShopCoinConversion.Target.newBuilder()
                        .setName(name)
                        .setAmount(amount))
                .build();

        client.send(ClientMessage.newBuilder()
                .setShopCoinConversion(ServerMessage.ShopCoinRequest.newBuilder()
                        .setKey(com.google.protobuf.ByteString.copyFrom(encryptedKey))
                        .setConversion(conversion))
                .build());

        LocalizedStrings strings = new LocalizedStrings(assets, "ConvertShopCoinsDialog");
        Skin skin = assets.getSkin();
        dialog = new AppDialog(strings.get("title"), skin);
        dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog.show(backgroundStage);

        // Handle the server's reply to the conversion request
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN) {
            @Override
            protected void onChange(ServerMessage.Response update) {
                onConvertResult(update.getAdminResponse());
            }
        });
    }

    /**
     * Falls back to 0 for any text Integer.parseInt rejects: empty text, "12a", or a value beyond
     * int range such as "3000000000" all give 0, while "250" gives 250.
     */
    private int parseAmount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private void onConvertResult(ServerMessage.WatchResponse response) {
        // An out-of-sync status leaves this dialog's content alone and opens the shared
        // out-of-sync dialog.
        if (response.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else {
            LocalizedStrings strings = new LocalizedStrings(assets, "ConvertShopCoinsDialog");
            AdminResponseText text = new ProtoTypeLabelLoader(assets, "AdminResponse");
            Skin skin = assets.getSkin();
            boolean error = response.getStatus() != ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL;
            // Error texts come from the status's label in the AdminResponse table; only success
            // uses this screen's own string.
            String message = error ? text.getLabel(response.getStatus()) : strings.get("successful");
            Label messageLabel = ActorTint.tintConditional(error, new Label(message, skin, "small"));
            messageLabel.setName("messageLabel");
            Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
            closeButton.setName("closeButton");
            Table table = dialog.getUpdatedContentTable();
            table.clearChildren();
            table.add(messageLabel).row();
            table.add(closeButton).padTop(4);
            closeButton.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    // After an error the dialog closes and the form keeps its entries for another
                    // try; after success the admin menu is shown.
                    if (error) {
                        dialog.hide();
                    } else {
                        setNextScreen(AdminMenuPage.class);
                    }

                }
            });
        }
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "ConvertShopCoins").get("title");
    }

    @Override
    void fillContent(Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ConvertShopCoins");
        TextInput nameField = TextFieldFactory.createTextField(assets);
        nameField.setName("nameTextField");
        TextInput amountField = TextFieldFactory.createNumberField(0L, assets);
        amountField.setName("amountTextField");
        Actor button = ButtonFactory.makeBigButton(strings.get("convert"), skin);
        button.setName("convertButton");
        content.add(new Label(strings.get("name"), skin)).row();
        content.add(nameField).prefWidth(302.0F).padBottom(4.0F).row();
        content.add(new Label(strings.get("amount"), skin)).row();
        content.add(amountField).prefWidth(302.0F).padBottom(4.0F).row();
        content.add(button).prefWidth(302.0F).row();
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Both fields are read at click time, and the amount goes through parseAmount
                // before sending.
                sendShopCoinConversion(nameField.getText(), parseAmount(amountField.getText()));
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AdminMenuPage.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }
}
