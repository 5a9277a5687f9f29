package payment;

import billing.PurchaseFlow;

/**
 * What is done with a purchase that a store reported.
 */
public interface PaymentResponse {

    void apply(PurchaseFlow.Result purchase);
}
