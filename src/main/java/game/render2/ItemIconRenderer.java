/*
 * While the game is not hidden, draws a small number icon beside each ActiveMount's name. The name
 * is laid out only to measure it, and an 8 by 8 region "number_N" is placed just past the label's
 * right edge, faded by the entity's status alpha.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.github.tommyettinger.textra.Layout;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.data.GameData;
import app.client.EntityPlacement;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;

public class ItemIconRenderer extends BaseRenderer {

    private final Size size = new Size();
    private final Vector2 position = new Vector2();

    public ItemIconRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    private void renderIcon(ActiveMount actor, TextureRegion icon) {
        EntityStatus actorStatus = (EntityStatus) context.getGame().getStatuses().get(actor.getId());
        // Entities with no status entry are drawn fully opaque.
        float alpha = actorStatus == null ? 1.0F : actorStatus.getAlpha();

        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder holder = context.getViewport();
        EntityPlacement.fillPosition(actor, context.getGame(), assets, holder, position);
        EntityPlacement.fillSize(actor, assets, size);

        String actorLabel = actor.getDisplayName(context.getLevel());
        Layout layout = layouter.layout(context.getFont(), actorLabel);

        int iconWidth = 8, iconHeight = 8;
        int elevation = actor.getDefinition().getElevated() ? -6 : 0;
        // The label is centred over the entity, so the icon's x is the entity x plus the centring
        // shift, the label width and a 2-unit gap. For example, width 32 and label width 20 give 6
        // + 20 + 2 = 28.
        float shiftX = (size.getWidth() - layout.getWidth()) / 2.0F;
        float shiftXLabel = shiftX + layout.getWidth();
        float labelRight = position.x + shiftXLabel + 2.0F;
        // The icon is centred on the label line, then lowered by 2 in y. Elevated definitions
        // subtract -6, adding 6. For example, label height 12 gives y - 12 + 2 - 2 = y - 12, or y
        // - 6 when elevated.
        float shiftY2 = (layout.getHeight() - iconHeight) / 2.0F;
        float labelTop = position.y - layout.getHeight() + shiftY2;
        labelTop = labelTop - 2.0F;
        labelTop = labelTop - elevation;

        context.getBatch().setColor(1.0F, 1.0F, 1.0F, alpha);
        drawSized(icon, labelRight, labelTop, iconWidth, iconHeight);
    }

    private void renderItem(ActiveMount actor) {
        int rawNumberIndex = actor.getDefinition().getNumberIndex();
        // A number index of 0 falls back to 1, so "number_0" is never requested.
        int numberIndex = (rawNumberIndex != 0) ? rawNumberIndex : 1;
        GameData.Sprites assets = context.getSettings().sprites();
        TextureRegion numberRegion = assets.getOthers().findRegion("number_" + numberIndex);
        renderIcon(actor, numberRegion);
    }

    public void render() {
        if (context.getGame().isHidden()) {
            return;
        }
        for (Entity entity : context.getGame().getEntities().values()) {
            if (entity instanceof ActiveMount) {
                renderItem((ActiveMount) entity);
            }
        }
    }
}
