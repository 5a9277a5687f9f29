package app.net;

/**
 * Holds the current connection of one kind and the task of the one that connected last.
 *
 * @param <C> the connection
 */
public abstract class ConnectionHolder<C extends SecureChannel<?, ?>> {

    private C connection;
    private ConnectTask activeTask;

    public C getConnection() {
        return connection;
    }

    public void setConnection(C connection) {
        this.connection = connection;
    }

    public ConnectTask getActiveTask() {
        return activeTask;
    }

    /**
     * Starts connecting, after cancelling the connection started before.
     */
    protected C start(C connection) {
        if (activeTask != null) {
            activeTask.cancel();
        }
        activeTask = connection.start();
        return connection;
    }

}
