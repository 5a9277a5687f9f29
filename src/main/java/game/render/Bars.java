package game.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.client.HudOverlay;

import game.render2.BaseRenderer;

/**
 * The small bars drawn over entities: a background as wide as the entity, and the filled part
 * over it.
 */
public class Bars {

    private static final float HEIGHT = 3;
    /**
     * One bar and the gap below it.
     */
    private static final float LINE_HEIGHT = HEIGHT + 1;

    public static float lineHeight(RenderContextBuilder context) {
        return LINE_HEIGHT;
    }

    public static void draw(BaseRenderer renderer, Vector2 position, float width, float percent,
                            Color color, Color background, float alpha) {
        RenderContextBuilder context = renderer.getContext();
        TextureRegion shape = context.getSettings().sprites().getOthers()
                .findRegion(HudOverlay.SHAPE.getLowerName());
        float filled = width * Math.max(0, Math.min(1, percent));
        context.getBatch().setColor(background.r, background.g, background.b, alpha);
        renderer.drawSized(shape, position.x, position.y, width, HEIGHT);
        context.getBatch().setColor(color.r, color.g, color.b, alpha);
        renderer.drawSized(shape, position.x, position.y, filled, HEIGHT);
    }
}
