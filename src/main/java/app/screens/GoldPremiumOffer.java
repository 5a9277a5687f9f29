/*
 * Supplies the gold-tier version of the premium offer screen to the OfferScreen base: title, icon,
 * GOLD state, a cost per offer type from bonus points, a label that depends on the upgrade flag,
 * and a thirty-day minimum.
 */
package app.screens;

import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.Assets;
import app.client.RewardCalculator;
import app.stages.StageConfig;
import app.proto.BenefitTemplate;
import app.proto.Premium;

import app.ui3.RegionImage;

public class GoldPremiumOffer extends OfferScreen {

    public GoldPremiumOffer(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "BuyGoldPremium").get("title");
    }

    @Override
    protected Image createPremiumIcon() {
        return new RegionImage(assets.getSkin().getRegions("gold_premium"));
    }

    @Override
    protected Premium.Tier.PremiumState getPremiumType() {
        return Premium.Tier.PremiumState.GOLD;
    }

    @Override
    protected int getPremiumCost(BenefitTemplate.Offer.OfferType type) {
        // The gold tier takes its cost from RewardCalculator.getBonusPoints, not from the getPrice
        // table used by the default tier.
        return RewardCalculator.getBonusPoints(type);
    }

    @Override
    protected String getButtonLabel(boolean upgrade) {
        // With upgrade set, the upgradePremium text is used; otherwise the buyPremium text is
        // used.
        return new LocalizedStrings(assets, "BuyGoldPremium").get(upgrade ? "upgradePremium" : "buyPremium");
    }

    @Override
    protected int getMinDays() {
        return 30;
    }
}
