package app.entity;

import com.badlogic.gdx.graphics.Color;

import app.client.ItemText;
import app.messages.GameMessages.EntityJoined;
import app.util.Language;

/**
 * A text that stands over an entity, such as the line an NPC says.
 */
public class Chain {

    private final long ownerId;
    private final EntityJoined data;
    private final Color color;

    public Chain(EntityJoined data) {
        this.data = data;
        this.ownerId = data.getEntityId();
        this.color = new Color(data.getColor());
    }

    /**
     * The id of the entity the text stands over.
     */
    public long getOwnerId() {
        return ownerId;
    }

    public String getText(Language language) {
        return ItemText.localize(language, data.getText());
    }

    public Color getColor() {
        return color;
    }
}
