/*
 * Picks the entity a player means to target, first by matching an entity's cell, then by testing a
 * screen point against each entity's drawn bounds. Both passes share findBest. It filters out
 * unwanted candidates and chooses among players, mounts and pets by rules that depend on party and
 * PvP battle state.
 */
package app.ui;

import com.badlogic.gdx.math.Vector2;

import app.data.GameData;
import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.PlayerProfile;
import app.entity.Pet;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.proto.Body.Cell2;
import app.client.EntityPlacement;
import app.client.GameSettings;
import app.world.GameWorld;
import game.geom.Size;
import game.render.CameraHolder;

public class TargetFinder {
    private final GameWorld game;
    private final GameData assets;
    private final CameraHolder camera;
    private final GameSettings settings;

    public TargetFinder(GameWorld game, GameData assets, CameraHolder camera, GameSettings settings) {
        this.game = game;
        this.assets = assets;
        this.camera = camera;
        this.settings = settings;
    }

    private Size createBounds(Entity entity) {
        Size size = new Size();
        // Players get a fixed 32 by 32 box when mount targeting is off; everything else is sized
        // from its sprite.
        if (entity instanceof PlayerProfile && !settings.isTargetMounts()) {
            size.setWidth(32);
            size.setHeight(32);
        } else {
            EntityPlacement.fillSize(entity, assets.sprites(), size);
        }
        return size;
    }

    private Entity findBest(TargetPredicate predicate, boolean includePets) {
        Entity best = null;
        // noParty holds only with no party and no PVP_BATTLE effect.
        boolean hasTeam = game.getEffects().containsKey(CombatKind.PVP_BATTLE);
        boolean noParty = game.getParty() == null && !hasTeam;
        for (Entity candidate : game.getEntities().values()) {
            // A candidate is dropped when the predicate fails, its status is in the OUT phase, it
            // is a player while player targeting is off, or it is a pet without includePets.
            if (!predicate.matches(candidate) || isOutOfRange(candidate.getId())) {
                continue;
            }
            if (candidate instanceof PlayerProfile && !game.isTargetingPlayers()) {
                continue;
            }
            if (candidate instanceof Pet && !includePets) {
                continue;
            }
            // Example: with noParty each mount found replaces the pick; in a party or battle a
            // non-mount replaces a mount; any non-mount replaces a pet; otherwise the first match
            // stays.
            boolean isMount = candidate instanceof ActiveMount;
            // A later match replaces the current pick only under these priority rules.
            if (best == null
                    || (noParty && isMount)
                    || (best instanceof ActiveMount && !noParty && !isMount)
                    || (best instanceof Pet && !isMount)
            ) {
                best = candidate;
            }
        }
        return best;
    }

    private boolean containsPoint(Entity entity, float x, float y) {
        Size bounds = createBounds(entity);
        Vector2 point = new Vector2();
        EntityPlacement.placeEntity(entity, bounds, game, camera, point);
        // Edges count as inside, and the box starts at the corner placeEntity writes into point.
        return x >= point.x
                && x <= point.x + bounds.getWidth()
                && y >= point.y
                && y <= point.y + bounds.getHeight()
                ;
    }

    private boolean isOutOfRange(long entityId) {
        EntityStatus status = (EntityStatus) game.getStatuses().get(entityId);
        // An entity with no status counts as in range.
        return status != null && status.getPhase() == EntityStatus.SpawnPhase.OUT;
    }

    private static boolean matchesType(Cell2 type, Entity candidate) {
        return candidate.getCell().equals(type);
    }

    public Entity findAt(float x, float y, Cell2 type) {
        return findAtOrNearby(x, y, type, true);
    }

    private boolean hitTest(float x, float y, Entity entity) {
        return containsPoint(entity, x, y);
    }

    public Entity findAtOrNearby(float x, float y, Cell2 type, boolean includePets) {
        Entity byType = findBest(candidate -> matchesType(type, candidate), includePets);
        // A cell match wins even if another entity lies under the point.
        if (byType != null) {
            return byType;
        }
        return findBest(candidate -> hitTest(x, y, candidate), includePets);
    }

    private interface TargetPredicate {
        boolean matches(Entity entity);
    }
}
