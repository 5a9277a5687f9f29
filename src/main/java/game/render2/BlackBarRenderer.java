/*
 * Draws two translucent black bars, alpha 0.8, that fill the screen on either side of a centred
 * map area. The map area is 480 wide in portrait and 672 otherwise, and one stretched HUD shape
 * region is used for both bars.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.client.HudOverlay;
import game.render.CameraHolder;
import game.render.RenderContextBuilder;

public class BlackBarRenderer extends BaseRenderer {

    public BlackBarRenderer(RenderContextBuilder builder) {
        super(builder, false);
    }

    public void render() {
        Batch batch = context.getBatch();
        CameraHolder cameraHolder = context.getViewport();
        Vector2 viewportSize = cameraHolder.getScreenSize();
        int mapWidth = cameraHolder.isPortrait() ? 480 : 672;
        // Each bar takes half the leftover width. For example, a landscape screen 800 wide gives
        // (800 - 672) / 2 = 64, so the bars span screen x 0 to 64 and 736 to 800.
        float barWidth = (viewportSize.x - mapWidth) / 2.0F;
        float barHeight = viewportSize.y;

        TextureRegion region = context.getSettings().sprites()
                .getOthers().findRegion(HudOverlay.SHAPE.getLowerName());
        Vector3 cameraPosition = cameraHolder.getViewport().getCamera().position;
        // Camera x minus half the screen width is the world x of the screen's left edge, so adding
        // it keeps the bars fixed on screen as the camera moves.
        float shiftX = cameraPosition.x - (viewportSize.x / 2.0F);
        float shiftY = cameraPosition.y - (viewportSize.y / 2.0F);

        batch.setColor(0.0F, 0.0F, 0.0F, 0.8F);
        drawSized(region, shiftX, -shiftY, barWidth, barHeight);

        batch.setColor(0.0F, 0.0F, 0.0F, 0.8F);
        float rightShiftX = viewportSize.x - barWidth + shiftX;
        drawSized(region, rightShiftX, -shiftY, barWidth, barHeight);
    }
}
