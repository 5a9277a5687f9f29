/*
 * Returns a sorted libGDX Array copy of market character listings and leaves the input list in its
 * order. sortedCopy copies the items and then sorts them with a comparator that compares a single
 * chosen field and flips the sign for descending order.
 */
package app.core;

import com.badlogic.gdx.utils.Array;

import app.client.SortField;
import app.client.SortOrder;

import app.proto.MarketMessage.CharacterListing;

import java.util.Comparator;
import java.util.List;

public class ContainerSorter {

    /**
     * Returns the field comparison times the multiplier. A field without a case returns 0, so
     * every pair compares equal. NAME ignores case but SERVER does not; PRICE uses the listing's
     * current bid and END_DATE its end time.
     */
    private static int compareItems(final SortField field, final int multiplier, final CharacterListing left, final CharacterListing right) {
        final int comparison;
        switch (field) {
            case NAME: comparison = left.getName().compareToIgnoreCase(right.getName()); break; // ignore case
            case LEVEL: comparison = Long.compare(left.getLevel(), right.getLevel()); break;
            case VOCATION: comparison = Integer.compare(left.getVocation(), right.getVocation()); break;
            case SERVER: comparison = left.getServer().compareTo(right.getServer()); break;
            case PRICE: comparison = Long.compare(left.getListing().getCurrentBid(), right.getListing().getCurrentBid()); break;
            case END_DATE: comparison = Long.compare(left.getListing().getEndTime(), right.getListing().getEndTime()); break;
            default: return 0;
        }
        return comparison * multiplier;
    }

    public static Array<CharacterListing> sortedCopy(final List<CharacterListing> items, final SortField field, final SortOrder order) {
        final Array<CharacterListing> array = new Array<>(items.size());
        for (final CharacterListing item : items) {
            array.add(item); // copy
        }
        // Any order other than ASCENDING sorts descending. For example, levels 3 and 7 compare as
        // -1, and -1 times -1 gives 1, so the level 7 listing comes first.
        final int multiplier = order == SortOrder.ASCENDING ? 1 : -1;
        array.sort((Comparator<CharacterListing>) (left, right) -> compareItems(field, multiplier, left, right));
        return array;
    }

}
