package app.entity;

import app.client.ItemText;
import app.data.GameDataProto.NpcDefinition;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.util.Language;

/**
 * A non-player character of the world, with the definition of its type.
 */
public class ActiveMount extends Entity {

    private final NpcDefinition definition;
    private final long ownerId;
    private final boolean occupied;
    /**
     * The id of the dialogue stage the NPC is at.
     */
    private int stage;

    public ActiveMount(PlayerPetBuilder data, NpcDefinition definition) {
        super(data);
        this.definition = definition;
        PlayerPetBuilder.Npc npc = data.getMount();
        ownerId = npc.getOwnerId();
        occupied = npc.getOccupied();
        stage = npc.getStage();
    }

    @Override
    public Kind getKind() {
        return Kind.NPC;
    }

    @Override
    public String getDisplayName(Language language) {
        return ItemText.localize(language, definition.getName());
    }

    public NpcDefinition getDefinition() {
        return definition;
    }

    /**
     * The English name, which also keys the NPC's sprites.
     */
    public String getName() {
        return ItemText.localize(Language.ENGLISH, definition.getName());
    }

    public int getSpriteId() {
        return definition.getSpriteId();
    }

    public long getOwnerId() {
        return ownerId;
    }

    /**
     * Whether someone sits on the NPC's seat.
     */
    public boolean isOccupied() {
        return occupied;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
