package app.property.watch;

import app.world.GameWorld;

/**
 * Tracks only whether activeMount exists and is active.
 */
public class NpcGoldExhaustionWatcher extends PropertyWatcher {
    private boolean lastActive;

    protected NpcGoldExhaustionWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var mount = game.getActiveMount();
        // A null mount counts as inactive. Because lastActive starts false, the first call reports
        // a change only if the mount is active.
        var isActive = mount != null && mount.isActive();
        if (isActive == lastActive) {
            return false;
        }
        lastActive = isActive;
        return true;
    }
}
