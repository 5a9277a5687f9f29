package app.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * The off-screen buffer the world's light is drawn into before it is laid over the screen, with
 * the batch that draws it. The buffer follows the screen's size and is made again when that
 * changes.
 */
public class Palette {

    private final SpriteBatch batch = new SpriteBatch();
    private final TextureRegion region = new TextureRegion();
    private FrameBuffer buffer;

    public SpriteBatch getBatch() {
        return batch;
    }

    public FrameBuffer getBuffer() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            if (buffer != null) {
                buffer.dispose();
            }
            buffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
            region.setRegion(buffer.getColorBufferTexture());
            // The buffer's texture is stored bottom-up.
            region.flip(false, true);
        }
        return buffer;
    }

    /**
     * The buffer's picture, the right way up.
     */
    public TextureRegion getRegion() {
        getBuffer();
        return region;
    }
}
