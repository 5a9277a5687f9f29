/*
 * Static helpers for quest listing search: an availability check, plus turning search input into a
 * filter and a sort priority. A leading '#' selects tag search.
 */
package app.ui;

import app.client.CoinMath;
import app.proto.FilterProtocol.Filter;
import app.proto.ReferralProto.ReferralEntry;

import java.util.Locale;

public class QuestFilters {
    public static boolean isAvailable(ReferralEntry listing) {
        if (listing.getClaimed()) {
            return false;
        }

        // An unclaimed listing counts as available only once the level computed from its
        // experience is at least 300.
        return CoinMath.levelOf(listing.getExperience()) >= 300;
    }

    public static String normalizeTag(String input) {
        return input.replace("#", "").toLowerCase(Locale.ROOT);
    }

    public static Filter buildFilter(String input) {
        if (input.isEmpty()) {
            return null;
        }

        // A leading '#' means a tag search, anything else a name search.
        Filter.Builder builder = Filter.newBuilder();
        if (input.startsWith("#")) {
            String tag = normalizeTag(input);
            builder.setTag(tag);
        } else {
            // Name search upper-cases the input using the root locale. Tag search instead strips
            // every '#' and lower-cases the rest.
            builder.setName(input.toUpperCase(Locale.ROOT));
        }
        return builder.build();
    }

    public static int getSortPriority(String input) {
        if (input.isEmpty()) {
            return 0;
        } else if (input.startsWith("#")) {
            return 3;
        } else {
            return 7;
        }
    }
}
