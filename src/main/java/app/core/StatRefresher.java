package app.core;

import app.world.GameContext;
import app.world.GameWorld;
import app.world.ScreenEffects;
import app.world.WorldUpdater;

public class StatRefresher {

    /**
     * Negative ratios are clamped to 0 before anything uses them. There is no upper bound.
     */
    public static void applyUiScale(GameContext context, float ratio) {
        if (ratio < 0.0f) {
            ratio = 0.0f;
        }
        GameWorld game = context.getGame();
        // The scale is stored on the game before the world ticks. Every tick receives the same
        // clamped ratio.
        game.addAccumulator(ratio);
        WorldUpdater world = context.getWorld();
        // The offset is reset before the first tick. The calls below run in a fixed order and each
        // sees what the earlier ones left, so place new ticks deliberately relative to their
        // neighbours.
        world.resetOffset();
        world.tickLaneGroups(ratio);
        world.tickAgents(ratio);
        world.tickTimedSpawns(ratio);
        world.decayAllMeters(ratio);
        world.tickHazards(ratio);
        world.tickLingeringEffects(ratio);
        world.tickPendingArrivals(ratio);
        world.clearStaleSelection();
        world.tickDelayedAttacks(ratio);
        world.tickSummons(ratio);
        world.tickSpawnQueue(ratio);
        world.tickActiveTimer(ratio);
        world.tickFrontItem(ratio);
        world.tickCurrentTargets(ratio);
        world.tickMissiles(ratio);
        world.tickSecondaryEffects(ratio);
        world.pruneFlaggedEntries();
        world.clearMismatchedTarget();
        world.tickAttackers(ratio);
        world.decayThreeStats(ratio);
        world.tickTransitions(ratio);
        world.tickPendingSets(ratio);
        world.tickHeadOfQueue(ratio);
        world.tickChains(ratio);
        world.decayNumberedSignals(ratio);
        world.decayNumberedStatuses(ratio);
        world.tickShots(ratio);
        world.tickPendingStrikes(ratio);
        world.tickKeyedEffects(ratio);
        world.pruneTrackedKeys();
        world.tickFlashes(ratio);
        world.tickRuleSet(ratio);
        world.tickCooldowns(ratio);
        world.decayKeyedTimers(ratio);
        world.decaySecondaryTimer(ratio);
        world.decayTertiaryTimer(ratio);
        world.decayMainTimer(ratio);
        world.decayCharge(ratio);
        world.decayIntTimers(ratio);
        world.decayStatPair(ratio);
        world.lerpScale(ratio);
        world.expireTarget();
        world.tickBuffs(ratio);
        world.adjustIntensity(ratio);
        world.decayKeyedFloats(ratio);
        world.cancelStaleHold();
        world.pruneUnreachable();
        // Stage effects and the overlay advance only after the whole world pass. Screen effects
        // are reset and pending announcements flushed last.
        context.getStage().getEffects().apply(ratio);
        context.getOverlay().update(ratio);
        resetEffects(context);
        flushPending(context);
    }

    public static void applyVolume(GameContext context, float volume) {
        // Only negative volumes are clamped. Values above 1 reach the camera controller unchanged.
        float clamped = volume < 0.0f ? 0.0f : volume;
        context.getWorld().refreshActiveGroup();
        context.getCameraController().setVolume(clamped);
    }

    private static void flushPending(GameContext context) {
        context.getBossAnnouncer().flush();
    }

    /**
     * Fixed sequence on the screen effects: reset comes first and finish last.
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
