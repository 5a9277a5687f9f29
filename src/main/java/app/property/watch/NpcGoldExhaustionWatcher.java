package app.property.watch;

import app.world.GameWorld;

/**
 * Tracks only whether the player is gold exhausted, as the loot window shows it.
 */
public class NpcGoldExhaustionWatcher extends PropertyWatcher {
    private boolean lastActive;

    protected NpcGoldExhaustionWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var mount = game.getPlayer();
        // A null mount counts as inactive. Because lastActive starts false, the first call reports
        // a change only if the mount is active.
        var isActive = mount != null && mount.isGoldExhausted();
        if (isActive == lastActive) {
            return false;
        }
        lastActive = isActive;
        return true;
    }
}
