package app.state;

import app.proto.CaptchaProto;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Who the player ignores, and the players online.
 */
public class SocialState {
    private final ObjectSet<IgnoredPlayer> blockedKeys = new ObjectSet<>();
    private CaptchaProto.Snapshot onlinePlayers;

    /**
     * The ignored players, by the key of their name.
     */
    public ObjectSet<IgnoredPlayer> getBlockedKeys() {
        return blockedKeys;
    }

    /**
     * The players online as the server sent them last; null until the answer arrives.
     */
    public CaptchaProto.Snapshot getOnlinePlayers() {
        return onlinePlayers;
    }

    public void setOnlinePlayers(CaptchaProto.Snapshot onlinePlayers) {
        this.onlinePlayers = onlinePlayers;
    }
}
