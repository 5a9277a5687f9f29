package advertising;

import app.payment.StoreProduct;
import app.proto.BenefitTemplate.PaymentPackage.PaymentType;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Collects one provider per store.
 */
public class AdManagerBuilder {

    private final ObjectMap<PaymentType, StoreProduct> providers = new ObjectMap<>();

    public static AdManagerBuilder instance() {
        return new AdManagerBuilder();
    }

    /**
     * A second provider for the same store replaces the first.
     */
    public AdManagerBuilder addProvider(PaymentType store, AdProvider provider) {
        providers.put(store, provider);
        return this;
    }

    public AdManager build() {
        return new AdManager(providers);
    }
}
