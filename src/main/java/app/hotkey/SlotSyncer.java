package app.hotkey;

/**
 * A hotkey view that brings its slots in line with the stored bindings.
 */
public interface SlotSyncer
{
    void sync();
}
