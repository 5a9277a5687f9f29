// Stands in for the socket side of one game server (account, world or stream): it accepts clients on
// this machine, runs the handshake and hands each application message to the server's handler.
package server;

import app.protocol.ClientProtocol.ClientRequest;
import app.protocol.ClientProtocol.ServerResponse;

import com.google.protobuf.ByteString;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on one port; each client gets its own thread.
 */
public class FrameServer implements Closeable {

    /**
     * Answers the application messages of one server.
     */
    public interface Handler {

        void handle(Connection connection, ByteString data) throws IOException;

        /**
         * Called when a client's connection ends.
         */
        default void closed(Connection connection) {
        }

    }

    private final String name;
    private final ServerSocket serverSocket;
    private final Handshake handshake;
    private final Handler handler;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;

    public FrameServer(String name, int port, Handshake handshake, Handler handler) throws IOException {
        this.name = name;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.handshake = handshake;
        this.handler = handler;
        acceptor = new Thread(this::accept, name + " server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The clients connected now.
     */
    public Set<Connection> getConnections() {
        return Set.copyOf(connections);
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread thread = new Thread(() -> serve(connection), name + " client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // the server socket was closed
        }
    }

    private void serve(Connection connection) {
        try {
            while (true) {
                answer(connection, connection.read());
            }
        } catch (IOException | GeneralSecurityException e) {
            // the client left or sent what cannot be read
        } finally {
            connections.remove(connection);
            connection.close();
            handler.closed(connection);
        }
    }

    private void answer(Connection connection, ClientRequest request) throws IOException, GeneralSecurityException {
        switch (request.getRequestCase()) {
            case DEVICE_INFO:
                connection.write(handshake.answer(connection, request.getDeviceInfo()));
                break;
            case APP_INFO:
                connection.write(handshake.answer(connection, request.getAppInfo()));
                break;
            case HEARTBEAT:
                connection.write(ServerResponse.newBuilder().setHeartbeat(request.getHeartbeat()).build());
                break;
            case DATA:
                if (connection.isReady()) {
                    handler.handle(connection, request.getData());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        // the port is let go of only once the accepting thread has left accept()
        try {
            acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

}
