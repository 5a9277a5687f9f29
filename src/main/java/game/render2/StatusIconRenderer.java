/*
 * Builds one draw call per Monster entity with index -1 whose definition is not invisible. The
 * sprite comes from the monster atlas, chosen by name plus a variant fixed by the entity id.
 * collectLayers adds nothing.
 */
package game.render2;

import app.entity.Entity;
import app.entity.Monster;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.data.GameData;
import app.assets.AssetCatalog;
import game.render.DrawCall;
import game.render.RenderContextBuilder;

public class StatusIconRenderer extends SortedEntityRenderer<Monster> {

    private final com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();

    public StatusIconRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    @Override
    protected void collectLayers(Monster flash, Array<DrawCall> out) {
    }

    @Override
    protected Monster selectTarget(Entity entity) {
        if (entity.getIndex() != -1) {
            return null;
        }
        if (!(entity instanceof Monster)) {
            return null;
        }
        Monster actor = (Monster) entity;
        return actor.getDefinition().getInvisible() ? null : actor;
    }

    @Override
    protected void collectParts(Monster actor, Array<DrawCall> out) {
        GameData.Sprites assets = context.getSettings().sprites();
        AssetCatalog monsters = assets.getMonsters();
        long actorId = actor.getId();
        int variantCount = actor.getVariantCount();
        // The variant index is id mod (variantCount + 1), so an entity always gets the same
        // sprite. 0 means the base name, and k > 0 adds "_variant" plus k - 1. For example, id 17
        // with 2 variants gives 17 % 3 = 2, so "<name>_variant1". A negative id gives a remainder
        // of 0 or less, and so the base sprite.
        int variantIndex = (int) (actorId % (variantCount + 1));

        builder.clear();
        builder.append(actor.getName());
        if (variantIndex > 0) {
            builder.append("_variant").append(variantIndex - 1);
        }

        Array<AtlasRegion> regions = monsters.lookup(builder.toString());
        DrawCall part = newLayerPart().setRegions(regions);
        out.add(part);
    }
}
