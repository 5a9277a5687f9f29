/*
 * Builds scene2d widgets that show account data from an AccountSession: coins, premium status with
 * its expiry and badge, and the email address. createAccountRow lays these out in one table row,
 * while createEmailInfoTable stacks email, premium and coins as three rows of two-cell tables made
 * by pairRow. Both share the private builders, so the premium text, tint and badge all come from
 * the same PremiumUtil check against the Clock. The email label and its toggle share
 * GameSettings.isShowEmail: the label is built masked or shown from it, and the toggle's click
 * writes it back and rewrites that same label in place.
 */
package app.core;

import app.session.CoinWallet;
import app.session.AccountSession;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.client.ActorTint;
import app.util.DateFormatter;
import app.ui3.ActionClickListener;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.RegionImage;
import app.ui3.ToggleButton;
import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.concurrent.TimeUnit;

public class AccountInfoPanels {

    /**
     * Shows "?" instead of the address when EmailChecker flags it as a numeric-domain email; the
     * six-dot mask is chosen by the callers, not here.
     */
    private static String emailText(AccountSession session) {
        return EmailChecker.isNumericDomainEmail(session.getEmail()) ? "?" : session.getEmail();
    }

    private static Label createEmailLabel(AccountSession session, Assets assets,
            app.client.GameSettings settings) {
        Skin skin = assets.getSkin();
        // The show-email setting is read once at build time; later changes reach the label only
        // through the toggle listener in createEmailToggle.
        String text = settings.isShowEmail() ? emailText(session) : "......";
        Label label = new Label(text, skin);
        label.setStyle(labelStyleFor(assets, text));
        // Named so Group.findActor can locate the label by name.
        label.setName("emailLabel");
        return label;
    }

    /**
     * Picks the skin's "tiny" style for text longer than 22 characters and "small" otherwise, so a
     * 23-character address gets "tiny" while the six-dot mask gets "small"; it runs at build time
     * and after each toggle, so the style always follows the current text.
     */
    private static Label.LabelStyle labelStyleFor(Assets assets, String text) {
        return assets.getSkin().get(text.length() > 22 ? "tiny" : "small", Label.LabelStyle.class);
    }

    /**
     * Each call builds fresh widgets with a new LocalizedStrings for the "AccountInfo" bundle, so
     * the row shows the session and clock only as they were at that moment.
     */
    public static Actor createAccountRow(AccountSession session, Assets assets,
            Clock clock) {
        LocalizedStrings strings = new LocalizedStrings(assets, "AccountInfo");
        Skin skin = assets.getSkin();
        Label premiumLabel = new Label(strings.get("premium"), skin, "small");
        Label premiumExpiryLabel = createPremiumExpiryLabel(session, clock, assets, strings);
        Actor premiumBadge = createPremiumBadge(session, clock, assets);
        Image coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
        Label coinsLabel = createCoinsLabel(session, assets, strings);

        // Single row: coins icon, coins, premium, expiry, badge
        Table finalTable = new Table();
        finalTable.add(coinsIcon).left();
        finalTable.add(coinsLabel).padLeft(4.0f).left();
        // expandX lets the premium caption take the spare width, which pushes it, the expiry and
        // the badge to the right while the coins stay on the left.
        finalTable.add(premiumLabel).expandX().right().padRight(4);
        finalTable.add(premiumExpiryLabel);
        finalTable.add(premiumBadge).row();

        return finalTable;
    }

    /**
     * Returns the image for the wallet's premium type only while premium is active; when inactive,
     * or for a type with no case here, an empty Actor fills the cell so the layout keeps the same
     * number of cells.
     */
    private static Actor createPremiumBadge(AccountSession session, Clock clock,
            Assets assets) {
        Actor premiumBadge;
        if (!PremiumUtil.isPremiumActive(session, clock)) {
            premiumBadge = new Actor();
        } else {
            switch (session.getWallet().getPremiumType()) {
                case GOLD:
                    premiumBadge = new RegionImage(assets.getSkin().getRegions("gold_premium"));
                    break;
                case BRONZE:
                    premiumBadge = new RegionImage(assets.getSkin().getRegions("bronze_premium"));
                    break;
                case DEFAULT:
                    premiumBadge = new RegionImage(assets.getSkin().getRegions("default_premium"));
                    break;
                default:
                    premiumBadge = new Actor();
            }
        }
        return premiumBadge;
    }

    private static Label createPremiumExpiryLabel(AccountSession session, Clock clock,
            Assets assets, LocalizedStrings strings) {
        Skin skin = assets.getSkin();
        CoinWallet coinWallet = session.getWallet();
        // The wallet stores expiry in seconds; it is converted to milliseconds, the same
        // conversion PremiumUtil applies before comparing with clock.now().
        long expiry = TimeUnit.SECONDS.toMillis(coinWallet.getPremiumExpiry());
        boolean isPremiumActive = PremiumUtil.isPremiumActive(session, clock);
        String expiryText = isPremiumActive
                ? DateFormatter.formatRemaining(expiry, clock.getTimeZone()) : strings.get("premiumExpired");
        Label label = new Label(expiryText, skin, "small");
        label.setName("premiumLabel");
        // Pink marks an active premium showing its remaining time, wine an expired one showing the
        // localized expiry text.
        if (isPremiumActive) {
            ActorTint.tintPink(label);
        } else {
            ActorTint.tintWine(label);
        }
        return label;
    }

    private static Label createCoinsLabel(AccountSession session, Assets assets, LocalizedStrings strings) {
        Skin skin = assets.getSkin();
        CoinWallet coinWallet = session.getWallet();
        // Inserts the formatted coin count into the localized "coins" pattern.
        String text = Formatter.format(strings.get("coins"),
                Formatter.formatNumber(coinWallet.getCoins()));
        Label label = new Label(text, skin, "small");
        label.setName("shopCoinsLabel");
        return label;
    }

    /**
     * Builds a two-state button whose state 1 means the address is visible and 0 means masked,
     * starting from the saved setting.
     */
    private static Actor createEmailToggle(AccountSession session, Assets assets,
            app.client.GameSettings settings, Label emailLabel) {
        Skin skin = assets.getSkin();
        ToggleButton button = new ToggleButton(skin, "state_invisible", "state_visible");
        button.setName("showEmailIconButton");
        button.setState(settings.isShowEmail() ? 1 : 0);
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Reads the button state at click time, stores it as the new setting, then swaps
                // the shared label's text and style so a long address can switch to the tiny
                // style.
                boolean visible = button.getState() == 1;
                settings.setShowEmail(visible);
                String text = visible ? emailText(session) : "......";
                emailLabel.setText(text);
                emailLabel.setStyle(labelStyleFor(assets, text));
            }
        });
        return button;
    }

    /**
     * Here emailLabel is only the static caption; the address itself is emText, the label the
     * toggle rewrites.
     */
    public static Actor createEmailInfoTable(AccountSession session, Assets assets,
            app.client.GameSettings settings, Clock clock) {
        LocalizedStrings strings = new LocalizedStrings(assets, "AccountInfo");
        Skin skin = assets.getSkin();
        Label emailLabel = new Label(strings.get("email"), skin, "small");
        Label emText = createEmailLabel(session, assets, settings);
        Actor emButton = createEmailToggle(session, assets, settings, emText);

        Label premiumLabel = new Label(strings.get("premium"), skin, "small");
        Label premiumExpiryLabel = createPremiumExpiryLabel(session, clock, assets, strings);

        Actor premiumBadge = createPremiumBadge(session, clock, assets);
        // Keeps the expiry text and the badge side by side in the right cell of the premium row.
        ChainedHorizontalGroup expiryGroup = new ChainedHorizontalGroup().addAllChildren(
                Array.with(new Actor[]{premiumExpiryLabel, premiumBadge}));

        Image coinsIcon = new Image(skin.getRegion("icon_kakele_coins"));
        Label coinsLabel = createCoinsLabel(session, assets, strings);

        // Rows: email | premium | coins
        Table finalTable = new Table();
        // Every row cell prefers a width of 302 so the three pairRow tables line up.
        finalTable.defaults().prefWidth(302.0f);
        // The email row nests a second pairRow, so the address fills its space and the toggle sits
        // at its right end.
        finalTable.add(pairRow(emailLabel, pairRow(emText, emButton))).row();
        finalTable.add(pairRow(premiumLabel, expiryGroup)).row();
        finalTable.add(pairRow(coinsIcon, coinsLabel)).row();

        return finalTable;
    }

    /**
     * The first actor sits left-aligned in an expanding cell, which pushes the second actor to the
     * right edge of the row.
     */
    private static Table pairRow(Actor itemA, Actor itemB) {
        Table table = new Table();
        table.add(itemA).left().expandX();
        table.add(itemB);
        return table;
    }

}
