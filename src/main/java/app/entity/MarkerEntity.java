package app.entity;

import app.client.ItemText;
import app.data.CatalogData.CatalogItem;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.util.Language;

/**
 * An object of the world that marks a place, such as a chest, drawn from the marker sprites.
 */
public class MarkerEntity extends Entity {

    private final CatalogItem definition;

    public MarkerEntity(PlayerPetBuilder data, CatalogItem definition) {
        super(data);
        this.definition = definition;
    }

    @Override
    public Kind getKind() {
        return Kind.MARKER;
    }

    @Override
    public String getDisplayName(Language language) {
        return ItemText.localize(language, definition.getName());
    }

    public int getSpriteIndex() {
        return definition.getSpriteId();
    }
}
