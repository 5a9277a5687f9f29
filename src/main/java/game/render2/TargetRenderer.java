/*
 * Picks active, aggressive monsters for the sorted entity pass and gives each one draw call, built
 * from the monster sprite region named by its sprite index.
 */
package game.render2;

import com.badlogic.gdx.utils.Array;

import app.entity.Entity;
import app.entity.Monster;

import app.assets.AssetCatalog;

import game.render.DrawCall;
import game.render.RenderContextBuilder;

public class TargetRenderer extends SortedEntityRenderer<Monster> {

  public TargetRenderer(RenderContextBuilder context) {
    super(context);
  }

  @Override
  protected Monster selectTarget(Entity entity) {
    // monster group
    if (entity.getIndex() != -1) {
      // Any entity whose index is not -1 is dropped before the type check.
      return null;
    }

    if (!(entity instanceof Monster)) {
      return null;
    }

    Monster monster = (Monster) entity;

    if (monster.isActive() && monster.isAggressive()) {
      return monster;
    }
    return null;
  }

  /**
   * Because this adds nothing, a monster sent down the animated path, with attack animations on
   * and a flash present, draws no parts.
   */
  @Override
  protected void collectLayers(Monster element, Array<DrawCall> array) {
    // monsters do not use layers
  }

  @Override
  protected void collectParts(Monster entity, Array<DrawCall> array) {
    AssetCatalog catalog = context.getSettings().sprites().getMonsters();

    // we have only one layer here
    DrawCall item = newLayerPart()
        .build(catalog.findRegion(String.valueOf(entity.getSpriteIndex())));

    // The pooled part is freed by the base class after drawing.
    array.add(item);
  }
}
