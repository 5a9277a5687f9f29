/*
 * Draws an animated effect sprite on each cell reported by the range calculator. This happens only
 * while the player state is enabled and the ability state has an animation other than NONE.
 * drawIcons decides once per frame whether hidden cells are included. drawIcon then converts each
 * cell to screen pixels from the player's cell, the camera offset and the player's in-progress
 * step movement. It sets the batch alpha from the ability state and picks the frame from game
 * time. The Level built in the package constructor from the current pool's map info supplies each
 * cell's action descriptor.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.world.GameWorld;
import app.proto.Body;
import app.proto.TileData.ActionDescriptor;
import app.proto.AnimBindings.Anim;
import app.rules.EffectFactory;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.RangeCalculator;
import game.render.RenderContextBuilder;
import app.level.Level;
import app.data.GameDataProto.MapInfo;
import app.entity.AbilityState;

import java.util.Iterator;

public class EffectIconOverlay
        extends BaseRenderer {
    /**
     * Supplies the cells iterated in drawIcons.
     */
    private final RangeCalculator renderer;
    private final Level textLayout;

    public EffectIconOverlay(RenderContextBuilder renderContextBuilder) {
        // Builds the range calculator from the game, viewport and lighting; the package
        // constructor accepts one ready-made.
        this(renderContextBuilder, new RangeCalculator(renderContextBuilder.getGame(), renderContextBuilder.getViewport(), renderContextBuilder.getLighting()));
    }

    private void drawIcon(Body.Cell2 cell2, boolean bl) {
        GameWorld gameWorld = context.getGame();
        Body.Cell2 cell22 = gameWorld.getPosition();
        ActionDescriptor actionDescriptor = this.textLayout.getActionDescriptor(cell2);
        // A cell whose descriptor is hidden is skipped unless the caller allowed hidden cells.
        if (actionDescriptor.getHidden() && !bl) {
            return;
        }
        Step.StepList stepList = (Step.StepList)gameWorld.getStepLists().get(gameWorld.getPlayerId());
        // The player's summed step progress is subtracted from the position, so icons shift with
        // partial movement between cells.
        float f = StepStats.sumHorizontalProgress(stepList);
        float f2 = StepStats.sumVerticalProgress(stepList);
        CameraHolder cameraHolder = context.getViewport();
        // n is the world column at the left screen edge: the player's x minus the camera's x
        // offset.
        int n = cell22.getX() - cameraHolder.getOffsetX();
        int n2 = cell22.getY() - cameraHolder.getOffsetY();
        // Example: cell x 12, player x 10, offset 5 gives n = 5, so (12-5)*32 = 224, minus the
        // horizontal progress.
        float f3 = (float)((cell2.getX() - n) * 32) - f;
        float f4 = (float)((cell2.getY() - n2) * 32) - f2;
        // The frame counter advances every 0.1 of game time and wraps by frame count at the modulo
        // below.
        int n3 = (int)(gameWorld.getTime() / 0.1f);
        AbilityState abilityState = gameWorld.getAbilityState();
        context.getBatch().setColor(1.0f, 1.0f, 1.0f, abilityState.getAlpha());
        // The effect frames are keyed by the animation's number as a decimal string.
        Array<TextureRegion> array = new Array<>(context.getSettings().sprites().getEffects().lookup(String.valueOf(abilityState.getAnim().getNumber())));
        int n4 = n3 % array.size;
        TextureRegion textureRegion = (TextureRegion)array.get(n4);
        this.draw2(textureRegion, f3, f4);
    }

    public void drawIcons() {
        GameWorld gameWorld = context.getGame();
        if (!gameWorld.getPlayerState().isEnabled()) {
            return;
        }
        if (gameWorld.getAbilityState().getAnim() == Anim.NONE) {
            return;
        }
        boolean bl = EffectFactory.isEffectActive(gameWorld);
        boolean bl2 = gameWorld.getNightFactor() > 0.0f;
        boolean bl3 = gameWorld.getPlayerState().isBlocked();
        // Hidden cells are also drawn while the effect is active, or when blocked with no night factor
        boolean bl4 = false;
        if (bl || !bl2 && bl3) {
            bl4 = true;
        }
        Iterator iterator = this.renderer.computeCells().iterator();
        while (iterator.hasNext()) {
            this.drawIcon((Body.Cell2)iterator.next(), bl4);
        }
    }

    EffectIconOverlay(RenderContextBuilder renderContextBuilder, RangeCalculator rangeCalculator) {
        super(renderContextBuilder);
        this.renderer = rangeCalculator;
        // Map info is chosen by the game's current pool and paired with the world's tile entries.
        MapInfo pickerSource = renderContextBuilder.getSettings().definitions().getMaps().get(renderContextBuilder.getGame().getPool());
        this.textLayout = new Level(pickerSource, renderContextBuilder.getGame().getTileEntries());
    }
}
