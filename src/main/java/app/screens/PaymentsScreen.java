/*
 * Shows the player's coin balance and payment state. It shows a wait message, requests the
 * payments summary with the encrypted login key, and rebuilds its content when the GET_PAYMENTS
 * reply arrives through a watcher on the error tracker. A successful reply updates the session
 * wallet and the shared pending-payment flag. It then lists total coins, web shop and
 * create-payment actions, and buttons for the pending and previous payments and the coin history.
 * Choosing a payment stores it in the session as the selected payment before moving to
 * PaymentDetailScreen, which reads it back.
 */
package app.screens;

import app.core.ShopUrls;
import app.core.StateTracker;

import app.ui.CoinDisplayFactory;
import app.ui.QuestFilters;

import app.net.ApiClient;

import app.util.LocalizedStrings;
import app.util.Platform;

import app.assets.FontSetup;

import app.data.GameData;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import advertising.AdManager;

import app.widgets.ActorWrapper;
import app.widgets.TextraLabels;

import app.input.TextFieldFactory;
import app.stages.StageConfig;
import app.session.AccountSession;
import app.proto.BenefitTemplate;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.assets.Assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.google.protobuf.ByteString;

import app.client.ActorTint;
import app.client.GameSettings;

public class PaymentsScreen extends BaseAccountScreen {
    private final ApiClient connection;
    private final AccountSession player;
    private final GameData userSettings;
    private final GameSettings serverState;
    /**
     * Only isWebShopEnabled is read from it, to decide whether the web shop button is placed.
     */
    private final AdManager platformFlags;

    public PaymentsScreen(Assets assets, StageConfig screenManager, ScreenContext context) {
        super(assets, screenManager, context);

        connection = context.getInput().getConnection();
        player = context.getStore().get();
        userSettings = context.getNetwork().get();
        serverState = context.getRenderer();
        platformFlags = context.getSettings().getAdManager();
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Payments").get("title");
    }

    /**
     * The wait label stays until a reply replaces the content. Close is hidden here and shown
     * again by the watcher when the reply arrives.
     */
    @Override
    void fillContent(Table table) {
        var strings = new LocalizedStrings(assets, "Payments");
        var skin = assets.getSkin();

        table.add(new Label(strings.get("pleaseWait"), skin, "small"));
        requestPayments();
        setCloseVisible(false);
    }

    /**
     * The pending and previous buttons are disabled when the reply lacks that payment. Each
     * listener passes the matching payment from this reply to selectPayment. The coin history
     * button is always enabled.
     */
    private Actor createHistoryButtons(BenefitTemplate.PaymentsResponse response) {
        var strings = new LocalizedStrings(assets, "Payments");
        var skin = assets.getSkin();

        var pendingButton = ButtonFactory.makeBigSecondaryButton(strings.get("pendingPayment"), skin);
        pendingButton.setName("pendingPaymentButton");
        pendingButton.setDisabled(!response.hasPending());

        var previousButton = ButtonFactory.makeBigSecondaryButton(strings.get("lastPayment"), skin);
        previousButton.setName("previousPaymentButton");
        previousButton.setDisabled(!response.hasPrevious());

        var coinsHistoryButton = ButtonFactory.makeBigSecondaryButton(strings.get("coinsHistory"), skin);
        coinsHistoryButton.setName("coinsHistoryButton");

        var coinsHistoryTable = new Table();
        coinsHistoryTable.add(pendingButton).row();
        coinsHistoryTable.add(previousButton).padTop(4).row();
        coinsHistoryTable.add(coinsHistoryButton).padTop(4).row();

        pendingButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                selectPayment(response.getPending());
            }
        });
        previousButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                selectPayment(response.getPrevious());
            }
        });
        coinsHistoryButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CoinsHistoryScreen.class);
            }
        });

        return coinsHistoryTable;
    }

    /**
     * The balance shown is coins plus bonus coins; for example, 500 and 50 display as 550.
     * Create-payment is disabled while a pending payment exists. The web shop button is always
     * built but added only when the ad manager enables the web shop.
     */
    private Actor createCoinsActions(BenefitTemplate.PaymentsResponse response) {
        var strings = new LocalizedStrings(assets, "Payments");
        var skin = assets.getSkin();

        var webShopButton = ButtonFactory.makeBigButton(strings.get("webShop"), skin);
        webShopButton.setName("webShopButton");
        var createPaymentButton = ButtonFactory.makeBigButton(strings.get("createPayment"), skin);
        createPaymentButton.setName("createPaymentButton");
        createPaymentButton.setDisabled(response.hasPending());

        var totalCoins = response.getCoins() + response.getBonusCoins();

        var coinsActionsTable = new Table();
        var coinsActor = CoinDisplayFactory.createCoinsActor(totalCoins
                , assets, CoinDisplayFactory.CoinType.SHOP_COINS);
        coinsActionsTable.add(coinsActor).row();
        if (platformFlags.isWebShopEnabled()) {
            coinsActionsTable.add(webShopButton).padTop(4).row();
        }
        coinsActionsTable.add(createPaymentButton).padTop(4).row();

        webShopButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showWebShopDialog();
            }
        });
        createPaymentButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onCreatePayment(response);
            }
        });

        return coinsActionsTable;
    }

    /**
     * A reply with a limit set leads to NewPaymentScreen; without one, the limit dialog is shown
     * instead.
     */
    private void onCreatePayment(BenefitTemplate.PaymentsResponse response) {
        if (response.hasLimit()) {
            setNextScreen(NewPaymentScreen.class);
        } else {
            showPaymentsLimitDialog();
        }
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        var texture = assets.get("image/account_actions/buy_coins.png", Texture.class);
        return new Image(texture);
    }

    /**
     * The login key is encrypted with the connection codec and sent as the request key. The
     * watcher shows the close control again before handling the payments section of the reply.
     */
    private void requestPayments() {
        var codec = connection.getSecurity().getCodec();
        var bytes = codec.encrypt(player.getLoginKey().toByteArray());
        var paymentsRequest = BenefitTemplate.PaymentsRequest.newBuilder()
                .setKey(ByteString.copyFrom(bytes))
                .build();
        var envelope = ClientMessage.newBuilder()
                .setGetPayments(paymentsRequest)
                .build();
        connection.send(envelope);

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.GET_PAYMENTS) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                setCloseVisible(true);
                handlePaymentsResponse(response.getPayments());
            }
        });
    }

    /**
     * Combines the given text with the player's email and the configured language through
     * ShopUrls.
     */
    private String formatText(String text) {
        return ShopUrls.buildShopUrl(text, player.getEmail(), serverState.getLanguage());
    }

    /**
     * OUT_OF_SYNC opens the shared out-of-sync dialog, and SUCCESSFUL updates the wallet and
     * content. Any other result replaces the screen's content with a wine-tinted unknown-error
     * label and no buttons.
     */
    private void handlePaymentsResponse(BenefitTemplate.PaymentsResponse response) {
        if (response.getResult() == BenefitTemplate.PaymentsResponse.Result.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else if (response.getResult() == BenefitTemplate.PaymentsResponse.Result.SUCCESSFUL) {
            showCoinsUpdate(response);
        } else {
            var strings = new LocalizedStrings(assets, "Payments");
            var skin = assets.getSkin();

            var errorLabel = ActorTint.tintWine(new Label(strings.get("unknownError"), skin, "small"));
            errorLabel.setName("errorLabel");

            var table = dialog.getUpdatedContentTable();
            table.clearChildren();
            table.add(errorLabel).row();
        }
    }

    private void showCoinsUpdate(BenefitTemplate.PaymentsResponse response) {
        // The balance is read before the wallet update so the later comparison sees the change.
        // For example, 100 before and 150 after opens the dialog, while 100 both times returns
        // once the content is refreshed.
        long previous = player.getWallet().getCoins();

        player.getWallet().update(response);
        // Keeps the shared settings' pending flag in step with the reply.
        serverState.setPendingPayment(response.hasPending());

        // The content is rebuilt before the early return, so it refreshes even when the balance is
        // unchanged.
        showPaymentsContent(response);
        // The dialog is only shown when the coin balance changed.
        if (previous == player.getWallet().getCoins()) return;

        var strings = new LocalizedStrings(assets, "CoinsUpdatedDialog");
        var skin = assets.getSkin();

        var closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("coinsUpdatedDialogCloseButton");
        var addPremiumButton = ButtonFactory.makeBigButton(strings.get("premium"), skin);
        addPremiumButton.setName("addPremiumButton");

        var dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("coinsUpdatedDialog");
        var contentTable = dialog.getContentTable();
        contentTable.add(new Label(strings.get("update"), skin, "small")).row();
        contentTable.add(addPremiumButton).padTop(4).row();
        contentTable.add(closeButton).padTop(4);

        // The premium button leaves for BuySubscriptionScreen; close only hides this dialog and
        // leaves the refreshed content in place.
        addPremiumButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(BuySubscriptionScreen.class);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });

        dialog.show(backgroundStage);
    }

    /**
     * Reached only from onCreatePayment when the reply has no limit; its close button is added
     * through dialog.button.
     */
    private void showPaymentsLimitDialog() {
        var strings = new LocalizedStrings(assets, "PaymentsDialog");
        var skin = assets.getSkin();
        var message = new Label(strings.get("cannotCreateMorePayments"), skin, "small");

        var messageDialog = new AppDialog(strings.get("title"), skin);
        messageDialog.setName("paymentsDialog");
        messageDialog.getContentTable().add(ActorTint.tintWine(ActorWrapper.wrap(message)))
                .prefWidth(302);
        messageDialog.button(ButtonFactory.makeBigButton(strings.get("close"), skin));

        messageDialog.show(backgroundStage);
    }

    /**
     * The payment is stored in the session first because PaymentDetailScreen reads the selected
     * payment when it fills its content.
     */
    private void selectPayment(BenefitTemplate.Payment payment) {
        player.setSelectedPayment(payment);
        setNextScreen(PaymentDetailScreen.class);
    }

    /**
     * Clears the wait label or any earlier content, then stacks the coin actions, a padded
     * separator and the history buttons.
     */
    private void showPaymentsContent(BenefitTemplate.PaymentsResponse response) {
        var skin = assets.getSkin();
        var table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(createCoinsActions(response)).row();
        table.add(new Separator(skin)).pad(10).expandX().fillX().row();
        table.add(createHistoryButtons(response)).row();
    }

    private void showWebShopDialog() {
        var strings = new LocalizedStrings(assets, "WebShopDialog");
        var skin = assets.getSkin();
        // The font setup is keyed by the emoji setting taken from GameData.
        var locale = userSettings.sprites().getEmojis();
        var textraFont = FontSetup.ensureFonts(assets, locale).getFont("skinDefault");
        // The shake markup prefix animates the text. skipToTheEnd then shows the whole text at
        // once instead of typing it out.
        var infoLabel = TextraLabels.createTypingLabel("{SHAKE=1;1;1.5}" + strings.get("level"),
                textraFont);
        infoLabel.skipToTheEnd();
        var limitLabel = new Label(strings.get("limit"), skin, "small");

        var dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("webShopDialog");
        var addCodeButton = ButtonFactory.makeBigSecondaryButton(strings.get("addPublisherCode"), skin);
        addCodeButton.setName("addPublisherCodeButton");
        var publisherCodeField = TextFieldFactory.createTextField(assets);
        publisherCodeField.setName("publisherCodeTextField");
        // Filling the container lets the field swapped in later take the same space as the button.
        Container<Actor> codeContainer = new Container<>(addCodeButton);
        codeContainer.fill();
        var acknowledgeButton = ButtonFactory.makeBigButton(strings.get("acknowledge"), skin);
        acknowledgeButton.setName("webShopDialogAcknowledgeButton");
        var contentTable = dialog.getContentTable();
        contentTable.add(ActorTint.tintWine(ActorWrapper.wrap(infoLabel))).prefWidth(302).row();
        contentTable.add(ActorTint.tintIvory(ActorWrapper.wrap(limitLabel))).prefWidth(302).row();
        contentTable.add(codeContainer).prefWidth(302).padTop(4).row();
        contentTable.add(acknowledgeButton).padTop(4);

        dialog.show(backgroundStage);

        // The button is swapped for the publisher code field once pressed.
        addCodeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                codeContainer.setActor(publisherCodeField);
            }
        });
        acknowledgeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
                // Reads the code field's text even if the field was never swapped in. The text is
                // normalized before it becomes part of the shop URL, and the dialog is hidden
                // before the URL opens.
                Platform.openUrl(formatText(QuestFilters.normalizeTag(publisherCodeField.getText())));
            }
        });
    }
}
