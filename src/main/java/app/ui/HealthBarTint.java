/*
 * Recolors an AnimatedSlider's knob to match a progress ratio. applyTint asks BarColors for the
 * ratio's color and compares it with the color read back from the current knob. Only when the two
 * differ does it install a new style built from the skin's white region.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import game.render.BarColors;
import app.ui3.AnimatedSlider;

public class HealthBarTint {
    private static final String WHITE_REGION_NAME = "progress_white";

    private static ProgressBar.ProgressBarStyle createBarStyle(Color color, Skin skin) {
        TextureRegion base = skin.getRegion(WHITE_REGION_NAME);
        TextureRegionDrawable baseDrawable = new TextureRegionDrawable(base);
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        // Knob and knobBefore share one tinted drawable, so the filled part and the knob show the
        // same color.
        style.knob = style.knobBefore = baseDrawable.tint(color);
        return style;
    }

    private static Color getTint(AnimatedSlider bar) {
        Drawable drawable = bar.getStyle().knob;
        // Any knob that is not a SpriteDrawable, such as one from a style not built here, counts
        // as white.
        return drawable instanceof SpriteDrawable
                ? ((SpriteDrawable) drawable).getSprite().getColor()
                : Color.WHITE;
    }

    public static void applyTint(AnimatedSlider bar, float progress, Skin skin) {
        Color color = BarColors.forRatio(progress);
        // Returning early keeps repeated calls with an unchanged color from allocating a new
        // style.
        if (getTint(bar).equals(color)) {
            return;
        }
        bar.setStyle(createBarStyle(color, skin));
    }
}
