/*
 * Measures the HTTP round-trip time to each server by sending a GET to its URL, and collects the
 * elapsed milliseconds per item into one shared map. The callback fires when the map holds as many
 * entries as there are servers. A failed or cancelled request records Long.MAX_VALUE, so it still
 * counts toward completion. pingInBackground issues the requests from a new thread, and the
 * results arrive through libGDX's HTTP response listener.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectLongMap;

import app.util.Clock;
import app.client.MarketItem;

public class LatencyPinger {

    public interface PingCallback {
        void onComplete(ObjectLongMap<MarketItem> pingResults);
    }

    private final Clock clock;
    private final Net net;

    public LatencyPinger(Clock clock) {
        this(clock, Gdx.net);
    }

    private void runPings(Array<MarketItem> servers, PingCallback callback) {
        pingEach(servers, callback);
    }

    private void pingOne(
            MarketItem item, ObjectLongMap<MarketItem> pingResults,
            int total, PingCallback callback) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(item.getUrl());
        // A request that runs past 4000 ms ends in failed or cancelled and is recorded as
        // Long.MAX_VALUE.
        request.setTimeOut(4000);
        long start = clock.uptimeMillis();
        net.sendHttpRequest(
                request,
                new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse response) {
                        // Any response counts as a success, whatever its status code; the latency
                        // is the uptime difference from just before the request was sent.
                        long elapsed = clock.uptimeMillis() - start;
                        recordPing(item, elapsed, pingResults, total, callback);
                    }

                    @Override
                    public void cancelled() {
                        recordPing(item, Long.MAX_VALUE, pingResults, total, callback);
                    }

                    @Override
                    public void failed(Throwable t) {
                        recordPing(item, Long.MAX_VALUE, pingResults, total, callback);
                    }
                });
    }

    /**
     * Synchronized because listener callbacks can run on different threads, and the put and the
     * size check must not interleave, since ObjectLongMap is not thread-safe.
     */
    private synchronized void recordPing(
            MarketItem item, long elapsed, ObjectLongMap<MarketItem> pingResults,
            int total, PingCallback callback) {
        pingResults.put(item, elapsed);
        if (pingResults.size == total) {
            callback.onComplete(pingResults);
        }
    }

    void pingEach(Array<MarketItem> servers, PingCallback callback) {
        ObjectLongMap<MarketItem> pingResults = new ObjectLongMap<>();
        // An empty list completes at once, on the calling thread, with an empty map.
        if (servers.size == 0) {
            callback.onComplete(pingResults);
            return;
        }
        for (MarketItem item : servers) {
            pingOne(item, pingResults, servers.size, callback);
        }
    }

    public void pingInBackground(Array<MarketItem> servers, PingCallback callback) {
        new Thread(() -> runPings(servers, callback)).start();
    }

    /**
     * Lets a different Net be supplied; the public constructor uses Gdx.net.
     */
    LatencyPinger(Clock clock, Net net) {
        this.clock = clock;
        this.net = net;
    }
}
