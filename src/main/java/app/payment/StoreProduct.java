package app.payment;

/**
 * A store's side of a purchase: before the game asks the account server about a coin package, the
 * store gets its purchase ready.
 */
public interface StoreProduct {

    void resolve(Listener listener);

    interface Listener {

        /**
         * The store got the purchase ready, with the details that the account server is told;
         * a listener that waits on nothing more ignores it.
         */
        default void onResolved(app.proto.HomeScreen.PaymentDetails details) {
        }
    }
}
