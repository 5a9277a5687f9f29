/*
 * Chooses a friendly target for the local player and records it in the world's target timer.
 * selectTarget gathers candidates through findTargets and may order them by health ratio. It then
 * takes either the first candidate or the one after the current friendly target, so repeated calls
 * cycle through the list. resetTarget stores the choice. If the choice is also the attack target,
 * it clears that target and sends a target update through the action queue.
 */
package app.ui;

import app.net.ActionQueue;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongArray;

import app.world.GameWorld;
import proto.TargetingData.TargetFriendStrategy;
import app.entity.Entity;
import app.entity.Monster;
import app.entity.Pet;
import app.entity.PlayerProfile;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.client.StatCalculator;
import app.client.EnumBitFlags;
import app.state.CooldownTimer;

public class FriendTargetPicker {
    private final GameWorld game;
    private final ActionQueue actionSender;

    public FriendTargetPicker(GameWorld game, ActionQueue actionSender) {
        this.game = game;
        this.actionSender = actionSender;
    }

    /**
     * The ratio is current health over max health as a float. So 30 of 120 (0.25) sorts before 50
     * of 100 (0.5), even though its raw health is lower.
     */
    private int compareHealthRatioAsc(Entity a, Entity b) {
        float ra = (float) a.getHealth() / StatCalculator.getMaxHealth(a);
        float rb = (float) b.getHealth() / StatCalculator.getMaxHealth(b);
        return Float.compare(ra, rb);
    }

    /**
     * Uses the same ratio as compareHealthRatioAsc with the operands swapped, so the highest
     * fraction of max health comes first.
     */
    private int compareHealthRatioDesc(Entity a, Entity b) {
        float ra = (float) a.getHealth() / StatCalculator.getMaxHealth(a);
        float rb = (float) b.getHealth() / StatCalculator.getMaxHealth(b);
        return Float.compare(rb, ra);
    }

    /**
     * Keeps entities of kind PLAYER other than the local player. Pets pass only when
     * isRequireAlive is set, and Monsters are dropped unless isRequireTargetable is set.
     * getMaxCount is passed to canTarget as the vocation flag mask, and isRequireVisible limits
     * the result to ids in the party member list.
     */
    private Array<Entity> findTargets(TargetFilterOptions options) {
        LongArray visibleIds = game.getParty().getMemberIds();
        Array<Entity> targets = new Array<>();
        for (Entity entity : game.getEntities().values()) {
            if (entity == game.getPlayer()) continue;
            if (entity.getKind() != Entity.Kind.PLAYER) continue;
            if (options.isRequireAlive() || !(entity instanceof Pet)) {
                if (!options.isRequireTargetable() && entity instanceof Monster) continue;
                if (!canTarget(entity, options.getMaxCount())) continue;
                if (options.isRequireVisible() && !visibleIds.contains(entity.getId())) continue;
                targets.add(entity);
            }
        }
        return targets;
    }

    /**
     * Compares each id with the timer's friendly target id and returns -1 when none matches.
     */
    private int indexOfCurrentTarget(Array<Entity> targets) {
        for (int i = 0; i < targets.size; i++) {
            if (targets.get(i).getId() == game.getTargetTimer().getFriendlyTargetId()) return i;
        }
        return -1;
    }

    /**
     * Only PlayerProfile targets are filtered by vocation; any other entity passes.
     */
    private boolean canTarget(Entity target, int flagMask) {
        if (target instanceof PlayerProfile) {
            return EnumBitFlags.hasFlag(flagMask, ((PlayerProfile) target).getVocation());
        }
        return true;
    }

    /**
     * Makes the target the friendly target. When it is the attack target too, the attack target is
     * cleared to -1 and a target update with id -1 is sent.
     */
    private void resetTarget(Entity target) {
        CooldownTimer timer = game.getTargetTimer();
        timer.setFriendlyTargetId(target.getId());
        if (timer.getTargetId() != target.getId()) return;
        timer.setTargetId(-1L);
        actionSender.send(ClientMessage.ActionMessage.newBuilder()
                .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder().setTargetUpdate(EventRequest.TargetUpdate.newBuilder().setTargetId(-1L))).build());
    }

    public void selectTarget(TargetFilterOptions options) {
        Array<Entity> targets = findTargets(options);
        if (targets.isEmpty()) return;
        if (options.getSortMode() == TargetFriendStrategy.FRIEND_WITH_LEAST_HEALTH) {
            targets.sort((a, b) -> compareHealthRatioAsc(a, b));
        } else if (options.getSortMode() == TargetFriendStrategy.FRIEND_WITH_MOST_HEALTH) {
            targets.sort((a, b) -> compareHealthRatioDesc(a, b));
        } else {
            options.getSortMode();
        }
        if (options.isRequireFocus()) {
            resetTarget(targets.first());
        } else {
            // An absent current target gives -1 + 1 = 0, the first entry. With three targets and
            // the current one at index 2, (2 + 1) % 3 wraps back to 0.
            int idx = (indexOfCurrentTarget(targets) + 1) % targets.size;
            resetTarget(targets.get(idx));
        }
    }
}
