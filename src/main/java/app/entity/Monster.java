package app.entity;

import app.client.ItemText;
import app.data.GameDataProto.MarketItem;
import app.proto.ItemProto.ItemDefinition.ItemMode;
import app.proto.PlayerProto.MonsterTags.Variant.MonsterKind;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.util.Language;

/**
 * A monster of the world, with the definition of its type.
 */
public class Monster extends Entity {

    private final MarketItem definition;
    /**
     * The entity that summoned the monster, or 0 for a wild one.
     */
    private final long ownerId;
    private final int maxHealth;
    private final MonsterKind variant;
    private final ItemMode itemMode;
    private boolean active;
    private boolean aggressive;

    public Monster(PlayerPetBuilder data, MarketItem definition) {
        super(data);
        this.definition = definition;
        PlayerPetBuilder.Monster monster = data.getMonster();
        ownerId = monster.getOwnerId();
        maxHealth = monster.getMaxHealth();
        variant = monster.getVariant();
        itemMode = monster.getItemMode();
        active = monster.getActive();
        aggressive = monster.getAggressive();
    }

    @Override
    public Kind getKind() {
        return Kind.MONSTER;
    }

    @Override
    public String getDisplayName(Language language) {
        return ItemText.localize(language, definition.getName());
    }

    public MarketItem getDefinition() {
        return definition;
    }

    /**
     * The name that keys the monster's sprites (monster/sprite/<name>): its sprite sheet's id, as
     * the other sprite lookups of a monster type read it.
     */
    public String getName() {
        return String.valueOf(definition.getSpriteSheet());
    }

    public int getSpriteIndex() {
        return definition.getSpriteSheet();
    }

    /**
     * How many sprite variants the type has besides its base sprite.
     */
    public int getVariantCount() {
        return definition.getVariantCount();
    }

    public boolean isBoss() {
        return definition.getBoss();
    }

    public MarketItem.Category getCategory() {
        return definition.getCategory();
    }

    /**
     * The route a boss walks, empty for a monster without one.
     */
    public String getPath() {
        return definition.getPath();
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public boolean isAlive() {
        return getHealth() > 0;
    }

    public MonsterKind getVariant() {
        return variant;
    }

    public ItemMode getItemMode() {
        return itemMode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }
}
