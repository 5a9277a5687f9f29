/*
 * Picks one world from a list and hands it to a callback. selectFrom maps each world name to a
 * MarketItem, collects the distinct items in natural order and passes them to the LatencySorter.
 * The sorter's callback receives an array of items, and sortAndPick orders the worlds by each
 * world's position in that array, then non-PvP before PvP, then fewer players first. The entries
 * array passed in is sorted in place.
 */
package app.core;

import com.badlogic.gdx.utils.Array;

import app.proto.ServerMessage.WorldsResponse.WorldInfo;

import app.client.MarketItem;

import app.util.ArrayConverter;
import app.util.Language;

import app.assets.Assets;

import java.util.Set;
import java.util.TreeSet;

public class ItemSelector {

    private final LatencySorter sorter;
    private final Assets assets;

    public ItemSelector(final Language language, final Assets assets) {
        this(new LatencySorter(language), assets);
    }

    public ItemSelector(final LatencySorter sorter, final Assets assets) {
        this.sorter = sorter;
        this.assets = assets;
    }

    private int compareEntries(final WorldInfo first, final WorldInfo second, final Array<MarketItem> items) {
        final MarketItem item1 = MarketItem.of(first.getName(), assets);
        final MarketItem item2 = MarketItem.of(second.getName(), assets);
        // indexOf with identity false matches by equals. An item missing from the array gets -1
        // and sorts before every listed one. With the array [B, A], a world named A (index 1)
        // sorts after one named B (index 0).
        int result = Integer.compare(items.indexOf(item1, false), items.indexOf(item2, false));
        if (result != 0) return result;
        // Boolean.compare puts false before true, so worlds without PvP come first, and on a
        // further tie the player counts put the emptier world first.
        result = Boolean.compare(first.getPvp(), second.getPvp());
        if (result != 0) return result;
        return Integer.compare(first.getPlayers(), second.getPlayers());
    }

    private void sortAndPick(final Array<WorldInfo> entries, final Array<MarketItem> items, final Callback callback) {
        entries.sort((first, second) -> compareEntries(first, second, items));
        // With no entries, libGDX's first() throws IllegalStateException instead of calling back.
        callback.onChosen(entries.first());
    }

    public void selectFrom(final Array<WorldInfo> entries, final Callback callback) {
        final Set<MarketItem> items = new TreeSet<>(); // distinct items in natural order
        for (final WorldInfo entry : entries) {
            items.add(MarketItem.of(entry.getName(), assets));
        }
        final Array<MarketItem> marketItems = ArrayConverter.toArray(items);
        // The selection runs inside the sorter's callback, not here, and the order of worlds comes
        // from the array the sorter hands back.
        sorter.refresh(marketItems, array -> sortAndPick(entries, array, callback));
    }

    // receives the first entry after sorting
    public interface Callback {

        void onChosen(WorldInfo entry);

    }

}
