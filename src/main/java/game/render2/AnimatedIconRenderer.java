package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.proto.Body.Cell2;

import app.client.EntityPlacement;

import app.world.GameWorld;

import game.geom.Size;

import game.render.CameraHolder;
import game.render.RenderContextBuilder;

import app.proto.HeroTask.TaskInfo.TaskType;

import app.entity.Hazard;

import app.data.GameData;

/**
 * Renders the animated hazard icons.
 */
public class AnimatedIconRenderer extends BaseRenderer {

  /**
   * Scratch size and position reused for every hazard in a frame.
   */
  private final Size scratchRect = new Size();
  private final Vector2 position = new Vector2();

  public AnimatedIconRenderer(RenderContextBuilder context) {
    super(context);
  }

  private void drawAnimatedIcon(Hazard hazard) {
    GameWorld game = context.getGame();
    // determine the frame
    float time = game.getTime();
    // Four frames per second: at time 1.3 the frame is 5.
    int frame = (int) (time / 0.25f);

    GameData.Sprites assets = context.getSettings().sprites();
    // get the frames and draw correct frame
    Array<TextureRegion> hazardTextures = new Array<>(assets.getOthers().lookup(hazard.getTextureKey()));

    // Wraps around the hazard's frames: frame 5 with 4 regions shows region 1.
    TextureRegion texture = hazardTextures.get(frame % hazardTextures.size);

    // get the cell from the Hazard
    Cell2 cell = hazard.getCell();

    // and draw the texture
    CameraHolder cameraHolder = context.getViewport();
    float scale = 1.0f;

    // welcome icons are scaled by the viewport's units per pixel
    if (hazard.getType() == TaskType.WELCOME) {
      // Only welcome icons are scaled; all other kinds keep their texture size.
      scale = cameraHolder.getViewport().getUnitsPerPixel();
    }

    // set the rect of the source to our calculated rect
    scratchRect.setWidth(texture.getRegionWidth() * scale);
    scratchRect.setHeight(texture.getRegionHeight() * scale);

    // place the icon
    EntityPlacement.placeCell(cell, scratchRect, game, cameraHolder, position);

    // change the alpha to the alpha of the Hazard
    context.getBatch().setColor(1.0f, 1.0f, 1.0f, hazard.getAlpha());
    // The batch color was just reset to white, so no earlier tint carries into the icon.
    drawSized(texture, position.x, position.y, scratchRect.getWidth(),
        scratchRect.getHeight());
  }

  /**
   * Draw all animated icons in the world.
   */
  public void render() {
    GameWorld game = context.getGame();

    // draw every hazard
    for (Hazard hazard : game.getHazards().values()) {
      drawAnimatedIcon(hazard);
    }
  }
}
