/*
 * Draws a small icon, looked up by name, beside each named player profile, and skips all icons
 * while the game is hidden. For each profile, drawIcon finds the icon through IconLookup and takes
 * alpha from the entity status. It places the icon with EntityPlacement and draws it at 8×8,
 * shifted up and left of the computed position.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.data.GameData;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.PlayerProfile;
import game.geom.Size;
import game.render.RenderContextBuilder;
import app.client.EntityPlacement;
import app.client.IconLookup;
import app.world.GameWorld;

public class IconRenderer extends BaseRenderer {

  private final Size size;
  private final Vector2 position;

  public IconRenderer(RenderContextBuilder context) {
    super(context);
    this.size = new Size();
    this.position = new Vector2();
  }

  private void drawIcon(PlayerProfile profile) {
    String name = profile.getName();
    // A profile with an empty name gets no icon, and no lookup is made for it.
    if (name.isEmpty()) return;

    TextureRegion icon = IconLookup.find(name, context.getSettings(), context.getGame());

    EntityStatus status = context.getGame().getStatuses().get(profile.getId());
    float alpha = status == null ? 1f : status.getAlpha();

    GameData.Sprites assets = context.getSettings().sprites();
    EntityPlacement.fillPosition(profile, context.getGame(), assets, context.getViewport(), position);
    EntityPlacement.fillSize(profile, context.getSettings().sprites(), size);

    Batch batch = context.getBatch();
    batch.setColor(1f, 1f, 1f, alpha);

    float centerX = 8f;
    float centerY = 8f;
    // The top-left corner sits 9 units left of and 8 units above the position. For position (100,
    // 50), the icon is drawn at (91, 42).
    drawSized(icon, position.x - centerX - 1, position.y - centerY, 8, 8);
  }

  public void render() {
    // No icons at all are drawn while the game is hidden.
    if (context.getGame().isHidden()) {
      return;
    }

    GameWorld game = context.getGame();
    for (Entity entity : game.getEntities().values()) {
      if (entity instanceof PlayerProfile) {
        PlayerProfile profile = (PlayerProfile) entity;
        drawIcon(profile);
      }
    }
  }
}
