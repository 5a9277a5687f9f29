package app.state;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import proto.HotkeyData;

/**
 * The hotkey bindings and groups in use in the world, and the requests to save or reload them.
 */
public class HotkeyState {
    private final Array<HotkeyData.HotkeyBinding> bindings = new Array<>();
    private final Array<HotkeyData.HotkeyGroup> groups = new Array<>();
    private final IntSet activeFilters = new IntSet();
    private boolean refreshPending;
    private boolean resetRequested;
    private boolean loaded;
    private boolean disabled;

    public Array<HotkeyData.HotkeyBinding> getBindings() {
        return bindings;
    }

    public Array<HotkeyData.HotkeyGroup> getGroups() {
        return groups;
    }

    /**
     * The item filters switched on in the hotkey bar.
     */
    public IntSet getActiveFilters() {
        return activeFilters;
    }

    /**
     * True when the bindings changed and wait to be saved.
     */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public boolean isResetRequested() {
        return resetRequested;
    }

    public void setResetRequested(boolean resetRequested) {
        this.resetRequested = resetRequested;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
