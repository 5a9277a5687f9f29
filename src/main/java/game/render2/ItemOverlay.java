/*
 * Effect layer that adds the effects of each visible cell's border, mask and ceiling tile ids, in
 * that order and at full strength. Any id equal to 0 counts as an empty layer and is skipped.
 */
package game.render2;

import app.proto.Body;
import app.proto.TileData.ActionDescriptor;
import game.render.RenderContextBuilder;

public class ItemOverlay
        extends EffectLayer {
    public ItemOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    @Override
    protected void drawEntity(Body.Cell2 cell2) {
        ActionDescriptor actionDescriptor = this.drawer.getActionDescriptor(cell2);
        if (actionDescriptor.getBorder() != 0) {
            this.drawEffect(cell2, actionDescriptor.getBorder(), 1.0f);
        }
        if (actionDescriptor.getMask() != 0) {
            this.drawEffect(cell2, actionDescriptor.getMask(), 1.0f);
        }
        if (actionDescriptor.getCeiling() != 0) {
            this.drawEffect(cell2, actionDescriptor.getCeiling(), 1.0f);
        }
    }
}
