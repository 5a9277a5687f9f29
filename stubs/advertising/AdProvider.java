// Stand-in for the Play store's billing behind the store build's products: the store is never
// reached, so every purchase stays unpaid.
package advertising;

import app.client.PlatformAdapter;
import app.payment.StoreProduct;

/**
 * The store of a store build, offering the game's products through the platform. No store can be
 * reached here: nothing is ever paid, so no purchase completes.
 */
public class AdProvider implements StoreProduct {

    private final PlatformAdapter platform;

    public AdProvider(PlatformAdapter platform) {
        this.platform = platform;
    }

    /**
     * The store is never reached, so the purchase never gets ready.
     */
    @Override
    public void resolve(Listener listener) {
    }
}
