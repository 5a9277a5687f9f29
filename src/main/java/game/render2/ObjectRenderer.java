/*
 * Builds layered draw calls for player profiles with index -1 and stance 0, in a base pass and an
 * overlay pass. A profile flagged as a creature gets mount colour layers. The mount's colour
 * layers, centred by its size, go in the base pass, and its icon layers go in the overlay. Any
 * other profile gets outfit layers from the body definition keyed 1. Front layers go in the base
 * pass at offset -16, -16, and back layers go in the overlay with no offset. Every call passes the
 * VisibilityCheck result, and all parts are created through newLayerPart by the shared
 * LayerBuilder.
 */
package game.render2;

import com.badlogic.gdx.utils.Array;

import app.assets.AssetCatalog;
import app.data.AddonData;
import app.data.ItemCatalog.AchievementDef;
import app.data.BodyData;
import app.data.GameDataProto.BodyDef;
import app.proto.PetData.MountTemplate;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.AppearanceData.AppearanceSpec.ColorPart;
import app.proto.AppearanceData.AppearanceSpec.OutfitLayoutData;
import app.proto.Body.BodyPart.Direction;
import game.hero.HeroTemplate.ColorLayers;
import game.hero.HeroTemplate.Layers;
import game.render.DrawCall;
import game.render.LayerBuilder;
import game.render.RenderContextBuilder;
import game.render.VisibilityCheck;

public class ObjectRenderer extends LayeredEntityRenderer<PlayerProfile> {

  private final LayerBuilder sprites;
  /**
   * These are the resolvers handed to addCharacterLayers. mainSprite reads getBack and pairs with
   * the back layers; altSprite reads getFront and pairs with the front layers.
   */
  private final LayerBuilder.SourceResolver mainSprite;
  private final LayerBuilder.SourceResolver altSprite;

  public ObjectRenderer(RenderContextBuilder context) {
    super(context);
    this.sprites = new LayerBuilder(this::newLayerPart);
    this.mainSprite = AchievementDef::getBack;
    this.altSprite = AchievementDef::getFront;
  }

  private void addFrontSprites(PlayerProfile profile, Array<DrawCall> draws) {
    OutfitLayoutData part = profile.getAppearance().getOutfit();
    Direction direction = profile.getFacing();

    BodyData map = context.getSettings().definitions().getBodies();
    AddonData addons = context.getSettings().definitions().getAddons();

    AssetCatalog sheet = context.getSettings().sprites().getOutfits();
    AssetCatalog overlay = context.getSettings().sprites().getAddons();

    BodyDef def = map.get(1);
    Layers outfit = def.getFrontLayers();
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    // Front layers are shifted by -16 on both axes. The back layers below use no shift.
    sprites.addCharacterLayers(draws, part, direction, addons, sheet, overlay, outfit, altSprite, -16, -16, visible);
  }

  private void addBackSprites(PlayerProfile profile, Array<DrawCall> draws) {
    OutfitLayoutData part = profile.getAppearance().getOutfit();
    Direction direction = profile.getFacing();

    BodyData map = context.getSettings().definitions().getBodies();
    AddonData addons = context.getSettings().definitions().getAddons();

    AssetCatalog sheet = context.getSettings().sprites().getOutfits();
    AssetCatalog overlay = context.getSettings().sprites().getAddons();

    BodyDef def = map.get(1);
    Layers outfit = def.getBackLayers();
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    sprites.addCharacterLayers(draws, part, direction, addons, sheet, overlay, outfit, mainSprite, 0, 0, visible);
  }

  private void addMultiTileSprites(PlayerProfile profile, Array<DrawCall> draws) {
    AssetCatalog weapons = context.getSettings().sprites().getMounts();

    ColorPart part = profile.getAppearance().getColorPart();
    int index = profile.getMountId();
    MountTemplate def = context.getSettings().definitions().getMounts().get(index);
    // Mount size defaults to 64 when the definition has none. Subtracting 32 and negating half
    // gives the offset, so 64 becomes -16 on both axes and 96 becomes -32.
    int size = def.hasSize() ? def.getSize() : 64;
    size -= 32;
    int centerX = -size / 2;
    int centerY = -size / 2;
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    ColorLayers icon = def.getColorLayers();
    sprites.addColorLayers(draws, part, weapons, icon, centerX, centerY, visible);
  }

  private void addSimpleSprites(PlayerProfile profile, Array<DrawCall> draws) {
    AssetCatalog icons = context.getSettings().sprites().getMounts();
    ColorPart part = profile.getAppearance().getColorPart();
    int index = profile.getMountId();
    ColorLayers icon = context.getSettings().definitions().getMounts().get(index).getIcon();
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    // The overlay icon layers for creatures are drawn without any offset.
    sprites.addColorLayers(draws, part, icons, icon, 0, 0, visible);
  }

  @Override
  protected void addBaseSprites(PlayerProfile profile, Array<DrawCall> draws) {
    // The creature flag decides between mount layers and outfit layers. The same test in
    // addOverlaySprites keeps the two passes consistent.
    if (profile.getAppearance().getCreature()) {
      addMultiTileSprites(profile, draws);
    } else {
      addFrontSprites(profile, draws);
    }
  }

  @Override
  protected PlayerProfile selectTarget(Entity entity) {
    // Only profiles with index -1 and stance 0 are returned. Every other entity maps to null.
    if (entity.getIndex() != -1) return null;
    if (!(entity instanceof PlayerProfile)) return null;
    PlayerProfile object = (PlayerProfile) entity;
    return object.getStance() == 0 ? object : null;
  }

  @Override
  protected void addOverlaySprites(PlayerProfile profile, Array<DrawCall> draws) {
    if (profile.getAppearance().getCreature()) {
      addSimpleSprites(profile, draws);
    } else {
      addBackSprites(profile, draws);
    }
  }
}
