/*
 * Draws animated marker highlights on map cells. The player's cell is drawn yellow when it has a
 * step list and the movement indicator is enabled. The hostile target entity is drawn red, the
 * friendly target cyan, and finally the cursor cell white or dark grey. Every highlight goes
 * through drawHighlight, which picks a frame of the shared marker animation from game time, places
 * it on the cell, tints the batch and draws it. Entity highlights also follow in-progress step
 * movement. Later highlights are drawn over earlier ones.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.entity.Entity;
import game.geom.Size;
import app.proto.Body.Cell2;
import app.proto.TileData.ActionDescriptor;
import game.movement.Step;
import game.movement.StepStats;
import app.level.Level;
import app.data.GameDataProto.MapInfo;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import app.state.CooldownTimer;
import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.world.GameWorld;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SelectionRenderer extends BaseRenderer {

  // Tile types for which the cursor highlight is drawn dark grey.
  private static final Set<Integer> highlightTypes = new HashSet<>(Arrays.asList(7, 250, 251));

  /**
   * Built once from the map definition for the game's pool at construction, and used only to read
   * tile action descriptors when colouring the cursor.
   */
  private final Level targetPicker;
  private final Size size;
  private final Vector2 position;

  public SelectionRenderer(RenderContextBuilder context) {
    super(context);
    MapInfo rawPicker = context.getSettings().definitions().getMaps().get(context.getGame().getPool());
    this.targetPicker = new Level(rawPicker, context.getGame().getTileEntries());
    this.size = new Size();
    this.position = new Vector2();
  }

  private void highlightEntity(long target, Color color) {
    GameWorld game = context.getGame();
    Entity object = game.getEntities().get(target);
    // A target id with no matching entity draws nothing.
    if (null == object) {
      return;
    }

    Cell2 location = object.getCell();
    Step.StepList offset = game.getStepLists().get(object.getId());
    // Summed step progress shifts the highlight so it follows an entity that is mid-move.
    float offsetX = StepStats.sumHorizontalProgress(offset);
    float offsetY = StepStats.sumVerticalProgress(offset);
    drawHighlight(location, color, offsetX, offsetY);
  }

  private void highlightSelected() {
    GameWorld game = context.getGame();
    Step.StepList offset = game.getStepLists().get(game.getPlayerId());
    // The yellow cursor highlight needs both a step entry for the current level and an active
    // movement indicator.
    if (offset != null && game.getConfig().isMovementIndicator()) {
      drawHighlight(game.getPlayer().getCell(), Color.YELLOW, 0, 0);
    }
  }

  private void highlightCursor() {
    GameWorld game = context.getGame();
    // Without a trail there is no cursor cell, so no cursor highlight is drawn.
    if (game.getTrail() == null) return;
    Cell2 cursor = game.getTrail().getCell();
    Color color = isSpecialType(cursor) ? Color.DARK_GRAY : Color.WHITE;
    drawHighlight(cursor, color, 0, 0);
  }

  private void drawHighlight(Cell2 target, Color color, float offsetX, float offsetY) {
    GameWorld game = context.getGame();
    CameraHolder camera = context.getViewport();
    Array<TextureRegion> pictures = new Array<>(context.getSettings().sprites().getOthers().lookup(HudOverlay.TARGET_POSITION.getLowerName()));
    float frameTime = 0.25f;
    // Each frame lasts 0.25 s. At time 1.3 with 3 frames, 1.3 / 0.25 = 5.2 truncates to 5, and 5 %
    // 3 selects frame 2. The lookup must yield at least one frame.
    int frame = (int) (context.getGame().getTime() / frameTime) % pictures.size;
    TextureRegion unit = pictures.get(frame);
    size.setWidth(unit.getRegionWidth());
    size.setHeight(unit.getRegionHeight());
    EntityPlacement.placeCell(target, size, game, camera, position);
    // draw2 resets the batch to white afterwards, so this colour applies only to this highlight.
    context.getBatch().setColor(color);
    TextureRegion cursor = pictures.get(frame % pictures.size);
    draw2(cursor, position.x + offsetX, position.y + offsetY);
  }

  private boolean isSpecialType(Cell2 tile) {
    ActionDescriptor action = targetPicker.getActionDescriptor(tile);
    // A tile counts as special when any one of its ground, mask or roof values is in
    // highlightTypes.
    return highlightTypes.contains(action.getGround())
        || highlightTypes.contains(action.getMask())
        || highlightTypes.contains(action.getRoof());
  }

  public void render() {
    highlightSelected();

    GameWorld game = context.getGame();
    CooldownTimer timerHud = game.getTargetTimer();
    highlightEntity(timerHud.getTargetId(), Color.RED);
    highlightEntity(timerHud.getFriendlyTargetId(), Color.CYAN);
    highlightCursor();
  }
}
