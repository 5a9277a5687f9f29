/*
 * Base for screens that sell premium time for coins. Subclasses supply the icon, tier,
 * per-duration cost, button text and the shortest duration to offer. addLoadedContent builds a
 * duration picker from the offer types that meet getMinDays, plus a price line with sale badges,
 * an upgrade note and a buy button; price and note refresh on each pick. Buying checks the coins,
 * sends a purchase with an encrypted token, opens a wait dialog and registers a watcher for the
 * reply. On success, the new expiry, the coin spend and the sync token are applied to the session
 * locally and the player can return to the character list; failures are shown in the same dialog.
 */
package app.screens;

import app.actions.ScreenAction;
import app.actions.ScreenActionFactory;
import advertising.AdManager;
import app.assets.Assets;
import app.client.ActorTint;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.BoostInventory;
import app.client.PriceCalculator;
import app.client.RewardCalculator;
import app.core.PremiumCreditFormatter;
import app.core.StateTracker;
import app.stages.StageConfig;
import app.net.ApiClient;
import app.proto.BenefitTemplate;
import app.proto.Premium;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.session.AccountSession;
import app.ui.CoinDisplayFactory;
import app.ui.SaleBadges;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.RegionImage;
import app.ui3.Separator;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import app.widgets.IconSelectBox;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.google.protobuf.ByteString;

import java.util.concurrent.TimeUnit;

abstract class OfferScreen extends DataDependentScreen {
    private IconSelectBox<BenefitTemplate.Offer.OfferType> daySelect;
    private Container<Actor> upgradeContainer;
    private Label priceLabel;
    private Table saleCoinsTable;
    /**
     * Created in addLoadedContent and read for remaining time and upgrade text; it must exist
     * before the price, expiry and upgrade helpers run.
     */
    private PremiumCreditFormatter premiumTexts;
    /**
     * Set by showWaitDialog. The reply handlers replace its content, so they depend on a purchase
     * having been started.
     */
    private AppDialog buyDialog;
    private final AccountSession gameData;
    private final ApiClient serverConnection;
    /**
     * Ad manager, passed on to the affordability check.
     */
    private final AdManager sessionData;
    private final Clock clock;

    /**
     * Uses a real Clock; the four-argument constructor accepts one from outside.
     */
    public OfferScreen(Assets assets, StageConfig nav, app.screens.ScreenContext data) {
        this(assets, nav, data, new Clock());
    }

    private void buyPremium() {
        // Returns early, sending nothing, when StartupCheckTask finds the coins short of the
        // discounted price.
        final boolean canBuy = new StartupCheckTask(assets, this::getStage, gameData, sessionData, screen -> setNextScreen(screen)).canAffordCoins(getPremiumPrice());
        if (!canBuy) return;
        // The token is the login key encrypted with this connection's codec.
        final byte[] encryptedKey = serverConnection.getSecurity().getCodec()
                .encrypt(gameData.getLoginKey().toByteArray());
        // The price sent comes from getPremiumPrice, the same source applyPurchase uses for the
        // amount it deducts.
        serverConnection.send(ClientMessage.newBuilder()
                        .setBuyPremium(BenefitTemplate.Offer.newBuilder()
                                .setToken(ByteString.copyFrom(encryptedKey))
                                .setOfferType(daySelect.getSelected())
                                .setPremiumType(getPremiumType())
                                .setPrice(getPremiumPrice())
                                )
                        .build()
        );
        // The watcher passes the buy-premium reply to handlePurchaseResult; the dialog that
        // handler rewrites is created right after.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.BUY_PREMIUM) {
            @Override
            protected void onChange(ServerMessage.Response event) {
                handlePurchaseResult(event.getBuyPremium());
            }
        });
        showWaitDialog();
    }

    private void confirmUpgrade() {
        // Used when premium time remains: the credit text is shown as a warning, and buyPremium
        // runs only after the player confirms.
        final String textToAdd = premiumTexts.buildCreditText(daySelect.getSelected());
        final Label premiumWarning = new Label(textToAdd, assets.getSkin(), "smallRichText");
        ConfirmDialogs.showConfirm(backgroundStage, assets, premiumWarning, this::buyPremium);
    }

    private void showPurchaseSuccess(BenefitTemplate.PurchaseResult result) {
        // The session is updated before the dialog changes, so screens opened from it see the new
        // premium and coin values.
        applyPurchase(result);
        LocalizedStrings l = new LocalizedStrings(assets, "BuyPremiumDialog");
        Skin i = assets.getSkin();
        Label successLabel = new Label(l.get("success"), i, "small");
        Actor continueButton = ButtonFactory.makeBigButton(l.get("close"), i);
        continueButton.setName("closeButton");
        Table table = buyDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(successLabel).row();
        table.add(continueButton).padTop(4).row();
        continueButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CharacterListScreen.class);
            }
        });
    }

    /**
     * The price label with the player's coins, shown in the coin display
     */
    private Actor createPriceRow() {
        Skin i = assets.getSkin();
        priceLabel = new Label("", i, "small");
        priceLabel.setName("coinsLabel");
        saleCoinsTable = new Table();
        saleCoinsTable.setName("saleCoinsTable");
        // Label and sale table are kept in fields so updatePriceLabel can rewrite them later; the
        // pair is wrapped with a shop-coins icon.
        final Actor coinIcon = CoinDisplayFactory.withCoinIcon(SaleBadges.combineLabelAndTable(priceLabel, saleCoinsTable), assets, CoinDisplayFactory.CoinType.SHOP_COINS);
        return coinIcon;
    }

    protected abstract Image createPremiumIcon();

    protected abstract String getButtonLabel(boolean willUpgrade);

    /**
     * Base coin cost for a duration, before discounts.
     */
    protected abstract int getPremiumCost(BenefitTemplate.Offer.OfferType offerType);

    /**
     * Offer types granting fewer days than this are left out of the picker.
     */
    protected abstract int getMinDays();

    /**
     * Tier sent with the purchase and used as a key for the discount lookup.
     */
    protected abstract Premium.Tier.PremiumState getPremiumType();

    private long getExpiryTime() {
        final long secondsLeft = premiumTexts.remainingPremiumSeconds();
        final long time;
        // While premium is still running, the base is the current time in seconds plus the seconds
        // left. For example, 1,000,000 ms with 600 s left gives 1600; otherwise the wallet's
        // stored expiry is used.
        if (secondsLeft > 0) {
            time = TimeUnit.MILLISECONDS.toSeconds(clock.now()) + secondsLeft;
        } else {
            time = gameData.getWallet().getPremiumExpiry();
        }
        return time;
    }

    private int getPremiumPrice() {
        final BenefitTemplate.Offer.OfferType type = daySelect.getSelected();
        final int basePrice = getPremiumCost(type);
        final BoostInventory boosts = gameData.getBoosts();
        // The discount is looked up by the premium discount attribute, the tier number and the
        // offer type number, then applied to the subclass's base cost. updatePriceLabel repeats
        // this calculation for display.
        final int premiumDiscount = boosts.getDiscount(AttributeField.PREMIUM_DISCOUNT, getPremiumType().getNumber(), type.getNumber());
        return PriceCalculator.applyDiscount(basePrice, premiumDiscount);
    }

    private WidgetGroup createDayItem(BenefitTemplate.Offer.OfferType offerType) {
        final Image item = createPremiumIcon();
        final Stack stack = new Stack(item);
        final BoostInventory boosts = gameData.getBoosts();
        final int overlayRegions = boosts.getDiscount(AttributeField.PREMIUM_DISCOUNT, getPremiumType().getNumber(), offerType.getNumber());
        // Any positive discount for this duration adds the sale icon on top of the premium icon.
        if (overlayRegions > 0) {
            final Skin skin = assets.getSkin();
            final Array<TextureRegion> saleIcon = skin.getRegions("icon_sale");
            final RegionImage saleImage = new RegionImage(saleIcon);
            stack.add(saleImage);
        }
        return stack;
    }

    private Actor createUpgradingLabel() {
        final String text = premiumTexts.buildCreditText(daySelect.getSelected());
        // An empty credit text yields a blank actor, so the container shows nothing.
        if (text.isEmpty()) {
            return new Actor();
        }
        final Skin skin = assets.getSkin();
        final Label label = new Label(text, skin, "smallRichText");
        label.setName("upgradingPremiumLabel");
        final Table wrapped = new Table();
        wrapped.add(ActorWrapper.wrap(label)).prefWidth(302).row();
        return wrapped;
    }

    private void handlePurchaseResult(BenefitTemplate.PurchaseResult result) {
        // Out-of-sync and discount-mismatch both open the out-of-sync dialog. Any other status
        // except success shows a generic error in the wait dialog, whose close button only hides
        // it and keeps this screen.
        if ((result.getStatus() == BenefitTemplate.PurchaseResult.Status.OUT_OF_SYNC)
                || (result.getStatus() == BenefitTemplate.PurchaseResult.Status.DISCOUNT_MISMATCH)) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else if (result.getStatus() == BenefitTemplate.PurchaseResult.Status.SUCCESSFUL) {
            showPurchaseSuccess(result);
        } else {
            final LocalizedStrings l = new LocalizedStrings(assets, "BuyPremiumDialog");
            final Skin i = assets.getSkin();
            final String message = l.get("unknownError");
            final Label errorLabel = ActorTint.tintWine(new Label(message, i, "small"));
            errorLabel.setName("errorLabel");
            final Actor closeButton = ButtonFactory.makeBigButton(l.get("close"), i);
            closeButton.setName("closeButton");
            final Table table = buyDialog.getUpdatedContentTable();
            table.clearChildren();
            table.add(errorLabel).row();
            table.add(closeButton).padTop(4).row();
            closeButton.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    buyDialog.hide();
                }
            });
        }
    }

    private Stage getStage() {
        return backgroundStage;
    }

    private void showWaitDialog() {
        final LocalizedStrings l = new LocalizedStrings(assets, "BuyPremiumDialog");
        final Skin i = assets.getSkin();
        // Creates the dialog that the reply handlers later rewrite in place.
        buyDialog = new AppDialog(l.get("title"), i);
        buyDialog.setName("buyPremiumDialog");
        buyDialog.text(new Label(l.get("pleaseWait"), i, "small"));
        buyDialog.show(backgroundStage);
    }

    private void applyPurchase(BenefitTemplate.PurchaseResult result) {
        final BenefitTemplate.Offer.OfferType offerType = daySelect.getSelected();
        final int days = RewardCalculator.getDays(offerType);
        final long expiryTime = getExpiryTime();
        // The new expiry comes from RewardCalculator, using the selected duration's days and the
        // base from getExpiryTime.
        final long newExpiryTime = RewardCalculator.computeExpiry(clock, expiryTime, days);
        gameData.getWallet().setPremium(newExpiryTime, getPremiumType());
        final int priceToPay = getPremiumPrice();
        // Deducts the discounted price under the reason tag add_premium, then stores the sync
        // token returned by the server.
        gameData.getWallet().spendCoins(priceToPay, "add_premium");
        gameData.setSyncToken(result.getSyncToken());
        gameData.setRefreshTime(0L);
    }

    private void updatePriceLabel() {
        final long playerCoins = gameData.getWallet().getCoins();
        final BenefitTemplate.Offer.OfferType offerType = daySelect.getSelected();
        final int basePrice = getPremiumCost(offerType);
        final BoostInventory boosts = gameData.getBoosts();
        final int premiumDiscount = boosts.getDiscount(AttributeField.PREMIUM_DISCOUNT, getPremiumType().getNumber(), offerType.getNumber());
        final int totalPrice = PriceCalculator.applyDiscount(basePrice, premiumDiscount);
        final LocalizedStrings l = new LocalizedStrings(assets, "BuyPremium");
        final StringBuilder coinString = Formatter.formatNumber(totalPrice);
        final StringBuilder playerCoinString = Formatter.formatNumber(playerCoins);
        // Fills the localized price template with the formatted discounted price and the player's
        // formatted coin count.
        priceLabel.setText(Formatter.format(l.get("price"), coinString, playerCoinString));
        SaleBadges.addDiscountBadge(basePrice, premiumDiscount, boosts.getHoursLeft(), assets, saleCoinsTable);
    }

    private void updateUpgradeActor() {
        upgradeContainer.setActor(createUpgradingLabel());
    }

    @Override
    protected void addLoadedContent(Table top) {
        final LocalizedStrings l = new LocalizedStrings(assets, "BuyPremium");
        final Skin i = assets.getSkin();
        // Built first, because the upgrade label, the expiry and the button choice all read it.
        premiumTexts = new PremiumCreditFormatter(assets, gameData, getPremiumType(), clock);
        final Image icon = createPremiumIcon();
        daySelect = new IconSelectBox<BenefitTemplate.Offer.OfferType>(i) {
            @Override
            protected String toString(BenefitTemplate.Offer.OfferType item) {
                return Formatter.format(l.get("daysTemplate"), RewardCalculator.getDays(item));
            }
        };
        daySelect.setName("daysSelectBox");
        final Array<BenefitTemplate.Offer.OfferType> days = new Array<>();
        final Array<WidgetGroup> actors = new Array<>();
        // Items and icons are added together, so the icon at each index matches its offer type.
        // Only types of at least getMinDays days are kept; for example, with a minimum of 30, a
        // type worth 7 days is skipped.
        for (BenefitTemplate.Offer.OfferType offerType : BenefitTemplate.Offer.OfferType.values()) {
            if (RewardCalculator.getDays(offerType) >= getMinDays()) {
                days.add(offerType);
                final WidgetGroup image = createDayItem(offerType);
                actors.add(image);
            }
        }
        daySelect.setItems(days);
        daySelect.setIcons(actors);
        upgradeContainer = new Container<>();
        final long secondsLeft = premiumTexts.remainingPremiumSeconds();
        // Decided once, when the content is built: remaining premium gives the button the
        // sensitive style and sends clicks through confirmUpgrade.
        final boolean willUpgrade = secondsLeft > 0;
        final String buttonLabel = getButtonLabel(willUpgrade);
        final Actor buyButton;
        if (willUpgrade) {
            buyButton = ButtonFactory.makeBigSensitiveButton(buttonLabel, i);
        } else {
            buyButton = ButtonFactory.makeBigButton(buttonLabel, i);
        }
        buyButton.setName("buyPremiumButton");
        top.add(icon).size(64.0f).row();
        top.add(createPriceRow()).row();
        top.add(new Separator(i)).pad(10).expandX().fillX().row();
        top.add(new Label(l.get("days"), i)).row();
        top.add(daySelect).prefWidth(302.0f).row();
        top.add(upgradeContainer).row();
        top.add(buyButton).padTop(4).row();
        daySelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updatePriceLabel();
                updateUpgradeActor();
            }
        });
        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                if (willUpgrade) {
                    confirmUpgrade();
                } else {
                    buyPremium();
                }
            }
        });
        // Fills the price and the upgrade note for the initial selection, because the listener
        // fires only on later changes.
        updatePriceLabel();
        updateUpgradeActor();
    }

    @Override
    protected Array<ScreenAction> createDependencies() {
        // The single dependency is a ScreenActionFactory using the same connection, session and
        // error tracker.
        return Array.with(
                new ScreenActionFactory(serverConnection, gameData, errorTracker)
        );
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return BuySubscriptionScreen.class;
    }

    @Override
    Image createIcon() {
        final Texture texture = assets.get("image/account_actions/buy_premium.png", Texture.class);
        return new Image(texture);
    }

    /**
     * Takes the session, server connection and ad manager from the context; the clock drives the
     * expiry and credit calculations.
     */
    public OfferScreen(Assets assets, StageConfig nav, app.screens.ScreenContext data, Clock clock) {
        super(assets, nav, data);
        gameData = data.getStore().get();
        serverConnection = data.getInput().getConnection();
        this.sessionData = data.getSettings().getAdManager();
        this.clock = clock;
    }
}
