/*
 * Builds the subscription purchase content as up to three side-by-side plan columns (premium,
 * bronze, gold). Each column has a priced title, an icon, a scrolling list of benefit lines, and
 * buttons that either open the tier's prize dialog or move to that tier's offer screen. The
 * account's current tiers are checked through PremiumUtil with a fresh Clock on every call. Those
 * checks choose each action button's text key and whether the button is shown at all. fillContent
 * picks the layout: an account with no purchases first sees only the premium column, plus a button
 * that swaps in all three.
 */
package app.screens;

import app.core.PremiumPrizesDialogBuilder;
import app.core.PremiumUtil;

import app.assets.AssetCatalog;

import app.assets.FontSetup;

import app.session.AccountSession;

import app.client.ActorTint;
import app.client.RewardCalculator;

import app.data.GameData;

import app.stages.StageConfig;

import app.proto.Premium;
import app.proto.BenefitTemplate;

import app.assets.Assets;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.RegionImage;
import app.ui3.Separator;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.TextraLabels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TypingLabel;

public class BuySubscriptionScreen extends BaseAccountScreen {
    private final AccountSession player;
    private final Clock clock;
    private final GameData network;
    private final app.client.GameSettings clientSettings;

    /**
     * The account session and game data are fetched once with get() at construction, so tier
     * checks and prize dialogs use the objects present when the screen was built.
     */
    public BuySubscriptionScreen(Assets assets, StageConfig sharedState, ScreenContext screenFactory) {
        super(assets, sharedState, screenFactory);
        player = screenFactory.getStore().get();
        clock = new Clock();
        network = screenFactory.getNetwork().get();
        clientSettings = screenFactory.getRenderer();
    }

    /**
     * Appends one benefit row to a two-column table: a bullet cell, a wrapped typing label, then
     * an empty 4-unit spacer row. The local assets variable shadows the inherited field, so
     * FontSetup gets the screen's Assets through this.assets and the emoji catalog from game data.
     * skipToTheEnd makes the label show its full text at once.
     */
    private void addBenefit(LocalizedStrings strings, Table content, String key) {
        Skin skin = assets.getSkin();
        AssetCatalog assets = network.sprites().getEmojis();
        Font font = FontSetup.ensureFonts(this.assets, assets).getFont("skinSmall");
        TypingLabel label = TextraLabels.createTypingLabel(strings.get(key), font);
        label.skipToTheEnd();
        content.add(new Label("•", skin)).padRight(2).top();
        content.add(ActorWrapper.wrap(label, 8)).prefWidth(302).left().row();
        content.add().height(4).row();
    }

    /**
     * Picks the bronze action text from the strongest match, checked in order: an active bronze
     * subscription gives renew, otherwise an active default premium gives upgrade, otherwise add.
     * Example: an account holding only default premium gets upgradeToBronze.
     */
    private String getBronzeButtonKey() {
        if (hasBronze()) {
            return "renewBronze";
        }
        if (hasDefault()) {
            return "upgradeToBronze";
        }
        return "addBronze";
    }

    private Actor createBronzePanel() {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuySubscription");
        Skin skin = assets.getSkin();
        String template = strings.get("bronzeTitleTemplate");
        // The bronze price comes from RewardCalculator.getPointValue for the 30-day offer, is
        // formatted, and is put into the localized title template.
        String price = Formatter.formatPrice(RewardCalculator.getPointValue(BenefitTemplate.Offer.OfferType.DAYS_30));
        String title = Formatter.format(template, price);
        Label titleLabel = ActorTint.tintIvory(new Label(title, skin, "small"));

        Actor button = ButtonFactory.makeShortSecondaryButton(strings.get( "prizes"), skin);
        button.setName("bronzePrizesButton");

        String buttonKey = getBronzeButtonKey();

        Table texts = new Table().padTop(2);
        addBenefit(strings, texts, "benefitPremiumBenefits");
        addBenefit(strings, texts, "benefitBronzeFreePrizes");
        // The prizes button spans both columns of the bullet layout, so it sits on its own line
        // under the free-prizes benefit instead of in the bullet cell.
        texts.add(button).colspan(2).padBottom(4).row();
        addBenefit(strings, texts, "benefitTestServerAccess");
        addBenefit(strings, texts, "benefitDiscordChats");
        addBenefit(strings, texts, "benefitVoiceCalls");
        // An empty growing cell takes the leftover height, so the benefit rows stay together when
        // the scroll panel is taller than its content.
        texts.add().growY();

        // The invalidation is queued with postRunnable, so it runs after this method has returned
        // and the panel has been placed in its parent; the benefit table then lays out again in
        // its final position.
        Gdx.app.postRunnable(() -> {
            texts.invalidateHierarchy();
        });

        Actor actionButton = ButtonFactory.makeBigButton(strings.get(buttonKey), skin);
        actionButton.setName("addBronzeButton");

        // Gold holders get no bronze action button at all, though the bronze prizes button stays
        // usable.
        boolean hasHigherTier = hasGold();

        Table result = new Table();
        result.add(ActorWrapper.wrap(titleLabel)).prefWidth(302).row();
        result.add(new RegionImage(skin.getRegions("bronze_premium"))).size(64).row();
        result.add(new ScrollPanel(texts, skin)).prefWidth(302).prefHeight(270).growY().row();
        if (!hasHigherTier) {
            result.add(actionButton).padTop(4).row();
        }

        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Bronze prizes open in a dialog on the background stage; the current screen stays
                // in place.
                PremiumPrizesDialogBuilder dialog = new PremiumPrizesDialogBuilder(assets, network, clientSettings, Premium.Tier.PremiumState.BRONZE);
                dialog.show(getBackgroundStage());
            }
        });

        actionButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(BronzePremiumPurchaseScreen.class);
            }
        });

        return result;
    }

    /**
     * Uses the same ordering as the bronze key, but upgrade covers both default and bronze
     * holders. Example: a bronze-only account gets upgradeToGold.
     */
    private String getGoldButtonKey() {
        if (hasGold()) {
            return "renewGold";
        }
        if (hasDefault() || hasBronze()) {
            return "upgradeToGold";
        }
        return "addGold";
    }

    private Actor createGoldPanel() {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuySubscription");
        Skin skin = assets.getSkin();

        String template = strings.get("goldTitleTemplate");
        String price = Formatter.formatPrice(RewardCalculator.getBonusPoints(BenefitTemplate.Offer.OfferType.DAYS_30));
        String title = Formatter.format(template, price);
        Label titleLabel = ActorTint.tintIvory(new Label(title, skin, "small"));

        Actor prizesButton = ButtonFactory.makeShortSecondaryButton(strings.get("prizes"), skin);
        prizesButton.setName("goldPrizesButton");

        Table texts = new Table().padTop(2);
        addBenefit(strings, texts, "benefitBronzeAndPremiumBenefits");
        addBenefit(strings, texts, "benefitGoldFreePrizes");
        texts.add(prizesButton).colspan(2).padBottom(4).row();
        addBenefit(strings, texts, "benefitTestServerEarlyAccess");
        texts.add().growY();

        Gdx.app.postRunnable(() -> {
            texts.invalidateHierarchy();
        });

        String goldButtonKey = getGoldButtonKey();
        Actor addButton = ButtonFactory.makeBigButton(strings.get(goldButtonKey), skin);
        addButton.setName("addGoldButton");

        Table result = new Table();
        result.add(ActorWrapper.wrap(titleLabel)).prefWidth(302).row();
        result.add(new RegionImage(skin.getRegions("gold_premium"))).size(64).row();
        result.add(new ScrollPanel(texts, skin)).prefWidth(302).prefHeight(270).growY().row();
        // Unlike the other two panels, this action button is added unconditionally, so a current
        // gold holder sees the renew text.
        result.add(addButton).padTop(4).row();

        prizesButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                PremiumPrizesDialogBuilder dialog = new PremiumPrizesDialogBuilder(assets, network, clientSettings, Premium.Tier.PremiumState.GOLD);
                dialog.show(getBackgroundStage());
            }
        });

        addButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(GoldPremiumOffer.class);
            }
        });

        return result;
    }

    /**
     * Builds the premium column with a caller-given scroll height: 270 beside the other plans, 230
     * when shown alone. On viewports narrower than 906 world units the column shrinks to 149 wide
     * and uses a short button; the bronze and gold panels always stay 302 wide.
     */
    private Actor createPremiumPanel(int height) {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuySubscription");
        Skin skin = assets.getSkin();
        boolean isSmall = backgroundStage.getViewport().getWorldWidth() < 906;

        String template = strings.get("premiumTitleTemplate");
        String price = Formatter.formatPrice(RewardCalculator.getPrice(BenefitTemplate.Offer.OfferType.DAYS_30));
        String title = Formatter.format(template, price);
        Label titleLabel = ActorTint.tintIvory(new Label(title, skin, "small"));

        Label etc = ActorWrapper.wrap(new Label(strings.get( "benefitEtc"), skin, "tiny"));

        Table texts = new Table().padTop(2);
        addBenefit(strings, texts, "benefitSupportsGame");
        addBenefit(strings, texts, "benefitReducedDeathPenalty");
        addBenefit(strings, texts, "benefitExtraExperience");
        addBenefit(strings, texts, "benefitIncreasedLoot");
        addBenefit(strings, texts, "benefitResetTasks");
        addBenefit(strings, texts, "benefitCosmetics");
        addBenefit(strings, texts, "benefitStaminaRegeneration");
        addBenefit(strings, texts, "benefitInventorySpace");
        addBenefit(strings, texts, "benefitNoTradeTax");
        addBenefit(strings, texts, "benefitNoAds");
        addBenefit(strings, texts, "benefitMore");
        // The etc note spans three columns, one more than the two used by each benefit row.
        texts.add(etc).prefWidth(302).colspan(3).left().row();
        texts.add().growY();

        Gdx.app.postRunnable(() -> {
            texts.invalidateHierarchy();
        });

        ScrollPanel scrollPane = new ScrollPanel(texts, skin);

        // There are only two choices here, renew or add, because premium has no lower tier to
        // upgrade from.
        String buttonKey = hasDefault() ? "renewPremium" : "addPremium";
        String buttonText = strings.get(buttonKey);

        Actor actionButton;

        if (isSmall) {
            actionButton = ButtonFactory.makeShortButton(buttonText, skin);
        } else {
            actionButton = ButtonFactory.makeBigButton(buttonText, skin);
        }
        actionButton.setName("addPremiumButton");

        // Bronze or gold holders get no premium action button; its listener below is still
        // attached to the unplaced button.
        boolean hasHigherTier = hasBronze() || hasGold();

        int width = isSmall ? 149 : 302;

        Table result = new Table();
        result.add(ActorWrapper.wrap(titleLabel)).prefWidth(width).row();
        result.add(new RegionImage(skin.getRegions("default_premium"))).size(64).row();
        result.add(scrollPane).prefWidth(width).prefHeight(height).growY().row();
        if (!hasHigherTier) {
            result.add(actionButton).padTop(4).row();
        }

        actionButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(DefaultPremiumOffer.class);
            }
        });

        return result;
    }

    /**
     * Each tier check asks PremiumUtil afresh with the screen's clock, so a panel built later
     * reflects the state at that moment.
     */
    private boolean hasBronze() {
        return PremiumUtil.hasPremiumOfType(player, Premium.Tier.PremiumState.BRONZE, clock);
    }

    private boolean hasGold() {
        return PremiumUtil.hasPremiumOfType(player, Premium.Tier.PremiumState.GOLD, clock);
    }

    private boolean hasDefault() {
        return PremiumUtil.hasPremiumOfType(player, Premium.Tier.PremiumState.DEFAULT, clock);
    }

    /**
     * Lays out the three plans left to right with padded separators between them; every cell grows
     * vertically so the columns share one height.
     */
    private void addPlanPanels(Table content) {
        Skin skin = assets.getSkin();
        content.add(createPremiumPanel(270)).growY();
        content.add(new Separator(skin)).pad(10).growY();
        content.add(createBronzePanel()).growY();
        content.add(new Separator(skin)).pad(10).growY();
        content.add(createGoldPanel()).growY();
    }

    /**
     * First view for accounts with no purchases: only the premium panel and a more-options button.
     * Clicking the button empties this same content table, refills it through addPlanPanels, and
     * schedules the dialog to recenter around the wider content.
     */
    private void addMoreOptions(final Table content) {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuySubscription");
        Skin skin = assets.getSkin();
        Actor moreButton = ButtonFactory.makeBigSecondaryButton(strings.get("moreOptions"), skin);
        moreButton.setName("moreOptionsButton");

        content.add(createPremiumPanel(230)).row();
        content.add(moreButton).padTop(4).row();

        moreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                content.clear();
                addPlanPanels(content);
                dialog.scheduleRecenter();
            }
        });
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "BuySubscription");
        return strings.get( "title");
    }

    @Override
    void fillContent(Table content) {
        // Accounts without purchase history first see only the premium plan
        if (player.getPurchaseCount() == 0) {
            addMoreOptions(content);
        } else {
            addPlanPanels(content);
        }
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/buy_premium.png", Texture.class);
        return new Image(texture);
    }
}
