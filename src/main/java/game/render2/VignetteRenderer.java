package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.client.HudOverlay;

import app.world.GameWorld;

import game.render.RenderContextBuilder;

import app.data.GameData;

/** Draws a red vignette while the focus entity is chilled. */

public class VignetteRenderer extends BaseRenderer {

  /**
   * A copy, so changing its alpha never alters the shared Color.RED constant.
   */
  private final Color vignetteColor = new Color(Color.RED);

  public VignetteRenderer(RenderContextBuilder context) {
    super(context, false);
  }

  private void drawVignette(TextureRegion frame, float chill) {
    // get the current viewport width and height
    Vector2 size = context.getViewport().getScreenSize();
    float width = size.x;
    float height = size.y;

    // the vignette fades with the chill
    vignetteColor.a = (chill / 0.5f) * 0.5f;
    // The alpha works out equal to the chill: a chill of 0.25 gives alpha 0.25.
    context.getBatch().setColor(vignetteColor);

    // draw the vignette
    drawSized(frame, 0, 0, width, height);
  }

  /**
   * Draw a vignette and tint the color with red when the focus entity is chilled.
   */
  public void render() {
    GameWorld game = context.getGame();

    // vignette flag enabled
    if (!game.getConfig().isDamageVignette()) {
      return;
    }

    // if the focus entity isn't chilled, skip the vignette
    float chill = game.getPlayer().getRecoilTime();
    // Only exactly zero skips the vignette; any other chill value draws it.
    if (chill == 0) {
      return;
    }

    GameData.Sprites assets = context.getSettings().sprites();

    // Looked up by the overlay's lower-case name on every frame.
    TextureRegion frame = assets.getOthers().findRegion(HudOverlay.VIGNETTE.getLowerName());

    drawVignette(frame, chill);
  }
}
