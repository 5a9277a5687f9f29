package payment;

/**
 * A store app on the device through which coin packages are paid outside the game's own store.
 */
public interface PaymentContext {

    String getPackageName();
}
