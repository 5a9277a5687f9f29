package app.state;

import app.state.IgnoredPlayer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Who the player blocks.
 */
public class SocialState {
    private final ObjectSet<String> blockedKeys = new ObjectSet<>();
    private final Array<IgnoredPlayer> entries = new Array<>();

    /**
     * The blocked players, by the key of their name.
     */
    public ObjectSet<String> getBlockedKeys() {
        return blockedKeys;
    }

    /**
     * The ignored players, in the order they were added.
     */
    public Array<IgnoredPlayer> getEntries() {
        return entries;
    }
}
