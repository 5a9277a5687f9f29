/*
 * Covers each cell reported by the range calculator with an animated underwater sprite. This
 * happens only when Visibility.canSee accepts the current pool, the player's position and the area
 * definitions. Each tile's screen position comes from the player's cell, the camera offset and the
 * player's step progress. The frame advances every 0.25 of game time.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.client.HudOverlay;
import app.world.GameWorld;
import app.proto.Body;
import game.render.Visibility;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.RangeCalculator;
import game.render.RenderContextBuilder;
import app.data.AreaData;

import java.util.Iterator;

public class UnderwaterOverlay
        extends BaseRenderer {
    /**
     * Supplies the cells covered by drawUnderwater.
     */
    private final RangeCalculator renderer;

    public UnderwaterOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
        this.renderer = new RangeCalculator(renderContextBuilder.getGame(), renderContextBuilder.getViewport(), renderContextBuilder.getLighting());
    }

    private void drawUnderwaterTile(Body.Cell2 cell2) {
        GameWorld gameWorld = context.getGame();
        Body.Cell2 cell22 = gameWorld.getPosition();
        Step.StepList stepList = (Step.StepList)gameWorld.getStepLists().get(gameWorld.getPlayerId());
        float f = StepStats.sumHorizontalProgress(stepList);
        float f2 = StepStats.sumVerticalProgress(stepList);
        CameraHolder cameraHolder = context.getViewport();
        int n = cell22.getX() - cameraHolder.getOffsetX();
        int n2 = cell22.getY() - cameraHolder.getOffsetY();
        // Example: cell x 8 with a left-edge column of 3 and no step progress gives (8-3)*32 =
        // 160.
        float f3 = (float)((cell2.getX() - n) * 32) - f;
        float f4 = (float)((cell2.getY() - n2) * 32) - f2;
        Array<TextureRegion> array = new Array<>(context.getSettings().sprites().getOthers().lookup(HudOverlay.UNDERWATER.getLowerName()));
        // Example: time 1.1 gives 4, and with 3 frames 4 % 3 = 1.
        int n3 = (int)(gameWorld.getTime() / 0.25f) % array.size;
        TextureRegion textureRegion = (TextureRegion)array.get(n3);
        this.draw2(textureRegion, f3, f4);
    }

    public void drawUnderwater() {
        GameWorld gameWorld = context.getGame();
        AreaData fog = context.getSettings().definitions().getAreas();
        // If the check fails, the whole overlay is skipped for this frame.
        if (!Visibility.canSee(gameWorld.getPool(), gameWorld.getPosition(), fog)) {
            return;
        }
        Iterator iterator = this.renderer.computeCells().iterator();
        while (iterator.hasNext()) {
            this.drawUnderwaterTile((Body.Cell2)iterator.next());
        }
    }
}
