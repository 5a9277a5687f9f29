/*
 * Shows the payment stored as selected in the account session, with its status, coin amount,
 * provider and creation time, and lets the player pay it or cancel it while it is still pending.
 * Paying first goes through the coins dialog controller's resolvePayment. On success, package
 * rules send the payment to a platform purchase, an external payment URL or a processing notice.
 * Cancel and pending-update requests go out as encrypted protobuf messages over the connection.
 * Their replies arrive through watchers registered on the error tracker, and the reply handlers
 * rewrite the cancel or update dialog in place, so those dialogs must already be stored in their
 * fields.
 */
package app.screens;

import app.core.StateTracker;
import app.core.TransferableCoinsDialogController;

import app.util.DateFormatter;
import app.client.ProtoTypeLabelLoader;
import app.client.GameSettings;
import app.client.ActorTint;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.net.ApiClient;

import app.util.Clock;
import app.util.BoostNames;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.Platform;

import advertising.AdManager;
import app.payment.PackageRules;
import app.payment.PriceQuote;
import payment.PaymentResponse;

import app.widgets.ActorWrapper;

import app.billing.PaymentFlow;
import app.data.GameData;
import app.stages.StageConfig;
import app.session.AccountSession;
import app.proto.BenefitTemplate;
import app.proto.HomeScreen;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.assets.Assets;
import billing.PurchaseFlow;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.TimeUnit;

public class PaymentDetailScreen extends BaseAccountScreen {
    private final ApiClient connection;
    private final AccountSession player;
    private final GameSettings catalog;
    private final AdManager lookups;
    /**
     * Passed only to ExternalPaymentHandler when a platform purchase starts.
     */
    private final PaymentFlow paymentRegistry;
    /**
     * Resolves a payment before it is dispatched. It is built in the constructor over this
     * screen's connection, error tracker and background stage.
     */
    private final TransferableCoinsDialogController paymentFlow;
    private final Clock clock;
    /**
     * Created anew by each showCancelDialog call. The progress, success and error views all clear
     * and refill this same instance, so it must be set before any cancel reply is handled.
     */
    private AppDialog cancelDialog;
    /**
     * Set by showUpdateDialog right after a pending-update request is sent; showUpdateResult
     * replaces its wait message with the outcome.
     */
    private AppDialog updateDialog;

    public PaymentDetailScreen(Assets assets, StageConfig screenManager, ScreenContext context) {
        super(assets, screenManager, context);

        connection = context.getInput().getConnection();
        player = context.getStore().get();
        catalog = context.getRenderer();
        lookups = context.getSettings().getAdManager();
        paymentRegistry = context.getSettings().getPaymentFlow();
        GameData gameContext = context.getNetwork().get();
        // GameData is read from the context only to build this controller and is not kept as a
        // field.
        paymentFlow = new TransferableCoinsDialogController(connection, errorTracker, player, gameContext, assets, backgroundStage);
        clock = new Clock();
    }

    /**
     * The request's external id field carries the login key encrypted with the connection codec.
     * The CANCEL_PAYMENT watcher passes only the reply's cancel section to handleCancelResult.
     */
    private void requestCancel() {
        var bytes = connection.getSecurity().getCodec().encrypt(player.getLoginKey().toByteArray());
        var envelope = ClientMessage.newBuilder()
                .setCancelPayment(BenefitTemplate.CancelPaymentRequest.newBuilder()
                        .setExternalId(ByteString.copyFrom(bytes)))
                .build();
        connection.send(envelope);

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CANCEL_PAYMENT) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                handleCancelResult(response.getCancelPayment());
            }
        });
    }

    /**
     * Replaces the confirmation text and buttons with a wait message before sending, so the dialog
     * shows progress until handleCancelResult rewrites it.
     */
    private void showCancelProgress() {
        var strings = new LocalizedStrings(assets, "CancelPaymentDialog");
        var skin = assets.getSkin();

        cancelDialog.getUpdatedContentTable().clearChildren();
        cancelDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));

        requestCancel();
    }

    /**
     * parseExternalId runs before the branch for every payment, so id bytes that fail to parse
     * throw here whatever the payment kind. Platform payments are checked before external ones,
     * and anything matching neither only gets the processing notice.
     */
    private void handlePayment(BenefitTemplate.Payment payment) {
        var externalId = parseExternalId(payment);
        if (PackageRules.isPlatformPayment(payment)) {
            startPlatformPayment(payment);
        } else if (PackageRules.isExternalPayment(payment)) {
            openExternalPayment(externalId);
        } else {
            showProcessingDialog();
        }
    }

    /**
     * Reuses the open cancel dialog rather than opening a new one. Its close button leaves for
     * PaymentsScreen instead of just hiding the dialog.
     */
    private void showCancelSuccess() {
        var strings = new LocalizedStrings(assets, "CancelPaymentDialog");
        var skin = assets.getSkin();

        var pendingCancelledLabel = new Label(strings.get("cancelled"), skin, "small");
        var validateButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        validateButton.setName("cancelCloseButton");

        var contentTable = cancelDialog.getUpdatedContentTable();
        contentTable.clearChildren();
        contentTable.add(ActorWrapper.wrap(pendingCancelledLabel)).prefWidth(302).row();
        contentTable.add(validateButton).padTop(4).row();

        validateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(PaymentsScreen.class);
            }
        });
    }

    /**
     * Decrypts the stored id bytes with the connection codec and parses the result as a
     * PaymentExternalId. Only a protobuf parse failure is caught, and it is rethrown as a
     * GdxRuntimeException that includes the raw bytes.
     */
    private BenefitTemplate.PaymentExternalId parseExternalId(BenefitTemplate.Payment payment) {
        var codec = connection.getSecurity().getCodec();
        var bytes = payment.getExternalId();
        try {
            var decrypted = codec.decrypt(bytes.toByteArray());
            return BenefitTemplate.PaymentExternalId.parseFrom(decrypted);
        } catch (InvalidProtocolBufferException exception) {
            throw new GdxRuntimeException("Could not parse payment external ID bytes: " + bytes);
        }
    }

    /**
     * OUT_OF_SYNC opens the shared out-of-sync dialog and SUCCESSFUL shows the success view. Every
     * other status shows a wine-tinted message whose string key comes from the status number
     * through BoostNames. In that error case the close button only hides the dialog, so the player
     * stays on this screen.
     */
    private void handleCancelResult(BenefitTemplate.CancelResponse response) {
        if (response.getStatus() == BenefitTemplate.CancelResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else if (response.getStatus() == BenefitTemplate.CancelResponse.Status.SUCCESSFUL) {
            showCancelSuccess();
        } else {
            var strings = new LocalizedStrings(assets, "CancelPaymentDialog");
            var skin = assets.getSkin();

            var key = BoostNames.keyOf(response.getStatus().getNumber());
            var label = ActorTint.tintWine(new Label(strings.get(key), skin, "small"));
            label.setName("errorLabel");

            var validateButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
            validateButton.setName("cancelCloseButton");

            var contentTable = cancelDialog.getUpdatedContentTable();
            contentTable.clearChildren();
            contentTable.add(ActorWrapper.wrap(label)).prefWidth(302).row();
            contentTable.add(validateButton).padTop(4).row();

            validateButton.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    cancelDialog.hide();
                }
            });
        }
    }

    /**
     * OUT_OF_SYNC opens the out-of-sync dialog and leaves the update dialog showing its wait
     * message. Both SUCCESSFUL and ALREADY_EXISTS apply the purchase result through the handler;
     * any other status applies nothing and only reports.
     */
    private void showUpdateResult(PurchaseFlow.Result ref, PaymentResponse handler,
                                  BenefitTemplate.PaymentUpdateResponse response) {
        if (response.getStatus() == BenefitTemplate.PaymentUpdateResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else {
            if (response.getStatus() == BenefitTemplate.PaymentUpdateResponse.Status.SUCCESSFUL) {
                handler.apply(ref);
            } else if (response.getStatus() == BenefitTemplate.PaymentUpdateResponse.Status.ALREADY_EXISTS) {
                handler.apply(ref);
            }

            // Only SUCCESSFUL counts as non-error. For example, ALREADY_EXISTS gives isError true,
            // so its label takes the error tint even though the result was applied above.
            var isError = response.getStatus() != BenefitTemplate.PaymentUpdateResponse.Status.SUCCESSFUL;
            var strings = new LocalizedStrings(assets, "UpdatePaymentDialog");
            var skin = assets.getSkin();

            // The message key comes from the status number, the same way as in the cancel error
            // view.
            var key = BoostNames.keyOf(response.getStatus().getNumber());
            Label statusLabel = ActorTint.tintConditional(isError, new Label(strings.get(key),
                    skin, "small"));
            statusLabel.setName("statusLabel");
            var validateButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
            validateButton.setName("closeUpdatePaymentDialogButton");

            var contentTable = updateDialog.getUpdatedContentTable();
            contentTable.clearChildren();
            contentTable.add(ActorWrapper.wrap(statusLabel)).prefWidth(302).row();
            contentTable.add(validateButton).padTop(4).row();

            // Whatever the status, closing leaves for the payments list.
            validateButton.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    setNextScreen(PaymentsScreen.class);
                }
            });
        }
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Payment").get("title");
    }

    @Override
    void fillContent(Table table) {
        // Builds the view from the selected payment that PaymentsScreen stores in the session
        // before navigating here.
        var strings = new LocalizedStrings(assets, "Payment");
        var protoStrings = new ProtoTypeLabelLoader(assets, "Payment");
        var skin = assets.getSkin();

        var payment = player.getSelectedPayment();

        var statusLabel = new Label(protoStrings.getLabel(payment.getStatus()),
                skin, "small");
        statusLabel.setName("statusLabel");
        // Adds colour only for CANCELLED and COMPLETED; other statuses keep the skin's default.
        applyStatusStyle(statusLabel, payment);
        Image coinsImage = new Image(skin.getRegion("icon_kakele_coins"));

        // The coin amount comes from the payment method through PackageRules, not from a field on
        // the payment itself.
        int coins = PackageRules.getCoins(payment.getMethod());
        var coinsLabel = new Label(Formatter.formatNumber(coins),
                skin, "small");
        coinsLabel.setName("paymentCoinsLabel");

        var detailsTable = new Table();
        detailsTable.add(new Label(strings.get("status"), skin, "small")).left().expandX();
        detailsTable.add(statusLabel).right().row();
        detailsTable.add(coinsImage).left().expandX();
        detailsTable.add(coinsLabel).right().row();
        detailsTable.add(new Label(strings.get("type"), skin, "small")).left().expandX();

        // A second loader without the Payment section labels the provider, so its label lookup
        // differs from the status label's.
        var protoStrings2 = new ProtoTypeLabelLoader(assets);
        var typeLabel = new Label(protoStrings2.getLabel(payment.getProvider()),
                skin, "small");
        typeLabel.setName("paymentTypeLabel");
        detailsTable.add(typeLabel).right().row();
        table.add(detailsTable).colspan(2).expandX().fillX().row();

        var payButton = ButtonFactory.makeBigButton(strings.get("pay"), skin);
        var status = payment.getStatus();
        var pending = BenefitTemplate.Payment.Status.PENDING;
        // The pay button is shown for every status but is enabled only while the payment is
        // PENDING.
        payButton.setDisabled(status != pending);
        payButton.setName("payButton");
        table.add(payButton).padTop(4).colspan(2).row();

        var cancelButton = ButtonFactory.makeBigSecondaryButton(strings.get("cancel"), skin);
        cancelButton.setName("cancelButton");

        var hintLabel = new Label(strings.get("pendingInfo"), skin, "small");

        // The hint is wrapped before tinting so the wrapper, not the bare label, is placed and
        // named.
        Actor pendingLabel = ActorTint.tintIvory(ActorWrapper.wrap(hintLabel));
        pendingLabel.setName("pendingLabel");

        // Subtracts the payment's created seconds, converted to milliseconds, from the clock's
        // current time. For example, 3600 seconds gives now minus 3,600,000 ms, which is then
        // formatted in the clock's time zone.
        long createdMillis = clock.now() - TimeUnit.SECONDS.toMillis(payment.getCreatedSeconds());
        String relativeTime = DateFormatter.format(createdMillis, clock.getTimeZone());
        Actor dateLabel = new Label(relativeTime, skin, "small");
        dateLabel.setName("dateLabel");

        // The hint and cancel button are built for every status but added to the table only for
        // PENDING payments.
        if (payment.getStatus() == BenefitTemplate.Payment.Status.PENDING) {
            table.add(pendingLabel).colspan(2).prefWidth(302).row();
            table.add(cancelButton).padTop(4).colspan(2).row();
        }

        var createdLabel = new Label(strings.get("created"), skin, "small");
        table.add(createdLabel).left();
        table.add(dateLabel).right().row();

        // Both listeners capture the payment read at fill time, not a later session value.
        payButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                executePayment(payment);
            }
        });

        cancelButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showCancelDialog();
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return PaymentsScreen.class;
    }

    @Override
    Image createIcon() {
        var texture = assets.get("image/account_actions/buy_coins.png", Texture.class);
        return new Image(texture);
    }

    /**
     * Product info is looked up by the payment's provider. Only onSuccess continues, to
     * handlePayment, and it ignores the details and quote it receives. Out of sync opens the
     * shared dialog, and onClose does nothing.
     */
    private void executePayment(BenefitTemplate.Payment payment) {
        var provider = payment.getProvider();
        var method = payment.getMethod();
        var info = lookups.getProducts().get(provider);
        var callback = new TransferableCoinsDialogController.PaymentCallback() {
            @Override
            public void onSuccess(HomeScreen.PaymentDetails paymentInfo, PriceQuote scaledPaymentInfo) {
                handlePayment(payment);
            }

            @Override
            public void onOutOfSync() {
                ConnectionStatusDialogs.showOutOfSync(PaymentDetailScreen.this, assets);
            }

            @Override
            public void onClose() {
            }
        };
        paymentFlow.resolvePayment(info, method, provider, callback);
    }

    /**
     * Platform info is looked up by provider, and a missing entry shows the invalid-platform
     * dialog instead. Otherwise the handler starts the purchase for the payment's method. Each
     * result it reports is sent to the server through requestPendingUpdate, and the second
     * callback is empty.
     */
    private void startPlatformPayment(BenefitTemplate.Payment payment) {
        var info = lookups.getPlatforms().get(payment.getProvider());
        if (info == null) {
            showInvalidPlatformDialog();
        } else {
            var handler = new ExternalPaymentHandler(info, paymentRegistry, assets, catalog, backgroundStage);
            handler.startOtherPayment(payment.getMethod(), (ref, updateHandler) -> requestPendingUpdate(ref, updateHandler), () -> {
            });
        }
    }

    /**
     * The URL is built from the parsed external id. The follow-up dialog is shown right after the
     * URL is opened, without waiting for anything.
     */
    private void openExternalPayment(BenefitTemplate.PaymentExternalId externalId) {
        Platform.openUrl(PackageRules.getPaymentUrl(externalId));
        showUpdateUrlDialog();
    }

    /**
     * Encrypts the login key as the player id and the purchase result's id bytes as the payment
     * id, both with the same codec. The UPDATE_PENDING_PAYMENT watcher hands the reply, along with
     * ref and handler, to showUpdateResult.
     */
    private void requestPendingUpdate(PurchaseFlow.Result ref, PaymentResponse handler) {
        var codec = connection.getSecurity().getCodec();
        var bytes = codec.encrypt(player.getLoginKey().toByteArray());
        var externalIdBytes = codec.encrypt(ref.getId().getBytes());
        var envelope = ClientMessage.newBuilder()
                .setUpdatePendingPayment(BenefitTemplate.UpdatePendingPaymentRequest.newBuilder()
                        .setPlayerId(ByteString.copyFrom(bytes))
                        .setPaymentId(ByteString.copyFrom(externalIdBytes)))
                .build();
        connection.send(envelope);

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.UPDATE_PENDING_PAYMENT) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                showUpdateResult(ref, handler, response.getUpdatePendingPayment());
            }
        });

        // Opened after the send and the watcher registration; showUpdateResult writes into
        // updateDialog, so this dialog must be the one stored there when the reply is handled.
        showUpdateDialog();
    }

    /**
     * CANCELLED becomes wine and COMPLETED ivory; the switch has no default, so PENDING and any
     * other status are left untouched.
     */
    private void applyStatusStyle(Label label, BenefitTemplate.Payment payment) {
        switch (payment.getStatus()) {
            case CANCELLED -> ActorTint.tintWine(label);
            case COMPLETED -> ActorTint.tintIvory(label);
        }
    }

    /**
     * Stores the new dialog in cancelDialog because the progress, success and error steps reuse
     * it. Close only hides the dialog, while the secondary cancel button starts the cancel
     * request.
     */
    private void showCancelDialog() {
        var strings = new LocalizedStrings(assets, "CancelPaymentDialog");
        var skin = assets.getSkin();

        cancelDialog = new AppDialog(strings.get("title"), skin);
        cancelDialog.setName("cancelPaymentDialog");

        var closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        var cancelButton = ButtonFactory.makeBigSecondaryButton(strings.get("cancel"), skin);
        cancelButton.setName("cancelPaymentDialogCancelButton");

        var pendingInfoLabel = ActorTint.tintIvory(new Label(strings.get("confirm"), skin, "small"));

        var contentTable = cancelDialog.getContentTable();
        contentTable.add(ActorWrapper.wrap(pendingInfoLabel)).prefWidth(302).row();
        contentTable.add(closeButton).padTop(4).row();
        contentTable.add(cancelButton).padTop(4).row();

        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                cancelDialog.hide();
            }
        });

        cancelButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showCancelProgress();
            }
        });

        cancelDialog.show(backgroundStage);
    }

    /**
     * Shown when the provider has no platform entry. Its single back button is added through
     * dialog.button, not through a click listener.
     */
    private void showInvalidPlatformDialog() {
        var strings = new LocalizedStrings(assets, "InvalidPlatformDialog");
        var skin = assets.getSkin();
        var invalidLabel = ActorWrapper.wrap(new Label(strings.get("invalid"), skin,
                "small"));
        var dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("invalidPlatformDialog");
        dialog.getContentTable().add(invalidLabel).prefWidth(302);
        dialog.button(ButtonFactory.makeBigButton(strings.get("back"), skin));
        dialog.show(backgroundStage);
    }

    /**
     * Shown for payments that are neither platform nor external; its close button only hides it.
     */
    private void showProcessingDialog() {
        var strings = new LocalizedStrings(assets, "PaymentProcessingDialog");
        var skin = assets.getSkin();

        var dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("paymentProcessingDialog");
        var okButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        okButton.setName("closeButton");
        var completeLabel = new Label(strings.get("pending"), skin, "small");

        var contentTable = dialog.getContentTable();
        contentTable.add(ActorWrapper.wrap(completeLabel)).prefWidth(302).row();
        contentTable.add(okButton).padTop(4).row();

        okButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });

        dialog.show(backgroundStage);
    }

    /**
     * Replaces any earlier update dialog in the field, so a reply is always written into the
     * newest one.
     */
    private void showUpdateDialog() {
        var strings = new LocalizedStrings(assets, "UpdatePaymentDialog");
        var skin = assets.getSkin();

        updateDialog = new AppDialog(strings.get("title"), skin);
        updateDialog.setName("updatePaymentDialog");
        updateDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        updateDialog.show(backgroundStage);
    }

    /**
     * Update leaves for PaymentsScreen and close only hides the dialog; neither one contacts the
     * server.
     */
    private void showUpdateUrlDialog() {
        var strings = new LocalizedStrings(assets, "UpdateUrlPaymentDialog");
        var skin = assets.getSkin();
        var dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("updateUrlPaymentDialog");

        var validateButton = ButtonFactory.makeBigButton(strings.get("update"), skin);
        validateButton.setName("updateButton");
        var okButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        okButton.setName("closeButton");

        var completeLabel = new Label(strings.get("completePayment"), skin, "small");

        var contentTable = dialog.getContentTable();
        contentTable.add(ActorWrapper.wrap(completeLabel)).prefWidth(302).row();
        contentTable.add(validateButton).padTop(4).row();
        contentTable.add(okButton).padTop(4).row();

        okButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });
        validateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(PaymentsScreen.class);
            }
        });

        dialog.show(backgroundStage);
    }
}
