package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StringBuilder;
import com.github.tommyettinger.textra.Layout;

import app.data.GameData;

import app.data.Tiles.QuestDefinition;

import app.proto.Body.Cell2;

import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.client.ItemText;
import app.client.LocalizedStrings;
import app.client.TileGeometry;

import app.world.GameWorld;

import game.geom.Size;

import game.movement.Step.StepList;
import game.movement.StepStats;

import game.render.CameraHolder;
import game.render.PathCache;
import game.render.RenderContextBuilder;
import game.render.TargetCache;

public class GuideArrowRenderer extends BaseRenderer {

  private final Size scratchRect = new Size();
  private final Vector2 position = new Vector2();

  /**
   * Caches one label per floor difference, so each text is built only once.
   */
  private final IntMap<String> labels = new IntMap<>();

  private final TargetCache arrowSource;
  private final PathCache pathSource;

  public GuideArrowRenderer(RenderContextBuilder context) {
    super(context);

    // Both caches are built once, for the world and settings given at construction.
    this.arrowSource = new TargetCache(context.getGame(), context.getSettings());
    this.pathSource = new PathCache(context.getGame(), context.getSettings());
  }

  public void render() {
    GameWorld game = context.getGame();

    // skip unless guide arrows are enabled and no tutorial is active
    if (!game.getConfig().isPlayerGuidingArrow() ||
          game.getTutorial() != null) {
      return;
    }

    // get the next target
    QuestDefinition.QuestRequirement target = arrowSource.get();

    if (target == null) {
      return;
    }

    // if there's a path, draw that instead
    Array<Array<TextureRegion>> path = pathSource.pathFor(target);
    // A path takes precedence over the arrow; the two are never drawn together.
    if (path != null) {
      drawGuideFrames(path);
      return;
    }

    drawArrow(target);
  }

  private void drawGuideFrames(Array<Array<TextureRegion>> path) {
    for (Array<TextureRegion> part : path) {
      drawGuideFrame(part);
    }
  }

  private void drawGuideFrame(Array<TextureRegion> frames) {
    GameWorld game = context.getGame();
    GameData.Sprites assets = context.getSettings().sprites();

    // position the guide
    EntityPlacement.fillSize(game.getPlayer(), assets, scratchRect);
    // Read before scratchRect is reused for the frame size below.
    float entityHeight = scratchRect.getHeight();

    // get the current frame
    float time = game.getTime();
    // About 6.7 frames per second: at time 1.0 this is 6, which is frame 2 of 4.
    int frame = (int) (time / 0.15f) % frames.size;

    // and draw it
    TextureRegion texture = frames.get(frame);

    // The guide frame is drawn at half its texture size.
    scratchRect.setWidth(texture.getRegionWidth() / 2.0f);
    scratchRect.setHeight(texture.getRegionHeight() / 2.0f);

    Cell2 activeCell = game.getPlayer().getCell();

    CameraHolder cameraHolder = context.getViewport();
    EntityPlacement.placeCell(activeCell, scratchRect, game, cameraHolder, position);

    // fetch the path of the active hero
    StepList list = game.getStepLists().get(game.getPlayerId());
    // Offsets follow the active hero's path progress, so the guide moves with it.
    float offsetX = StepStats.sumHorizontalProgress(list);
    float offsetY = StepStats.sumVerticalProgress(list);

    // draw the final texture, decrease the offset by the height of the focus entity
    drawSized(texture, position.x + offsetX, position.y + offsetY - entityHeight - 16.0f,
        scratchRect.getWidth(), scratchRect.getHeight());
  }

  /**
   * Draw an arrow at the cursor that points at the target. If the floors differ, the arrow is
   * labelled with the floor difference.
   * <p>
   * Nothing is drawn if the target is at most three cells away.
   */
  private void drawArrow(QuestDefinition.QuestRequirement target) {
    GameWorld game = context.getGame();

    // get the cursor position
    Cell2 activeCell = game.getPlayer().getCell();

    // check if we need to display the arrow
    int distance = TileGeometry.chebyshevDistance(activeCell, target.getLocation());
    // Chebyshev distance counts a diagonal step as one, so a target 3 columns and 2 rows away is
    // at 3 and shows no arrow.
    if (distance <= 3) {
      return;
    }

    // get the arrow animation
    Array<TextureRegion> regions = new Array<>(context.getSettings().sprites().getOthers()
        .lookup(HudOverlay.GUIDING_ARROW.getLowerName()));

    float time = game.getTime();
    TextureRegion frame = regions.get(frameIndex(regions.size, time));

    scratchRect.setWidth(frame.getRegionWidth());
    scratchRect.setHeight(frame.getRegionHeight());

    CameraHolder cameraHolder = context.getViewport();
    EntityPlacement.placeCell(activeCell, scratchRect, game, cameraHolder, position);

    // The angle is negated before it is passed to drawRotated.
    float angle = -TileGeometry.getAngle(activeCell, target.getLocation());

    // fetch the path of the active hero
    StepList list = game.getStepLists().get(game.getPlayerId());
    float offsetX = StepStats.sumHorizontalProgress(list);
    float offsetY = StepStats.sumVerticalProgress(list);

    float x = position.x + offsetX;
    float y = position.y + offsetY;

    drawRotated(frame, x, y, angle);

    int floorCompare = TileGeometry.compareFloor(activeCell, target.getLocation());
    if (floorCompare != 0) {
      drawLabel(floorCompare, frame, x, y, angle);
    }
  }

  private void drawLabel(int floorCompare, TextureRegion frame, float x, float y,
      float angle) {
    String text = labelText(floorCompare);
    Layout layout = layouter.layout(context.getFont(), text);
    // Centers the label on the frame: a 32-wide frame with a 20-wide label shifts it by 6.
    float horizontal = frame.getRegionWidth() / 2.0f - layout.getWidth() / 2.0f;
    float vertical = frame.getRegionHeight() / 2.0f - layout.getHeight() / 2.0f;

    x += horizontal;
    y += vertical;

    float radians = angle * MathUtils.degreesToRadians;

    // Moves the label by half the frame size along the rotated direction.
    x -= MathUtils.sin(radians) * frame.getRegionWidth() / 2.0f;
    y -= MathUtils.cos(radians) * frame.getRegionHeight() / 2.0f;

    drawText(text, x, y, Color.YELLOW);
  }

  private String labelText(int floorCompare) {
    // Labels are only built for nonzero floor differences, since drawArrow skips 0.
    if (labels.containsKey(floorCompare)) {
      return labels.get(floorCompare);
    }

    String floors = ItemText.localize(context.getLevel(), LocalizedStrings.floorsText);

    // format the text
    String plus = floorCompare < 0 ? "" : "+";
    StringBuilder builder = new StringBuilder();
    // A difference of 3 gives "+3" and -2 gives "-2", followed by a space and the localized floors
    // text.
    builder.append(plus).append(floorCompare).append(' ').append(floors);
    String result = builder.toString();

    // The cached text is not rebuilt if the level's localization changes later.
    labels.put(floorCompare, result);

    return result;
  }

  /**
   * The arrow is animated only in one of every 20 cycles; otherwise the first frame is shown.
   */
  private int frameIndex(int frames, float animationTime) {
    // One cycle lasts 0.1 s per frame: with 5 frames, time 0.25 is in cycle 0 and shows frame 2,
    // while time 3.0 is in cycle 6 and shows frame 0.
    boolean skip = (int) (animationTime / (0.1f * frames)) % 20 != 0;

    if (skip) {
      return 0;
    } else {
      int dividend = (int) (animationTime / 0.1f);
      int frame = dividend % frames;
      return frame;
    }
  }
}
