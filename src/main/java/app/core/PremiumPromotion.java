/*
 * Shows a dialog advertising a discounted premium purchase, with a live countdown to the session's
 * promotion end. buildDialog must run before show, because show uses the dialog and time label it
 * creates. show starts updateCountdown, which re-posts itself through Gdx.app.postRunnable and so
 * keeps running until the label leaves the stage. The purchase button asks StartupCheckTask
 * whether 500 shop coins can be afforded before the listener opens the add-premium screen. The
 * close button hides the dialog and notifies the listener.
 */
package app.core;

import app.session.AccountSession;

import app.screens.AddPremiumPromotionScreen;
import app.screens.BaseScreen;
import app.screens.StartupCheckTask;

import app.ui.BracketedLabelLayout;
import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui.SaleBadges;

import app.client.ActorTint;

import app.ui3.ActionClickListener;
import app.ui3.ActionHelper;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.CountdownLabel;
import app.ui3.EnergyFixButton;
import app.ui3.RegionImage;

import app.util.Clock;
import app.util.Colors2;
import app.util.LocalizedStrings;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.concurrent.TimeUnit;

public class PremiumPromotion {

    private final Assets uiContext;
    private final AccountSession session;
    private final AdManager navigator;
    private final PremiumPromotionListener listener;
    private final Clock clock;
    /**
     * Both remain null until buildDialog runs.
     */
    private AppDialog promotionDialog;
    private CountdownLabel timeLabel;

    public PremiumPromotion(Assets uiContext, AccountSession session, AdManager navigator, PremiumPromotionListener listener) {
        this(uiContext, session, navigator, listener, new Clock());
    }

    /**
     * Opens the add-premium screen only when canAffordCoins(500) returns true.
     */
    private void onPurchase() {
        Stage stage = promotionDialog.getStage();
        // The task receives a supplier for the stage that held the dialog when the purchase was
        // clicked.
        StartupCheckTask startup = new StartupCheckTask(uiContext, () -> stage, session, navigator, listener::openScreen);
        if (startup.canAffordCoins(500)) {
            listener.openScreen(AddPremiumPromotionScreen.class);
        }
    }

    private void scheduleUpdate(CountdownLabel label, long timeUp) {
        // Re-enters updateCountdown, the target of each posted runnable.
        updateCountdown(label, timeUp);
    }

    private void updateCountdown(CountdownLabel label, long timeUp) {
        // Stop updating when hidden
        if (label.getStage() == null) {
            return;
        }
        long millis = timeUp - clock.now();
        // Truncates toward zero: 90,500 ms left gives 90 seconds, and once the end has passed the
        // value is negative.
        int secondsLeft = (int) TimeUnit.MILLISECONDS.toSeconds(millis);
        // When setSeconds asks for a pulse, the label flashes the warning color, fades back to
        // white over 0.75 s and shakes.
        boolean shouldPulse = label.setSeconds(secondsLeft);
        if (shouldPulse) {
            label.setColor(Colors2.WARNING);
            label.addAction(Actions.color(Color.WHITE, 0.75f));
            label.addAction(ActionHelper.shake(0.5f, 6, 2f));
        }
        // Queues the next update for the render thread, so the label is refreshed about once per
        // frame while it is on the stage.
        Gdx.app.postRunnable(() -> scheduleUpdate(label, timeUp));
    }

    public void buildDialog() {
        Skin skin = uiContext.getSkin();
        LocalizedStrings strings = new LocalizedStrings(uiContext, "PremiumPromotion");
        promotionDialog = new AppDialog(strings.get("title"), skin);
        promotionDialog.setName("premiumPromotionDialog");
        Table table = promotionDialog.getContentTable();
        Label clickLabel = ActorWrapper.wrap(new Label(strings.get("promotionEnds"), skin, "small"));
        timeLabel = new CountdownLabel(skin, "default");
        timeLabel.setName("premiumPromotionTimeLabel");
        Label premiumLabel = ActorTint.tintIvory(new Label(strings.get("promotion"), skin, "small"));
        // Whole hours left for the discount badge, truncated: 5,400,000 ms gives 5,400 s, which
        // becomes 1 hour.
        long currentMillis = session.getPromotionEndMillis() - clock.now();
        long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(currentMillis);
        long hoursLeft = TimeUnit.SECONDS.toHours(currentSeconds);
        int normalPrice = 1_000;
        int discount = 50;
        int discountHours = (int) hoursLeft;
        Table discountTable = new Table();
        // The badge gets a normal price of 1,000, a discount of 50 and the hours left.
        SaleBadges.addDiscountBadge(normalPrice, discount, discountHours, uiContext, discountTable);
        // Setup price label
        int shopCoins = 500;
        // The shown price of 500 sits next to the discount badge and then gets the shop-coin icon.
        Actor coinsLabel = SaleBadges.combineLabelAndTable(new Label(Integer.toString(shopCoins), skin, "small"), discountTable);
        Actor priceLabel = CoinDisplayFactory.withCoinIcon(coinsLabel, uiContext, CoinType.SHOP_COINS);
        Label benefitsLabel = new Label(strings.get("benefits"), skin, "tiny");
        Label buyLabel = new Label(strings.get("addPremium"), skin, "small");
        EnergyFixButton purchaseButton = new EnergyFixButton(skin);
        BracketedLabelLayout.layoutRow(priceLabel, buyLabel, purchaseButton, skin);
        purchaseButton.setName("addPremiumButton");
        purchaseButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onPurchase();
            }
        });
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The dialog is hidden before the listener is told, so onClose sees it already
                // hidden, and the countdown stops once the label leaves the stage.
                promotionDialog.hide();
                listener.onClose();
            }
        });
        // Layout
        table.add(clickLabel).prefWidth(302).row();
        // The rows stack from top to bottom, and the wrapped text rows share a preferred width of
        // 302.
        table.add(timeLabel).padTop(4).row();
        table.add(ActorWrapper.wrap(premiumLabel)).prefWidth(302).padTop(4).row();
        table.add(new RegionImage(skin.getRegions("default_premium"))).padTop(4).row();
        table.add(ActorWrapper.wrap(benefitsLabel)).prefWidth(302).padTop(4).row();
        table.add(purchaseButton).padTop(4).row();
        table.add(closeButton).padTop(4);
    }

    public void show(Stage stage) {
        promotionDialog.show(stage);
        // The first update runs at once so the label has a value when the dialog appears; it then
        // keeps itself going.
        updateCountdown(timeLabel, session.getPromotionEndMillis());
    }

    /**
     * Callbacks by which the dialog asks its owner to change screens or react to closing.
     */
    public interface PremiumPromotionListener {

        void openScreen(Class<? extends BaseScreen> screenClass);

        void onClose();
    }

    PremiumPromotion(Assets uiContext, AccountSession session, AdManager navigator, PremiumPromotionListener listener, Clock clock) {
        this.uiContext = uiContext;
        this.session = session;
        this.navigator = navigator;
        this.listener = listener;
        this.clock = clock;
    }
}
