/*
 * Draws a looping aura animation for each player profile in the world, choosing the sheet from the
 * profile's aura variant and this renderer's facing. render visits every entity and passes each
 * profile to drawUnit. drawUnit resolves the variant and looks up frames by a key such as
 * "3_front". It then picks a frame from game time, computes size and position through
 * EntityPlacement, sets the batch alpha from the entity status and the hidden-state fade, and
 * hands the frame to draw2. keyBuilder, size and position are scratch objects reused on every
 * call, so calls must not overlap.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import app.data.GameData;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.PlayerProfile;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.EffectMath;
import game.render.RenderContextBuilder;
import j4.CosmeticSelection;
import app.client.EntityPlacement;
import app.world.GameWorld;

public class AnimatedSpriteRenderer extends BaseRenderer {

  /**
   * The key is appended after the variant number and an underscore to build the aura lookup name.
   */
  public enum Facing {
    FRONT("front"),
    BACK("back");

    private final String key;

    Facing(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }
  }

  private final com.badlogic.gdx.utils.StringBuilder keyBuilder;
  private final Size size;
  private final Vector2 position;
  private final Facing facing;

  public AnimatedSpriteRenderer(RenderContextBuilder context, Facing facing) {
    super(context);
    this.facing = facing;
    this.keyBuilder = new com.badlogic.gdx.utils.StringBuilder();
    this.size = new Size();
    this.position = new Vector2();
  }

  private void drawUnit(PlayerProfile profile) {
    int variant = getVariant(profile);
    // A variant of 0 means the profile has no aura, so nothing is looked up or drawn.
    if (variant == 0) {
      return;
    }

    GameWorld game = context.getGame();
    GameData.Sprites assets = context.getSettings().sprites();
    keyBuilder.clear();
    keyBuilder.append(variant).append('_').append(facing.getKey());
    Array<TextureRegion> picture = new Array<>(assets.getAuras().lookup(keyBuilder.toString()));
    // An empty lookup skips the profile, which also keeps the modulo below from dividing by zero.
    if (picture.isEmpty()) {
      return;
    }

    float frameTime = 0.15f;
    // Each frame lasts 0.15 s. At time 1.0 with 4 frames, 1.0 / 0.15 = 6.67 truncates to 6, and 6
    // % 4 selects frame 2.
    int frame = (int) (context.getGame().getTime() / frameTime) % picture.size;
    TextureRegion unit = picture.get(frame);

    CameraHolder camera = context.getViewport();
    EntityPlacement.fillSize(profile, assets, size);
    EntityPlacement.fillPosition(profile, game, assets, camera, position);

    EntityStatus status = context.getGame().getStatuses().get(profile.getId());
    // Entities without a status entry are drawn fully opaque. While the game is hidden, alpha is
    // further scaled by EffectMath.fadeFactor.
    float alpha = status == null ? 1f : status.getAlpha();
    alpha = game.isHidden() ? alpha * EffectMath.fadeFactor(game, profile) : alpha;

    Batch batch = context.getBatch();
    batch.setColor(1f, 1f, 1f, alpha);

    // Half the size difference centres the frame over the entity. A 48-wide frame over a 32-wide
    // entity gives 8, so the frame starts 8 units left of the position.
    float centerX = (unit.getRegionWidth() - size.getWidth()) / 2;
    float centerY = (unit.getRegionHeight() - size.getHeight()) / 2;
    // For a profile with a non-zero stance and index -1, the aura is drawn 10 units lower in the
    // top-down coordinates that draw2 uses.
    if (profile.getStance() != 0 && profile.getIndex() == -1) {
      centerY -= 10;
    }

    // draw2 resets the batch colour to white afterwards, so the alpha set above affects only this
    // frame.
    draw2(unit, position.x - centerX, position.y - centerY);
  }

  /**
   * For the local player, the currently selected cosmetics take precedence when present. Every
   * other profile uses the aura id from its appearance.
   */
  private int getVariant(PlayerProfile profile) {
    GameWorld game = context.getGame();
    CosmeticSelection map = game.getOwnedItems().getCosmetics();

    if (profile == game.getPlayer() && map != null) {
      return map.getAuraId();
    }

    return profile.getAppearance().getAuraId();
  }

  public void render() {
    GameWorld game = context.getGame();
    for (Entity entity : game.getEntities().values()) {
      if (entity instanceof PlayerProfile) {
        PlayerProfile profile = (PlayerProfile) entity;
        drawUnit(profile);
      }
    }
  }
}
