package app.billing;

import app.proto.BenefitTemplate.PaymentPackage.PackageType;

import billing.PurchaseFlow;

import payment.PaymentContext;
import payment.PaymentResponse;

/**
 * The device's billing service, which buys coin packages through the store apps.
 */
public interface PaymentFlow {

    /**
     * Buys the package through the store app; the store's purchase goes to {@code paid} once it is
     * paid.
     */
    void purchase(PaymentContext store, PackageType packageType, PaymentResponse paid);

    /**
     * Tells the store app that the account server credited the purchase, so it is not reported
     * again.
     */
    void consume(PaymentContext store, PurchaseFlow.Result purchase);
}
