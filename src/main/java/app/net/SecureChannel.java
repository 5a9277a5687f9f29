package app.net;

import app.connection.CorruptedConnectionException;
import app.connection.NoHostException;
import app.connection.RequestTimeoutException;
import app.connection.UnavailableException;
import app.crypto.ConnectionSecurity;
import app.protocol.ClientProtocol.ClientRequest;
import app.protocol.ClientProtocol.ServerResponse;
import app.sync.ChannelFetcher;
import app.sync.ClientInfoProvider;
import app.sync.FetchResult;
import app.sync.PerfReporter;
import app.sync.PingScheduler;
import app.sync.UpdateChecker;

import com.badlogic.gdx.Gdx;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A connection to one game server: frames over a socket, each a 4-byte big-endian length and then a
 * {@link ClientRequest} (out) or {@link ServerResponse} (in). Connecting runs as a {@link ConnectTask}:
 * the socket, the handshake ({@link UpdateChecker}, {@link ChannelFetcher}), then reading. Messages
 * sent before the handshake ends wait and go out after it; messages received are polled one at a time.
 *
 * @param <O> the messages sent
 * @param <I> the messages received
 */
public abstract class SecureChannel<O extends MessageLite, I> {

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    private final String host;
    private final int port;
    private final boolean noDelay;
    private final Parser<I> parser;
    private final ConnectionSecurity security = new ConnectionSecurity();
    private final UpdateChecker updateChecker;
    private final PingScheduler pingScheduler = new PingScheduler();
    private final PerfReporter perfReporter = new PerfReporter();
    private final Stats stats = new Stats();
    private final BlockingQueue<PendingRequest> outgoing = new LinkedBlockingQueue<>();
    private final List<PendingRequest> waiting = new ArrayList<>();
    private final Queue<I> incoming = new ConcurrentLinkedQueue<>();

    private ClientInfoProvider clientInfoProvider;
    private volatile Exception error;
    private volatile boolean ready;
    private volatile boolean closed;
    private volatile Socket socket;
    private volatile Thread writer;
    private DataInputStream input;
    private DataOutputStream output;

    protected SecureChannel(String host, int port, boolean noDelay, Parser<I> parser) {
        this.host = host;
        this.port = port;
        this.noDelay = noDelay;
        this.parser = parser;
        this.updateChecker = new UpdateChecker(security.getCodec(), this, this);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The round trip of the heartbeats.
     */
    public Stats getStats() {
        return stats;
    }

    public ConnectionSecurity getSecurity() {
        return security;
    }

    /**
     * The outcome of the version check in the handshake.
     */
    public UpdateChecker getServerStatus() {
        return updateChecker;
    }

    /**
     * The handshake waits for this, so it may be set just after connecting starts.
     */
    public synchronized void setClientInfoProvider(ClientInfoProvider clientInfoProvider) {
        this.clientInfoProvider = clientInfoProvider;
        notifyAll();
    }

    public void send(O message) {
        PendingRequest request = new PendingRequest(ClientRequest.newBuilder().setData(message.toByteString()).build(), 0);
        synchronized (this) {
            if (ready) {
                outgoing.add(request);
            } else {
                waiting.add(request);
            }
        }
    }

    /**
     * Queues a request for the writer at once, ahead of messages waiting for the handshake.
     */
    public void enqueue(PendingRequest request) {
        outgoing.add(request);
    }

    /**
     * Blocks until the next frame arrives.
     */
    public Frame receive() throws CorruptedConnectionException {
        try {
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            pingScheduler.markReceived();
            return new Frame(data);
        } catch (IOException e) {
            throw new CorruptedConnectionException();
        }
    }

    /**
     * The next received message, or null.
     */
    public I poll() {
        return incoming.poll();
    }

    /**
     * The next received message without taking it, or null.
     */
    public I peek() {
        return incoming.peek();
    }

    public Exception getError() {
        return error;
    }

    /**
     * True while the connection is up but the server has been silent for longer than one ping
     * interval; IdleConnectionDialog shows while it holds.
     */
    public boolean isConnected() {
        return isReady() && pingScheduler.isIdle();
    }

    /**
     * True from the end of the handshake until the connection closes.
     */
    public boolean isReady() {
        return ready && !closed;
    }

    /**
     * Runs once a frame: the heartbeat, its timeout and the performance report.
     */
    public void update() {
        if (!isReady()) {
            return;
        }
        perfReporter.updateFrameTime();
        perfReporter.setMemoryBytes(Gdx.app.getJavaHeap());
        enqueueIfAny(perfReporter.maybeReport());
        PendingRequest heartbeat = pingScheduler.maybePing();
        if (heartbeat != null) {
            stats.markSent();
        }
        enqueueIfAny(heartbeat);
        if (pingScheduler.isTimedOut()) {
            fail(new RequestTimeoutException());
        }
    }

    private void enqueueIfAny(PendingRequest request) {
        if (request != null) {
            enqueue(request);
        }
    }

    /**
     * Resolves the server's host name.
     */
    protected InetAddress resolve(String host) throws NoHostException {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new NoHostException();
        }
    }

    ConnectTask start() {
        ConnectTask task = new ConnectTask(this);
        Thread thread = new Thread(task, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    void run(ConnectTask task) {
        try {
            open();
            ClientInfoProvider provider = awaitClientInfoProvider();
            Exception updateError = updateChecker.checkUpdate(provider.deviceInfoBuilder());
            if (updateError != null) {
                throw updateError;
            }
            FetchResult channel = new ChannelFetcher(this, this).fetch(provider.appInfoBuilder().build());
            if (channel.getError() != null) {
                throw channel.getError();
            }
            markReady();
            while (!task.isCancelled()) {
                read(receive());
            }
        } catch (Exception e) {
            fail(e);
        } finally {
            close();
        }
    }

    private void open() throws Exception {
        InetAddress address = resolve(host);
        Socket connecting = new Socket();
        socket = connecting;
        connecting.setTcpNoDelay(noDelay);
        try {
            connecting.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MILLIS);
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException();
        } catch (IOException e) {
            throw new UnavailableException();
        }
        input = new DataInputStream(new BufferedInputStream(connecting.getInputStream()));
        output = new DataOutputStream(new BufferedOutputStream(connecting.getOutputStream()));
        writer = new Thread(this::write, getClass().getSimpleName() + " writer");
        writer.setDaemon(true);
        writer.start();
    }

    private synchronized ClientInfoProvider awaitClientInfoProvider() throws InterruptedException {
        while (clientInfoProvider == null && !closed) {
            wait();
        }
        if (closed) {
            throw new InterruptedException();
        }
        return clientInfoProvider;
    }

    private synchronized void markReady() {
        ready = true;
        outgoing.addAll(waiting);
        waiting.clear();
    }

    private void read(Frame frame) throws CorruptedConnectionException {
        try {
            ServerResponse response = ServerResponse.parseFrom(frame.getData());
            if (response.getResponseCase() == ServerResponse.ResponseCase.DATA) {
                incoming.add(parser.parseFrom(response.getData()));
            } else if (response.getResponseCase() == ServerResponse.ResponseCase.HEARTBEAT) {
                stats.markAnswered();
            }
        } catch (InvalidProtocolBufferException e) {
            throw new CorruptedConnectionException();
        }
    }

    private void write() {
        try {
            while (true) {
                PendingRequest request = outgoing.take();
                if (request.getDelayMillis() > 0) {
                    Thread.sleep(request.getDelayMillis());
                }
                byte[] data = request.getRequest().toByteArray();
                output.writeInt(data.length);
                output.write(data);
                output.flush();
            }
        } catch (InterruptedException e) {
            // closed
        } catch (IOException e) {
            fail(new CorruptedConnectionException());
        }
    }

    /**
     * Keeps the first error of a connection that was not closed on purpose, and closes it.
     */
    private void fail(Exception e) {
        if (!closed && error == null) {
            error = e;
        }
        close();
    }

    synchronized void close() {
        closed = true;
        notifyAll();
        if (writer != null) {
            writer.interrupt();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * The time between the last heartbeat sent and the server's answer to it.
     */
    public static final class Stats {

        private volatile long sentNanos;
        private volatile long ping;

        void markSent() {
            sentNanos = System.nanoTime();
        }

        /**
         * Only the first answer after a heartbeat counts.
         */
        void markAnswered() {
            long sent = sentNanos;
            if (sent != 0) {
                sentNanos = 0;
                ping = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - sent);
            }
        }

        /**
         * In milliseconds; 0 until the first answer.
         */
        public long getPing() {
            return ping;
        }

    }

    /**
     * One frame as read from the socket.
     */
    public static final class Frame {

        private final byte[] data;

        Frame(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

    }

}
