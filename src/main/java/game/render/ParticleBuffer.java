package game.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntArray;

import app.proto.Body.Cell2;
import app.world.GameWorld;

/**
 * The tile effect parts of the visible cells, kept with their cells until the view moves to
 * another cell or changes size.
 */
public class ParticleBuffer {

    private final GameWorld game;
    private final CameraHolder camera;
    private final TextureList textures = new TextureList();
    private final IntArray xs = new IntArray();
    private final IntArray ys = new IntArray();
    private Cell2 builtAt;
    private int builtWide;
    private int builtHigh;

    public ParticleBuffer(GameWorld game, CameraHolder camera) {
        this.game = game;
        this.camera = camera;
    }

    public boolean needsRebuild() {
        return builtAt == null || !builtAt.equals(game.getPlayer().getCell())
                || builtWide != camera.getTilesWide() || builtHigh != camera.getTilesHigh();
    }

    /**
     * Empties the buffer for the current view; the caller adds the parts again.
     */
    public void rebuild() {
        textures.clear();
        xs.clear();
        ys.clear();
        builtAt = game.getPlayer().getCell();
        builtWide = camera.getTilesWide();
        builtHigh = camera.getTilesHigh();
    }

    public void add(int x, int y, TextureRegion region, float scale) {
        xs.add(x);
        ys.add(y);
        textures.addScaled(region, scale);
    }

    public TextureList getTextures() {
        return textures;
    }

    public IntArray getXs() {
        return xs;
    }

    public IntArray getYs() {
        return ys;
    }
}
