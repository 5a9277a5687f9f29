package app.payment;

/**
 * A store's side of a purchase: before the game asks the account server about a coin package, the
 * store gets its purchase ready.
 */
public interface StoreProduct {

    void resolve(Listener listener);

    interface Listener {
    }
}
