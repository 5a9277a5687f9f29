/*
 * Sorted-entity renderer for monsters. It draws those with index -1 that are aggressive and whose
 * definition is not invisible. Each one is drawn as a single sprite from the monsters catalog,
 * keyed by the monster's sprite index as a decimal string. collectLayers adds nothing.
 */
package game.render2;

import com.badlogic.gdx.utils.Array;

import app.assets.AssetCatalog;
import app.entity.Entity;
import app.entity.Monster;
import game.render.DrawCall;
import game.render.RenderContextBuilder;

public class TargetOverlay
        extends SortedEntityRenderer<Monster> {
    public TargetOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    @Override
    protected void collectLayers(Monster monster, Array<DrawCall> array) {
    }

    @Override
    protected Monster selectTarget(Entity entity) {
        if (entity.getIndex() != -1) {
            return null;
        }
        if (!(entity instanceof Monster)) {
            return null;
        }
        Monster monster = (Monster)entity;
        // Both conditions must hold. A passive monster, or one whose definition is invisible, is
        // not drawn.
        return monster.isAggressive() && !monster.getDefinition().getInvisible() ? monster : null;
    }

    @Override
    protected void collectParts(Monster monster, Array<DrawCall> array) {
        int n = monster.getSpriteIndex();
        AssetCatalog assetCatalog = context.getSettings().sprites().getMonsters();
        // A sprite index of 12, for example, looks up the monsters region named "12".
        array.add(this.newLayerPart().build(assetCatalog.findRegion(String.valueOf(n))));
    }
}
