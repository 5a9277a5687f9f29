/*
 * Provides the bronze-tier details that the OfferScreen base needs to show a premium purchase.
 * These are a localized title and button text, a point cost looked up per offer type, a 30-day
 * minimum, the BRONZE premium state and an icon from the skin.
 */
package app.screens;

import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.client.RewardCalculator;

import app.stages.StageConfig;

import app.ui3.RegionImage;

import app.assets.Assets;

import app.proto.Premium;
import app.proto.BenefitTemplate;

public class BronzePremiumPurchaseScreen extends OfferScreen
{
    public BronzePremiumPurchaseScreen(Assets assets, StageConfig screenContext, ScreenContext game)
    {
        super(assets, screenContext, game);
    }

    @Override
    String getTitle()
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuyBronzePremium");
        return strings.get("title");
    }

    /**
     * Picks "upgradePremium" or "buyPremium" from the BuyBronzePremium strings, based on the flag
     * the base class passes.
     */
    @Override
    protected String getButtonLabel(boolean upgrading)
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuyBronzePremium");
        String premiumText = upgrading ? strings.get("upgradePremium") : strings.get("buyPremium");
        return premiumText;
    }

    /**
     * The cost is not fixed per tier here; RewardCalculator gives a point value for each offer
     * type.
     */
    @Override
    protected int getPremiumCost(BenefitTemplate.Offer.OfferType offerType)
    {
        return RewardCalculator.getPointValue(offerType);
    }

    @Override
    protected int getMinDays()
    {
        return 30;
    }

    @Override
    protected Premium.Tier.PremiumState getPremiumType()
    {
        return Premium.Tier.PremiumState.BRONZE;
    }

    @Override
    protected Image createPremiumIcon()
    {
        return new RegionImage(assets.getSkin().getRegions("bronze_premium"));
    }
}
