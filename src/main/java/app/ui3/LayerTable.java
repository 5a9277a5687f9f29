package app.ui3;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import game.hero.HeroTemplate.Layers;

/**
 * One drawn layer of a creature or outfit: its image at the given scale. The depth is the base
 * depth plus any offset given to a copy; in a Stack the child order decides what is drawn on top.
 */
public class LayerTable extends Table {
  private final RegionImage image;
  private final Layers.Layer layer;
  private final float depth;
  private final float scale;

  public LayerTable(RegionImage image, Layers.Layer layer, float depth, float scale) {
    this.image = image;
    this.layer = layer;
    this.depth = depth;
    this.scale = scale;
    add(image).size(image.getPrefWidth() * scale, image.getPrefHeight() * scale);
  }

  /** A copy of this layer, with its own image, whose depth is moved by {@code offset}. */
  public LayerTable copyWithOffset(float offset) {
    return new LayerTable(image.copy(), layer, depth + offset, scale);
  }
}
