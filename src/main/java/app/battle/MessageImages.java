/*
 * Holds a chat message together with its text and a mutable list of image actors.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import app.proto.ChatProto.ChatMessage;

public class MessageImages {
    private final ChatMessage message;
    private final Array<Image> images;
    private final String text;

    public MessageImages(ChatMessage message, Array<Image> images, String text) {
        this.message = message;
        this.images = images;
        this.text = text;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public Array<Image> getImages() {
        return images;
    }

    public String getText() {
        return text;
    }

    public void replaceImages(Array<Image> newImages) {
        // Clears and refills the same Array in place, so any holder of the list from getImages
        // sees the new images.
        images.clear();
        images.addAll(newImages);
    }
}
