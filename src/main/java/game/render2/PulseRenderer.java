/*
 * Layered renderer for pets with index -1 that adds only overlay draws. A pet owned by the local
 * player, whose type id has an entry in the passive timers, pulses. Its mode frames and its
 * type-id frames are drawn together, tinted by a cosine of the timer and cross-faded by timer /
 * 10, with the type frames centred over the mode frames. Any other pet draws only its mode frames,
 * with no tint set. tintA and tintB are Color instances reused on every call.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import app.data.GameData;
import app.entity.Entity;
import app.entity.Pet;
import game.render.DrawCall;
import game.render.RenderContextBuilder;
import app.assets.AssetCatalog;
import app.world.GameWorld;

public class PulseRenderer extends LayeredEntityRenderer<Pet> {

  private final Color tintA;
  private final Color tintB;

  public PulseRenderer(RenderContextBuilder context) {
    super(context);
    tintA = new Color(Color.WHITE);
    tintB = new Color(Color.WHITE);
  }

  @Override
  protected void addBaseSprites(Pet pet, Array<DrawCall> draws) {
    // no base sprites
  }

  @Override
  protected Pet selectTarget(Entity entity) {
    if (entity.getIndex() != -1) return null;
    return entity instanceof Pet ? (Pet)entity : null;
  }

  @Override
  protected void addOverlaySprites(Pet pet, Array<DrawCall> draws) {
    GameData.Sprites assets = context.getSettings().sprites();
    AssetCatalog sprites = assets.getPets();
    GameWorld game = context.getGame();
    IntFloatMap fade = game.getPassiveTimers();
    float pulseTime;
    // Pulsing needs both ownership by the local player and a timer entry for the pet's type.
    // Otherwise the plain mode frames are drawn and the method returns.
    if (pet.getOwnerId() == game.getPlayerId() && fade.containsKey(pet.getTypeId())) {
      pulseTime = fade.get(pet.getTypeId(), 0f);
    } else {
      draws.add(newLayerPart().setRegions(sprites.lookup(pet.getMode())));
      return;
    }

    Array<TextureRegion> pixels = new Array<>(sprites.lookup(pet.getMode()));
    Array<TextureRegion> pixelsAlt = new Array<>(sprites.lookup(String.valueOf(pet.getTypeId())));

    // For example, pulseTime 0.1 gives cos(1.6) ≈ -0.029, so intensity is about 0.029. tintA's
    // alpha is then 0.99 and tintB's is 0.01. The two alphas always sum to 1, shifting weight from
    // the mode frames to the type frames as the timer grows.
    float intensity = Math.abs(MathUtils.cos(16 * pulseTime));

    tintA.set(intensity, 1 - intensity, intensity, 1 - pulseTime / 10);
    tintB.set(intensity, intensity, 1 - intensity, pulseTime / 10);

    // Both lookups must return at least one frame, because first() is read from each. Integer
    // division centres the type frame: a 48-wide mode frame and a 32-wide type frame give an
    // offset of 8.
    int diffX = (pixels.first().getRegionWidth() - pixelsAlt.first().getRegionWidth()) / 2;
    int diffY = (pixels.first().getRegionHeight() - pixelsAlt.first().getRegionHeight()) / 2;

    draws.add(newLayerPart().setRegions(pixels).tint(tintA));
    draws.add(newLayerPart().setRegions(pixelsAlt).tint(tintB).x(diffX).y(diffY));
  }
}
