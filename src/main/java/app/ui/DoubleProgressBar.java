/*
 * A progress bar made of two sliders stacked over each other, with evenly spread separator lines
 * on top. The back slider uses the fixed white style, and the front uses the caller's style with a
 * half-second linear animation. setProgress sends the same value to both and keeps it for
 * getValue.
 */
package app.ui;

import app.ui3.AnimatedSlider;
import app.ui3.Separator;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class DoubleProgressBar extends Stack {
    private final AnimatedSlider fillBar;
    private final AnimatedSlider animatedBar;
    private float value;

    public DoubleProgressBar(Skin skin, String animatedKnob) {
        // Defaults to 9 separators.
        this(skin, animatedKnob, 9);
    }

    public AnimatedSlider getActor() {
        return animatedBar;
    }

    public void setProgress(float value) {
        this.value = value;
        fillBar.setValue(value);
        animatedBar.setValue(value);
    }

    public float getValue() {
        return value;
    }

    public void updateVisualValue() {
        fillBar.updateVisualValue();
        animatedBar.updateVisualValue();
    }

    public DoubleProgressBar(Skin skin, String animatedKnob, int separatorCount) {
        super();
        this.fillBar = new AnimatedSlider(skin, "smallHorizontalWhite");
        this.animatedBar = new AnimatedSlider(skin, animatedKnob);
        animatedBar.setAnimateInterpolation(Interpolation.linear);
        animatedBar.setAnimateDuration(0.5f);
        Drawable fillKnob = this.fillBar.getStyle().background;

        Table table = new Table();
        // The front slider is inset by the back slider's left and right background widths so it
        // sits inside that border.
        table.add(this.animatedBar)
                .padLeft(fillKnob.getLeftWidth())
                .padRight(fillKnob.getRightWidth())
                .growX();

        add(new Stack(this.fillBar, table));

        Table linesTable = new Table();
        // A leading empty cell and one cell per separator all expand equally, which spreads the
        // lines across the width. For example, 9 separators give 10 equal-weight cells, each
        // separator at the left of its cell.
        linesTable.add().expandX();
        for (int i = 0; i < separatorCount; i++) {
            linesTable.add(new Separator(skin)).growY().expandX().left();
        }
        add(linesTable);
    }
}
