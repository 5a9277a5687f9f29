package game.render2;

import com.badlogic.gdx.utils.Array;

import game.addon.AddonData;
import game.avatar.Avatar;
import game.catalog.MonsterCatalog;
import game.def.Achievements;
import game.def.Monsters;
import game.def.Mounts;
import app.entity.Entity;
import app.entity.PlayerProfile;
import game.map.Grid;
import game.outfit.Outfit;
import game.render.DrawCall;
import game.render.LayerBuilder;
import game.render.RenderContextBuilder;
import game.render.VisibilityCheck;
import game.sprite.Sprites;

/**
 * Builds layered sprites for standing profiles. The base layer is the front sheet, or the mount's
 * weapon layers for multi-tile profiles. The overlay is the back sheet, or the mount icon.
 */
public class ObjectRenderer extends ProjectileData<PlayerProfile> {

  private final LayerBuilder sprites;
  private final LayerBuilder.SourceResolver mainSprite;
  private final LayerBuilder.SourceResolver altSprite;

  public ObjectRenderer(RenderContextBuilder context) {
    super(context);
    this.sprites = new LayerBuilder(this::newLayerPart);
    // mainSprite resolves the back layers and altSprite the front layers.
    this.mainSprite = Achievements.AchievementDef::getLastScore;
    this.altSprite = Achievements.AchievementDef::getSlotRules;
  }

  private void addFrontSprites(PlayerProfile profile, Array<DrawCall> draws) {
    Avatar.BodyPart.ColorPart part = profile.getAppearance().getParts();
    Grid.Heading.Direction direction = profile.getFacing();

    MonsterCatalog map = context.getSettings().getCatalogMap().getCatalog();
    AddonData addons = context.getSettings().getCatalogMap().getAddons();

    Sprites sheet = context.getSettings().sprites().getFrontSheet();
    Sprites overlay = context.getSettings().sprites().getFrontOverlaySheet();

    // The outfit layout always comes from catalog entry 1, which must be a MonsterDef.
    Monsters.MonsterDef def = (Monsters.MonsterDef) map.get(1);
    Outfit.OutfitLayoutData outfit = def.getFrontOutfit();
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    // Front layers are shifted by -16, -16, while back layers are drawn at 0, 0.
    sprites.addLayers(draws, part, direction, addons, sheet, overlay, outfit, altSprite, -16, -16, visible);
  }

  private void addBackSprites(PlayerProfile profile, Array<DrawCall> draws) {
    Avatar.BodyPart.ColorPart part = profile.getAppearance().getParts();
    Grid.Heading.Direction direction = profile.getFacing();

    MonsterCatalog map = context.getSettings().getCatalogMap().getCatalog();
    AddonData addons = context.getSettings().getCatalogMap().getAddons();

    Sprites sheet = context.getSettings().sprites().getBackSheet();
    Sprites overlay = context.getSettings().sprites().getBackOverlaySheet();

    Monsters.MonsterDef def = (Monsters.MonsterDef) map.get(1);
    Outfit.OutfitLayoutData outfit = def.getBackOutfit();
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    sprites.addLayers(draws, part, direction, addons, sheet, overlay, outfit, mainSprite, 0, 0, visible);
  }

  private void addMultiTileSprites(PlayerProfile profile, Array<DrawCall> draws) {
    Sprites weapons = context.getSettings().sprites().getWeapons();

    Avatar.BodyPart.MountPart part = profile.getAppearance().getMountParts();
    int index = part.getIndex();
    Mounts.MountDef def = context.getSettings().getCatalogMap().getMounts().get(index);
    // A mount without a size counts as 64. The size minus 32 is halved and negated, so 64 gives
    // -16 and 96 gives -32.
    int size = def.hasSize() ? def.getSize() : 64;
    size -= 32;
    int centerX = -size / 2;
    int centerY = -size / 2;
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    Outfit.ColorLayers icon = def.getColorLayers();
    sprites.addMountLayers(draws, part, weapons, icon, centerX, centerY, visible);
  }

  private void addSimpleSprites(PlayerProfile profile, Array<DrawCall> draws) {
    Sprites icons = context.getSettings().sprites().getIcons();
    Avatar.BodyPart.MountPart part = profile.getAppearance().getMountParts();
    int index = part.getIndex();
    Outfit.ColorLayers icon = context.getSettings().getCatalogMap().getMounts().get(index).getIcon();
    boolean visible = VisibilityCheck.isVisible(profile, context.getGame());
    sprites.addMountLayers(draws, part, icons, icon, 0, 0, visible);
  }

  /**
   * A multi-tile profile uses its mount layers in place of the front sheet.
   */
  @Override
  protected void addBaseSprites(PlayerProfile profile, Array<DrawCall> draws) {
    if (profile.getAppearance().isMultiTile()) {
      addMultiTileSprites(profile, draws);
    } else {
      addFrontSprites(profile, draws);
    }
  }

  @Override
  protected PlayerProfile selectTarget(Entity entity) {
    if (entity.getIndex() != -1) return null;
    if (!(entity instanceof PlayerProfile)) return null;
    PlayerProfile object = (PlayerProfile) entity;
    // Only profiles with index -1 and stance 0 are rendered.
    return object.getStance() == 0 ? object : null;
  }

  @Override
  protected void addOverlaySprites(PlayerProfile profile, Array<DrawCall> draws) {
    if (profile.getAppearance().isMultiTile()) {
      addSimpleSprites(profile, draws);
    } else {
      addBackSprites(profile, draws);
    }
  }
}
