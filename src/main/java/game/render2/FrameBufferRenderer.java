/*
 * Draws the scene's effect layers into an offscreen buffer, then multiplies that buffer over what
 * is already on screen. The constructor builds nine layers from the render context's game,
 * settings, viewport and shared batch. renderPostProcess does nothing when light effects are off
 * in the game config. Otherwise it calls renderToBuffer to fill the buffer, then draws the
 * palette's region with a destination-colour blend. Both steps use the palette's one batch, so the
 * projection and blend function each step sets stay on that batch for whoever uses it next.
 */
package game.render2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import game.render.RenderContextBuilder;

import layer.BackgroundLayer;
import layer.BloomLayer;
import layer.LightLayer;
import layer.OverlayLayer;
import layer.ParticleLayer;
import layer.ShadowLayer;
import layer.SpriteLayer;
import layer.UiLayer;
import layer.WeatherLayer;

import stats.FrameStats;

public class FrameBufferRenderer extends BaseRenderer {

    private final BackgroundLayer backgroundPass;
    private final BloomLayer bloomPass;
    private final LightLayer lightPass;
    private final ParticleLayer particlePass;
    private final SpriteLayer spritePass;
    private final UiLayer uiPass;
    private final WeatherLayer weatherPass;
    private final ShadowLayer shadowPass;
    private final OverlayLayer overlayPass;

    public FrameBufferRenderer(RenderContextBuilder context) {
        super(context);

        var game = context.getGame();
        var config = context.getSettings();
        var viewport = context.getViewport();
        var batch = context.getPalette().getBatch();

        this.backgroundPass = new BackgroundLayer(game, config);
        this.bloomPass = new BloomLayer(game, config, viewport, batch);
        this.lightPass = new LightLayer(game, config, viewport, batch, context.getLighting());
        this.particlePass = new ParticleLayer(game, config, viewport, batch);
        this.spritePass = new SpriteLayer(game, config, viewport, batch);
        this.uiPass = new UiLayer(game, config, viewport, batch);
        this.weatherPass = new WeatherLayer(game, config, viewport, batch);
        this.shadowPass = new ShadowLayer(game, config, viewport, batch);
        this.overlayPass = new OverlayLayer(game, config, viewport, batch);
    }

    private void renderToBuffer() {
        var palette = this.context.getPalette();
        var batch = palette.getBatch();
        var buffer = palette.getBuffer();

        // Resets the batch to the world camera each frame, replacing the pixel-space projection
        // that renderPostProcess leaves on the batch.
        batch.setProjectionMatrix(this.context.getViewport().getViewport().getCamera().combined);
        buffer.begin();

        var bgColor = this.backgroundPass.getColor();
        Gdx.gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, bgColor.a);
        // The buffer starts as the background layer's colour, so that colour is what gets
        // multiplied onto the screen wherever no layer draws.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Source alpha plus one is additive, so each layer's output adds to what is already in the
        // buffer, and overlapping lights brighten rather than cover each other.
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl20.glEnable(GL20.GL_BLEND);

        batch.begin();
        // The batch applies its own blend function when it flushes, so the additive mode is set on
        // it as well as on GL directly.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

        this.lightPass.render();
        this.shadowPass.render();
        this.bloomPass.render();
        this.overlayPass.render();

        this.particlePass.render();
        this.spritePass.render();
        this.uiPass.render();
        this.weatherPass.render();

        batch.end();
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        buffer.end();
        FrameStats.tick();
    }

    public void renderPostProcess() {
        if (!this.context.getGame().getConfig().isLightEffects()) {
            return;
        }

        renderToBuffer();

        var palette = this.context.getPalette();
        var batch = palette.getBatch();
        var buffer = palette.getBuffer();
        var region = palette.getRegion();
        // A quarter of the safe-area offset both raises the quad and shortens it. For example, an
        // offset of 40 gives 10, so the draw starts at y = height + 10 and is height - 10 tall.
        float flipped = this.context.getViewport().getSafeAreaOffset() / 4.0f;
        // The ortho window spans x 0 to width and y height to 2 × height in buffer pixels, which
        // is why the draw below starts its y at buffer.getHeight().
        batch.getProjectionMatrix()
                .setToOrtho2D(0, buffer.getHeight(), buffer.getWidth(), buffer.getHeight());
        batch.begin();
        // Result = source × destination colour, and zero × destination: the screen is multiplied
        // by the buffer, so white leaves it unchanged and darker areas darken it.
        batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
        batch.draw(
                region,
                0,
                buffer.getHeight() + flipped,
                buffer.getWidth(),
                buffer.getHeight() - flipped);
        batch.end();
    }
}
