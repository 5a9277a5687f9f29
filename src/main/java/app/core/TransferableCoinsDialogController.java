/*
 * Runs the dialogs for a payment that first asks the server how many transferable coins it will
 * use. resolvePayment can first wait, behind a "please wait" dialog, for the store product to
 * resolve the payment details. startPurchase then sends an encrypted request, registers a watcher
 * for the matching response and opens a second waiting dialog. When the response arrives,
 * handleResult reports an out-of-sync state, replaces the waiting dialog's content with the price
 * and coin breakdown, or shows an error. The user's choice in that dialog reaches the caller
 * through PaymentCallback.onSuccess or onClose.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TypingLabel;
import com.google.protobuf.ByteString;

import app.assets.AssetCatalog;
import app.session.AccountSession;
import app.net.ApiClient;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.payment.PackageRules;
import app.payment.StoreProduct;
import app.payment.PriceQuote;
import app.widgets.ActorWrapper;
import app.widgets.IconButton;
import app.widgets.TextraLabels;
import app.data.GameData;
import app.assets.FontSetup;
import app.ui.ExpiryFormatter;
import app.client.ActorTint;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.IconButtonFactory;
import app.ui3.Separator;
import app.proto.BenefitTemplate;
import app.proto.HomeScreen;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.assets.Assets;

/**
 * TransferableCoinsDialogController — управляет диалоговым окном оплаты трансферабельными коинами
 * в рамках игрового UI.
 *
 * <p>Основные обязанности:
 * <ul>
 *   <li>Отправка серверу запроса на расчёт трансферабельных коинов</li>
 *   <li>Отображение ожидания ответа</li>
 *   <li>Отображение результатов запроса с информацией о стоимости, доступных коинах и возможных ограничениях</li>
 *   <li>Кнопки для продолжения покупки или открытия страницы магазина</li>
 * </ul>
 *
 * <p>Класс использует обратный вызов {@link PaymentCallback} для уведомления о различных состояниях процесса:
 * успех, рассинхронизация, закрытие. Ответ сервера ожидается через
 * StateTracker, тексты локализуются с помощью {@link LocalizedStrings}.</p>
 */
public class TransferableCoinsDialogController {

    //----------Fields------------
    private final ApiClient session;
    /**
     * Delivers server responses; startPurchase registers a watcher on it for the reply to the
     * transferable coins calculation.
     */
    private final StateTracker dispatcher;
    private final AccountSession account;
    private final GameData game;
    private final Assets context;
    private final Stage stage;
    private final Clock clock;

    /**
     * Waiting dialog shown while the store product resolves payment details; replaced by each
     * resolvePayment call that has a product.
     */
    private AppDialog resolvePaymentDialog;
    /**
     * Created by showPendingDialog and reused by handleResult and showSuccessDialog, which clear
     * its content and fill it with the result, so it must exist before a response is handled.
     */
    private AppDialog transferableCoinsDialog;

    //----------Properties--------
    public TransferableCoinsDialogController(
            ApiClient session,
            StateTracker dispatcher,
            AccountSession account,
            GameData game,
            Assets context,
            Stage stage) {

        // Uses a fresh Clock; the package constructor takes one for another time source.
        this(session, dispatcher, account, game, context, stage, new Clock());
    }

    //-begin-------------------------------------------------------------------------
    //  Управляем диалоговым окном оплаты трансферабельными коинами
    //  в рамках игрового UI.
    //-------------------------------------------------------------------------
    //----------Public------------
    public void resolvePayment(
            StoreProduct AvailableMyket,
            BenefitTemplate.PaymentPackage.PackageType AvailableCafePazaar,
            BenefitTemplate.PaymentPackage.PaymentType platform,
            PaymentCallback callback) {

        // Without a product there are no details to resolve, so the request goes out at once with
        // default PaymentDetails and no resolve dialog appears.
        if (AvailableMyket == null) {
            startPurchase(AvailableCafePazaar, platform, HomeScreen.PaymentDetails.getDefaultInstance(), callback);
            return;
        }

        showResolveDialog();
        // The request is sent only from onResolved, carrying the resolved details.
        AvailableMyket.resolve(new StoreProduct.Listener() {
            @Override
            public void onResolved(HomeScreen.PaymentDetails details) {
                // The resolve dialog is hidden before startPurchase opens the pending one.
                resolvePaymentDialog.hide();
                startPurchase(AvailableCafePazaar, platform, details, callback);
            }
        });
    }

    //----------Private-----------
    //----------------------------------------------------------
    //  Запрашиваем у сервера расчёт трансферабельных коинов
    //----------------------------------------------------------
    private void startPurchase(
            BenefitTemplate.PaymentPackage.PackageType AvailableCafePazaar,
            BenefitTemplate.PaymentPackage.PaymentType platform,
            HomeScreen.PaymentDetails details,
            PaymentCallback callback) {

        // The account's login key is encrypted with the session's codec and sent as the request
        // token.
        byte[] authKeyBytes = this.session.getSecurity().getCodec().encrypt(this.account.getLoginKey().toByteArray());
        ByteString keyBytes =
                ByteString.copyFrom(authKeyBytes);
        HomeScreen.TransferableCoinsRequest request = HomeScreen.TransferableCoinsRequest.newBuilder().setToken(keyBytes)
                .setProduct(AvailableCafePazaar)
                .setStoreKind(platform)
                .setDetails(details)
                .build();
        // The request names the package type, the store kind and the payment details; handleResult
        // later hands these details back to the caller on success.
        this.session.send(ClientMessage.newBuilder().setCalculateTransferableCoins(request).build());
        // The watcher carries the details and callback of this call into handleResult, so each
        // request keeps its own context.
        this.dispatcher.addWatcher(new StateTracker.Watcher(
                ServerMessage.Response.Type.CALCULATE_TRANSFERABLE_COINS) {
            @Override
            protected void onChange(ServerMessage.Response message) {
                TransferableCoinsDialogController.this.handleResult(
                        message.getCalculateTransferableCoins(),
                        details,
                        callback
                );
            }
        });
        // Opens the dialog that handleResult fills in once the reply arrives.
        showPendingDialog();
    }

    //----------------------------------------------------------
    //  Строка с количеством нетрансферабельных коинов и сроком их действия
    //----------------------------------------------------------
    private Actor createCoinLabel(
            BenefitTemplate.CoinBundle.CoinEntry coinsEntry,
            LocalizedStrings strings) {

        // The expiry text and the formatted amount are put into the "coin" template, giving one
        // line per non-transferable bundle.
        String validUntil = ExpiryFormatter.formatExpiry(coinsEntry, this.clock);
        com.badlogic.gdx.utils.StringBuilder coinsCount =
                Formatter.formatNumber(coinsEntry.getAmount());
        String coinsLine = Formatter.format(strings.get("coin"), coinsCount, validUntil);
        AssetCatalog assets = this.game.sprites().getEmojis();
        Font font = FontSetup.ensureFonts(this.context, assets).getFont("skinSmall");
        // The SHAKE markup prefix gives the line a TextraTypist shake effect.
        TypingLabel label = TextraLabels.createTypingLabel("{SHAKE=1;1;1.5}"
                + coinsLine, font);
        label.setName("nonTransferableCoinsLabel");
        label.setWrap(true);
        label.setAlignment(Align.center);
        // Shows the whole text at once instead of typing it out character by character.
        label.skipToTheEnd();

        Table container = new Table();
        // The wrapping table gives the label a preferred width of 453, so its wrapped text lays
        // out at the width used for the other content rows.
        container.add(label).prefWidth(453f);
        return container;
    }

    //-----------------------------------------------------------
    // После запроса на покупку обрабатываем ответ от сервера
    //-----------------------------------------------------------
    private void handleResult(
            HomeScreen.TransferableCoinsResult result,
            HomeScreen.PaymentDetails details,
            PaymentCallback callback) {

        // An out-of-sync reply only notifies the callback; the waiting dialog is not changed here.
        if (result.getStatus() == HomeScreen.TransferableCoinsResult.Status.OUT_OF_SYNC) {
            callback.onOutOfSync();
            return;
        }
        if (result.getStatus() == HomeScreen.TransferableCoinsResult.Status.SUCCESSFUL) {
            showSuccessDialog(result, details, callback);
            return;
        }

        // Any status other than OUT_OF_SYNC or SUCCESSFUL gets the same generic error text and a
        // close button.
        LocalizedStrings strings = new LocalizedStrings(this.context, "TransferableCoinsDialog");
        Skin skin = this.context.getSkin();
        Label statusLabel = ActorTint.tintWine(ActorWrapper.wrap(
                new Label(strings.get("unknownError"), skin, "small")));
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeTransferableCoinsDialogButton");
        Table content = this.transferableCoinsDialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(statusLabel).prefWidth(302f).row();
        content.add(closeButton).padTop(4f).row();
        // Closing hides the dialog and reports onClose, as the close icon in the success view
        // does.
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                TransferableCoinsDialogController.this.transferableCoinsDialog.hide();
                callback.onClose();
            }
        });
    }

    private void showPendingDialog() {
        LocalizedStrings strings = new LocalizedStrings(this.context, "TransferableCoinsDialog");
        Skin skin = this.context.getSkin();
        // A new dialog is built for each request, replacing any earlier reference.
        this.transferableCoinsDialog = new AppDialog(strings.get("title"), skin);
        this.transferableCoinsDialog.setName("newPaymentDialog");
        this.transferableCoinsDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        this.transferableCoinsDialog.show(this.stage);
    }

    //-----------------------------------------------------
    // Показываем ожидание разрешения платёжных данных
    //-----------------------------------------------------
    private void showResolveDialog() {
        LocalizedStrings strings = new LocalizedStrings(this.context, "ResolvePaymentPayloadDialog");
        Skin skin = this.context.getSkin();
        this.resolvePaymentDialog = new AppDialog(strings.get("title"), skin);
        this.resolvePaymentDialog.setName("resolvePaymentPayloadDialog");
        this.resolvePaymentDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        this.resolvePaymentDialog.show(this.stage);
    }

    private void showSuccessDialog(
            HomeScreen.TransferableCoinsResult result,
            HomeScreen.PaymentDetails details,
            PaymentCallback callback) {

        // The waiting text is cleared so the result replaces it inside the same dialog.
        Table content = this.transferableCoinsDialog.getUpdatedContentTable();
        content.clearChildren();

        LocalizedStrings strings = new LocalizedStrings(this.context, "TransferableCoinsDialog");
        Skin skin = this.context.getSkin();
        content.add(ActorWrapper.wrap(new Label(strings.get("approximatePrice"), skin, "small")))
                .prefWidth(453f)
                .row();

        // Price and currency are formatted through PackageRules; the same two values later form
        // the PriceQuote given to onSuccess.
        String approximatePrice = PackageRules.formatPrice(
                result.getPrice(),
                result.getCurrency()
        );
        // The discount is added only when positive: with a discount of 15, the price text gets a
        // space plus the "discount" template filled with 15.
        if (result.getDiscount() > 0) {
            approximatePrice += " " + Formatter.format(
                    strings.get("discount"),
                    result.getDiscount()
            );
        }

        Label priceLabel = new Label(approximatePrice, skin, "small");
        priceLabel.setName("priceLabel");
        content.add(new ChainedHorizontalGroup()
                .withSpacing(2f)
                .addChild(new Image(skin.getRegion("icon_money")))
                .addChild(ActorTint.tintIvory(priceLabel)))
                .row();

        content.add(new Separator(skin)).growX().pad(10f).row();
        content.add(ActorWrapper.wrap(ActorTint.tintIvory(
                new Label(strings.get("coinsUsage"), skin, "small")))).prefWidth(453f).row();

        // Uses String.format, so this template is read with java.util.Formatter syntax, while the
        // other templates here go through Formatter.format.
        String walletLine = String.format(strings.get("transferableCoins"),
                Formatter.formatNumber(result.getTransferableCoins()));

        Label walletLabel = ActorWrapper.wrap(
                new Label(walletLine, skin, "small"));
        walletLabel.setName("transferableCoinsLabel");
        content.add(walletLabel).prefWidth(453f).row();

        // One label per non-transferable bundle; the list may be empty.
        for (BenefitTemplate.CoinBundle.CoinEntry coinsEntry : result.getNonTransferable().getCoinList()) {
            content.add(createCoinLabel(coinsEntry, strings)).row();
        }

        Label warningLabel = ActorWrapper.wrap(ActorTint.tintWine(
                new Label(strings.get("restrictedCoinsUsage"), skin, "small")));
        // The restricted-coins warning shows only when some non-transferable coins are involved.
        if (!result.getNonTransferable().getCoinList().isEmpty()) {
            content.add(warningLabel).prefWidth(453f).row();
        }

        Actor moreDetails = ButtonFactory.makeBigSecondaryButton(strings.get("moreDetails"), skin);
        moreDetails.setName("moreDetailsButton");
        content.add(moreDetails).padTop(4f).row();

        Actor continueButton = ButtonFactory.makeBigButton(strings.get("continue"), skin);
        continueButton.setName("transferableCoinsDialogContinueButton");

        content.add(new Separator(skin)).pad(10f).growX().row();
        content.add(continueButton).row();
        moreDetails.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Opens the shop's trading section through the platform and leaves the dialog
                // open.
                Platform.openUrl("https://www.game.example/shop#trading");
            }
        });
        // Continuing hides the dialog and hands back the details passed to startPurchase, together
        // with a PriceQuote built from the server's price and currency.
        continueButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                TransferableCoinsDialogController.this.transferableCoinsDialog.hide();
                callback.onSuccess(
                        details,
                        new PriceQuote(
                                result.getPrice(),
                                result.getCurrency()
                        )
                );
            }
        });

        // A close icon is added to the title row after the existing title label.
        IconButton closeButton = IconButtonFactory.create(
                this.context,
                "button_close"
        );
        closeButton.setName("transferableCoinsDialogCloseButton");
        this.transferableCoinsDialog.setTitleParts(
                null,
                this.transferableCoinsDialog.getTitleLabel(),
                closeButton
        );
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                TransferableCoinsDialogController.this.transferableCoinsDialog.hide();
                callback.onClose();
            }
        });
    }

    //-------Nested----------------
    public interface PaymentCallback {

        /**
         * Called after the user accepts the quoted price, with the details used for the request
         * and the server's price and currency.
         */
        void onSuccess(
                HomeScreen.PaymentDetails details,
                PriceQuote snapshot);

        /**
         * Called when the server replies OUT_OF_SYNC, without any dialog button being pressed.
         */
        void onOutOfSync();

        /**
         * Called when the user closes the result dialog, either from the error view or from the
         * close icon of the success view.
         */
        void onClose();
    }

    //-------Package---------
    TransferableCoinsDialogController(
            ApiClient session,
            StateTracker dispatcher,
            AccountSession account,
            GameData game,
            Assets context,
            Stage stage,
            Clock clock) {

        this.session = session;
        this.dispatcher = dispatcher;
        this.account = account;
        this.game = game;
        this.context = context;
        this.stage = stage;
        this.clock = clock;
    }
}
