/*
 * Draws each of the local player's chain texts over the entity that owns it. The text is laid out
 * wrapped at 128 units, and the layout size is used to place it over the owner. It is then drawn
 * in the chain's colour at the layout width.
 */
package game.render2;

import com.badlogic.gdx.math.Vector2;
import com.github.tommyettinger.textra.Layout;

import app.entity.Chain;
import app.client.EntityPlacement;
import app.world.GameWorld;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;

import java.util.Iterator;

public class TextRenderer extends BaseRenderer {

    private final Size size = new Size();
    private final Vector2 position = new Vector2();

    public TextRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    private void renderText(Chain chainText) {
        GameWorld world = context.getGame();
        CameraHolder cameraHolder = context.getViewport();

        String text = chainText.getText(context.getLevel());
        Layout layout = layouter.wrapText(context.getFont(), text, 128.0F, Integer.MAX_VALUE);

        // Placement needs the laid-out size, so the layout must happen before placeEntity.
        size.setWidth(layout.getWidth());
        size.setHeight(layout.getHeight());

        EntityPlacement.placeEntity(world.getEntities().get(chainText.getOwnerId()), size,
                world, cameraHolder, position);

        // The text is drawn 16 units lower in y than the placed position.
        float shiftY = position.y - 16.0F;
        drawTextWidth(text, position.x, shiftY,
                chainText.getColor(), layout.getWidth());
    }

    public void render() {
        GameWorld world = context.getGame();
        Iterator iterator = world.getPlayer().getChains().values().iterator();
        while (iterator.hasNext()) {
            renderText((Chain) iterator.next());
        }
    }
}
