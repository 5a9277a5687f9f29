/*
 * Draws the world each frame as a fixed list of render passes that share one SpriteBatch and one
 * RenderContextBuilder, then lays a light post-process over the result. The constructor wires
 * every pass to the same context, so a font set through setFont reaches all of them. A frame needs
 * update and then cleanup, in that order: update begins the batch and runs the passes, and cleanup
 * ends the batch before drawing the light. Alongside drawing, it keeps a current and a previous
 * mute state and a flag for a shader that did not compile, which the caller reads and clears.
 */
package app.world;

import app.client.ServerInfo;
import app.client.SummonTypes;
import app.client.TileCache;
import app.context.RenderContext;
import app.data.GameData;
import app.graphics.Palette;
import app.util.EventTracker;
import app.util.Language;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.github.tommyettinger.textra.Font;

import game.render.CameraHolder;
import game.render.RenderContextBuilder;
import game.render2.ActionOverlay;
import game.render2.AnimatedIconRenderer;
import game.render2.AnimatedSpriteRenderer;
import game.render2.BadgeLayer;
import game.render2.BarLayer;
import game.render2.BlackBarRenderer;
import game.render2.ChestOverlay;
import game.render2.CooldownOverlay;
import game.render2.EffectIconOverlay;
import game.render2.EntityRenderer;
import game.render2.EquipmentEffectOverlay;
import game.render2.FilteredSpriteRenderer;
import game.render2.FrameBufferRenderer;
import game.render2.GoldenHighlightOverlay;
import game.render2.GuideArrowRenderer;
import game.render2.GuildNameOverlay;
import game.render2.HealthBarRenderer;
import game.render2.IconRenderer;
import game.render2.ItemIconRenderer;
import game.render2.ItemOverlay;
import game.render2.ItemRenderer;
import game.render2.ItemRenderer2;
import game.render2.ItemRenderer3;
import game.render2.ManaShieldRenderer;
import game.render2.NameLabelOverlay;
import game.render2.NameLayer;
import game.render2.ObjectRenderer;
import game.render2.OverlayRenderer;
import game.render2.ParticleRenderer;
import game.render2.PulseRenderer;
import game.render2.SelectionRenderer;
import game.render2.ShadowLayer;
import game.render2.StatusBarRenderer;
import game.render2.StatusIconLayer;
import game.render2.StatusIconRenderer;
import game.render2.TargetOverlay;
import game.render2.TargetRenderer;
import game.render2.TextLabelRenderer;
import game.render2.DelayedRenderer;
import game.render2.TextRenderer;
import game.render2.UnderwaterOverlay;
import game.render2.ValueLabelRenderer;
import game.render2.VariantSpriteRenderer;
import game.render2.VignetteRenderer;
import game.render2.WhiteBarRenderer;

/**
 * Draws the world under the screen's stages and keeps whether the world's sounds are muted. It
 * also reports whether its shader failed to compile, so the player can be told once.
 */
public class WorldRenderer {
    private final CameraHolder cameraHolder;
    private final GameWorld world;
    private final GameData data;
    private final ShaderProgram shader;
    private final SpriteBatch batch;
    /**
     * The single context handed to every pass and to the light renderer; settings changed on it
     * after construction, such as the font, are seen by all of them.
     */
    private final RenderContextBuilder context;
    /**
     * The draw passes of a frame, from the ground up.
     */
    private final Array<Runnable> passes = new Array<>();
    /**
     * Kept out of passes because it must run after the batch has ended, from cleanup.
     */
    private final FrameBufferRenderer light;
    private Font font;
    private boolean muted;
    /**
     * The mute state just before the last setMuted or stop, which restore returns to.
     */
    private boolean mutedBefore;
    /**
     * Set only by the constructor, from the shader's compile status; after that, only clearFailure
     * changes it, so hasFailed stays true until the caller acknowledges it.
     */
    private boolean failed;
    private int width;
    private int height;

    public WorldRenderer(CameraHolder cameraHolder, GameWorld world, GameData data, EventTracker tracker, Language language,
            TileCache tiles, Palette palette, ShaderProgram shader, ServerInfo serverInfo) {
        this.cameraHolder = cameraHolder;
        this.world = world;
        this.data = data;
        this.shader = shader;
        failed = !shader.isCompiled();
        batch = new SpriteBatch();
        context = new RenderContextBuilder().setGame(world).setBatch(batch).setSettings(data).setLevel(language)
                .setViewport(cameraHolder).setLighting(tiles).setPalette(palette).setShader(shader)
                .setLightMap(serverInfo);
        // Passes draw into the same open batch in list order, so each one lands on top of those
        // added before it; reordering these lines changes what covers what.
        passes.add(new EquipmentEffectOverlay(context)::drawAll);
        passes.add(new ItemOverlay(context)::drawAll);
        passes.add(new ItemRenderer3(context)::render);
        passes.add(new ShadowLayer(context)::draw);
        // The BACK facing of the animated sprites is drawn here, beneath objects and entities; a
        // second instance with the FRONT facing is added further down, after them.
        passes.add(new AnimatedSpriteRenderer(context, AnimatedSpriteRenderer.Facing.BACK)::render);
        passes.add(new ObjectRenderer(context)::renderAll);
        passes.add(new EntityRenderer(context)::renderAll);
        passes.add(new PulseRenderer(context)::renderAll);
        passes.add(new ItemRenderer(context)::renderAll);
        passes.add(new ItemRenderer2(context)::renderAll);
        passes.add(new TargetRenderer(context)::renderAll);
        passes.add(new TargetOverlay(context)::renderAll);
        passes.add(new StatusIconRenderer(context)::renderAll);
        passes.add(new ChestOverlay(context)::renderAll);
        passes.add(new GoldenHighlightOverlay(context)::drawGoldenHighlights);
        passes.add(new AnimatedSpriteRenderer(context, AnimatedSpriteRenderer.Facing.FRONT)::render);
        // Limited to sprites of the RESPAWN_WARNING kind.
        passes.add(new FilteredSpriteRenderer(context, ObjectSet.with(SummonTypes.Kind.RESPAWN_WARNING))::render);
        passes.add(new DelayedRenderer(context)::render);
        passes.add(new VariantSpriteRenderer(context)::render);
        passes.add(new AnimatedIconRenderer(context)::render);
        passes.add(new ParticleRenderer(context)::render);
        passes.add(new ManaShieldRenderer(context)::render);
        passes.add(new SelectionRenderer(context)::render);
        passes.add(new OverlayRenderer(context)::render);
        passes.add(new TextRenderer(context)::render);
        passes.add(new TextLabelRenderer(context)::render);
        passes.add(new ItemIconRenderer(context)::render);
        passes.add(new IconRenderer(context)::render);
        passes.add(new VignetteRenderer(context)::render);
        passes.add(new BlackBarRenderer(context)::render);
        passes.add(new GuideArrowRenderer(context)::render);
        passes.add(new BarLayer(context)::draw);
        passes.add(new NameLayer(context)::draw);
        passes.add(new StatusIconLayer(context)::draw);
        passes.add(new BadgeLayer(context)::drawBadges);
        passes.add(new ActionOverlay(context)::drawActions);
        passes.add(new CooldownOverlay(context)::drawCooldowns);
        passes.add(new EffectIconOverlay(context)::drawIcons);
        passes.add(new GuildNameOverlay(context)::drawNames);
        passes.add(new NameLabelOverlay(context)::drawLabels);
        passes.add(new UnderwaterOverlay(context)::drawUnderwater);
        passes.add(new HealthBarRenderer(context)::render);
        passes.add(new StatusBarRenderer(context)::render);
        passes.add(new WhiteBarRenderer(context)::render);
        passes.add(new ValueLabelRenderer(context)::render);
        light = new FrameBufferRenderer(context);
    }

    /**
     * Draws the world's frame under the stages: every pass into the view, in order. cleanup ends
     * the frame.
     */
    public void update() {
        RenderContext viewport = cameraHolder.getViewport();
        // The viewport is applied and the batch's projection taken from its camera before begin,
        // so every pass draws in world coordinates.
        viewport.apply(true);
        batch.setProjectionMatrix(viewport.getCamera().combined);
        // The batch is left open on return; cleanup must follow, or the next begin fails because
        // the batch is still drawing.
        batch.begin();
        for (Runnable pass : passes) {
            pass.run();
        }
    }

    /**
     * Ends the frame update began, then lays the world's light over it.
     */
    public void cleanup() {
        // The batch has to be ended before the light's post-process, because that pass draws on
        // its own rather than through this batch.
        batch.end();
        light.renderPostProcess();
    }

    public CameraHolder getCameraHolder() {
        return cameraHolder;
    }

    public void setFont(Font font) {
        this.font = font;
        // The font is also pushed into the shared context, so the passes that draw text use it.
        context.setFont(font);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Muting remembers the state before it, which restore brings back.
     */
    public void setMuted(boolean muted) {
        // Example: from unmuted, setMuted(true) then restore gives unmuted again; but
        // setMuted(true) twice records true as the previous state, so restore then leaves the
        // world muted.
        mutedBefore = this.muted;
        this.muted = muted;
    }

    public void restore() {
        muted = mutedBefore;
    }

    /**
     * Stops every sound of the world for good.
     */
    public void stop() {
        // Both states are set, so a following restore cannot unmute; only a later setMuted(false)
        // clears the current state.
        muted = true;
        mutedBefore = true;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void clearFailure() {
        failed = false;
    }

    /**
     * Only the batch created here is released; the shader passed in is not disposed by this class.
     */
    public void dispose() {
        batch.dispose();
    }
}
