package advertising;

import app.payment.StoreProduct;
import app.proto.BenefitTemplate.PaymentPackage.PaymentType;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import payment.PaymentContext;

/**
 * The stores through which the game sells its products. A store build sells through its store's
 * provider alone: its payment types are its providers' stores, and it has no external payment
 * platforms or web shop.
 */
public class AdManager {

    private final ObjectMap<PaymentType, StoreProduct> products;

    AdManager(ObjectMap<PaymentType, StoreProduct> products) {
        this.products = products;
    }

    /**
     * @return the products of each store
     */
    public ObjectMap<PaymentType, StoreProduct> getProducts() {
        return products;
    }

    public ObjectMap<PaymentType, PaymentContext> getPlatforms() {
        return new ObjectMap<>();
    }

    public Array<PaymentType> getPaymentTypes() {
        return products.keys().toArray();
    }

    public boolean isWebShopEnabled() {
        return false;
    }
}
