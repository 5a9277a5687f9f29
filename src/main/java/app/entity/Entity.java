package app.entity;

import app.proto.Body.BodyPart.Direction;
import app.proto.Body.Cell2;
import app.proto.PlayerProto.AccountRole;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.util.Language;

import com.badlogic.gdx.graphics.Color;

/**
 * A creature or object of the world, as the server sent it and as the world's updates change it.
 * The subclasses add what each kind carries: players, monsters, pets, NPCs and markers.
 */
public abstract class Entity {

    /**
     * What an entity is, one constant per subclass.
     */
    public enum Kind {
        PLAYER,
        MONSTER,
        PET,
        NPC,
        MARKER
    }

    private final long id;
    private Cell2 cell;
    private Direction facing;
    private float speed;
    private int health;
    /**
     * The combat conditions on the entity, one bit per CombatKind number.
     */
    private int combatInfo;
    /**
     * The item sprite the entity is shown as, or -1 when it shows as itself.
     */
    private int index;
    private final AccountRole role;
    private long lastMoveTime;
    private float flashTime;
    private float recoilTime;
    private float heightOffset;
    private boolean invisible;
    private boolean removed;

    protected Entity(PlayerPetBuilder data) {
        id = data.getId();
        cell = data.getCell();
        facing = data.getFacing();
        speed = data.getSpeed();
        health = data.getHealth();
        combatInfo = data.getCombatInfo();
        index = data.hasIndex() ? data.getIndex() : -1;
        role = data.getRole();
    }

    public abstract Kind getKind();

    /**
     * The name shown over the entity in the given language.
     */
    public abstract String getDisplayName(Language language);

    /**
     * The colour of the name when no marker or cosmetic colour applies.
     */
    public Color getDefaultColor() {
        return Color.WHITE;
    }

    public long getId() {
        return id;
    }

    public Cell2 getCell() {
        return cell;
    }

    public void setCell(Cell2 cell) {
        this.cell = cell;
    }

    public Direction getFacing() {
        return facing;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
    }

    /**
     * Seconds the entity takes to walk one tile.
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /**
     * Health never drops below 0.
     */
    public void takeDamage(int amount) {
        health = Math.max(0, health - amount);
    }

    public int getCombatInfo() {
        return combatInfo;
    }

    public void setCombatInfo(int combatInfo) {
        this.combatInfo = combatInfo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public AccountRole getRole() {
        return role;
    }

    public long getLastMoveTime() {
        return lastMoveTime;
    }

    public void setLastMoveTime(long lastMoveTime) {
        this.lastMoveTime = lastMoveTime;
    }

    /**
     * Seconds left of the white flash.
     */
    public float getFlashTime() {
        return flashTime;
    }

    public void setFlashTime(float flashTime) {
        this.flashTime = flashTime;
    }

    /**
     * Seconds left of the red tint after a hit.
     */
    public float getRecoilTime() {
        return recoilTime;
    }

    public void setRecoilTime(float recoilTime) {
        this.recoilTime = recoilTime;
    }

    /**
     * Pixels the entity is drawn lifted or lowered by.
     */
    public float getHeightOffset() {
        return heightOffset;
    }

    public void setHeightOffset(float heightOffset) {
        this.heightOffset = heightOffset;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Whether the entity has left the world; a caller that kept it can tell.
     */
    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
