/*
 * Orders servers by measured latency through LatencyPinger and hands the ordered array to a
 * callback on the libGDX application thread through postRunnable. refresh starts the first round
 * of pings. When every ping succeeds, the servers are sorted by ascending milliseconds. Otherwise
 * the flag passed along decides between a second round and ordering by region for the language
 * setting.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectLongMap;

import app.util.Clock;
import app.util.Language;
import app.client.MarketItem;
import app.ui.LanguageRegionSorter;

public class LatencySorter {

    public interface SortCallback {
        void onSorted(Array<MarketItem> servers);
    }

    /**
     * Used only for the region-based fallback ordering.
     */
    private final Language settings;
    private final LatencyPinger pinger;

    public LatencySorter(Language settings) {
        this(settings, new LatencyPinger(new Clock()));
    }

    private int compareLatency(MarketItem a, MarketItem b, ObjectLongMap<MarketItem> pingResults) {
        // Each item compared here is a key of pingResults, because the array is built from its
        // keys, so the default of 0 is not reached.
        return Long.compare(pingResults.get(a, 0), pingResults.get(b, 0));
    }

    // After a failed first round the servers are pinged once more; after that they fall back to the language order.
    private void dispatchSorted(
            ObjectLongMap<MarketItem> pingResults, SortCallback callback, boolean synchronusly) {
        // The array comes from the map's keys, so the order of the servers passed to refresh is
        // not kept.
        Array<MarketItem> servers = pingResults.keys()
                .toArray();

        if (synchronusly) {
            // The flag is true only for the first round; passing false makes a second failure fall
            // back to region order instead of pinging again.
            pingAll(servers, callback, false);
        } else {
            Gdx.app.postRunnable(() -> deliverResult(servers, callback));
        }
    }

    private void sortWhenReady(
            ObjectLongMap<MarketItem> pingResults, SortCallback callback, boolean synchronusly) {
        if (hasFailedPing(pingResults)) {
            dispatchSorted(pingResults, callback, synchronusly);
            return;
        }
        Array<MarketItem> servers = pingResults.keys()
                .toArray();
        // Sorting and the callback are posted to the application thread, because the pinger
        // completes on a network or background thread.
        Gdx.app.postRunnable(() -> sortAndDeliver(
                servers,
                pingResults,
                callback));
    }

    // A latency of Long.MAX_VALUE marks a failed or cancelled ping.
    private boolean hasFailedPing(ObjectLongMap<MarketItem> pingResults) {
        ObjectLongMap.Values values = pingResults.values()
                .iterator();
        while (values.hasNext()) {
            if (values.next() == Long.MAX_VALUE) {
                return true;
            }
        }
        return false;
    }

    private void deliverResult(Array<MarketItem> servers, SortCallback callback) {
        LanguageRegionSorter.sortRegions(servers, settings);
        callback.onSorted(servers);
    }

    private int compare(ObjectLongMap<MarketItem> pingResults, MarketItem a, MarketItem b) {
        return compareLatency(a, b, pingResults);
    }

    private void sortAndDeliver(
            Array<MarketItem> servers,
            ObjectLongMap<MarketItem> pingResults,
            SortCallback callback) {
        servers.sort((a, b) -> compare(pingResults, a, b));
        callback.onSorted(servers);
    }

    private void onPingsDone(
            SortCallback callback, boolean synchronously, ObjectLongMap<MarketItem> pingResults) {
        sortWhenReady(pingResults, callback, synchronously);
    }

    private void pingAll(Array<MarketItem> servers, SortCallback callback, boolean synchronously) {
        pinger.pingInBackground(servers, results -> onPingsDone(
                callback,
                synchronously,
                results));
    }

    /**
     * Starts the first round; the callback later receives the servers either sorted by latency or
     * in region order.
     */
    public void refresh(Array<MarketItem> servers, SortCallback callback) {
        pingAll(servers, callback, true);
    }

    /**
     * Lets a different pinger be supplied; the public constructor builds one with a new Clock.
     */
    LatencySorter(Language settings, LatencyPinger pinger) {
        this.settings = settings;
        this.pinger = pinger;
    }
}
