package app.stages;

import app.context.RenderContext;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * What every screen draws with: the batch its stages share, and the render context and viewport
 * of the game world.
 */
public class StageConfig {

    private final Batch batch;
    private final RenderContext renderContext;
    private final Viewport viewport;

    public StageConfig(Batch batch, RenderContext renderContext, Viewport viewport) {
        this.batch = batch;
        this.renderContext = renderContext;
        this.viewport = viewport;
    }

    public Batch getBatch() {
        return batch;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    public Viewport getViewport() {
        return viewport;
    }
}
