/*
 * Formats a coin entry's expiry time in the clock's time zone, and shows a fixed far-future date
 * for entries whose expiry is Long.MAX_VALUE.
 */
package app.ui;

import app.util.DateFormatter;
import app.proto.BenefitTemplate.CoinBundle.CoinEntry;
import app.util.Clock;

public class ExpiryFormatter {
    public static String formatExpiry(CoinEntry expiry, Clock clock) {
        // Long.MAX_VALUE marks an expiry that never comes.
        if (expiry.getExpiresAt() == Long.MAX_VALUE) {
            return "01/01/2100 12:00";
        }
        return DateFormatter.format(expiry.getExpiresAt(), clock.getTimeZone());
    }
}
