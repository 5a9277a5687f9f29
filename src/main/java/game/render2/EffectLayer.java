/*
 * Abstract base for tile-effect layers. Sprites are cached in a particle buffer, and the buffer is
 * drawn every frame. drawAll refills the buffer only when it reports that it needs a rebuild: it
 * rebuilds it, then calls the subclass's drawEntity for each visible cell. drawEntity adds sprites
 * through drawEffect or drawEffectLayer. drawParticles then draws every buffered sprite at its
 * cell, shifted by the camera offset and the player's step progress, with the batch alpha taken
 * from the sprite's stored scale. Subclasses choose which tile ids produce effects and use the
 * drawer field to read each cell's action descriptor.
 */
package game.render2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntArray;

import app.world.GameWorld;
import app.proto.Body;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.ParticleBuffer;
import game.render.RangeCalculator;
import game.render.RenderContextBuilder;
import game.render.TextureList;
import game.render.TileTextureSelector;
import app.level.Level;
import app.data.GameDataProto.MapInfo;

import java.util.Iterator;

public abstract class EffectLayer
        extends BaseRenderer {
    /**
     * Turns a tile id and cell into regions and scales written into effectBuffer.
     */
    private final TileTextureSelector spriteBuilder;
    protected final Level drawer;
    private final RangeCalculator entities;
    /**
     * Scratch list, cleared at the start of every drawEffectLayer call.
     */
    private final TextureList effectBuffer;
    private final ParticleBuffer particleLayer;

    public EffectLayer(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
        this.spriteBuilder = new TileTextureSelector(renderContextBuilder);
        MapInfo pickerSource = renderContextBuilder.getSettings().definitions().getMaps().get(renderContextBuilder.getGame().getPool());
        this.drawer = new Level(pickerSource, renderContextBuilder.getGame().getTileEntries());
        this.entities = new RangeCalculator(renderContextBuilder.getGame(), renderContextBuilder.getViewport(), renderContextBuilder.getLighting());
        this.effectBuffer = new TextureList();
        this.particleLayer = new ParticleBuffer(renderContextBuilder.getGame(), renderContextBuilder.getViewport());
    }

    private void drawParticles() {
        float f;
        GameWorld gameWorld = context.getGame();
        Body.Cell2 cell2 = gameWorld.getPosition();
        Step.StepList stepList = (Step.StepList)gameWorld.getStepLists().get(gameWorld.getPlayerId());
        float f2 = StepStats.sumHorizontalProgress(stepList);
        float f3 = StepStats.sumVerticalProgress(stepList);
        CameraHolder cameraHolder = context.getViewport();
        int n = cell2.getX() - cameraHolder.getOffsetX();
        int n2 = cell2.getY() - cameraHolder.getOffsetY();
        TextureList textureList = this.particleLayer.getTextures();
        IntArray intArray = this.particleLayer.getXs();
        IntArray intArray2 = this.particleLayer.getYs();
        // The textures, xs and ys hold one entry per buffered sprite at the same index.
        for (int i = 0; i < textureList.size(); ++i) {
            float f4 = (float)((intArray.get(i) - n) * 32) - f2;
            f = (float)((intArray2.get(i) - n2) * 32) - f3;
            // The stored scale is used as the batch alpha for this sprite.
            float f5 = textureList.getScales().get(i);
            TextureRegion textureRegion = (TextureRegion)textureList.getRegions().get(i);
            context.getBatch().setColor(1.0f, 1.0f, 1.0f, f5);
            this.draw2(textureRegion, f4, f);
        }
    }

    /**
     * Same as drawEffectLayer with no row offset.
     */
    protected void drawEffect(Body.Cell2 cell2, int n, float f) {
        this.drawEffectLayer(cell2, n, f, 0);
    }

    /**
     * n2 is added to the cell's y, and f multiplies each sprite's scale. For example, f = 0.5 with
     * scale 0.8 stores 0.4.
     */
    protected void drawEffectLayer(Body.Cell2 cell2, int n, float f, int n2) {
        this.effectBuffer.clear();
        this.spriteBuilder.render(n, cell2, this.effectBuffer);
        // Walking backwards adds the selector's regions in reverse. Because drawParticles draws in
        // index order, the selector's first region is drawn last, on top.
        for (int i = this.effectBuffer.size() - 1; i >= 0; --i) {
            TextureRegion textureRegion = (TextureRegion)this.effectBuffer.getRegions().get(i);
            float f2 = this.effectBuffer.getScales().get(i);
            this.particleLayer.add(cell2.getX(), cell2.getY() + n2, textureRegion, f * f2);
        }
    }

    public void drawAll() {
        // Refill the particle buffer from the visible cells only when it needs rebuilding
        if (this.particleLayer.needsRebuild()) {
            this.particleLayer.rebuild();
            Iterator iterator = this.entities.computeCells().iterator();
            while (iterator.hasNext()) {
                this.drawEntity((Body.Cell2)iterator.next());
            }
        }
        // Runs every frame, so the cached sprites still appear on frames where no rebuild happens.
        this.drawParticles();
    }

    protected abstract void drawEntity(Body.Cell2 cell2);
}
