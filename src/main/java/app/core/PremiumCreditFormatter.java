/*
 * Builds the rich-text credit message shown when switching premium tier. remainingPremiumSeconds
 * derives the credit from the wallet's current tier, the target tier and the seconds left.
 * buildCreditText combines that credit with colored tier names, formatted durations and a computed
 * end date. Times come from the injected Clock in milliseconds and are converted to seconds before
 * being compared with the wallet expiry.
 */
package app.core;

import app.util.DateFormatter;
import app.client.ProtoTypeLabelLoader;
import app.client.RewardCalculator;

import app.assets.Assets;

import app.session.AccountSession;

import app.proto.BenefitTemplate;
import app.proto.Premium;

import app.util.Clock;
import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.Color;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats premium credit information for the upgrade panel display.
 */
public class PremiumCreditFormatter {
	private final Assets bundle;
	private final AccountSession session;
	private final Premium.Tier.PremiumState premiumTier;
	private final Clock clock;
	private final LocalizedStrings premiumBundle;

	public PremiumCreditFormatter(Assets bundle, AccountSession session,
	                              Premium.Tier.PremiumState premiumTier, Clock clock) {
		this.bundle = bundle;
		this.session = session;
		this.premiumTier = premiumTier;
		this.clock = clock;
		this.premiumBundle = new LocalizedStrings(bundle, "UpgradingPremium");
	}

	/**
	 * Unlisted premium states fall back to white, so the color markup below always receives a
	 * color.
	 */
	private Color tierColor(Premium.Tier.PremiumState t) {
		switch (t) {
			case DEFAULT: return Colors2.DEFAULT_TIER;
			case BRONZE: return Colors2.BRONZE_TIER;
			case GOLD: return Color.YELLOW;
			default: return Color.WHITE;
		}
	}

	/**
	 * Seconds left is expiry minus now, both in seconds; for example, expiry 1000 and now 400 give
	 * 600. That value is passed with both tiers to computeUpgradeDiscount, and its result is
	 * returned as the credit.
	 */
	public long remainingPremiumSeconds() {
		long currentTime_s = TimeUnit.MILLISECONDS.toSeconds(clock.now());
		long premiumSecondsLeft = session.getWallet().getPremiumExpiry() - currentTime_s;
		return RewardCalculator.computeUpgradeDiscount(session.getWallet().getPremiumType(), premiumTier, premiumSecondsLeft);
	}

	public String buildCreditText(BenefitTemplate.Offer.OfferType selectedTierType) {
		long creditGained_s = remainingPremiumSeconds();
		// If the credit is not positive, no message is produced, and no label or date work is
		// done.
		if (creditGained_s <= 0L) return "";

		ProtoTypeLabelLoader labels = new ProtoTypeLabelLoader(bundle);
		Color oldTierColor = tierColor(session.getWallet().getPremiumType());
		Color newTierColor = tierColor(premiumTier);
		String currentTierName = labels.getLabel(session.getWallet().getPremiumType()).toLowerCase(Locale.ROOT);
		String selectedTierName = labels.getLabel(premiumTier).toLowerCase(Locale.ROOT);

		long currentTime_s = TimeUnit.MILLISECONDS.toSeconds(clock.now());
		long currentSecondsLeft_s = session.getWallet().getPremiumExpiry() - currentTime_s;
		long selectedSeconds_s = TimeUnit.DAYS.toSeconds(RewardCalculator.getDays(selectedTierType));

		String currentTimeLeft = DateFormatter.formatDuration(currentSecondsLeft_s, bundle);
		String creditMessage = DateFormatter.formatDuration(creditGained_s, bundle);
		// This uses libGDX color markup: Color.toString yields an RRGGBBAA hex, so each tier name
		// becomes [#hex]name[].
		String oldTierName = Formatter.format("[#%s]%s[]", oldTierColor.toString(), currentTierName);
		String newTierName = Formatter.format("[#%s]%s[]", newTierColor.toString(), selectedTierName);
		// End date adds the credit and the selected offer's days, e.g. 7 days add 604800 s to the
		// current time.
		// The sum is in seconds, and formatDate receives milliseconds.
		long newTierEnd_ms = TimeUnit.SECONDS.toMillis(currentTime_s + creditGained_s + selectedSeconds_s);
		String newTierTime = DateFormatter.formatDate(newTierEnd_ms, clock.getTimeZone());

		// The template receives eight arguments in this order, with the tier names repeated, so
		// its placeholders must follow this same sequence.
		return Formatter.format(
				premiumBundle.get("creditTemplate"),
				oldTierName, newTierName,
				oldTierName, currentTimeLeft,
				creditMessage, newTierName,
				newTierName, newTierTime);
	}
}
