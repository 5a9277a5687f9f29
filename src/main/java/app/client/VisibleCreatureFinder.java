/*
 * Builds a map from cell to entity of the creatures to keep visible. It returns an empty map when
 * the world rules are disabled. Otherwise it drops pets and entities with the moderator or OTHERS
 * role, runs each PlayerProfile through shouldKeepVisible, and keeps other entities as they are.
 * Both fields are cleared at the start of every call, and the same map instance is returned each
 * time, so the next call replaces its contents.
 */
package app.client;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.world.GameWorld;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.entity.Pet;
import app.proto.PlayerProto.AccountRole;
import app.proto.Body.Cell2;

public class VisibleCreatureFinder
{
    private final ObjectIntMap<Cell2> seenCounts = new ObjectIntMap<>();
    private final ObjectMap<Cell2, Entity> visibleCreatures = new ObjectMap<>();

    private boolean isInProtectionZone(Entity entity)
    {
        var zones = entity.getCombatInfo();
        var zoneFlags = BattleChecks.hasCondition(zones, CombatKind.PROTECTION_ZONE);

        return zoneFlags;
    }

    private boolean shouldKeepVisible(Entity creature, GameWorld world)
    {
        var ignoreBlocks = world.getSettings().getIgnoreBlocks();
        var visibleIds = world.getStatuses().containsKey(creature.getId());

        // The player's own entity is hidden when it has an entry in the world statuses, unless the
        // ignore-blocks setting is on.
        if (creature.getId() == world.getPlayer().getId()) {
            if (visibleIds && !ignoreBlocks) {
                return false;
            }
        }

        var modes = world.getEffects();
        var isTrainingMode = modes.containsKey(CombatKind.TRAINING);

        if (!isTrainingMode && !isInProtectionZone(creature)) {
            return true;
        }

        // When the world is in training mode or the player is in a protection zone, players are
        // counted per cell during this pass, and only the third and later players on a cell are
        // kept. Three such players on one cell get counts 1, 2 and 3, and only the third is kept.
        var tile = creature.getCell();
        var count = seenCounts.get(tile, 0);

        seenCounts.put(tile, count + 1);

        return seenCounts.get(tile, 0) >= 3;
    }

    private boolean isStaffOrNpc(Entity creature)
    {
        return creature instanceof Pet
            || creature.getRole() == AccountRole.MODERATOR
            || creature.getRole() == AccountRole.OTHERS;
    }

    public ObjectMap<Cell2, Entity> findVisibleCreatures(GameWorld world)
    {
        seenCounts.clear();
        visibleCreatures.clear();

        if (world.getRules().isDisabled()) {
            return visibleCreatures;
        }

        for (var creature : world.getEntities().values()) {
            if (isStaffOrNpc(creature)) {
                continue;
            }

            if (creature instanceof PlayerProfile) {
                if (!shouldKeepVisible(creature, world)) {
                    continue;
                }
            }

            var cell = creature.getCell();

            // The map is keyed by cell, so a later creature on the same cell replaces an earlier
            // one.
            visibleCreatures.put(cell, creature);
        }

        return visibleCreatures;
    }
}
