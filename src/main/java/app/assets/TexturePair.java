/*
 * Immutable pair of front and back textures; it only holds references and does nothing to the
 * textures' lifetime.
 */
package app.assets;

import com.badlogic.gdx.graphics.Texture;

public class TexturePair {

    private final Texture front;

    private final Texture back;

    public TexturePair(Texture front, Texture back) {
        this.front = front;
        this.back = back;
    }

    public Texture getFront() {
        return front;
    }

    public Texture getBack() {
        return back;
    }

}
