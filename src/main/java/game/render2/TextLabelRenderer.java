/*
 * Draws text labels for field effects and markers. For each effect queue, it labels the first
 * effect in yellow at the effect's direction cell, but only when no tutorial is active. The first
 * marker, if any, is labelled in cyan above the player and follows the player's step progress.
 * drawLabel first wraps the text to at most 4 lines within 128 units to measure it. It then
 * centres that size on the cell with placeCell and draws through drawTextLayout using the measured
 * width.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.Layout;

import app.entity.Effect;
import app.entity.Entity;
import app.entity.Marker;
import game.geom.Size;
import app.proto.Body.Cell2;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import app.state.FieldEffects;
import app.client.EntityPlacement;
import app.world.GameWorld;

public class TextLabelRenderer extends BaseRenderer {

  private final Size size;
  private final Vector2 position;

  public TextLabelRenderer(RenderContextBuilder context) {
    super(context);
    this.size = new Size();
    this.position = new Vector2();
  }

  private void drawStatus(Effect effect) {
    if (context.getGame().getTutorial() == null) {
      // Because drawLabel subtracts its offsets, the offset of 16 raises the label 16 units.
      drawLabel(effect, effect.getDirection(), 0, 16, Color.YELLOW);
    }
  }

  private void drawLabel(Marker effect, Cell2 reference, float offsetX,
                         float offsetY, Color color) {
    String text = effect.getData().getText();
    Font font = context.getFont();
    float ratio = 128f;
    // This layout is used only to measure the text; drawTextLayout lays it out again when drawing.
    Layout status = layouter.wrapText(font, text, ratio, 4);

    size.setWidth(status.getWidth());
    size.setHeight(status.getHeight());

    GameWorld game = context.getGame();
    CameraHolder camera = context.getViewport();
    EntityPlacement.placeCell(reference, size, game, camera, position);
    // Offsets are subtracted, so positive values move the label left and up in top-down
    // coordinates.
    drawTextLayout(text, position.x - offsetX, position.y - offsetY, color, status.getWidth(), 4);
  }

  private void drawCursorLabel(Marker effect) {
    GameWorld game = context.getGame();
    Entity player = game.getPlayer();
    Step.StepList offset = game.getStepLists().get(player.getId());
    float offsetX = StepStats.sumHorizontalProgress(offset);
    float offsetY = StepStats.sumVerticalProgress(offset);
    // Horizontal progress is negated because drawLabel subtracts it, so the net x shift is
    // +progress. The net y shift is progress - 96, placing the label 96 units above the moving
    // player.
    drawLabel(effect, player.getCell(), -offsetX, 96 - offsetY, Color.CYAN);
  }

  public void render() {
    GameWorld game = context.getGame();
    FieldEffects effects = game.getFieldEffects();
    for (Array<Effect> value : effects.getEffectQueues().values()) {
      // Only the first effect of each queue is labelled, so every queue must hold at least one
      // effect.
      drawStatus(value.get(0));
    }

    Array<Marker> markers = effects.getMarkers();
    if (markers.notEmpty()) drawCursorLabel(markers.get(0));
  }
}
