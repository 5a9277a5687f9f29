package sync;

import app.client.AnimationFrames;
import app.client.ProtoTypeLabelLoader;
import app.client.TileCache;
import app.data.GameData;
import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.model.Notification;
import app.proto.AnimBindings.Anim;
import app.proto.Body.BodyPart.Direction;
import app.proto.Body.Cell2;
import app.proto.HouseData;
import app.proto.ItemCounts;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.world.GameContext;
import app.world.GameWorld;

import java.util.List;

/**
 * Applies the world events the server sends to the entities and the state of the world. Entities
 * are taken as the caller found them; a lookup that found none is not checked for.
 */
public class EntitySyncer {

    /**
     * How long a hit entity shows as hit, in seconds; the renderers draw the full hit colour at
     * this value.
     */
    private static final float HIT_SECONDS = 0.5f;

    private final GameWorld game;
    private final TileCache cells;
    private final GameData data;
    private final Clock clock = new Clock();

    public EntitySyncer(GameWorld game, GameContext context, LocalizedStrings strings,
            ProtoTypeLabelLoader labels, GameData data, TileCache cells) {
        this.game = game;
        this.cells = cells;
        this.data = data;
    }

    /**
     * An entity comes into view, built by its kind from the game data; one already known is
     * replaced, but for an NPC, whose dialog stage moves on (an open dialog watches it). The
     * player's own entity sent again brings its new look (an outfit, a mount, a colour, an aura),
     * which answers the pending cosmetic purchases, its gold, and the dialogs it carries; the rest
     * of the player stays as the client keeps it. The player's pet sent again answers the pending
     * pet requests.
     */
    public void spawnEntity(PlayerPetBuilder entity) {
        PlayerProfile player = game.getPlayer();
        if (player != null && entity.getId() == player.getId()) {
            player.setAppearance(entity.getProfile().getAppearance());
            player.setMoney(entity.getProfile().getMoney());
            if (entity.getProfile().hasWorld()) {
                player.setDialog(entity.getProfile());
            }
            game.setPendingAura(null);
            game.setPendingLightColor(null);
            game.setPendingNameColor(null);
            return;
        }
        Entity known = game.getEntities().get(entity.getId());
        if (known instanceof ActiveMount && entity.hasMount()) {
            ((ActiveMount) known).setStage(entity.getMount().getStage());
            return;
        }
        if (player != null && entity.hasPet() && entity.getPet().getOwnerId() == player.getId()) {
            game.setPendingPetNameRequest(null);
            game.setPendingPetColorRequest(null);
            game.setPendingEvolve(null);
        }
        Entity spawned = AnimationFrames.createAnimator(entity, data.definitions());
        game.getEntities().put(spawned.getId(), spawned);
    }

    /**
     * The layers of the cells that come into view, or of a cell that changed. The layers of the
     * cell of the pending use answer that use, and the player may use a cell again.
     */
    public void setTiles(List<HouseData.TileEdit> tiles) {
        for (HouseData.TileEdit tile : tiles) {
            Cell2 cell = tile.getCell();
            game.getTileEntries().put(cells.getOrCreatePosition(cell.getX(), cell.getY(), cell.getZ()), tile.getTile());
            if (game.getTargetUpdate() != null && cell.equals(game.getTargetUpdate().getCell())) {
                game.setTargetUpdate(null);
            }
        }
    }

    /**
     * The entity steps onto its target's cell; -1 names no target, and the entity stays.
     */
    public void moveEntity(long entityId, long targetId) {
        if (targetId == -1) {
            return;
        }
        Entity entity = game.getEntities().get(entityId);
        entity.setCell(game.getEntities().get(targetId).getCell());
        entity.setLastMoveTime(clock.now());
    }

    public void stopEntity(long entityId) {
        game.getEntities().get(entityId).setSpeed(0f);
    }

    public void flashEntity(long entityId, float duration) {
        game.getEntities().get(entityId).setFlashTime(duration);
    }

    /**
     * Sets the animation that the map with the given id plays, by the animation's name.
     */
    public void setAnimation(Entity entity, String name, int animationId) {
        game.getBadgeMap().put(animationId, Anim.valueOf(name));
    }

    public void setLabel(String label) {
        game.showNotification(new Notification(label));
    }

    /**
     * The state is the entity's whole set of combat conditions, one bit per condition.
     */
    public void setState(Entity entity, int state) {
        entity.setCombatInfo(state);
    }

    /**
     * Adds one combat condition, by its number, to the entity's conditions.
     */
    public void addEffect(Entity entity, int effectId) {
        entity.setCombatInfo(entity.getCombatInfo() | (1 << effectId));
    }

    /**
     * A change of the map by its id now shows.
     */
    public void updateTile(int changeId) {
        game.getMapChanges().add(changeId);
    }

    /**
     * One change of the map takes the place of another.
     */
    public void changeTile(int oldChangeId, int newChangeId) {
        game.getMapChanges().remove(oldChangeId);
        game.getMapChanges().add(newChangeId);
    }

    /**
     * The quest leaves the player's quest progress.
     */
    public void clearTile(int questId) {
        game.getSceneMap().remove(questId);
    }

    /**
     * The client keeps no spawned tiles; the event changes nothing here.
     */
    public void spawnTile(int spriteId, int width, int height, int depth, int flags, boolean flipX,
            boolean flipY, int layer) {
    }

    /**
     * A change of the map by its id no longer shows.
     */
    public void removeTile(int changeId) {
        game.getMapChanges().remove(changeId);
    }

    /**
     * The quest's progress starts over: its state is dropped and it counts as not started.
     */
    public void resetTile(int questId) {
        InventoryEntry entry = game.getSceneMap().get(questId);
        if (entry != null) {
            game.getSceneMap().put(questId, entry.toBuilder().clearState().build());
        }
    }

    /**
     * The quest's reward has been collected.
     */
    public void flagTile(int questId) {
        InventoryEntry entry = game.getSceneMap().get(questId);
        if (entry != null) {
            game.getSceneMap().put(questId, entry.toBuilder().setRewardCollected(true).build());
        }
    }

    public void selectTile(Entity entity) {
        game.setFocusedEntity(entity);
    }

    /**
     * Sets a quest's progress; a quest the player had no progress in is added.
     */
    public void setTileCounts(int questId, ItemCounts.InventoryCounter counter) {
        InventoryEntry entry = game.getSceneMap().get(questId);
        InventoryEntry.Builder builder = entry == null
                ? InventoryEntry.newBuilder().setQuestId(questId)
                : entry.toBuilder();
        game.getSceneMap().put(questId, builder.setState(counter).build());
    }

    /**
     * The client draws no tile highlights; the event changes nothing here.
     */
    public void highlightTile(int tileId) {
    }

    /**
     * The client draws no tile colours; the event changes nothing here.
     */
    public void colorTile(int tileId, int color) {
    }

    /**
     * The client draws no tile offsets; the event changes nothing here.
     */
    public void offsetTile(int deltaX, int tileId) {
    }

    /**
     * The client draws no tints on entities; the event changes nothing here.
     */
    public void tintTile(Entity entity, int tint) {
    }

    /**
     * The client draws no borders on entities; the event changes nothing here.
     */
    public void borderTile(Entity entity, float width) {
    }

    /**
     * The client draws no tile shapes; the event changes nothing here.
     */
    public void shapeTile(int shapeType, int width, int height) {
    }

    /**
     * The client keeps no owners of entities; the event changes nothing here.
     */
    public void setOwner(Entity entity, long ownerId, Cell2 cell) {
    }

    /**
     * The entity leaves the world.
     */
    public void removeEntity(Entity entity) {
        game.getEntities().remove(entity.getId());
        entity.setRemoved(true);
    }

    public void heal(Entity entity, int amount, long source) {
        entity.setHealth(entity.getHealth() + amount);
    }

    /**
     * The entity walks to the cell at the given coordinates at the given speed.
     */
    public void applyMovement(Entity entity, float x, float y, float z, float speed) {
        entity.setCell(cells.getOrCreatePosition((int) x, (int) y, (int) z));
        entity.setSpeed(speed);
        entity.setLastMoveTime(clock.now());
    }

    /**
     * The entity is placed on the cell at the given coordinates; a placed entity has not moved,
     * so its last move time is kept unless the move flag is set. The player's own cell is also the
     * world's position, which the camera, the path search and the map taps start from.
     */
    public void setPosition(long entityId, float x, float y, boolean moved, float z) {
        Entity entity = game.getEntities().get(entityId);
        entity.setCell(cells.getOrCreatePosition((int) x, (int) y, (int) z));
        if (entity == game.getPlayer()) {
            game.setPosition(entity.getCell());
        }
        if (moved) {
            entity.setLastMoveTime(clock.now());
        }
    }

    public void tick(long tickValue) {
        game.setTimer(tickValue);
    }

    /**
     * Changes the entity's health by the delta; the flag is not read.
     */
    public void applyDelta(Entity entity, int delta, int flag) {
        entity.setHealth(Math.max(0, entity.getHealth() + delta));
    }

    /**
     * The client draws every entity at one scale; the event changes nothing here.
     */
    public void setScale(Entity entity, float scale) {
    }

    /**
     * The camera goes back to the mode the world starts in.
     */
    public void resetCamera() {
        game.setFollowMode(GameWorld.FollowMode.NO_FOLLOW);
    }

    public void setVisibility(Entity entity, boolean visible) {
        entity.setInvisible(!visible);
    }

    /**
     * The frame is the number of the direction the entity faces.
     */
    public void setAnimationFrame(long entityId, int frame) {
        game.getEntities().get(entityId).setFacing(Direction.forNumber(frame));
    }

    /**
     * A hit entity shows as hit; its health is changed by the health events.
     */
    public void damageEntity(Entity entity, int amount, long source) {
        entity.setRecoilTime(HIT_SECONDS);
    }

    public void killEntity(long entityId) {
        game.getEntities().get(entityId).setHealth(0);
    }

    /**
     * The entity leaves the world.
     */
    public void despawnEntity(long entityId) {
        removeEntity(game.getEntities().get(entityId));
    }
}
