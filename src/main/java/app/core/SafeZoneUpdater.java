/*
 * Each call to update3 recomputes whether the player's weights are enabled. It uses the player's
 * level, combat target, recent combat, queued actions and the screen on top of the event bus. The
 * only state kept between calls is the end of the combat window, which any positive combat timer
 * pushes forward.
 */
package app.core;

import app.util.Clock;
import app.screen.ClaimRewardPage;
import app.screen.NpcDialogPanel;
import app.world.GameWorld;
import core.EventBus;

/**
 * Обновляет флаг игрока в зависимости от его уровня, цели, открытого окна и недавнего боя
 */
public class SafeZoneUpdater {

    //----------Fields------------
    private final GameWorld player;
    private final EventBus state;
    private final Clock clock;

    /**
     * Starts at 0, so no combat window is open until a positive combat timer is seen.
     */
    private long safeZoneEndTime;

    //----------Properties--------
    public SafeZoneUpdater(GameWorld player, EventBus state) {
        // Uses a fresh Clock; the package constructor takes one so callers can supply their own
        // time source.
        this(player, state, new Clock());
    }

    //-------Package---------
    SafeZoneUpdater(GameWorld player, EventBus state, Clock clock) {
        this.player = player;
        this.state = state;
        this.clock = clock;
    }

    //----------------------------------------------------------
    //  Настраиваем флаг
    //----------------------------------------------------------
    //----------Public------------
    public void update3() {
        long currentTime = this.clock.now();
        if (this.player.getPlayer().getCombatTimer() > 0f) {
            // Продлеваем окно боя на 10 секунд от текущего момента
            this.safeZoneEndTime = currentTime + 10_000L;
        }

        boolean isNpcDialog =
                this.state.getTop() instanceof NpcDialogPanel;
        boolean isClaimRewardPage =
                this.state.getTop() instanceof ClaimRewardPage;
        // A combat timer seen at time 3000 sets the end to 13000, so this stays true up to 12999
        // even after the timer drops to zero.
        boolean isInCombat = currentTime < this.safeZoneEndTime;
        boolean isActionQueueEmpty = this.player.getQueuedActions().isEmpty();
        // A target id of -1 means no target.
        boolean hasCombatTarget = this.player.getTargetTimer().getTargetId() != -1L;

        boolean isPlayerIdle = !isNpcDialog
                && !isInCombat
                && isActionQueueEmpty
                && !isClaimRewardPage;
        // Any one reason is enough: a player at level 10 or lower, or one with a target, counts as
        // safe even in combat or with a dialog open.
        boolean isSafe = isLowLevel()
                || hasCombatTarget
                || isPlayerIdle;
        // Written on every call, so no earlier result carries over except the combat window end.
        this.player.getWeights().setEnabled(isSafe);
    }

    //----------Private-----------
    private boolean isLowLevel() {
        return this.player.getPlayer().getLevel() <= 10;
    }

}
