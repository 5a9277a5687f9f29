/*
 * Fills a details table for one referral: its name ('?' when unset), its level derived from
 * experience by CoinMath.levelOf, and an expiry date 180 days after creation, formatted against
 * the injected Clock. A claimed referral then ends with a wine-tinted claimed note. An unclaimed
 * referral below level 300 shows nothing more, while one at level 300 or above gets a bonus block
 * with fixed values of 7 and 500 in its premium and coin rows.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.proto.ReferralProto;

import app.client.ActorTint;
import app.client.CoinMath;
import app.util.DateFormatter;
import app.client.GameSettings;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.assets.Assets;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ReferralDetailsView extends DetailsTable<ReferralProto.ReferralEntry> {
    /**
     * Provides the current time that the expiry date is formatted against.
     */
    private final Clock dateFormat;

    public ReferralDetailsView(Assets labelFactory, GameSettings applicationSettings, Callable<ReferralProto.ReferralEntry> uiCallable) {
        // Delegates to the package-private constructor with a new Clock.
        this(labelFactory, applicationSettings, uiCallable, new Clock());
    }

    @Override
    void fillContent(ReferralProto.ReferralEntry referral) {
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "ReferralDetails");
        // hasName tells an unset name from a set one; only an unset name becomes '?'.
        String name = referral.hasName() ? referral.getName() : "?";
        Label nameValueLabel = new Label(name, skin, "small");
        nameValueLabel.setName("nameLabel");
        addLabelRow(new Label(strings.get("name"), skin, "small"), nameValueLabel);
        // The level is recomputed from raw experience, and the same call is made again for the
        // bonus check below.
        int level = CoinMath.levelOf(referral.getExperience());
        String levelText = Formatter.formatNumber(level).toString();
        Label levelValueLabel = new Label(levelText, skin, "small");
        levelValueLabel.setName("levelLabel");
        addLabelRow(new Label(strings.get("level"), skin, "small"), levelValueLabel);
        // A referral expires 180 days after it was created.
        long defaultExpiryDate = referral.getCreatedAt() + TimeUnit.DAYS.toSeconds(180L);
        // createdAt is treated as seconds, so the offset is 180 × 86,400 = 15,552,000 seconds.
        // formatDate receives milliseconds.
        long expiryMillis = TimeUnit.SECONDS.toMillis(defaultExpiryDate);
        // Example: createdAt 1,000,000 gives 16,552,000 seconds, which is passed as 16,552,000,000
        // milliseconds.
        String text = DateFormatter.formatDate(expiryMillis, this.dateFormat.now());
        Label expiryValueLabel = new Label(text, skin, "small");
        expiryValueLabel.setName("expiryDateLabel");
        addLabelRow(new Label(strings.get("expiry"), skin, "small"), expiryValueLabel);
        // A claimed referral returns here, so the bonus block never appears once claimed.
        if (referral.getClaimed()) {
            Label claimedValueLabel = new Label(strings.get("claimed"), skin, "small");
            Label label1 = ActorTint.tintWine(claimedValueLabel);
            label1.setName("claimedLabel");
            addFullLabelRow(label1);
            return;
        }
        // The bonus is only offered once the referral reaches level 300.
        if (CoinMath.levelOf(referral.getExperience()) < 300)
            return;
        // Example: at level 299 the method returns above; at 300 these bonus rows are added.
        addFullLabelRow(new Label(strings.get("bonus"), skin, "small"));
        addFullLabelRow(ActorTint.tintIvory(new Label(strings.get("claimOnce"), skin, "small")));
        // The premium bonus 7 and the coin bonus 500 are constants, formatted like the other
        // numbers and not read from the referral.
        String freePremiumText = Formatter.formatNumber(7L).toString();
        Label freePremiumValueLabel = new Label(freePremiumText, skin, "small");
        freePremiumValueLabel.setName("premiumBonusLabel");
        addLabelRow(ActorTint.tintPink(new Label(strings.get("premiumBonus"), skin, "small")), freePremiumValueLabel);
        String extraCoins = Formatter.formatNumber(500L).toString();
        Label extraCoinsValueLabel = new Label(extraCoins, skin, "small");
        extraCoinsValueLabel.setName("coinsBonusLabel");
        addLabelRow(new Image(skin.getRegion("icon_kakele_coins")), extraCoinsValueLabel);
    }

    /**
     * Package-private; the Clock given here is the one used for the expiry date.
     */
    ReferralDetailsView(Assets labelFactory, GameSettings applicationSettings, Callable<ReferralProto.ReferralEntry> uiCallable, Clock dateFormat) {
        super(labelFactory, applicationSettings, uiCallable);
        this.dateFormat = dateFormat;
    }
}
