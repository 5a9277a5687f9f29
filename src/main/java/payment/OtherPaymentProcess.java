package payment;

import app.billing.PaymentFlow;
import app.client.GameSettings;
import app.ui3.AppDialog;

/**
 * Pays, through a store app, a payment that the account server already holds as pending, the same
 * way {@link PaymentProcess} buys a new package.
 */
public class OtherPaymentProcess extends PaymentProcess {

    public OtherPaymentProcess(PaymentContext store, GameSettings settings, PaymentFlow flow, AppDialog dialog) {
        super(store, settings, flow, dialog);
    }
}
