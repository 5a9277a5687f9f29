// Stands in for the web addresses that the client pings to time each region of the world list
// (http://<account server host>/<region>, port 80): it answers every GET on this machine, each
// region after the delay that the Store keeps for it, as a region that far away would.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Answers region pings with an empty page.
 */
public class RegionPingServer implements Closeable {

    /** The web port that the client's ping addresses name (none: http's own). */
    public static final int PORT = 80;

    private final Store store;
    private final HttpServer server;

    public RegionPingServer(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::answer);
        // each ping on its own thread, so that one far region does not hold up the others
        server.setExecutor(runnable -> new Thread(runnable, "region ping").start());
        server.start();
    }

    /**
     * The path names the region, as the client's ping address has it ("/south_america").
     */
    private void answer(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(store.getRegionLatency(exchange.getRequestURI().getPath().substring(1)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }

}
