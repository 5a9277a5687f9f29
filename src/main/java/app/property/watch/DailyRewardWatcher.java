/*
 * Reports a change when the world returns a different daily reward state object than on the
 * previous call, compared by reference, so only replacement of the instance counts.
 */
package app.property.watch;

import app.proto.PlayerStateHolder;
import app.world.GameWorld;

public class DailyRewardWatcher extends PropertyWatcher {
    private PlayerStateHolder.DailyRewardState lastReward;
    protected DailyRewardWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var state = game.getDailyReward();
        if (state == lastReward) {
            return false;
        }
        lastReward = state;
        return true;
    }
}
