/*
 * Advances a client-side game world by one frame's time and checks the player's selections against
 * position and clock. Each public method handles one group of timers or timed objects stored in
 * GameWorld, ticks them, and drops the ones that finish. Most methods gather finished keys or
 * objects into a pooled scratch list, remove them after the loop, then free the list. Some feed
 * others: finished bursts add follow-ups to the delayed list, and finished launches add lingering
 * triggers. This class keeps no game state of its own beyond the clock, registry, tile lookup and
 * Level it uses to compute results.
 */
package app.world;

import app.entity.AbilityState;
import app.entity.Attacker;
import app.entity.Buff;
import app.entity.Burst;
import entity.Chain;
import app.entity.Delayed;
import app.entity.Effect;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.FlaggedEntry;
import app.entity.Flash;
import app.entity.Hazard;
import app.entity.ItemFade;
import app.entity.PlayerProfile;
import app.entity.Pulse;
import app.messages.QueuedAction;
import app.entity.Shot;
import app.entity.Summon;
import app.combat.CombatModel;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;

import app.timing.Timed;

import app.proto.Body;

import app.projectile.Launch;
import app.projectile.Lingering;
import app.projectile.Missile;
import app.projectile.Orbital;
import app.projectile.Trap;

import app.rules.EffectFactory;
import effect.TileEffects;

import game.movement.Directions;
import game.movement.Step;
import game.movement.StepStats;

import app.proto.BoostProtocol;
import app.proto.GuildMessages;
import app.proto.ItemProto;

import app.client.AdjacentTileChecker;
import app.client.PackedValues;
import app.client.PooledTileList;
import app.client.TileCache;
import app.client.TileGeometry;

import app.state.CooldownTimer;
import app.state.Charge;
import app.state.DualStat;
import app.state.Guild;
import app.state.HoldState;

import app.util.ArrayPools;
import app.util.Clock;

import data.DataRegistry;
import app.data.GameData;

import app.level.Level;
import app.data.GameDataProto.MapInfo;

import events.MapEventData;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class WorldUpdater {
    /**
     * Twelve seconds; validateFocusedItem drops a focused item once more than this has passed
     * since the world's focused-item time.
     */
    static final long targetTimeoutMillis = TimeUnit.SECONDS.toMillis(12);
    /**
     * Ten seconds; expirePrimaryLock and expireSecondaryLock clear a target lock once its entity
     * has been missing for longer than this.
     */
    private static final long lockTimeoutMillis = TimeUnit.SECONDS.toMillis(10);

    private final GameWorld world;
    private final DataRegistry registry;
    /**
     * Method reference to the cache's getOrCreatePosition, handed to
     * AdjacentTileChecker.hasNeighbor by updateFadeAlpha.
     */
    private final AdjacentTileChecker.TileLookup inputChecker;
    private final Clock clock;
    /**
     * Built once from the map info of the world's pool and the world's tile entries; only
     * updateFadeAlpha reads it.
     */
    private final Level visibility;

    /**
     * Uses a fresh Clock; the package-private constructor below accepts any Clock, which every
     * timeout check in this class reads.
     */
    public WorldUpdater(GameWorld world, GameData context, TileCache inputCache) {
        this(world, context, inputCache, new Clock());
    }

    WorldUpdater(GameWorld world, GameData context, TileCache inputCache, Clock clock) {
        this.world = world;
        this.registry = context.getRegistry();
        this.inputChecker = inputCache::getOrCreatePosition;
        this.clock = clock;
        // The map is picked by the world's pool at construction time, so visibility keeps this map
        // for the updater's whole life.
        MapInfo picker = context.definitions().getMaps().get(world.getPool());
        this.visibility = new Level(picker, world.getTileEntries());
    }

    /**
     * Advances the player's own steps by the frame time and reports each step's consumed travel to
     * the world state. Completed steps are dropped unless passive; passive steps stay in the list
     * even when complete. They are collected first and removed after the loop, because removing
     * while indexing would skip the element that slides into the freed slot.
     */
    private void stepMovers(float deltaSeconds, Step.StepList movers) {
        Step.StepList completed = (Step.StepList) ArrayPools.obtain(Step.StepList.class);

        for (int i = 0; i < movers.size; i++) {
            Step step = movers.get(i);
            boolean wasComplete = step.isComplete();
            float distBefore = step.getRemaining();
            step.addTravel(deltaSeconds);
            // Travel actually consumed this frame; if addTravel takes remaining from 0.1 to 0
            // during a 0.25 s frame, delta is 0.1 and the overshoot below is 0.15.
            float delta = distBefore - step.getRemaining();
            world.getWorldState().recordTravel(step, delta);
            // Testing wasComplete limits the overshoot to the frame in which the step finishes, so
            // a completed passive step left in the list adds nothing on later frames.
            if (step.isComplete() && !wasComplete) {
                // carry the unused part of this frame over to the offset along the step's axis
                float overshoot = deltaSeconds - delta;
                Vector2 offset = world.getMoveOffset();
                boolean horiz = Directions.isHorizontal(step.getDirection());
                // Horizontal steps push the leftover into x, all others into y; resetMoveOffset
                // zeroes this accumulated offset.
                offset.x += horiz ? overshoot : 0;
                offset.y += horiz ? 0 : overshoot;
            }
            if (!step.isPassive() && step.isComplete()) {
                completed.add(step);
            }
        }

        // removeValue with identity true matches by reference, so only the exact completed Step
        // instance is taken out.
        for (Step step : completed) {
            movers.removeValue(step, true);
        }

        Pools.free(completed);
    }

    /**
     * True only when the id is not among the known entities and the position is both in view of
     * the player and on the player's z-level; removeGrabbedTiles uses it to drop entries whose
     * target has gone while its tile is still visible.
     */
    private boolean canAcquireTarget(long targetId, Body.Cell2 position) {
        Body.Cell2 player = world.getPosition();
        boolean outOfView = TileGeometry.isOutOfView(player, position) || player.getZ() != position.getZ();
        return !world.getEntities().containsKey(targetId) && !outOfView;
    }

    /**
     * The player's list goes through stepMovers, which records travel and the move offset; other
     * entities' lists only advance, with no travel recorded and no offset added.
     */
    private void stepMoversOnKey(float deltaSeconds, Step.StepList movers, long key) {
        if (key == world.getPlayerId()) {
            stepMovers(deltaSeconds, movers);
        } else {
            Step.StepList toRemove = (Step.StepList) ArrayPools.obtain(Step.StepList.class);
            // the last queued step is left untouched unless it is the only one
            int checks = Math.max(1, movers.size - 1);
            Entity entity = world.getEntities().get(key);

            for (int i = 0; i < checks; i++) {
                Step step = movers.get(i);
                // A step list may exist for an id with no entity in the map; its steps still
                // advance, only the facing update is skipped.
                if (entity != null) {
                    // Facing is set for each advanced step in order, so the entity ends up facing
                    // the direction of the last step checked.
                    entity.setFacing(step.getDirection());
                }

                step.addTravel(deltaSeconds);
                if (step.isComplete()) {
                    toRemove.add(step);
                }
            }

            for (Step step : toRemove) {
                movers.removeValue(step, true);
            }

            Pools.free(toRemove);
        }
    }

    /**
     * Only the head of the array advances, so the array plays as a sequential queue and later
     * entries wait untouched. Callers must pass a non-empty array: the head is read
     * unconditionally, which is why updatePendingQueue checks for emptiness first.
     */
    private <T extends Timed> void tickFirstTimed(Array<T> arr, float deltaSeconds) {
        Timed timed = arr.get(0);
        timed.update(deltaSeconds);
        if (timed.isFinished()) {
            arr.removeIndex(0);
        }
    }

    /**
     * Ticks every missile and drops those that report finished, using the same collect-then-remove
     * pattern as stepMovers.
     */
    public void updateMissiles(float deltaSeconds) {
        Missile.MissileArray toRemove = (Missile.MissileArray) ArrayPools.obtain(Missile.MissileArray.class);
        for (Missile missile : world.getMissiles()) {
            missile.update(deltaSeconds);
            if (missile.isFinished()) {
                toRemove.add(missile);
            }
        }
        for (Missile missile : toRemove) {
            world.getMissiles().removeValue(missile, true);
        }
        Pools.free(toRemove);
    }

    /**
     * Clears the focused item when its backpack slot now holds nothing or a different item id, and
     * separately when it has been focused too long; both checks run, so the item can be cleared
     * twice in one call without harm.
     */
    public void validateFocusedItem() {
        ItemProto.ItemStack selected = world.getFocusedItem();
        if (selected == null) {
            return;
        }
        ItemProto.ItemStack current = world.getBackpack().get(selected.getSlot());
        if (current == null || current.getItemId() != selected.getItemId()) {
            world.setFocusedItem(null);
        }

        // Focused at 1000 ms and now 13001 ms gives 12001, which exceeds 12000 and clears it;
        // exactly 12000 ms elapsed keeps it.
        if (clock.now() - world.getFocusedItemTime() > targetTimeoutMillis) {
            world.setFocusedItem(null);
        }
    }

    /**
     * Each tile keeps its own queue of effects played one at a time through tickFirstTimed. A tile
     * whose queue becomes empty is removed from the map, so the map keeps only tiles that still
     * have effects waiting. Keys are gathered first because removing from the map during its
     * entries iteration would disturb the iteration.
     */
    public void updateEffectQueues(float deltaSeconds) {
        PooledTileList removal = (PooledTileList) ArrayPools.obtain(PooledTileList.class);
        ObjectMap<Body.Cell2, Array<Effect>> areaEffects = world.getFieldEffects().getEffectQueues();
        for (ObjectMap.Entry<Body.Cell2, Array<Effect>> e : areaEffects.entries()) {
            tickFirstTimed(e.value, deltaSeconds);
            if (e.value.isEmpty()) {
                removal.add(e.key);
            }
        }
        for (Body.Cell2 p : removal) {
            areaEffects.remove(p);
        }

        Pools.free(removal);
    }

    /**
     * Clears the selected tile once the player is no longer adjacent to it.
     */
    public void validateSelectedTile() {
        Body.Cell2 selected = world.getSelectedTile();
        if (selected == null) {
            return;
        }

        Body.Cell2 playerPosition = world.getPosition();
        if (!TileGeometry.isAdjacent(playerPosition, selected)) {
            world.setSelectedTile(null);
        }
    }

    /**
     * Works in two phases. First it discards names on tiles that are out of view or on another
     * z-level. Then it ticks the fade markers and removes finished ones through the values
     * iterator.
     */
    public void updateNameMarkers(float deltaSeconds) {
        Body.Cell2 center = world.getPosition();
        for (Body.Cell2 c : world.getNameMap().keys()) {
            if (TileGeometry.isOutOfView(center, c) || center.getZ() != c.getZ()) {
                TileEffects.discard(c, world);
            }
        }

        ObjectMap.Values<ItemFade> markers = world.getMarkers().values();
        while (markers.hasNext()) {
            ItemFade marker = markers.next();
            marker.update(deltaSeconds);
            if (marker.isFinished()) {
                markers.remove();
                // Only a finished fade-out also deletes the tile's name; a finished fade-in leaves
                // the name in place.
                if (marker.getKind() == ItemFade.FadeKind.OUT) {
                    world.getNameMap().remove(marker.getTile());
                }
            }
        }
    }

    /**
     * Ticks each tile's chain and removes the tiles whose chain finished, deferring removal until
     * after the entries loop.
     */
    public void updateChains(float deltaSeconds) {
        PooledTileList removal = (PooledTileList) ArrayPools.obtain(PooledTileList.class);
        ObjectMap<Body.Cell2, Chain> chains = world.getFieldEffects().getChains();

        for (ObjectMap.Entry<Body.Cell2, Chain> entry : chains.entries()) {
            entry.value.update(deltaSeconds);
            if (entry.value.isFinished()) {
                removal.add(entry.key);
            }
        }

        for (Body.Cell2 p : removal) {
            chains.remove(p);
        }

        Pools.free(removal);
    }

    /**
     * Counts the cooldown down and clamps it at zero; 0.1 left with a 0.25 s frame becomes 0, not
     * -0.15.
     */
    public void updateCooldown(float deltaSeconds) {
        world.setCooldown(Math.max(0, world.getCooldown() - deltaSeconds));
    }

    /**
     * Advances every entity's step list through stepMoversOnKey. Ids whose list is empty after
     * this frame are collected and removed afterwards, so a list finished this frame disappears
     * from the map.
     */
    public void updateStepLists(float deltaSeconds) {
        LongArray idsToRemove = ArrayPools.obtainLongArray();
        for (LongMap.Entry<Step.StepList> e : world.getStepLists().entries()) {
            Step.StepList movers = e.value;
            long id = e.key;
            stepMoversOnKey(deltaSeconds, movers, id);
            if (movers.isEmpty()) {
                idsToRemove.add(id);
            }
        }

        for (int i = 0; i < idsToRemove.size; ++i) {
            world.getStepLists().remove(idsToRemove.get(i));
        }

        Pools.free(idsToRemove);
    }

    /**
     * The moving flag follows whether the player's step list still holds an incomplete step.
     * LongMap.get returns null when no list is stored, as after updateStepLists removed an emptied
     * one.
     */
    public void updateMoving() {
        Step.StepList movers = world.getStepLists().get(world.getPlayerId());
        world.setMoving(StepStats.hasIncompleteStep(movers));
    }

    public void updateDelay(float deltaSeconds) {
        world.setDelay(Math.max(0, world.getDelay() - deltaSeconds));
    }

    /**
     * Drops the focused entity once its cell is no longer within 2 tiles of the player.
     */
    public void validateFocusedEntity() {
        Entity focused = world.getFocusedEntity();
        if (focused == null) {
            return;
        }

        Body.Cell2 playerPosition = world.getPosition();
        boolean inRange = TileGeometry.isWithinRange(playerPosition, focused.getCell(), 2);
        if (!inRange) {
            world.setFocusedEntity(null);
        }
    }

    /**
     * Pending steps advance on their own and are dropped when complete. Unlike stepMovers, no
     * travel is recorded and no offset added, and passive steps are not kept.
     */
    public void updatePendingSteps(float deltaSeconds) {
        Step.StepList movers = (Step.StepList) ArrayPools.obtain(Step.StepList.class);
        for (Step step : world.getPendingSteps()) {
            step.addTravel(deltaSeconds);
            if (step.isComplete()) {
                movers.add(step);
            }
        }

        for (Step step : movers) {
            world.getPendingSteps().removeValue(step, true);
        }

        Pools.free(movers);
    }

    public void updateRecovery(float deltaSeconds) {
        world.setRecovery(Math.max(0, world.getRecovery() - deltaSeconds));
    }

    /**
     * Removes finished shots through the array iterator, so no scratch list is needed.
     */
    public void updateShots(float deltaSeconds) {
        for (Array.ArrayIterator<Shot> it = world.getShots().iterator(); it.hasNext();) {
            Shot shot = it.next();
            shot.update(deltaSeconds);
            if (shot.isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * Counts each boost-key timer down by the frame time and writes the new value back; put on a
     * key already present only replaces its value. Expired keys are collected by their protobuf
     * number and mapped back with forNumber for removal, e.g. 0.3 left with a 0.5 s frame gives
     * -0.2, so the key is removed.
     */
    public void updateBoostKeys(float deltaSeconds) {
        IntArray boostsToRemove = ArrayPools.obtainIntArray();

        ObjectFloatMap<BoostProtocol.PlayerBoost.BoostKey> boosts = world.getBoosts().getKeyTimers();
        for (ObjectFloatMap.Entry<BoostProtocol.PlayerBoost.BoostKey> entry : boosts.entries()) {
            float newValue = entry.value - deltaSeconds;
            if (newValue <= 0) {
                boostsToRemove.add(entry.key.getNumber());
            } else {
                boosts.put(entry.key, newValue);
            }
        }

        for (int b = 0; b < boostsToRemove.size; ++b) {
            // The 0f is only the default returned when the key is absent; the returned value is
            // ignored.
            boosts.remove(BoostProtocol.PlayerBoost.BoostKey.forNumber(boostsToRemove.get(b)), 0f);
        }

        Pools.free(boostsToRemove);
    }

    /**
     * Removes every combat entry that reports shouldReset, collecting kinds by number first and
     * removing them after the values loop.
     */
    public void removeResetCombatEntries() {
        IntArray resetIds = ArrayPools.obtainIntArray();
        ObjectMap<CombatModel.CombatInfo.CombatKind, FlaggedEntry> entries = world.getEffects();
        for (FlaggedEntry fe : entries.values()) {
            if (fe.shouldReset()) {
                resetIds.add(fe.getKind().getNumber());
            }
        }

        for (int i = 0; i < resetIds.size; ++i) {
            entries.remove(CombatModel.CombatInfo.CombatKind.forNumber(resetIds.get(i)));
        }

        Pools.free(resetIds);
    }

    /**
     * Zeroes the offset into which stepMovers adds each finished step's overshoot, so the offset
     * only accumulates between calls to this.
     */
    public void resetMoveOffset() {
        world.getMoveOffset().set(0, 0);
    }

    /**
     * Only entities that are PlayerProfile instances are ticked; other entities are skipped.
     */
    public void updatePlayerProfiles(float deltaSeconds) {
        for (Entity e : world.getEntities().values()) {
            if (e instanceof PlayerProfile) {
                ((PlayerProfile)e).tick(deltaSeconds);
            }
        }
    }

    /**
     * Advances just the head of the pending queue, and tickFirstTimed removes it once finished;
     * the empty check guards the unconditional head read.
     */
    public void updatePendingQueue(float deltaSeconds) {
        Array<? extends Timed> queue = world.getFieldEffects().getPendingQueue();
        if (queue.isEmpty()) {
            return;
        }
        tickFirstTimed(queue, deltaSeconds);
    }

    /**
     * A finished burst hands its follow-up to the delayed list. If updateDelayedAttacks runs later
     * in the same frame, that follow-up is ticked in the frame it was added.
     */
    public void updateBursts(float deltaSeconds) {
        Burst.BurstArray expired = (Burst.BurstArray) ArrayPools.obtain(Burst.BurstArray.class);
        for (Burst b : world.getBursts()) {
            b.update(deltaSeconds);
            if (b.isFinished()) {
                expired.add(b);
                world.getDelayed().add(b.getFollowUp());
            }
        }
        for (Burst b : expired) {
            world.getBursts().removeValue(b, true);
        }
        Pools.free(expired);
    }

    /**
     * Ticks orbitals and drops finished ones after the loop.
     */
    public void updateOrbitals(float deltaSeconds) {
        Orbital.OrbitalArray expired = (Orbital.OrbitalArray) ArrayPools.obtain(Orbital.OrbitalArray.class);
        for (Orbital orb : world.getOrbitals()) {
            orb.update(deltaSeconds);
            if (orb.isFinished()) {
                expired.add(orb);
            }
        }
        for (Orbital orb : expired) {
            world.getOrbitals().removeValue(orb, true);
        }
        Pools.free(expired);
    }

    /**
     * Counts the charge's remaining time down, clamped at zero.
     */
    public void updateCharge(float deltaSeconds) {
        Charge charge = world.getCharge();
        charge.setRemaining(Math.max(0, charge.getRemaining() - deltaSeconds));
    }

    /**
     * Same countdown as updateBoostKeys, applied to the per-type boost timers.
     */
    public void updateBoostTypes(float deltaSeconds) {
        IntArray boostsToRemove = ArrayPools.obtainIntArray();

        ObjectFloatMap<BoostProtocol.BoostType> boosts = world.getBoosts().getTypeTimers();
        for (ObjectFloatMap.Entry<BoostProtocol.BoostType> entry : boosts.entries()) {
            float newValue = entry.value - deltaSeconds;
            if (newValue <= 0) {
                boostsToRemove.add(entry.key.getNumber());
            } else {
                boosts.put(entry.key, newValue);
            }
        }

        for (int b = 0; b < boostsToRemove.size; ++b) {
            boosts.remove(BoostProtocol.BoostType.forNumber(boostsToRemove.get(b)), 0f);
        }

        Pools.free(boostsToRemove);
    }

    /**
     * The grab is optional; it is ticked only when set and cleared back to null once finished.
     */
    public void updateGrab(float deltaSeconds) {
        Timed grabbed = world.getGrab();
        if (grabbed == null) {
            return;
        }
        grabbed.update(deltaSeconds);
        if (grabbed.isFinished()) {
            world.setGrab(null);
        }
    }

    /**
     * A friendly target id of -1 means no lock. While the entity is still known, the secondary
     * time is refreshed to now, so the lock ends only after the entity has been absent for more
     * than 10 s. Returns true only on the call that clears the lock, e.g. last seen at 5000 ms and
     * now 15001 ms gives 10001 > 10000.
     */
    public boolean expireSecondaryLock() {
        CooldownTimer info = world.getTargetTimer();
        if (info.getFriendlyTargetId() == -1) {
            return false;
        }

        long time = clock.now();
        if (world.getEntities().containsKey(info.getFriendlyTargetId())) {
            info.setSecondaryTime(time);
        }

        if ((time - info.getSecondaryTime()) > lockTimeoutMillis) {
            info.setFriendlyTargetId(-1);
            return true;
        }
        return false;
    }

    /**
     * Every call adds out-of-view tiles, or tiles on another z-level, to the world's pending
     * removal list. The entries and data for those tiles are removed only once the player's steps
     * are complete, and then the list is cleared. While the player moves, a tile can be added on
     * several calls. The repeated map removals that follow have no further effect.
     */
    public void removeOutOfViewTiles() {
        Body.Cell2 center = world.getPosition();
        Array<Body.Cell2> targets = world.getPendingTileRemovals();
        for (Body.Cell2 c : world.getTileEntries().keys()) {
            if (TileGeometry.isOutOfView(center, c) || center.getZ() != c.getZ()) {
                targets.add(c);
            }
        }

        // removal waits until the player has no step in progress
        if (StepStats.hasIncompleteStep(world.getStepLists().get(world.getPlayerId()))) {
            return;
        }

        for (Body.Cell2 c : targets) {
            world.getTileEntries().remove(c);
            world.getTileData().remove(c);
        }

        targets.clear();
    }

    /**
     * Despite its name, toRemove holds all buffs; finished ones are removed through the map
     * iterator.
     */
    public void updateBuffs(float deltaSeconds) {
        LongMap<Buff> toRemove = world.getBuffs();
        for (Iterator<LongMap.Entry<Buff>> it = toRemove.iterator(); it.hasNext();) {
            LongMap.Entry<Buff> b = it.next();
            Buff buff = b.value;
            buff.update(deltaSeconds);
            if (buff.isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * Alpha moves toward 1 at 5 per second while hasNeighbor reports true, and toward 0 otherwise,
     * clamped to 0..1. For example, a 0.05 s frame moves it by 0.25, so 0.9 rising becomes 1.0
     * after clamping.
     */
    public void updateFadeAlpha(float deltaSeconds) {
        boolean grounded = AdjacentTileChecker.hasNeighbor(world, visibility, inputChecker);
        float multiplier = grounded ? 1f : -1f;
        float intensity = deltaSeconds * multiplier * 5f;

        float newValue = world.getAlpha();
        newValue = MathUtils.clamp(newValue + intensity, 0f, 1f);
        world.setAlpha(newValue);
    }

    /**
     * Looks up the map-event item definition for the player's packed position in the current pool.
     * The target pivot is that definition's pivot when non-zero, else 1.
     */
    public void updatePivot(float deltaSeconds) {
        MapEventData.ItemDefinition def = (MapEventData.ItemDefinition) registry.getMapEvents().forPool(world.getPool())
                .get(PackedValues.packFromStats(world.getPosition()));
        float toCenter = 1f;
        if (def != null && def.getPivot() != 0) {
            toCenter = def.getPivot();
        }

        // Eases pivotX toward the target with factor deltaSeconds * 2; from 0 toward 1 with a 0.1
        // s frame it becomes 0.2.
        float pivotX = MathUtils.lerp(world.getPivotX(), toCenter, deltaSeconds * 2);
        world.setPivotX(pivotX);
    }

    /**
     * Counts each marked tile's float down and removes it through the iterator once it reaches
     * zero or below.
     */
    public void updateMarkedTiles(float deltaSeconds) {
        ObjectFloatMap<Body.Cell2> markers = world.getFloatMap();
        for (ObjectFloatMap.Entries<Body.Cell2> it = markers.entries(); it.hasNext();) {
            ObjectFloatMap.Entry<Body.Cell2> e = it.next();
            float newValue = e.value - deltaSeconds;
            if (newValue <= 0) {
                it.remove();
            } else {
                markers.put(e.key, newValue);
            }
        }
    }

    /**
     * Only the first action advances. speedUp is called on it in every frame where at least one
     * more action waits behind it, and it is removed once finished.
     */
    public void updateActionQueue(float deltaSeconds) {
        Array<QueuedAction> queue = world.getQueuedActions();
        if (queue.isEmpty()) {
            return;
        }
        QueuedAction action = queue.first();
        if (queue.size > 1) {
            action.speedUp();
        }
        action.update(deltaSeconds);
        if (action.isFinished()) {
            queue.removeIndex(0);
        }
    }

    /**
     * The ability state's source is rebuilt from the world through EffectFactory every frame
     * before the state is ticked.
     */
    public void updateAbilityState(float deltaSeconds) {
        AbilityState state = world.getAbilityState();
        state.setSource(EffectFactory.create(world));
        state.update(deltaSeconds);
    }

    /**
     * Ticks flashes keyed by id and removes finished ones after the loop.
     */
    public void updateFlashes(float deltaSeconds) {
        LongArray effectsToRemove = ArrayPools.obtainLongArray();
        for (LongMap.Entry<Flash> e : world.getFlashes().entries()) {
            Flash fx = e.value;
            long id = e.key;
            fx.update(deltaSeconds);
            if (fx.isFinished()) {
                effectsToRemove.add(id);
            }
        }
        for (int i = 0; i < effectsToRemove.size; ++i) {
            world.getFlashes().remove(effectsToRemove.get(i));
        }
        Pools.free(effectsToRemove);
    }

    /**
     * Counts both halves of the dual stat down by the frame time, each clamped at zero on its own.
     */
    public void updateDualStat(float deltaSeconds) {
        DualStat health = world.getAchievements();
        health.setPrimary(Math.max(0, health.getPrimary() - deltaSeconds));
        health.setSecondary(Math.max(0, health.getSecondary() - deltaSeconds));
    }

    /**
     * Recoil and flash timers on every entity count down to a floor of zero.
     */
    public void updateEntityTimers(float deltaSeconds) {
        for (Entity e : world.getEntities().values()) {
            e.setRecoilTime(Math.max(0, e.getRecoilTime() - deltaSeconds));
            e.setFlashTime(Math.max(0, e.getFlashTime() - deltaSeconds));
        }
    }

    /**
     * Removes finished statuses. A status that finished in its OUT phase also removes the entity
     * and buff stored under the same id. Ids are gathered into two scratch arrays during the loop
     * and applied afterwards, because removing from the statuses map mid-iteration would disturb
     * it.
     */
    public void updateStatuses(float deltaSeconds) {
        LongArray idsToRemove = ArrayPools.obtainLongArray();
        LongArray outsideIds = ArrayPools.obtainLongArray();

        for (LongMap.Entry<EntityStatus> s : world.getStatuses().entries()) {
            EntityStatus status = s.value;
            status.update(deltaSeconds);
            if (status.isFinished()) {
                idsToRemove.add(s.key);
                if (status.getPhase() == EntityStatus.SpawnPhase.OUT) {
                    outsideIds.add(s.key);
                }
            }
        }
        for (int i = 0; i < idsToRemove.size; ++i) {
            world.getStatuses().remove(idsToRemove.get(i));
        }
        for (int j = 0; j < outsideIds.size; ++j) {
            world.getEntities().remove(outsideIds.get(j));
            world.getBuffs().remove(outsideIds.get(j));
        }
        Pools.free(idsToRemove);
        Pools.free(outsideIds);
    }

    /**
     * Ticks traps and drops finished ones after the loop.
     */
    public void updateTraps(float deltaSeconds) {
        Trap.TrapArray expired = (Trap.TrapArray) ArrayPools.obtain(Trap.TrapArray.class);
        for (Trap trap : world.getTraps()) {
            trap.update(deltaSeconds);
            if (trap.isFinished()) {
                expired.add(trap);
            }
        }
        for (Trap trap : expired) {
            world.getTraps().removeValue(trap, true);
        }
        Pools.free(expired);
    }

    /**
     * A finished launch shakes the view by 0.5 and places its trigger at the player's current
     * position. The trigger then joins the lingering list, which updateLingering ticks, and the
     * launch is removed through the iterator.
     */
    public void updateLaunches(float deltaSeconds) {
        Array<Launch> launches = world.getLaunches();
        for (Array.ArrayIterator<Launch> it = launches.iterator(); it.hasNext();) {
            Launch launch = it.next();
            launch.update(deltaSeconds);
            if (launch.isFinished()) {
                world.getVibration().shake(0.5f);

                Lingering trigger = launch.getTrigger();
                trigger.setPosition(world.getPosition());
                world.getLingering().add(trigger);
                it.remove();
            }
        }
    }

    /**
     * Ticks pulses and removes finished ones in place through the iterator.
     */
    public void updatePulses(float deltaSeconds) {
        Array<Pulse> pulses = world.getPulses();
        for (Array.ArrayIterator<Pulse> it = pulses.iterator(); it.hasNext();) {
            Pulse pulse = it.next();
            pulse.update(deltaSeconds);
            if (pulse.isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * Iterates the hazard map directly, collecting finished tiles and removing them after the
     * loop.
     */
    public void updateHazards(float deltaSeconds) {
        PooledTileList toRemove = (PooledTileList) ArrayPools.obtain(PooledTileList.class);
        for (ObjectMap.Entry<Body.Cell2, Hazard> hazard : world.getHazards()) {
            hazard.value.update(deltaSeconds);
            if (hazard.value.isFinished()) {
                toRemove.add(hazard.key);
            }
        }
        for (Body.Cell2 h : toRemove) {
            world.getHazards().remove(h);
        }
        Pools.free(toRemove);
    }

    /**
     * Gives each attacker the attacker id from its equipment once, only when that id is positive
     * and none is set yet; advance runs every frame either way.
     */
    public void updateAttackers(float deltaSeconds) {
        for (Attacker grinder : world.getAttackers().values()) {
            int attackerId = grinder.getDefinition().getProfile().getEquipment().getAttackerId();
            if (attackerId > 0 && !grinder.hasAttacker()) {
                grinder.setAttacker(attackerId);
            }

            grinder.advance(deltaSeconds);
        }
    }

    /**
     * Counts each passive timer down and removes it through the iterator once it reaches zero or
     * below.
     */
    public void updatePassiveTimers(float deltaSeconds) {
        IntFloatMap passives = world.getPassiveTimers();
        for (Iterator<IntFloatMap.Entry> it = passives.entries().iterator(); it.hasNext();) {
            IntFloatMap.Entry p = it.next();
            float newValue = p.value - deltaSeconds;
            if (newValue <= 0) {
                it.remove();
            } else {
                passives.put(p.key, newValue);
            }
        }
    }

    /**
     * Unlike the clamped counters in this class, these three are not stopped at zero and keep
     * going negative.
     */
    public void updateWorldTimers(float deltaSeconds) {
        world.setIdleTime(world.getIdleTime() - deltaSeconds);
        world.setAnimationTime(world.getAnimationTime() - deltaSeconds);
        world.setBlinkTime(world.getBlinkTime() - deltaSeconds);
    }

    /**
     * Two independent optional timed values; each is ticked only when present and set back to null
     * once finished.
     */
    public void updateRotationAndFlip(float deltaSeconds) {
        Timed rotation = world.getActiveSpell();
        if (rotation != null) {
            rotation.update(deltaSeconds);
            if (rotation.isFinished()) {
                world.setActiveSpell(null);
            }
        }
        Timed flip = world.getSessionData();
        if (flip != null) {
            flip.update(deltaSeconds);
            if (flip.isFinished()) {
                world.setSessionData(null);
            }
        }
    }

    /**
     * Ticks lingering effects, including triggers added by updateLaunches, and drops finished ones
     * after the loop.
     */
    public void updateLingering(float deltaSeconds) {
        Lingering.LingeringArray expired = (Lingering.LingeringArray) ArrayPools.obtain(Lingering.LingeringArray.class);
        for (Lingering ie : world.getLingering()) {
            ie.update(deltaSeconds);
            if (ie.isFinished()) {
                expired.add(ie);
            }
        }
        for (Lingering e : expired) {
            world.getLingering().removeValue(e, true);
        }
        Pools.free(expired);
    }

    /**
     * Ticks delayed attacks, including burst follow-ups, and drops finished ones after the loop.
     */
    public void updateDelayedAttacks(float deltaSeconds) {
        Delayed.DelayedArray expired = (Delayed.DelayedArray) ArrayPools.obtain(Delayed.DelayedArray.class);
        for (Delayed attack : world.getDelayed()) {
            attack.update(deltaSeconds);
            if (attack.isFinished()) {
                expired.add(attack);
            }
        }
        for (Delayed attack : expired) {
            world.getDelayed().removeValue(attack, true);
        }
        Pools.free(expired);
    }

    /**
     * Ticks summons and drops finished ones after the loop.
     */
    public void updateSummons(float deltaSeconds) {
        Summon.SummonArray expired = (Summon.SummonArray) ArrayPools.obtain(Summon.SummonArray.class);
        for (Summon force : world.getSummons()) {
            force.update(deltaSeconds);
            if (force.isFinished()) {
                expired.add(force);
            }
        }
        for (Summon force : expired) {
            world.getSummons().removeValue(force, true);
        }
        Pools.free(expired);
    }

    /**
     * Same rule as expireSecondaryLock but for the primary target id and primary time. The lock
     * clears only after the entity has been missing for more than 10 s, and true is returned only
     * on the clearing call.
     */
    public boolean expirePrimaryLock() {
        CooldownTimer info = world.getTargetTimer();
        if (info.getTargetId() == -1) {
            return false;
        }

        long time = clock.now();
        if (world.getEntities().containsKey(info.getTargetId())) {
            info.setPrimaryTime(time);
        }

        if ((time - info.getPrimaryTime()) > lockTimeoutMillis) {
            info.setTargetId(-1);
            return true;
        }
        return false;
    }

    /**
     * Counts each tile's hit score down and removes the tile once it reaches zero or below.
     */
    public void updateBreakingTiles(float deltaSeconds) {
        ObjectFloatMap<Body.Cell2> breakingTiles = world.getHitScores();
        for (ObjectFloatMap.Entries<Body.Cell2> it = breakingTiles.entries(); it.hasNext();) {
            ObjectFloatMap.Entry<Body.Cell2> e = it.next();
            float newValue = e.value - deltaSeconds;
            if (newValue <= 0) {
                it.remove();
            } else {
                breakingTiles.put(e.key, newValue);
            }
        }
    }

    /**
     * Applies only while an item is held and an anchor is stored. The position check uses !=,
     * which compares references, so the hold is released whenever the world's position object is
     * not the stored anchor object.
     */
    public void validateHoldState() {
        HoldState hs = world.getHoldState();
        if (hs.getItem() == null) {
            return;
        }

        Body.Cell2 previous = hs.getAnchor();
        if (previous == null) {
            return;
        }

        if (world.getPosition() != previous) {
            hs.release();
        }
    }

    /**
     * Each entry's long value is treated as a target id for its tile. The entry is removed when
     * canAcquireTarget holds: the target is no longer a known entity while the tile is still in
     * view on the player's level.
     */
    public void removeGrabbedTiles() {
        ObjectLongMap<Body.Cell2> grabbed = world.getLastHitTimes();
        for (ObjectLongMap.Entries<Body.Cell2> it = grabbed.entries(); it.hasNext();) {
            ObjectLongMap.Entry<Body.Cell2> e = it.next();
            if (canAcquireTarget(e.value, e.key)) {
                it.remove();
            }
        }
    }

    /**
     * The stream server id waiting to be reported, taken off the world; null when none waits.
     */
    public String getPendingServerId() {
        String serverId = world.getPendingServerId();
        // Clearing after the read means each id is returned once; later calls return null until
        // the world gets a new id.
        world.setPendingServerId(null);
        return serverId;
    }

    /**
     * The next chat line the player wrote, taken off the world's queue to be sent; null when none
     * waits.
     */
    public String getStatusText() {
        Array<String> pending = world.getPendingNames();
        // removeIndex(0) returns the oldest queued line and shifts the rest forward, so lines go
        // out in the order they were queued.
        return pending.isEmpty() ? null : pending.removeIndex(0);
    }

    /**
     * Returns null while a guild request is pending, so at most one lookup is asked for at a time.
     * Otherwise it returns the first name not yet known. Names are searched in three places, in
     * order: player profiles, skipping empty names; then the guild_name value in tile data; then
     * the guild's name source entries. Null means every name found is known or no name source
     * exists.
     */
    public String findUnknownGuildName() {
        Guild guild = world.getGuild();
        if (guild.getPendingRequest() != null) {
            return null;
        }

        for (Entity e : world.getEntities().values()) {
            if (!(e instanceof PlayerProfile)) {
                continue;
            }

            String playerName = ((PlayerProfile)e).getName();
            if (!playerName.isEmpty() && !guild.getKnownNames().containsKey(playerName)) {
                return playerName;
            }
        }

        for (ObjectMap<String, ?> data : world.getTileData().values()) {
            if (data.containsKey("guild_name")) {
                String playerName = (String) data.get("guild_name");
                if (!guild.getKnownNames().containsKey(playerName)) {
                    return playerName;
                }
            }
        }

        GuildMessages.GuildData.NameSource nameSources = guild.getNameSource();
        if (nameSources == null) {
            return null;
        }

        for (GuildMessages.GuildData.NameSource.CharacterInfo info : nameSources.getEntriesList()) {
            if (!guild.getKnownNames().containsKey(info.getName())) {
                return info.getName();
            }
        }

        return null;
    }
}
