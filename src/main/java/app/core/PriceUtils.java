/*
 * Price arithmetic for market listings: the price shown to the player, clamping a typed bid into
 * the allowed range, and the minimum step between bids.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;

import app.util.Clock;
import app.util.Colors2;
import app.proto.MarketMessage.MarketListing;

import java.util.concurrent.TimeUnit;

public class PriceUtils {

    public static final Color primaryColor = Colors2.PRIMARY;

    public static final Color secondaryColor = Colors2.SECONDARY;

    /**
     * For example, a current bid of 1000 with a buyer displays 1100, and an instant bid of 2000
     * caps input at 1999. Typing 5000 gives 1999, typing 900 gives 1100, and non-numeric text
     * gives 1100. An instant bid of 0 means no instant price, so the cap becomes
     * Integer.MAX_VALUE.
     */
    public static long parseClampedPrice(MarketListing listing, String text) {
        long price = displayPrice(listing);
        long limit = listing.getInstantBid();
        long max = limit != 0 ? limit - 1 : Integer.MAX_VALUE;
        try {
            long value = Long.parseLong(text);
            return Math.min(Math.max(price, value), max);
        } catch (NumberFormatException ignored) {
            return price;
        }
    }

    public static long minIncrement(MarketListing listing, Clock clock) {
        // The fixed part is 50 while at least an hour remains and 500 in the last hour.
        long sessionBased = isListedOverHour(listing, clock)
                ? 50
                : 500;
        // Ten percent of the current bid, rounded down; a bid of 8000 gives 800, which beats
        // either fixed amount.
        long percentBased = listing.getCurrentBid() / 10;
        return Math.max(sessionBased, percentBased);
    }

    public static long displayPrice(MarketListing listing) {
        long base = listing.getCurrentBid();
        // With a buyer the shown price is 110% rounded down, so 1005 becomes 11055 / 10 = 1105.
        return listing.hasBuyer()
                ? base * 11 / 10
                : base;
    }

    public static long stepFor(long price) {
        return Math.max(50, price / 10);
    }

    private static boolean isListedOverHour(MarketListing listing, Clock clock) {
        // The end time is compared in seconds, so the clock's milliseconds are converted first.
        long secondsLeft = listing.getEndTime() - TimeUnit.MILLISECONDS.toSeconds(clock.now());
        return secondsLeft >= TimeUnit.HOURS.toSeconds(1);
    }
}
