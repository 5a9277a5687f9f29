/*
 * Supplies the default-tier version of the premium offer screen to the OfferScreen base: its
 * title, icon, premium state, a price per offer type, a button label and a one-day minimum. When
 * built, it also takes the account data from the store. After the base has added its loaded
 * content, it compares the account's promotion end time with the current clock time. If the
 * promotion is still running, it queues a PremiumPromotion dialog for the next frame, and any
 * screen that dialog asks to open is routed to setNextScreen.
 */
package app.screens;

import app.core.PremiumPromotion;

import app.util.Clock;
import app.util.LocalizedStrings;

import advertising.AdManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.assets.Assets;
import app.client.RewardCalculator;
import app.stages.StageConfig;
import app.proto.BenefitTemplate;
import app.proto.Premium;
import app.session.AccountSession;

import app.ui3.RegionImage;

public class DefaultPremiumOffer extends OfferScreen {
    /**
     * Account data, read once in the constructor; only its promotion end time is used here, to
     * decide whether the promotion dialog appears.
     */
    private final AccountSession settings;
    private final AdManager storeService;
    private final Clock tally;

    public DefaultPremiumOffer(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
        settings = component.getStore().get();
        storeService = component.getSettings().getAdManager();
        tally = new Clock();
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "BuyDefaultPremium").get("title");
    }

    @Override
    protected void addLoadedContent(Table table) {
        super.addLoadedContent(table);
        // The comparison is strict, so a promotion ending at exactly the current millisecond
        // counts as over. postRunnable defers the dialog to the next frame instead of showing it
        // while the content table is still being filled.
        if (tally.now() < settings.getPromotionEndMillis()) {
            Gdx.app.postRunnable(this::startPurchase);
        }
    }

    private void startPurchase() {
        // The promotion's screen requests go through this screen's own navigation; its close
        // callback does nothing.
        PremiumPromotion promotion = new PremiumPromotion(assets, settings, storeService, new PremiumPromotion.PremiumPromotionListener() {
            @Override
            public void openScreen(Class<? extends BaseScreen> screenClass) {
                setNextScreen(screenClass);
            }

            @Override
            public void onClose() {
            }
        });
        promotion.buildDialog();
        promotion.show(backgroundStage);
    }

    @Override
    protected Image createPremiumIcon() {
        return new RegionImage(assets.getSkin().getRegions("default_premium"));
    }

    @Override
    protected Premium.Tier.PremiumState getPremiumType() {
        return Premium.Tier.PremiumState.DEFAULT;
    }

    @Override
    protected int getPremiumCost(BenefitTemplate.Offer.OfferType type) {
        // The default tier prices offers with RewardCalculator.getPrice.
        return RewardCalculator.getPrice(type);
    }

    @Override
    protected String getButtonLabel(boolean upgrade) {
        // The upgrade flag is ignored, so buying and upgrading show the same buyPremium text.
        return new LocalizedStrings(assets, "BuyDefaultPremium").get("buyPremium");
    }

    @Override
    protected int getMinDays() {
        return 1;
    }
}
