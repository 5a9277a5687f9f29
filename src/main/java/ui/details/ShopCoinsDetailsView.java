/*
 * Lists a coin bundle's entries, one full-width row each. Each row fills the localized coin
 * pattern with the formatted amount and an expiry text from ExpiryFormatter, which uses the
 * injected Clock. An empty bundle shows a single noCoinsToMature row instead.
 */
package ui.details;

import app.ui.ExpiryFormatter;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.proto.BenefitTemplate;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.client.GameSettings;
import app.assets.Assets;

import java.util.concurrent.Callable;

public class ShopCoinsDetailsView extends DetailsTable<BenefitTemplate.CoinBundle> {
    /**
     * Passed to ExpiryFormatter for every entry, so all rows are computed against the same clock.
     */
    private final Clock formatter;

    public ShopCoinsDetailsView(Assets labelFactory, GameSettings applicationSettings, Callable<BenefitTemplate.CoinBundle> uiCallable) {
        this(labelFactory, applicationSettings, uiCallable, new Clock());
    }

    @Override
    void fillContent(BenefitTemplate.CoinBundle coins) {
        LocalizedStrings strings = new LocalizedStrings(this.context, "ShopCoinsDetails");
        // No return follows this branch: for an empty list the loop below runs zero times, so the
        // notice is the only row.
        if (coins.getCoinList().isEmpty()) {
            String text = strings.get("noCoinsToMature");
            Label label = new Label(text, this.context.getSkin(), "small");
            addFullLabelRow(label);
        }
        for (BenefitTemplate.CoinBundle.CoinEntry coin : coins.getCoinList()) {
            String mature = ExpiryFormatter.formatExpiry(coin, this.formatter);

            String formatString = strings.get("coin");
            String quantityFormatted = Formatter.formatNumber(coin.getAmount()).toString();
            // Example: an amount of 1500 is formatted by formatNumber first, then placed in the
            // pattern together with the expiry text.
            String formattedText = Formatter.format(formatString, quantityFormatted, mature);

            Label label = new Label(formattedText, this.context.getSkin(), "small");
            addFullLabelRow(label);
        }
    }

    /**
     * Package-private; the public constructor passes a new Clock here.
     */
    ShopCoinsDetailsView(Assets labelFactory, GameSettings applicationSettings, Callable<BenefitTemplate.CoinBundle> uiCallable, Clock formatter) {
        super(labelFactory, applicationSettings, uiCallable);
        this.formatter = formatter;
    }
}
