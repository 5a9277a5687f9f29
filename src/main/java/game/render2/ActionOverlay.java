/*
 * Draws one action icon for each entry in the world's buff map, above the mount entity whose id is
 * that entry's key. For each buff it first checks the mount's owner: if that owner has a step
 * list, the icon is skipped. Otherwise it builds a sprite key from the mount name, "_action" and
 * the buff variant, and picks the frame by buff index. It then places the frame at the mount's
 * cell and draws it with y shifted by -6. The key builder, size and position fields are
 * overwritten on every icon.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.StringBuilder;

import app.client.EntityPlacement;
import app.world.GameWorld;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import app.entity.ActiveMount;
import app.entity.Buff;

public class ActionOverlay
        extends BaseRenderer {
    /**
     * Cleared before each key is built, so text from the previous buff never ends up in the lookup
     * key.
     */
    private final StringBuilder keyBuilder = new StringBuilder();
    private final Size regionSize = new Size();
    private final Vector2 screenPos = new Vector2();

    public ActionOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    private void drawActionIcon(long l, Buff buff) {
        GameWorld gameWorld = context.getGame();
        // The buff map key is used as an entity id, and the cast requires that entity to be an
        // ActiveMount.
        ActiveMount activeMount = (ActiveMount)gameWorld.getEntities().get(l);
        // No icon is drawn while the mount's owner has a step list in the world.
        if (gameWorld.getStepLists().containsKey(activeMount.getOwnerId())) {
            return;
        }
        this.keyBuilder.clear();
        this.keyBuilder.append(activeMount.getName()).append("_action").append(buff.getVariant());
        // The lookup returns the frames for the key, and the buff's index selects one of them.
        TextureRegion textureRegion = (TextureRegion)context.getSettings().sprites().getNpcActions().lookup(this.keyBuilder.toString()).get(buff.getIndex());
        this.regionSize.setWidth(textureRegion.getRegionWidth());
        this.regionSize.setHeight(textureRegion.getRegionHeight());
        CameraHolder cameraHolder = context.getViewport();
        // placeCell writes the screen position into screenPos, using the frame size just stored in
        // regionSize.
        EntityPlacement.placeCell(activeMount.getCell(), this.regionSize, gameWorld, cameraHolder, this.screenPos);
        this.draw2(textureRegion, this.screenPos.x, this.screenPos.y + -6.0f);
    }

    public void drawActions() {
        LongMap<Buff> longMap = context.getGame().getBuffs();
        for (LongMap.Entry<Buff> entry : longMap) {
            this.drawActionIcon(entry.key, entry.value);
        }
    }
}
