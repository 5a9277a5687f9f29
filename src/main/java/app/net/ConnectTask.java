package app.net;

/**
 * The running life of one connection: connecting, the handshake, then reading until the connection
 * ends. Cancelling closes the connection.
 */
public class ConnectTask implements Runnable {

    private final SecureChannel<?, ?> channel;
    private volatile boolean cancelled;

    ConnectTask(SecureChannel<?, ?> channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        channel.run(this);
    }

    public void cancel() {
        cancelled = true;
        channel.close();
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
