/*
 * Advances one frame of the game world and its screen layers from a GameContext. applyUiScale
 * clamps the ratio at zero, adds it to the GameWorld accumulator, runs the WorldUpdater steps in a
 * fixed order, then updates stage effects and the overlay, runs the ScreenEffects passes and
 * finally the boss announcer. applyVolume is a separate, shorter pass that updates movement and
 * feeds its clamped value to the camera controller.
 */
package app.core;

import app.world.GameContext;
import app.world.GameWorld;
import app.world.ScreenEffects;
import app.world.WorldUpdater;

public class StatRefresher {

    public static void applyUiScale(GameContext context, float ratio) {
        // A negative ratio is treated as 0, so -0.1 becomes 0.0 and no timed step gets a negative
        // value.
        if (ratio < 0.0f) {
            ratio = 0.0f;
        }
        GameWorld game = context.getGame();
        // The world clock advances before the world ticks. Every tick receives the same clamped
        // ratio.
        game.addAccumulator(ratio);
        WorldUpdater world = context.getWorld();
        // Calls run strictly in this order; untimed ones such as validateSelectedTile and
        // removeGrabbedTiles sit between timed updates, so moving one changes when its check
        // happens relative to those updates.
        world.resetMoveOffset();
        world.updateStepLists(ratio);
        world.updatePlayerProfiles(ratio);
        world.updateStatuses(ratio);
        world.updateEntityTimers(ratio);
        world.updateHazards(ratio);
        world.updateLingering(ratio);
        world.updatePendingSteps(ratio);
        world.validateSelectedTile();
        world.updateDelayedAttacks(ratio);
        world.updateSummons(ratio);
        world.updatePendingQueue(ratio);
        world.updateGrab(ratio);
        world.updateActionQueue(ratio);
        world.updateNameMarkers(ratio);
        world.updateMissiles(ratio);
        world.updateEffectQueues(ratio);
        world.removeResetCombatEntries();
        world.validateFocusedItem();
        world.updateAttackers(ratio);
        world.updateWorldTimers(ratio);
        world.updateRotationAndFlip(ratio);
        world.updateTraps(ratio);
        world.updateLaunches(ratio);
        world.updateChains(ratio);
        world.updatePassiveTimers(ratio);
        world.updateBoostTypes(ratio);
        world.updateShots(ratio);
        world.updateBursts(ratio);
        world.updatePulses(ratio);
        world.removeGrabbedTiles();
        world.updateFlashes(ratio);
        world.updateAbilityState(ratio);
        world.updateCooldown(ratio);
        world.updateBoostKeys(ratio);
        world.updateDelay(ratio);
        world.updateRecovery(ratio);
        world.updateOrbitals(ratio);
        world.updateCharge(ratio);
        world.updateMarkedTiles(ratio);
        world.updateDualStat(ratio);
        world.updatePivot(ratio);
        world.expirePrimaryLock();
        world.updateBuffs(ratio);
        world.updateFadeAlpha(ratio);
        world.updateBreakingTiles(ratio);
        world.validateHoldState();
        world.removeOutOfViewTiles();
        // Stage effects and the overlay update only after every world step.
        context.getStage().getEffects().apply(ratio);
        context.getOverlay().update(ratio);
        resetEffects(context);
        flushPending(context);
    }

    public static void applyVolume(GameContext context, float volume) {
        // A negative value is clamped to 0 as in applyUiScale; updateMoving runs first and takes
        // no value.
        float clamped = volume < 0.0f ? 0.0f : volume;
        context.getWorld().updateMoving();
        context.getCameraController().update(clamped);
    }

    /**
     * Runs last in applyUiScale, after the screen effects passes.
     */
    private static void flushPending(GameContext context) {
        context.getBossAnnouncer().update();
    }

    /**
     * Runs eleven ScreenEffects passes in a fixed order, from reset to finish.
     */
    private static void resetEffects(GameContext context) {
        ScreenEffects screen = context.getScreen();
        screen.reset();
        screen.refresh();
        screen.flush();
        screen.fade();
        screen.decay();
        screen.sync();
        screen.recalculate();
        screen.prune();
        screen.advance();
        screen.clear();
        screen.finish();
    }

}
