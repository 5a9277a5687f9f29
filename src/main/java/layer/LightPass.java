package layer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.data.GameData;
import app.entity.Entity;
import app.proto.Body.Cell2;
import app.world.GameWorld;

import game.geom.Size;
import game.render.CameraHolder;

/**
 * One pass of the world's light: it adds light sprites into the light buffer, which is then laid
 * over the screen, so that what a pass lights stays bright at night.
 */
abstract class LightPass {

    protected final GameWorld game;
    protected final GameData config;
    protected final CameraHolder viewport;
    protected final SpriteBatch batch;
    private final Size size = new Size();
    private final Vector2 position = new Vector2();

    LightPass(GameWorld game, GameData config, CameraHolder viewport, SpriteBatch batch) {
        this.game = game;
        this.config = config;
        this.viewport = viewport;
        this.batch = batch;
    }

    public abstract void render();

    /**
     * A light of the given width in tiles, centred on the entity.
     */
    protected void lightEntity(Entity entity, float tiles, Color color) {
        setSize(tiles);
        EntityPlacement.placeEntity(entity, size, game, viewport, position);
        draw(color);
    }

    /**
     * A light of the given width in tiles, centred on the cell.
     */
    protected void lightCell(Cell2 cell, float tiles, Color color) {
        setSize(tiles);
        EntityPlacement.placeCell(cell, size, game, viewport, position);
        draw(color);
    }

    private void setSize(float tiles) {
        size.setWidth(tiles * 32);
        size.setHeight(tiles * 32);
    }

    /**
     * Light boxes stand on their cell like sprites; they are moved down to be centred on it.
     */
    private void draw(Color color) {
        TextureRegion light = config.sprites().getOthers().findRegion(HudOverlay.LIGHT.getLowerName());
        Vector2 offset = viewport.getOffset();
        float x = position.x + offset.x;
        float y = position.y + (size.getHeight() - 32) / 2 + offset.y;
        batch.setColor(color);
        batch.draw(light, x, viewport.getScreenSize().y - (y + size.getHeight()), size.getWidth(), size.getHeight());
        batch.setColor(Color.WHITE);
    }
}
