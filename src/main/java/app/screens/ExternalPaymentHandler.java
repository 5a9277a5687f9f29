/*
 * Runs an external store purchase behind a modal dialog, through either PaymentProcess or
 * OtherPaymentProcess. Both start methods build the same dialog with createPaymentDialog and hand
 * it to a new process object along with the shared context, settings and payment flow. They also
 * wrap the caller's listener so the dialog is hidden before the result is forwarded. The user can
 * leave early only through the dialog's cancel button, which notifies the cancel listener and then
 * hides the dialog.
 */
package app.screens;

import app.util.BoostNames;
import app.util.LocalizedStrings;

import payment.PaymentContext;
import payment.PaymentProcess;
import payment.OtherPaymentProcess;
import app.payment.PackageRules;
import payment.PaymentResponse;

import billing.PurchaseFlow;

import app.billing.PaymentFlow;

import app.proto.BenefitTemplate;

import app.assets.Assets;

import app.client.GameSettings;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;

public class ExternalPaymentHandler {

    private final PaymentContext session;
    private final PaymentFlow protocolStore;
    private final Assets app;
    private final GameSettings clockSource;
    private final Stage stage;

    ExternalPaymentHandler(
            PaymentContext session,
            PaymentFlow protocolStore,
            Assets app,
            GameSettings clockSource,
            Stage stage
    ) {
        this.session = session;
        this.protocolStore = protocolStore;
        this.app = app;
        this.clockSource = clockSource;
        this.stage = stage;
    }

    /**
     * Hides the dialog first, then passes the result pair to the caller's listener.
     */
    private static void closeThenAccept(AppDialog dialog, PaymentProcess.Listener payment, PurchaseFlow.Result listener, PaymentResponse response) {
        dialog.hide();
        payment.onResult(listener, response);
    }

    /**
     * Same order as closeThenAccept, for OtherPaymentProcess listeners.
     */
    private static void closeThenAcceptOther(AppDialog dialog, OtherPaymentProcess.Listener payment, PurchaseFlow.Result listener, PaymentResponse response) {
        dialog.hide();
        payment.onResult(listener, response);
    }

    /**
     * Each call creates its own dialog and process; the lambda captures that dialog, so the result
     * closes the right one.
     */
    public void startPayment(BenefitTemplate.PaymentPackage.PackageType payment, PaymentProcess.Listener listener, PaymentCancelListener cancelListener) {
        AppDialog dialog = createPaymentDialog(cancelListener);
        new PaymentProcess(
                session,
                clockSource,
                protocolStore,
                dialog
        ).start(payment, (p, r) -> closeThenAccept(dialog, listener, p, r));
    }

    public void startOtherPayment(BenefitTemplate.PaymentPackage.PackageType payment, OtherPaymentProcess.Listener listener, PaymentCancelListener cancelListener) {
        AppDialog dialog = createPaymentDialog(cancelListener);
        new OtherPaymentProcess(
                session,
                clockSource,
                protocolStore,
                dialog
        ).start(payment, (p, r) -> closeThenAcceptOther(dialog, listener, p, r));
    }

    private AppDialog createPaymentDialog(PaymentCancelListener cancelListener) {
        LocalizedStrings texts = new LocalizedStrings(app, "ExternalPayment");
        Skin skin = app.getSkin();
        // The title joins the localized title with the display name of the store type that
        // PackageRules derives from the session's package name.
        String name = BoostNames.displayName(PackageRules.forPackage(session.getPackageName()).getStoreType());
        AppDialog dialog = new AppDialog(texts.get("title") + " " + name, skin);
        dialog.setName("externalPaymentDialog");
        ActionButton cancelButton = ButtonFactory.makeBigButton(texts.get("cancel"), skin);
        cancelButton.setName("cancelButton");
        // Starts disabled; the timer below enables it.
        cancelButton.setDisabled(true);
        Table content;
        if (dialog.getStage() == null)
            content = dialog.getContentTable();
        else
            content = dialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(ActorWrapper.wrap(new Label(texts.get("purchasing"), skin, "small"))).prefWidth(302).row();
        content.add(cancelButton).padTop(4).row();
        // Pressing cancel notifies the caller first and then hides the dialog; in this class the
        // listener is the only thing told about the cancel.
        cancelButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                cancelListener.cancelled();
                dialog.hide();
            }
        });
        // The cancel button only becomes usable after five seconds.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                cancelButton.setDisabled(false);
            }
        }, 5);
        // Shown at once on the handler's stage, then returned to the start method, which passes it
        // to the process.
        dialog.show(stage);
        return dialog;
    }

    /**
     * Implemented by callers that need to react when the user presses cancel.
     */
    public interface PaymentCancelListener {

        void cancelled();
    }
}
