package app.payment;

import app.proto.BenefitTemplate.Payment;
import app.proto.BenefitTemplate.PaymentExternalId;
import app.proto.BenefitTemplate.PaymentPackage;
import app.proto.BenefitTemplate.PaymentPackage.PackageType;
import app.proto.BenefitTemplate.PaymentPackage.PaymentType;
import app.util.Formatter;
import app.util.Language;

import com.badlogic.gdx.utils.Array;

/**
 * What the coin packages hold and how each payment type is paid: through a store app on the device
 * (a platform payment) or on a payment page opened from the game (an external payment).
 */
public class PackageRules {

    private final PaymentType storeType;

    private PackageRules(PaymentType storeType) {
        this.storeType = storeType;
    }

    /**
     * The rules of the store app with this package name; an unknown app gives an UNKNOWN store.
     */
    public static PackageRules forPackage(String packageName) {
        if ("com.android.vending".equals(packageName)) {
            return new PackageRules(PaymentType.GOOGLE_PLAY);
        }
        return new PackageRules(PaymentType.UNKNOWN);
    }

    public PaymentType getStoreType() {
        return storeType;
    }

    /**
     * The coins of a package, read from its name: COINS_500 holds 500. A name without a number
     * holds none.
     */
    public static int getCoins(PackageType packageType) {
        String name = packageType.name();
        String amount = name.substring(name.lastIndexOf('_') + 1);
        return amount.matches("[0-9]+") ? Integer.parseInt(amount) : 0;
    }

    /**
     * The payment types offered in a language, in their given order. PicPay is offered only in
     * Portuguese.
     */
    public static Array<PaymentType> forLanguage(Array<PaymentType> paymentTypes, Language language) {
        Array<PaymentType> offered = new Array<>();
        for (PaymentType paymentType : paymentTypes) {
            if (paymentType != PaymentType.PICPAY || language == Language.PORTUGUESE) {
                offered.add(paymentType);
            }
        }
        return offered;
    }

    /**
     * A price in the currency's cents, e.g. 999 and "USD" give "9.99 USD".
     */
    public static String formatPrice(long price, String currency) {
        return Formatter.formatPrice(price) + " " + currency;
    }

    public static boolean isPlatformPayment(Payment payment) {
        return isPlatform(payment.getProvider());
    }

    public static boolean isExternalPayment(Payment payment) {
        return isExternal(payment.getProvider());
    }

    public static boolean hasPaymentUrl(PaymentPackage paymentPackage) {
        return isExternal(paymentPackage.getPaymentType());
    }

    /**
     * The page on which an external payment is paid.
     */
    public static String getPaymentUrl(PaymentExternalId externalId) {
        return externalId.getPaymentUrl();
    }

    private static boolean isPlatform(PaymentType paymentType) {
        return paymentType == PaymentType.GOOGLE_PLAY || paymentType == PaymentType.APPLE;
    }

    private static boolean isExternal(PaymentType paymentType) {
        return paymentType != PaymentType.UNKNOWN && !isPlatform(paymentType);
    }
}
