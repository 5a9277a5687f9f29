/*
 * Keeps only announcements with non-empty localized text that have been seen at most three times.
 * Each one with text gets a view counted on every call. The result is returned newest first.
 */
package app.core;

import app.client.GameSettings;
import app.client.ItemText;
import app.proto.AnnouncementProto.AnnouncementType;
import com.badlogic.gdx.utils.Array;

public class RankingSorter {

    private static int compareRanks(AnnouncementType lhs, AnnouncementType rhs) {
        // The negated comparison sorts by createdAt in descending order.
        return -Long.compare(lhs.getCreatedAt(), rhs.getCreatedAt());
    }

    private static void addIfRanked(AnnouncementType t, GameSettings settings, Array<AnnouncementType> array) {
        if (ItemText.localize(settings.getLanguage(), t.getTexts()).isEmpty()) {
            return;
        }

        // The count is saved even when the announcement is then left out. A stored 2 becomes 3 and
        // the item is kept; the next call stores 4 and drops it.
        int viewCount = settings.getAnnouncementViewCount(t) + 1;
        settings.setAnnouncementViewCount(t, viewCount);

        if (viewCount <= 3) {
            array.add(t);
        }
    }

    public static Array<AnnouncementType> sortedByRank(Iterable<AnnouncementType> announcements, GameSettings settings) {
        Array<AnnouncementType> array = new Array<>();

        for (AnnouncementType t : announcements) {
            addIfRanked(t, settings, array);
        }

        array.sort(RankingSorter::compareRanks);
        return array;
    }

}
