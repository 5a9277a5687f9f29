/*
 * Decides on each update call whether to open a payment offer window, and keeps an open one
 * refreshed. update exits early when there is no account or no purchasable product. It then
 * refreshes the stored window and checks the player's state in isEligibleForOffer. If that check
 * passes, it opens the window once through showOffer, which looks up the product again to pass it
 * to the window.
 */
package app.core;

import app.combat.CombatModel;
import advertising.AdManager;
import app.payment.StoreProduct;
import app.proto.BenefitTemplate;
import app.screen.PaymentOfferWindow;
import app.context.GameContext;
import app.world.GameWorld;
import com.badlogic.gdx.utils.ObjectMap;
import game.hero.HeroProfile;

/**
 * Показывает платёжное предложение, когда игрок удовлетворяет условиям
 */
public class PaymentOfferTrigger {

    //----------Fields------------
    private final GameContext session;

    /**
     * Set the first time the offer is shown and never cleared here, so one trigger opens at most
     * one window.
     */
    private PaymentOfferWindow offer;

    //--------Properties----------
    public PaymentOfferTrigger(GameContext session) {
        this.session = session;
    }

    //-begin-------------------------------------------------------------------------
    //  Находим offer и запускаем PaymentOffer если все условия удовлетворены
    //-------------------------------------------------------------------------
    //----------Public------------
    public void update() {
        // Both conditions are checked again on every call; while either fails, an open window is
        // not refreshed either.
        if (session.getAccount() == null || findStoreProduct() == null) {
            return;
        }

        if (offer != null) {
            offer.refresh();
        }

        if (isEligibleForOffer()) {
            showOffer();
        }
    }

    //----------Private-----------
    private boolean isEligibleForOffer() {
        GameWorld world = this.session.getWorld();
        // All conditions must hold: record status UNKNOWN, at least 3 days played, level from 10
        // to 50 inclusive, and an active PROTECTION_ZONE effect.
        return world.getSpawner().getRecord().getStatus() == HeroProfile.Record.Status.UNKNOWN
                && world.getDailyReward().getDaysPlayed() >= 3f
                &&world.getPlayer().getLevel() >= 10
                && world.getPlayer().getLevel() <= 50
                && world.getEffects().containsKey(CombatModel.CombatInfo.CombatKind.PROTECTION_ZONE);
    }

    private StoreProduct findStoreProduct() {
        AdManager advertisement = this.session.getAdManager();
        if (advertisement == null) {
            return null;
        }

        ObjectMap<BenefitTemplate.PaymentPackage.PaymentType, StoreProduct> products
                = advertisement.getProducts();
        // GOOGLE_PLAY is preferred; APPLE is tried only when no GOOGLE_PLAY product is listed, and
        // null means neither is listed.
        StoreProduct product = products.get(BenefitTemplate.PaymentPackage.PaymentType.GOOGLE_PLAY);
        if (product != null) {
            return product;
        }

        product = products.get(BenefitTemplate.PaymentPackage.PaymentType.APPLE);
        if (product != null) {
            return product;
        }

        return null;
    }

    private void showOffer() {
        // Stops a second window from opening while eligibility stays true on later calls.
        if (offer != null) {
            return;
        }

        offer = new PaymentOfferWindow(session, findStoreProduct());
        this.session.getEventBus().show(offer);
    }

}
