/*
 * Draws a shadow sprite under every visible entity when creature shadows are enabled in the
 * config. Each shadow's frame follows the entity's walk cycle through pickShadowFrame and
 * StepGait, and the shadow is centered under the sprite bounds.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import game.movement.Foot;
import app.data.GameData;
import app.assets.AssetCatalog;
import app.entity.Entity;
import game.geom.Size;
import app.client.EntityPlacement;
import app.client.HudOverlay;
import game.render.CameraHolder;
import game.render.MotionCheck;
import game.render.RenderContextBuilder;
import game.render.StepGait;
import game.render.EntityVisibility;
import app.world.GameWorld;

public class ShadowLayer extends BaseRenderer {

    /**
     * Scratch values reused per entity: bounds receives the sprite size and offset receives the
     * screen position.
     */
    private final Size bounds;
    private final Vector2 offset;

    public ShadowLayer(RenderContextBuilder context) {
        super(context);
        this.bounds = new Size();
        this.offset = new Vector2();
    }

    private void drawShadow(Entity entity) {
        if (entity.isInvisible()) return;
        GameWorld manager = context.getGame();
        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder camera = context.getViewport();
        Foot frame = pickShadowFrame(entity);
        int i = StepGait.pickFrame(entity, frame.ordinal(), manager);
        EntityPlacement.fillSize(entity, context.getSettings().sprites(), this.bounds);
        EntityPlacement.fillPosition(entity, manager, assets, camera, this.offset);

        AssetCatalog catalog = context.getSettings().sprites().getOthers();
        Array<AtlasRegion> list = catalog.lookup(HudOverlay.CREATURE_SHADOW.getLowerName());
        TextureRegion shadow = list.get(i);

        // Aligns the shadow's bottom with the sprite's, 2 units lower plus the entity's height
        // offset; horizontally the shadow is centered on the sprite width.
        float y = this.offset.y + this.bounds.getHeight() - shadow.getRegionHeight() + 2 + entity.getHeightOffset();
        float x = this.offset.x + (this.bounds.getWidth() - shadow.getRegionWidth()) / 2;
        float a = EntityVisibility.alphaFor(entity, 1, manager);
        context.getBatch().setColor(1, 1, 1, a);
        draw2(shadow, x, y);
    }

    private Foot pickShadowFrame(Entity entity) {
        // An entity that is not walking always uses the standing frame.
        if (!MotionCheck.isWalking(entity, context)) return Foot.STANDING;
        // Walking entities step through Foot.ALL at three frames per second; at time 1.5 the index
        // is 4, taken modulo the number of entries.
        int frame = (int) (context.getGame().getTime() * 3.0f);
        Array<Foot> items = Foot.ALL;
        return items.get(frame % items.size);
    }

    public void draw() {
        if (!context.getGame().getConfig().isCreatureShadows()) return;
        for (Entity entity : context.getGame().getEntities().values()) {
            drawShadow(entity);
        }
    }
}
