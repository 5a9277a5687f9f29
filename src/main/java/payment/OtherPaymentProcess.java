package payment;

import app.billing.PaymentFlow;
import app.client.GameSettings;
import app.proto.BenefitTemplate.PaymentPackage.PackageType;
import app.ui3.AppDialog;

import billing.PurchaseFlow;

/**
 * Pays, through a store app, a payment that the account server already holds as pending. The
 * listener gets the paid purchase and what finishes it once the account server has credited it.
 */
public class OtherPaymentProcess {

    private final PaymentContext store;
    private final PaymentFlow flow;

    public OtherPaymentProcess(PaymentContext store, GameSettings settings, PaymentFlow flow, AppDialog dialog) {
        this.store = store;
        this.flow = flow;
    }

    public void start(PackageType packageType, Listener listener) {
        flow.purchase(store, packageType, purchase -> listener.onResult(purchase, paid -> flow.consume(store, paid)));
    }

    public interface Listener {

        void onResult(PurchaseFlow.Result purchase, PaymentResponse credited);
    }
}
