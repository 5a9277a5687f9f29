package app.state;

/**
 * Whether what the player buys in the item shop is bound to the character: the time the binding
 * was set, 0 while none is.
 */
public class BindState {
    private long timestamp;

    /**
     * In milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
