package game.render2;

import app.util.ArrayPools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.Pools;

import app.entity.Entity;
import app.entity.Flash;

import app.proto.Body.Cell2;

import app.client.EntityPlacement;

import app.world.GameWorld;

import game.geom.Size;

import game.movement.Foot;

import game.render.CameraHolder;
import game.render.DrawCall;
import game.render.EntityVisibility;
import game.render.FacingRules;
import game.render.RenderContextBuilder;
import game.render.StepGait;

import app.world.WorldConfig;

import app.data.GameData;

import java.util.Comparator;

/**
 * Renders the entities selected by a subclass. Entities are sorted by grid cell
 * (row then column) and drawn with per-entity direction and status tinting.
 */
abstract class SortedEntityRenderer<C extends Entity> extends BaseRenderer {

  /**
   * Scratch objects reused for every entity, so placement results are only valid until the next
   * drawRegion call.
   */
  private final Vector2 position = new Vector2();
  private final Size frameInfo = new Size();

  /**
   * Rebuilt on every renderAll pass; it holds no entities between frames.
   */
  private final Array<C> entities = new Array<>();
  /**
   * Shared by the layered and the static path: cleared before collecting and its draw calls
   * returned to the pool after drawing.
   */
  private final Array<DrawCall> parts = new Array<>();

  /**
   * Rows ascend first, then columns, so entities in later rows are drawn over earlier ones.
   */
  private final Comparator<Entity> comparator = (first, second) -> compareDepth(first, second);

  public SortedEntityRenderer(RenderContextBuilder context) {
    super(context);
  }

  /** Apply flash/chill/transparency tints to the batch color per the current settings. */
  private void applyStatusTint(Entity entity, float delta) {
    Batch batch = context.getBatch();
    GameWorld world = context.getGame();

    WorldConfig flags = world.getConfig();

    // flash the entity white
    float flash = entity.getFlashTime();
    if (flash > 0 && flags.isDamagedEffect()) {
      // The flash scales to a blend factor: a flash of 0.25 gives 0.5, so each channel moves
      // halfway to 1 (red 0.4 becomes 0.7).
      float percent = flash / 0.5f;

      Color color = batch.getColor();
      float greenComp = color.g, blueComp = color.b, redComp = color.r;
      redComp += percent * (1 - redComp);
      greenComp += percent * (1 - greenComp);
      blueComp += percent * (1 - blueComp);
      // Alpha is forced to 1 here; the transparency step below runs last so it can still lower it.
      batch.setColor(redComp, greenComp, blueComp, 1.0f);
    }

    float chill = entity.getRecoilTime();
    if (chill > 0 && flags.isDamagedEffect()) {
      // Same scale as the flash: a chill of 0.25 gives 0.5, pushing red halfway to 1 and halving
      // green and blue.
      float percent = chill / 0.5f;

      Color color = batch.getColor();
      float greenComp = color.g, blueComp = color.b, redComp = color.r;
      redComp += percent * (1 - redComp);
      greenComp *= (1 - percent);
      blueComp *= (1 - percent);
      batch.setColor(redComp, greenComp, blueComp, 1.0f);
    }

    // apply the entity's transparency if necessary
    float alpha = EntityVisibility.alphaFor(entity, delta, world);
    // Only the alpha changes, so the flash and chill tints set above are kept.
    if (alpha != 1.0f) {
      Color color = batch.getColor();
      batch.setColor(color.r, color.g, color.b, alpha);
    }
  }

  /**
   * Compare the entities by the row of their cell, then by the column.
   */
  private int compareDepth(Entity e0, Entity e1) {
    Cell2 l0 = e0.getCell();
    Cell2 l1 = e1.getCell();

    // A negative result puts e0 first; the column only decides between entities on the same row.
    int dif = l0.getY() - l1.getY();
    if (dif != 0) {
      return dif;
    }

    return l0.getX() - l1.getX();
  }

  /**
   * Draw an entity layer. Set the color if available and draw the frame using the {@link Flash}.
   */
  private void drawLayer(C entity, Flash flash, DrawCall part) {
    Batch batch = context.getBatch();

    // apply the part's color
    if (part.getColor() != null) {
      // Without a part color the batch keeps whatever color the previous part or tint left on it.
      batch.setColor(part.getColor());
    }

    drawFrame(entity, flash, part);
  }

  /**
   * Draw the {@link Entity} with the given {@link DrawCall}.
   * <p>
   * Depending on {@link FacingRules}, directional or standing frames are drawn.
   */
  private void drawEntry(C entity, DrawCall part) {
    Batch batch = context.getBatch();

    // apply the part's color
    if (part.getColor() != null) {
      batch.setColor(part.getColor());
    }

    // if the given entity does directions, draw them
    if (FacingRules.usesDirections(entity, context)) {
      drawDirectional(entity, part);
    } else {
      // else always use the standing frames
      drawStanding(entity, part);
    }
  }

  /**
   * Position the entity to the given frame and draw it.
   */
  private void drawRegion(Entity entity, TextureRegion frame, float delta, float offsetX,
      float offsetY, float padding) {
    // Tinting starts from the batch color set by the part, so the part color must be applied
    // before this call.
    applyStatusTint(entity, delta);

    GameData.Sprites assets = context.getSettings().sprites();

    CameraHolder cameraHolder = context.getViewport();

    // load the entity's size and place it on screen
    EntityPlacement.fillSize(entity, assets, frameInfo);
    // Writes the screen position into the shared position vector using the size loaded just above.
    EntityPlacement.placeEntity(entity, frameInfo, context.getGame(), cameraHolder, position);

    // without padding, draw the region at its original size
    if (padding == 0) {
      draw2(frame, position.x - offsetX, position.y - offsetY);
    } else {
      // scale the region so that the padding is added to the entity's size
      float scaleX = (frameInfo.getWidth() + padding) / frameInfo.getWidth();
      // A 32-wide entity with padding 8 scales by 40 / 32 = 1.25 and is shifted left by 4, so it
      // grows evenly on both sides.
      float scaleY = (frameInfo.getHeight() + padding) / frameInfo.getHeight();
      float width = frame.getRegionWidth() * scaleX;
      float height = frame.getRegionHeight() * scaleY;
      float x = position.x - offsetX * scaleX;
      float y = position.y - offsetY * scaleY;

      drawSized(frame, x - padding / 2, y - padding / 2, width, height);
    }
  }

  /**
   * Draw an entity, using the layers if layered drawing is enabled and a {@link Flash}
   * exists, else fall back to drawing the static parts.
   */
  private void drawEntity(C entity) {
    GameWorld world = context.getGame();

    // A missing flash for the entity's key forces the static path even when layered drawing is on.
    Flash flash = world.getFlashes().get(entity.getId());

    if (world.getConfig().isAttackAnimations() && flash != null) {
      drawAnimatedParts(entity, flash);
    } else {
      drawStaticParts(entity);
    }
  }

  /**
   * Draw the layers at the appropriate frame with respect to the flash.
   */
  private void drawAnimatedParts(C entity, Flash flash) {
    // first collect the layers we need to draw
    parts.clear();
    // The subclass fills the list with pooled draw calls; parts was cleared so no calls from the
    // previous entity remain.
    collectLayers(entity, parts);

    // now draw the layers
    for (DrawCall part : parts) {
      drawLayer(entity, flash, part);
    }

    // The draw calls go back to the pool, so they must not be used after this.
    Pools.freeAll(parts);
  }

  /** Draw the appropriate frame for the part using the {@link Flash}. */
  private void drawFrame(Entity entity, Flash flash, DrawCall part) {
    // get the base frame from the flash object, then
    // add the frames for the facing direction
    int frame =
        flash.getStartFrame() + (entity.getFacing().getNumber() - 1) * flash.getFrameStride();

    // get the offsets for the frame
    int offsetX = part.getOffsetX(frame);
    int offsetY = part.getOffsetY(frame);

    float padding = part.getPadding();

    // if frame > #frames, use the last frame
    Array<TextureRegion> regions = part.getFrames();
    int last = regions.size;
    // Clamps to the last region: a start frame of 4 with facing 3 and stride 6 gives 16, which
    // becomes 11 when there are 12 regions.
    if (frame >= last) {
      frame = last - 1;
    }

    // now draw the region
    drawWithShader(entity, regions.get(frame), part.getShader(), part.getDelta(),
        -offsetX, -offsetY, padding);
  }

  /** Draw the entity without a {@link Flash}. */
  private void drawStaticParts(C entity) {
    parts.clear();
    collectParts(entity, parts);
    for (DrawCall part : parts) {
      drawEntry(entity, part);
    }

    Pools.freeAll(parts);
  }

  /**
   * Draw a {@link Entity} with the {@link ShaderProgram}. <br>
   * The {@link ShaderProgram} is set on the batch before the region is drawn.
   */
  private void drawWithShader(Entity entity, TextureRegion frame, ShaderProgram shaderProgram,
      float delta, float offsetX, float offsetY, float padding) {
    // The shader stays on the batch after drawing; the indexed path and renderAll reset it.
    context.getBatch().setShader(shaderProgram);

    // draw the region with the delta of the part
    drawRegion(entity, frame, delta, offsetX, offsetY, padding);
  }

  /** Adds the layers drawn with a {@link Flash} for the entity to the list. */
  protected abstract void collectLayers(C entity, Array<DrawCall> array);

  /** Adds the draw calls used without a {@link Flash} for the entity to the list. */
  protected abstract void collectParts(C entity, Array<DrawCall> array);

  /** Draw the entity in its standing frames. */
  private void drawStanding(Entity entity, DrawCall part) {
    // The standing pose is passed as the ordinal of Foot.STANDING.
    drawIndexed(entity, part, Foot.STANDING.ordinal());
  }

  private void drawIndexed(Entity entity, DrawCall part, int foot) {
    GameWorld world = context.getGame();

    // get the correct frame based on the current foot
    int frame = StepGait.pickFrame(entity, foot, world);

    // but also add the direction frame index
    int dirFrame = (entity.getFacing().getNumber() - 1) * 3;

    // a chilled entity uses the standing frame
    if (entity.getRecoilTime() > 0 && world.getConfig().isDamagedEffect()) {
      // set the standing as frame
      frame = 0;
    }

    // Each facing owns three frames: facing 2 with foot frame 1 gives 3 + 1 = 4. A chilled entity
    // still keeps its facing.
    frame += dirFrame;

    // now get the offsets for the correct frame
    int offsetX = part.getOffsetX(frame);
    int offsetY = part.getOffsetY(frame);

    float padding = part.getPadding();

    // draw with shader for the given frame
    drawWithShader(entity, part.getFrames().get(frame), part.getShader(),
        part.getDelta(), -offsetX, -offsetY, padding);
    // Resetting here keeps a part's shader from leaking into the next part.
    context.getBatch().setShader(null);
  }

  /** Draw the entity in its directional animation. */
  private void drawDirectional(Entity entity, DrawCall part) {
    // The foot advances three times per second: at time 2.5 with a count of 3, (int) 7.5 % 3 gives
    // foot 1.
    int count = Foot.ALL.size;

    // pick the foot from the elapsed time
    int foot = ((int) (context.getGame().getTime() * 3.0f)) % count;
    drawIndexed(entity, part, foot);
  }

  /** @return a {@link DrawCall} obtained from the pool */
  protected DrawCall newLayerPart() {
    // Every part obtained here is freed by the draw pass after it is drawn.
    return ArrayPools.obtain(DrawCall.class);
  }

  public void renderAll() {
    // collect the entities selected for this pass
    LongMap<Entity> entities = context.getGame().getEntities();
    // The field is cleared; the local map of the same name shadows it in this method.
    this.entities.clear();

    // collect entities from the map
    for (Entity candidate : entities.values()) {

      // let the subclass decide if the element can be used
      C entity = selectTarget(candidate);

      // A null result from the subclass leaves the entity out of this pass.
      if (entity != null) {
        this.entities.add(entity);
      }
    }

    // sort them by cell
    this.entities.sort(comparator);

    // and draw all entities on the list
    for (C entity : this.entities) {
      // Drawn in the sorted order, so later rows overlap earlier ones.
      drawEntity(entity);
    }

    // reset shaders
    context.getBatch().setShader(null);
  }

  /** @return the entity if it's selected for this pass, otherwise null. */
  protected abstract C selectTarget(Entity entity);
}
