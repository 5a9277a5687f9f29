package app.state;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import proto.HotkeyData;

/**
 * The hotkey bindings and groups in use in the world, and the requests to save or reload them.
 */
public class HotkeyState {
    private final Array<HotkeyData.HotkeyBinding> bindings = new Array<>();
    private final Array<HotkeyData.HotkeyGroup> groups = new Array<>();
    private final ObjectSet<String> activeFilters = new ObjectSet<>();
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
     * The names of the hotkey filters switched on.
     */
    public ObjectSet<String> getActiveFilters() {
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
