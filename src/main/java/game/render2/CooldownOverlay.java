/*
 * Draws at most one cooldown indicator beside the local player: an animated icon with a
 * translucent radial progress square laid over it. drawCooldowns picks the first running timer in
 * a fixed order: attack cooldown, then pet delay, then mount recovery (only while a mount is
 * active). It passes that timer's remaining value and maximum to drawCooldownRing. The ring picks
 * the icon frame from the remaining time, cuts the matching 32x32 progress frame from the radial
 * sheet, and places both using the player's placement.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.client.EntityPlacement;
import app.client.HudOverlay;
import app.world.GameWorld;
import app.assets.AssetCatalog;
import app.entity.PlayerProfile;
import app.data.GameData;
import game.geom.RadialMath;
import game.geom.Size;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;

public class CooldownOverlay
        extends BaseRenderer {
    /**
     * Reset to the whole radial sheet on every call and then narrowed to one frame. The reset must
     * come first, because the narrowing offsets from the region's current origin.
     */
    private final TextureRegion progressRegion = new TextureRegion();
    private final Vector2 anchor = new Vector2();
    private final Size barSize = new Size();

    public CooldownOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
    }

    private void drawCooldownRing(HudOverlay hudOverlay, float f, float f2) {
        AssetCatalog assetCatalog = context.getSettings().sprites().getOthers();
        Array<TextureRegion> array = new Array<>(assetCatalog.lookup(hudOverlay.getLowerName()));
        // The icon frame advances every 0.25 of remaining time. For example, 0.6 remaining gives
        // 0.6/0.25 = 2.4, truncated to 2, then taken modulo the frame count.
        int n = (int)(f / 0.25f) % array.size;
        TextureRegion textureRegion = (TextureRegion)array.get(n);
        TextureRegion textureRegion2 = assetCatalog.findRegion(HudOverlay.RADIAL_PROGRESS.getLowerName());
        this.progressRegion.setRegion(textureRegion2);
        // Pick the 32x32 frame of the radial progress sheet matching the elapsed percentage
        int n2 = 100 - (int)(f / f2 * 100.0f);
        // With remaining 3 of maximum 12, 3/12*100 = 25, so 75 is passed together with the
        // 32-pixel frame size and the sheet width to get the frame's x and y offsets.
        int n3 = RadialMath.offsetX(n2, 32, 1, textureRegion2.getRegionWidth());
        int n4 = RadialMath.offsetY(n2, 32, 1, textureRegion2.getRegionWidth());
        this.progressRegion.setRegion(this.progressRegion.getRegionX() + n3, this.progressRegion.getRegionY() + n4, 32, 32);
        GameWorld gameWorld = context.getGame();
        GameData.Sprites assets = context.getSettings().sprites();
        CameraHolder cameraHolder = context.getViewport();
        PlayerProfile playerProfile = gameWorld.getPlayer();
        EntityPlacement.fillPosition(playerProfile, gameWorld, assets, cameraHolder, this.anchor);
        EntityPlacement.fillSize(playerProfile, assets, this.barSize);
        // This x puts the icon's right edge at anchor.x plus the player's width: x + iconWidth =
        // anchor.x + barWidth.
        float f3 = this.anchor.x - (float)textureRegion.getRegionWidth() + this.barSize.getWidth();
        float f4 = this.anchor.y;
        this.draw2(textureRegion, f3, f4);
        // Half-transparent black tint for the progress frame. The frame is then stretched to the
        // icon's full size at the same spot.
        context.getBatch().setColor(0.0f, 0.0f, 0.0f, 0.5f);
        this.drawSized(this.progressRegion, f3, f4, textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
    }

    public void drawCooldowns() {
        GameWorld gameWorld = context.getGame();
        // When cooldown display is off for the player state, nothing is drawn.
        if (!gameWorld.getPlayerState().isCooldownVisible()) {
            return;
        }
        float f = gameWorld.getCooldown();
        // Each branch returns after drawing, so a running attack cooldown hides the pet and mount
        // timers.
        if (f > 0.0f) {
            this.drawCooldownRing(HudOverlay.ATTACK_COOLDOWN, f, gameWorld.getAttackCooldownMax());
            return;
        }
        f = gameWorld.getDelay();
        if (f > 0.0f) {
            this.drawCooldownRing(HudOverlay.PET_COOLDOWN, f, gameWorld.getPetCooldownMax());
            return;
        }
        f = gameWorld.getRecovery();
        if (f > 0.0f && gameWorld.getActiveMount() != null) {
            this.drawCooldownRing(HudOverlay.MOUNT_COOLDOWN, f, gameWorld.getMountCooldownMax());
        }
    }
}
