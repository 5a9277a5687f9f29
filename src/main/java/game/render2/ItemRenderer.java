/*
 * Builds one draw call per ActiveMount entity with index -1, using its sprite from the NPC atlas.
 * When ActionCheck.canAct is true, the part gets the context shader and a yellowish tint that
 * pulses with world time.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.data.QuestCatalog;
import app.data.GameData;
import app.util.Clock;
import app.client.ServerInfo;
import app.world.GameWorld;
import app.client.RequirementEvaluator;
import game.render.ActionCheck;
import game.render.DrawCall;
import game.render.Oscillator;
import game.render.RenderContextBuilder;
import app.requirement.Requirements.Requirement;

import java.util.List;
import java.util.Random;

public class ItemRenderer extends SortedEntityRenderer<ActiveMount> {

    /**
     * A Clock, passed together with random to RequirementEvaluator.allMet and ActionCheck.canAct.
     */
    private final Clock batchRenderer = new Clock();
    private final Random random = new Random();
    private final Color tint = new Color();
    private final com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();

    public ItemRenderer(RenderContextBuilder builder) {
        super(builder);
    }

    /**
     * The key is the shape id, with "_transformed" appended when includeVariant is true, for
     * example "40" or "40_transformed". The lookup result is copied into a new Array.
     */
    private Array<TextureRegion> loadRegions(int baseShapeId, boolean includeVariant) {
        builder.clear();
        builder.append(baseShapeId);
        if (includeVariant) {
            builder.append("_transformed");
        }
        GameData.Sprites assets = context.getSettings().sprites();
        return new Array<>(assets.getNpcs().lookup(builder.toString()));
    }

    @Override
    protected void collectLayers(ActiveMount actor, Array<DrawCall> out) {
    }

    @Override
    protected ActiveMount selectTarget(Entity entity) {
        if (entity.getIndex() != -1) {
            return null;
        }
        return (entity instanceof ActiveMount) ? (ActiveMount) entity : null;
    }

    @Override
    protected void collectParts(ActiveMount actor, Array<DrawCall> out) {
        GameWorld world = context.getGame();
        long actorId = actor.getId();

        // An entity with a buff entry but no step list draws nothing. Having both, or neither,
        // draws normally.
        if (world.getBuffs().containsKey(actorId)
                && !world.getStepLists().containsKey(actorId)) {
            return;
        }

        List<Requirement> requirements = actor.getDefinition().getRequirementsList();
        // An empty requirement list means the plain sprite. The short-circuit && runs allMet only
        // when there is at least one requirement.
        boolean allRequirementsMet = !requirements.isEmpty() &&
                RequirementEvaluator.allMet(requirements, world, batchRenderer, random);
        int spriteId = actor.getSpriteId();
        Array<TextureRegion> regions = loadRegions(spriteId, allRequirementsMet);

        DrawCall part = newLayerPart().setRegions(regions);
        // This local named context shadows the render context field, so the lines below use
        // this.context explicitly.
        QuestCatalog context = this.context.getSettings().definitions().getQuests();
        ServerInfo serverInfo = this.context.getLightMap();

        boolean canAct = ActionCheck.canAct(world, actor, batchRenderer, random, serverInfo, context);
        if (canAct) {
            part.setShader(this.context.getShader());
            float baseColorValue = Oscillator.value(world.getTime());
            // An oscillator value v becomes v / 2 + 0.5 for red and green, with blue fixed at 0.5.
            // For example, v = 0 gives (0.5, 0.5, 0.5) and v = 1 gives (1, 1, 0.5).
            float scaledColor = (baseColorValue / 2.0f) + 0.5f;
            tint.set(scaledColor, scaledColor, 0.5f, 1.0f);
            part.tint(tint);
        }

        out.add(part);
    }
}
