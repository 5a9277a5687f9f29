/*
 * Answers premium questions from the wallet's expiry, stored in seconds and converted to
 * milliseconds before a strict comparison with clock.now(), so premium counts as ended at the
 * expiry instant itself. pickRefreshInterval and hasPremiumOfType build on that same check.
 */
package app.core;

import app.session.AccountSession;
import app.util.Clock;
import app.proto.Premium.Tier.PremiumState;
import app.client.FeatureFlags;

import java.util.concurrent.TimeUnit;

public class PremiumUtil {

    /**
     * Staff roles get 20 before premium is even checked; otherwise an active premium gives 10 and
     * none gives 5.
     */
    public static int pickRefreshInterval(AccountSession settings, Clock clock) {
        if (FeatureFlags.isStaffRole(settings.getRole())) {
            return 20;
        }

        return isPremiumActive(settings, clock) ? 10 : 5;
    }

    public static boolean isPremiumActive(AccountSession settings, Clock clock) {
        return TimeUnit.SECONDS.toMillis(settings.getWallet().getPremiumExpiry()) > clock.now();
    }

    public static boolean hasPremiumOfType(AccountSession settings, PremiumState premiumType, Clock clock) {
        // An expired premium never matches, whatever type the wallet still records.
        return (TimeUnit.SECONDS.toMillis(settings.getWallet().getPremiumExpiry()) > clock.now())
                && (settings.getWallet().getPremiumType() == premiumType);
    }

}
