/*
 * Lets a player pick a payment type and a coin package, optionally enter a publisher code, and
 * start a purchase. The two select boxes are tied to parallel lists: the type names follow the
 * language-filtered types from PackageRules, and the coin amounts follow the packages field, which
 * is rebuilt whenever the type changes. Buying asks TransferableCoinsDialogController to resolve
 * the payment, then sends an encrypted CreatePayment request and waits for the server reply in a
 * shared paymentDialog, whose content each result view replaces. Platform payments continue
 * through ExternalPaymentHandler and an UpdatePendingPayment request.
 */
package app.screens;

import app.core.StateTracker;
import app.core.TransferableCoinsDialogController;

import app.ui.QuestFilters;

import app.net.ApiClient;

import app.util.BoostNames;
import app.util.Language;
import app.util.LocalizedStrings;
import app.util.Platform;

import advertising.AdManager;
import payment.PaymentContext;
import app.payment.PackageRules;
import payment.PaymentResponse;
import app.payment.StoreProduct;
import app.payment.PriceQuote;

import app.widgets.ActorWrapper;

import app.input.TextInput;
import app.input.TextFieldFactory;

import app.data.GameData;

import app.crypto.CryptoCodec;

import app.stages.StageConfig;

import billing.PurchaseFlow;

import app.proto.HomeScreen.CreatePaymentRequest;
import app.proto.HomeScreen.CreatePaymentResponse;
import app.proto.HomeScreen.CreatePaymentResponse.CreatePaymentStatus;
import app.proto.BenefitTemplate.PaymentExternalId;
import app.proto.BenefitTemplate.PaymentPackage;
import app.proto.BenefitTemplate.PaymentPackage.PackageType;
import app.proto.BenefitTemplate.PaymentPackage.PaymentType;
import app.proto.HomeScreen.PaymentDetails;
import app.proto.BenefitTemplate.PaymentUpdateResponse;
import app.proto.BenefitTemplate.UpdatePendingPaymentRequest;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage.Response;
import app.proto.ServerMessage.Response.Type;

import app.client.ActorTint;
import app.client.CoinMath;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import app.billing.PaymentFlow;

import app.assets.Assets;

import java.util.ArrayList;
import java.util.List;

public class NewPaymentScreen extends BaseAccountScreen {

    /**
     * Package types currently offered, in the same order as the items in packageTypeBox, so an
     * index in the box is an index into this list.
     */
    private final List<PackageType> packages = new ArrayList<>();
    private final ApiClient apiClient;
    private final TransferableCoinsDialogController paymentController;
    private final app.client.GameSettings settings;
    private final app.session.AccountSession playerAccount;
    private final PaymentFlow paymentFlow;
    private final AdManager productCatalog;
    private SelectBox<String> packageTypeBox;
    private SelectBox<String> paymentTypeBox;
    private TextInput publisherCodeField;
    /**
     * Created by showWaitingDialog; every result view clears and refills its content table, so it
     * must exist before any server reply is handled.
     */
    private AppDialog paymentDialog;

    public NewPaymentScreen(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        apiClient = context.getInput().getConnection();
        playerAccount = context.getStore().get();
        settings = context.getRenderer();
        productCatalog = context.getSettings().getAdManager();
        paymentFlow = context.getSettings().getPaymentFlow();
        GameData gameContext = context.getNetwork().get();
        // The controller shares this screen's errorTracker and backgroundStage, so its watchers
        // and dialogs live alongside the screen's own.
        paymentController = new TransferableCoinsDialogController(apiClient, errorTracker, playerAccount,
            gameContext, assets, backgroundStage);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "NewPayment").get("title");
    }

    @Override
    void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewPayment");
        Skin skin = assets.getSkin();
        packageTypeBox = new SelectBox<>(skin);
        packageTypeBox.setName("packageTypeSelectBox");
        paymentTypeBox = new SelectBox<>(skin);
        paymentTypeBox.setName("paymentTypeSelectBox");
        // Items follow the order of PackageRules.forLanguage, the same list getSelectedPaymentType
        // indexes into.
        paymentTypeBox.setItems(buildPaymentTypeNames());
        Language language = settings.getLanguage();
        Array<PaymentType> paymentTypes = productCatalog.getPaymentTypes();
        // The index is taken from the filtered list so it lines up with the box items; -1 means
        // PICPAY is not offered for this language.
        int picPayIndex = PackageRules.forLanguage(paymentTypes, language).indexOf(PaymentType.PICPAY, true);
        // PICPAY is preselected only for Portuguese and only when it is present; otherwise the box
        // keeps its default selection.
        boolean useDefaultIndex = language == Language.PORTUGUESE && picPayIndex != -1;
        if (useDefaultIndex) {
            paymentTypeBox.setSelectedIndex(picPayIndex);
        }
        Actor buyButton = ButtonFactory.makeBigButton(strings.get("buy"), skin);
        buyButton.setName("buyButton");
        Actor addPublisherCodeButton = ButtonFactory.makeBigSecondaryButton(strings.get("addPublisherCode"), skin);
        addPublisherCodeButton.setName("addPublisherCodeButton");
        publisherCodeField = TextFieldFactory.createTextField(assets);
        publisherCodeField.setName("publisherCodeTextField");
        // The container starts with the button and swaps in the text field on click, while the
        // field's text is read on every purchase whether or not it was shown.
        Container<Actor> publisherCodeContainer = new Container<>(addPublisherCodeButton);
        publisherCodeContainer.fill();
        Label paymentRulesLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("paymentRules"), skin,
            "small")));
        Label otherPaymentMethodsLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("otherPaymentMethods"),
            skin, "small")));
        table.add(new Label(strings.get("type"), skin)).row();
        table.add(paymentTypeBox).prefWidth(302).row();
        table.add(new Label(strings.get("coins"), skin)).padTop(4).row();
        table.add(packageTypeBox).prefWidth(302).row();
        table.add(publisherCodeContainer).prefWidth(302).padTop(4).row();
        table.add(paymentRulesLabel).prefWidth(302).padTop(4).row();
        table.add(buyButton).padTop(4).row();

        // The count comes from the unfiltered catalog list, so the note appears when the catalog
        // holds exactly one type, whatever the language filter leaves.
        if (paymentTypes.size == 1) {
            table.add(otherPaymentMethodsLabel).prefWidth(302).row();
        }
        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Both selections are read from the boxes at click time.
                startPurchase(getSelectedPackage(), getSelectedPaymentType());
            }
        });
        addPublisherCodeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                publisherCodeContainer.setActor(publisherCodeField);
            }
        });
        paymentTypeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshPackageList();
            }
        });
        // Fills the package box once while building, so it has items before any change event on
        // the type box.
        refreshPackageList();
    }

    private void startPurchase(PackageType packageType, PaymentType paymentType) {
        // The store product is looked up by payment type; the callback then drives the rest of the
        // flow.
        StoreProduct product = productCatalog.getProducts().get(paymentType);
        TransferableCoinsDialogController.PaymentCallback callback = new TransferableCoinsDialogController.PaymentCallback() {
            @Override
            public void onSuccess(PaymentDetails requestData, PriceQuote record) {
                // onPaymentRequested reads the selection from the boxes again instead of using
                // this method's arguments.
                onPaymentRequested(requestData);
            }

            @Override
            public void onOutOfSync() {
                ConnectionStatusDialogs.showOutOfSync(NewPaymentScreen.this, assets);
            }

            @Override
            public void onClose() {
                // No-op for new payments.
            }
        };
        paymentController.resolvePayment(product, packageType, paymentType, callback);
    }

    private void onPaymentRequested(PaymentDetails requestData) {
        PaymentType paymentType = getSelectedPaymentType();
        PackageType packageType = getSelectedPackage();
        sendCreatePayment(packageType, paymentType, requestData);
    }

    private void sendCreatePayment(PackageType packageType, PaymentType paymentType, PaymentDetails requestData) {
        // The login key is encrypted with the connection's codec before sending; parseExternalId
        // later uses the same codec to decrypt the server's external ID.
        byte[] encPlayerId = apiClient.getSecurity().getCodec().encrypt(playerAccount.getLoginKey().toByteArray());
        ByteString pIdBytes = ByteString.copyFrom(encPlayerId);
        CreatePaymentRequest createPaymentRequest = CreatePaymentRequest.newBuilder()
            .setPlayerId(pIdBytes)
            .setPackageType(packageType)
            .setPaymentType(paymentType)
            .setRequestData(requestData)
            .setPublisherCode(QuestFilters.normalizeTag(publisherCodeField.getText()))
            .build();
        apiClient.send(ClientMessage.newBuilder().setCreatePayment(createPaymentRequest).build());
        // The watcher fires on the CREATE_PAYMENT response and hands its payload to
        // handleCreateResult.
        errorTracker.addWatcher(new StateTracker.Watcher(Type.CREATE_PAYMENT) {
            @Override
            protected void onChange(Response response) {
                handleCreateResult(response.getCreatePayment());
            }
        });
        // Creates paymentDialog, which the result handlers rewrite in place.
        showWaitingDialog();
    }

    /**
     * Any one character at level 100 or above lifts the cap; otherwise the cap is the coin count
     * of COINS_500. For example, characters at levels 40 and 120 give Integer.MAX_VALUE, so every
     * known package passes, while levels 40 and 60 keep only packages with no more coins than
     * COINS_500.
     */
    private int getPackageLimit() {
        for (CharacterInfo character : playerAccount.getCharacters()) {
            int level = CoinMath.levelOf(character.getExperience());
            if (level >= 100) {
                return Integer.MAX_VALUE;
            }
        }
        return PackageRules.getCoins(PackageType.COINS_500);
    }

    /**
     * Decrypts the package's external ID bytes with the connection codec and parses them as a
     * PaymentExternalId; a parse failure is rethrown as an unchecked GdxRuntimeException whose
     * message includes the raw bytes.
     */
    private PaymentExternalId parseExternalId(PaymentPackage paymentPackage) {
        CryptoCodec cryptoHelper = apiClient.getSecurity().getCodec();
        ByteString externalIdByteString = paymentPackage.getExternalId();
        byte[] externalIdBytes = externalIdByteString.toByteArray();
        byte[] decryptedBytes = cryptoHelper.decrypt(externalIdBytes);
        try {
            return PaymentExternalId.parseFrom(decryptedBytes);
        } catch (InvalidProtocolBufferException ex) {
            throw new GdxRuntimeException("Could not parse payment external ID bytes: " + externalIdByteString);
        }
    }

    private PackageType getSelectedPackage() {
        // Relies on packages and packageTypeBox items having the same order.
        return packages.get(packageTypeBox.getSelectedIndex());
    }

    /**
     * Rebuilds the filtered list from the current language and catalog and indexes it with the box
     * position, so it matches buildPaymentTypeNames only while both inputs are unchanged.
     */
    private PaymentType getSelectedPaymentType() {
        Language language = settings.getLanguage();
        Array<PaymentType> ratedTypes = PackageRules.forLanguage(productCatalog.getPaymentTypes(), language);
        int selectedIndex = paymentTypeBox.getSelectedIndex();
        return ratedTypes.get(selectedIndex);
    }

    /**
     * Produces one label per language-filtered payment type, in the order used by
     * getSelectedPaymentType.
     */
    private Array<String> buildPaymentTypeNames() {
        ProtoTypeLabelLoader protoTypeLabelLoader = new ProtoTypeLabelLoader(assets);
        Language language = settings.getLanguage();
        Array<PaymentType> distinctTypes = productCatalog.getPaymentTypes();
        Array<String> names = new Array<>();
        Array<PaymentType> ratedTypes = PackageRules.forLanguage(distinctTypes, language);
        for (PaymentType ratedType : ratedTypes) {
            names.add(protoTypeLabelLoader.getLabel(ratedType));
        }
        return names;
    }

    /**
     * OUT_OF_SYNC shows the shared out-of-sync dialog and SUCCESSFUL continues to
     * handlePaymentResult. Any other status replaces the waiting content with a message looked up
     * by the status number and a close button that only hides the dialog, leaving the player on
     * this screen.
     */
    private void handleCreateResult(CreatePaymentResponse response) {
        if (response.getStatus() == CreatePaymentStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        if (response.getStatus() == CreatePaymentStatus.SUCCESSFUL) {
            handlePaymentResult(response);
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "NewPaymentDialog");
        Skin skin = assets.getSkin();
        String key = BoostNames.keyOf(response.getStatus().getNumber());
        Actor label = ActorTint.tintWine(ActorWrapper.wrap(new Label(
            strings.get(key), skin, "small")));
        label.setName("errorLabel");
        Actor button = ButtonFactory.makeBigButton(strings.get("close"), skin);
        button.setName("closePaymentDialogButton");
        Table table = paymentDialog.getUpdatedContentTable();
        // Clearing drops the waiting label before the result rows are added.
        table.clearChildren();
        table.add(label).prefWidth(302).row();
        table.add(button).padTop(4).row();
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                paymentDialog.hide();
            }
        });
    }

    private void returnToPrevious() {
        setNextScreen(PaymentsScreen.class);
    }

    /**
     * SUCCESSFUL and ALREADY_EXISTS both pass the pending purchase to the listener, but isError is
     * true for ALREADY_EXISTS and every other status, so only SUCCESSFUL gets the non-error tint
     * from tintConditional.
     */
    private void handleUpdateResult(PurchaseFlow.Result pendingPayment, PaymentResponse listener,
                                    PaymentUpdateResponse response) {
        if (response.getStatus() == PaymentUpdateResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        if (response.getStatus() == PaymentUpdateResponse.Status.SUCCESSFUL
            || response.getStatus() == PaymentUpdateResponse.Status.ALREADY_EXISTS) {
            listener.apply(pendingPayment);
        }
        boolean isError = response.getStatus() != PaymentUpdateResponse.Status.SUCCESSFUL;
        LocalizedStrings strings = new LocalizedStrings(assets, "NewPaymentDialog");
        Skin skin = assets.getSkin();
        String key = BoostNames.keyOf(response.getStatus().getNumber());
        Actor label = ActorTint.tintConditional(isError, ActorWrapper.wrap(new Label(
            strings.get(key), skin, "small")));
        label.setName("statusLabel");
        Actor button = ButtonFactory.makeBigButton(strings.get("close"), skin);
        button.setName("closePaymentDialogButton");
        Table table = paymentDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).prefWidth(302).row();
        table.add(button).padTop(4).row();
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(PaymentsScreen.class);
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return PaymentsScreen.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/buy_coins.png", Texture.class);
        return new Image(texture);
    }

    /**
     * Filters every PackageType value through isPackageAvailable, then mirrors the result as
     * coin-count strings; for example, if two types pass, the box gets their two coin amounts in
     * enum order. COINS_500 is selected when it is listed.
     */
    private void refreshPackageList() {
        packages.clear();
        for (PackageType packageType : PackageType.values()) {
            if (isPackageAvailable(packageType))
                packages.add(packageType);
        }
        Array<String> items = new Array<>();
        for (PackageType packageType : packages) {
            int limit = PackageRules.getCoins(packageType);
            String value = Integer.toString(limit);
            items.add(value);
        }
        packageTypeBox.setItems(items);
        if (packages.contains(PackageType.COINS_500))
            packageTypeBox.setSelectedIndex(packages.indexOf(PackageType.COINS_500));
    }

    /**
     * UNKNOWN_PACKAGE_TYPE is never offered. getPackageLimit runs again for each package, walking
     * the account's characters each time.
     */
    private boolean isPackageAvailable(PackageType packageType) {
        if (packageType == PackageType.UNKNOWN_PACKAGE_TYPE) {
            return false;
        }
        int coins = PackageRules.getCoins(packageType);
        int limit = getPackageLimit();
        return coins <= limit;
    }

    /**
     * Opens the payment URL immediately and again on each press of the open button; closing moves
     * to PaymentsScreen.
     */
    private void showOpenPaymentDialog(PaymentExternalId paymentId) {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewPaymentDialog");
        Skin skin = assets.getSkin();
        Label label = ActorWrapper.wrap(new Label(strings.get("successUrl"),
            skin, "small"));
        Actor openPaymentButton = ButtonFactory.makeBigSecondaryButton(strings.get("openPayment"), skin);
        openPaymentButton.setName("openPaymentButton");
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        Table table = paymentDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).prefWidth(302).row();
        table.add(openPaymentButton).padTop(4).row();
        table.add(closeButton).padTop(4).row();
        String url = PackageRules.getPaymentUrl(paymentId);
        Platform.openUrl(url);
        openPaymentButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Platform.openUrl(url);
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(PaymentsScreen.class);
            }
        });
    }

    /**
     * Shown when the payment type has neither a platform handler nor a payment URL.
     */
    private void showOtherSuccess() {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewPaymentDialog");
        Skin skin = assets.getSkin();
        Actor label = ActorWrapper.wrap(new Label(strings.get("successOther"),
            skin, "small"));
        label.setName("otherSuccessLabel");
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        Table table = paymentDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(label).prefWidth(302).row();
        table.add(closeButton).padTop(4).row();
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(PaymentsScreen.class);
            }
        });
    }

    /**
     * Marks a pending payment in settings before branching. The external ID is decrypted and
     * parsed on every path, so a bad ID throws even when the branch taken does not use it. A
     * platform PaymentContext for the type wins, then a payment URL, then the generic success
     * view.
     */
    private void handlePaymentResult(CreatePaymentResponse response) {
        settings.setPendingPayment(true);
        PaymentType paymentType = getSelectedPaymentType();
        //noinspection SuspiciousMethodCalls
        PaymentContext payment = productCatalog.getPlatforms().get(paymentType);
        PaymentPackage paymentPackage = PaymentPackage.newBuilder()
            .setPaymentType(paymentType)
            .setPackageType(getSelectedPackage())
            .setExternalId(response.getExternalId())
            .build();
        PaymentExternalId paymentId = parseExternalId(paymentPackage);
        if (payment != null) {
            handleExistingPayment(payment);
        } else if (PackageRules.hasPaymentUrl(paymentPackage)) {
            showOpenPaymentDialog(paymentId);
        } else {
            showOtherSuccess();
        }
    }

    /**
     * ExternalPaymentHandler receives sendUpdatePending to report the platform purchase and
     * returnToPrevious as its route back to PaymentsScreen.
     */
    private void handleExistingPayment(PaymentContext externalPayment) {
        ExternalPaymentHandler paymentInfoHandler = new ExternalPaymentHandler(externalPayment,
            paymentFlow, assets, settings, backgroundStage);
        paymentInfoHandler.startPayment(getSelectedPackage(), this::sendUpdatePending, this::returnToPrevious);
    }

    /**
     * Encrypts both the login key and the platform purchase id with the connection codec;
     * String.getBytes() turns the id into bytes using the platform default charset.
     */
    private void sendUpdatePending(PurchaseFlow.Result pendingPayment, PaymentResponse listener) {
        CryptoCodec cryptoHelper = apiClient.getSecurity().getCodec();
        byte[] encPlayerId = cryptoHelper.encrypt(playerAccount.getLoginKey().toByteArray());
        ByteString pIdBytes = ByteString.copyFrom(encPlayerId);
        String pendingPaymentId = pendingPayment.getId();
        byte[] idBytes = pendingPaymentId.getBytes();
        byte[] encId = cryptoHelper.encrypt(idBytes);
        ByteString eIdBytes = ByteString.copyFrom(encId);
        UpdatePendingPaymentRequest.Builder updatePaymentRequest = UpdatePendingPaymentRequest.newBuilder()
            .setPlayerId(pIdBytes)
            .setPaymentId(eIdBytes);
        apiClient.send(ClientMessage.newBuilder().setUpdatePendingPayment(updatePaymentRequest).build());
        // The watcher fires on the UPDATE_PENDING_PAYMENT response and passes along the pending
        // purchase and listener captured here.
        errorTracker.addWatcher(new StateTracker.Watcher(Type.UPDATE_PENDING_PAYMENT) {
            @Override
            protected void onChange(Response response) {
                handleUpdateResult(pendingPayment, listener, response.getUpdatePendingPayment());
            }
        });
    }

    /**
     * Each call replaces paymentDialog with a new waiting dialog on the background stage, and the
     * later result handlers reuse that instance.
     */
    private void showWaitingDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewPaymentDialog");
        Skin skin = assets.getSkin();
        paymentDialog = new AppDialog(strings.get("title"), skin);
        paymentDialog.setName("newPaymentDialog");
        Label label = new Label(strings.get("pleaseWait"), skin, "small");
        paymentDialog.text(label);
        paymentDialog.show(backgroundStage);
    }
}
