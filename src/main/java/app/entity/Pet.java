/*
 * Wraps a pet entity from the server's entity data. The base constructor fills the shared Entity
 * fields, the pet's own fields come from the message's pet part, and the catalog definition
 * supplies the type's name. Everything the pet part gave stays fixed once built except active,
 * which callers flip through setActive; movement and health stay in the base class.
 */
package app.entity;

import app.client.ItemKeys;
import app.client.ItemText;
import app.data.PetCatalog.PetDefinition;
import app.proto.AppearanceData.PetColorTable.PetColor;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.util.Language;

/**
 * A pet following its owner through the world.
 */
public class Pet extends Entity {

    private final PetDefinition definition;
    private final int typeId;
    private final long ownerId;
    /**
     * The pet's number among its owner's pets.
     */
    private final int petId;
    private final int maxHealth;
    private final String name;
    private final PetColor nameColor;
    private final boolean evolved;
    private final boolean healthVisible;
    private boolean active;

    /**
     * The base constructor reads the shared fields first. The pet part is then copied field by
     * field, so each getter below returns the value it had when the pet was built.
     */
    public Pet(PlayerPetBuilder data, PetDefinition definition) {
        super(data);
        this.definition = definition;
        PlayerPetBuilder.Pet pet = data.getPet();
        typeId = pet.getTypeId();
        ownerId = pet.getOwnerId();
        petId = pet.getPetId();
        maxHealth = pet.getMaxHealth();
        name = pet.getName();
        nameColor = pet.getNameColor();
        evolved = pet.getEvolved();
        healthVisible = pet.getHealthVisible();
        active = pet.getActive();
    }

    @Override
    public Kind getKind() {
        return Kind.PET;
    }

    /**
     * The name its owner gave it, or the name of its type.
     */
    @Override
    public String getDisplayName(Language language) {
        // An empty string counts as no name. A pet named "" shows its type's name localized for
        // the given language, while any other name shows exactly as given in every language.
        return name.isEmpty() ? ItemText.localize(language, definition.getName()) : name;
    }

    public PetDefinition getDefinition() {
        return definition;
    }

    public int getTypeId() {
        return typeId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getPetId() {
        return petId;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public String getName() {
        return name;
    }

    public PetColor getNameColor() {
        return nameColor;
    }

    public boolean isEvolved() {
        return evolved;
    }

    /**
     * The key of the pet's sprites: its type, marked when evolved.
     */
    public String getMode() {
        return ItemKeys.buildKey(typeId, evolved);
    }

    public boolean isHealthVisible() {
        return healthVisible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
