/*
 * An admin tool that asks the server to diagnose a web-shop payment from a transaction id and an
 * optional email, then shows the outcome in a dialog. The diagnose button passes both field texts
 * to sendPaymentDiagnosis. That method nests them in a PaymentDiagnosis command inside an admin
 * request carrying the encrypted session key, sends it, opens a wait dialog held in resultDialog
 * and registers a watcher for the ADMIN response. showDiagnosisResult then clears that dialog and
 * fills it with either an error line or a status message and a three-row table. It adds a close
 * button that only hides the dialog, so the form stays ready for another request.
 */
package app.screens;

import app.core.StateTracker;

import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;

import ui.EmailTextField;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.session.AccountSession;

import app.net.ApiClient;

import app.filters.EmailInputFilter;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.BenefitTemplate;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.stages.StageConfig;

import app.assets.Assets;

public class DiagnosePaymentPanel extends BaseAccountScreen {

    private final ApiClient connection;
    private final AccountSession account;
    /**
     * Replaced on every diagnose click; the response handler and the close button act on whichever
     * dialog is current when they run.
     */
    private AppDialog resultDialog;

    public DiagnosePaymentPanel(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        connection = context.getInput().getConnection();
        account = context.getStore().get();
    }

    /**
     * Either argument may be empty, and both are sent as typed. The email's emptiness later
     * decides how the status line is built.
     */
    private void sendPaymentDiagnosis(String transactionId, String email) {
        byte[] encryptedKey = connection.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
        // The message is built from the inside out: PaymentDiagnosis, then AdminCommand, then
        // AdminRequest with the encrypted key, then the ClientMessage wrapper.
        ServerMessage.AdminCommand.PaymentDiagnosis diagnosis = ServerMessage.AdminCommand.PaymentDiagnosis.newBuilder()
                .setTransactionId(transactionId)
                .setEmail(email)
                .build();
        ServerMessage.AdminCommand command = ServerMessage.AdminCommand.newBuilder()
                .setPaymentDiagnosis(diagnosis)
                .build();
        ServerMessage.AdminRequest request = ServerMessage.AdminRequest.newBuilder()
                .setSessionKey(com.google.protobuf.ByteString.copyFrom(encryptedKey))
                .setCommand(command)
                .build();
        ClientMessage wrapper = ClientMessage.newBuilder()
                .setAdmin(request)
                .build();
        connection.send(wrapper);

        // The wait dialog opens after send returns, and showDiagnosisResult later swaps its
        // content in place.
        LocalizedStrings waitingStrings = new LocalizedStrings(assets, "DiagnoseWebShopPaymentDialog");
        Skin skin = assets.getSkin();
        resultDialog = new AppDialog(waitingStrings.get("title"), skin);
        resultDialog.text(new Label(waitingStrings.get("pleaseWait"), skin, "small"));
        resultDialog.show(backgroundStage);

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN) {
            @Override
            protected void onChange(ServerMessage.Response state) {
                // hasEmail comes from the email captured at click time, so it follows what was
                // sent, not the field's current text.
                showDiagnosisResult(state.getAdminResponse(), !email.isEmpty());
            }
        });
    }

    /**
     * Without an email the line always reads successful and the diagnosis status is ignored. With
     * one, a SUCCESSFUL status gives the successfulUpdate text and any other status gets its label
     * from ProtoTypeLabelLoader, tinted as an error.
     */
    private Label buildStatusLabel(ServerMessage.WatchResponse.DiagnosisResult diagnosisResult, boolean hasEmail, LocalizedStrings strings) {
        Skin skin = assets.getSkin();
        if (!hasEmail) {
            return new Label(strings.get("successful"), skin, "small");
        }

        // This loader is built without a prefix, unlike the "Payment" and "AdminResponse" loaders
        // elsewhere in this class.
        AdminResponseText statusText = new ProtoTypeLabelLoader(assets);
        BenefitTemplate.DiagnosisStatus.Status statusCode = diagnosisResult.getStatus();
        boolean hasError = statusCode != BenefitTemplate.DiagnosisStatus.Status.SUCCESSFUL;
        String message = hasError
                ? statusText.getLabel(statusCode)
                : strings.get("successfulUpdate");
        Label label = new Label(message, skin, "small");
        ActorTint.tintConditional(hasError, label);
        return label;
    }

    private String paymentStatusText(BenefitTemplate.PaymentPackage.PaymentType paymentType, LocalizedStrings strings) {
        // UNKNOWN gets a local string; every other payment type is labeled through the "Payment"
        // loader.
        if (paymentType == BenefitTemplate.PaymentPackage.PaymentType.UNKNOWN) {
            return strings.get("paymentUnknown");
        }
        return new ProtoTypeLabelLoader(assets, "Payment").getLabel(paymentType);
    }

    private void showDiagnosisResult(ServerMessage.WatchResponse watchResponse, boolean hasEmail) {
        // OUT_OF_SYNC exits before the dialog is touched, leaving the wait text in place.
        if (watchResponse.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "DiagnoseWebShopPaymentDialog");
        Skin skin = assets.getSkin();

        Table contentTable = resultDialog.getUpdatedContentTable();
        contentTable.clearChildren();

        // Any non-success status, OTHER_ERROR included, gets a single error row; only SUCCESSFUL
        // reaches the result table.
        if (watchResponse.getStatus() != ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL) {
            addErrorRow(contentTable, watchResponse.getStatus());
        } else {
            addResultRows(contentTable, watchResponse.getResult(), hasEmail);
        }

        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        // The close button is added last in both branches, below either the error row or the
        // result table.
        contentTable.add(closeButton).padTop(4);

        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Only hides the dialog; the screen and its field contents stay as they were.
                resultDialog.hide();
            }
        });
    }

    private void addErrorRow(Table contentTable, ServerMessage.WatchResponse.WatchStatus watchStatus) {
        LocalizedStrings strings = new LocalizedStrings(assets, "DiagnoseWebShopPaymentDialog");
        AdminResponseText statusText = new ProtoTypeLabelLoader(assets, "AdminResponse");
        Skin skin = assets.getSkin();

        // OTHER_ERROR uses this dialog's own text, while other statuses take their label from the
        // "AdminResponse" loader.
        String message = watchStatus == ServerMessage.WatchResponse.WatchStatus.OTHER_ERROR
                ? strings.get("otherError")
                : statusText.getLabel(watchStatus);
        Label label = ActorTint.tintWine(new Label(message, skin, "small"));
        label.setName("errorMessageLabel");

        // ActorWrapper.wrap encloses the label before it is placed at a preferred width of 302.
        contentTable.add(ActorWrapper.wrap(label)).prefWidth(302).row();
    }

    private void addResultRows(Table contentTable, ServerMessage.WatchResponse.DiagnosisResult diagnosisResult, boolean hasEmail) {
        LocalizedStrings strings = new LocalizedStrings(assets, "DiagnoseWebShopPaymentDialog");
        Skin skin = assets.getSkin();

        Label messageLabel = buildStatusLabel(diagnosisResult, hasEmail, strings);
        messageLabel.setName("messageLabel");
        // The user and email shown come from the server's result, not from the email field.
        Label webShopUserLabel = new Label(diagnosisResult.getWebShopUser(), skin, "small");
        webShopUserLabel.setName("webShopUserLabel");
        Label emailLabel = new Label(diagnosisResult.getEmail(), skin, "small");
        emailLabel.setName("emailLabel");
        BenefitTemplate.PaymentPackage.PaymentType paymentType = diagnosisResult.getPaymentType();
        Label statusLabel = new Label(paymentStatusText(paymentType, strings), skin, "small");
        statusLabel.setName("statusLabel");

        // A two-column table: captions sit on the left, and expandX on them pushes the values to
        // the right edge.
        Table paymentTable = new Table();
        paymentTable.add(new Label(strings.get("webShopUser"), skin, "small")).left().expandX();
        paymentTable.add(webShopUserLabel).right().row();
        paymentTable.add(new Label(strings.get("email"), skin, "small")).left().expandX();
        paymentTable.add(emailLabel).right().row();
        paymentTable.add(new Label(strings.get("status"), skin, "small")).left().expandX();
        paymentTable.add(statusLabel).right().row();

        // The dialog order is status message, separator, payment table, then the close button
        // added by showDiagnosisResult.
        contentTable.add(ActorWrapper.wrap(messageLabel)).prefWidth(302).row();
        contentTable.add(new Separator(skin)).growX().pad(10).row();
        contentTable.add(paymentTable).growX().row();
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "DiagnoseWebShopPayment").get("title");
    }

    @Override
    void fillContent(Table contentTable) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "DiagnoseWebShopPayment");
        TextInput transactionIdField = TextFieldFactory.createTextField("", assets);
        transactionIdField.setName("transactionIdTextField");
        EmailTextField emailField = new EmailTextField(new EmailInputFilter(), assets.getSkin());
        emailField.setName("emailTextField");
        Actor diagnoseButton = ButtonFactory.makeBigButton(strings.get("diagnose"), skin);
        diagnoseButton.setName("diagnoseButton");

        contentTable.add(new Label(strings.get("transactionId"), skin, "small")).row();
        contentTable.add(transactionIdField).prefWidth(302).padBottom(4).row();
        contentTable.add(new Label(strings.get("email"), skin, "small")).row();
        contentTable.add(emailField).prefWidth(302).padBottom(4).row();
        contentTable.add(diagnoseButton).prefWidth(302).row();

        diagnoseButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Texts are read on each click, so edits made after a previous diagnosis are
                // picked up.
                sendPaymentDiagnosis(transactionIdField.getText(), emailField.getText());
            }
        });
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Closing returns to AdminMenuPage.
        return AdminMenuPage.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }
}
