/*
 * Watches a slider and its label and starts a color action on the label whenever the slider value
 * or the label text changes. reset, which the constructor also runs, snapshots the current value
 * and text and clears any running effect. update compares against that snapshot on each call.
 * Subclasses supply the two actions.
 */
package app.ui.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;

import app.client.GameSettings;

import app.ui3.AnimatedSlider;

public abstract class LabelAnimator {

    private final GameSettings settings;
    private final AnimatedSlider slider;
    private final Label label;

    /**
     * A separate copy of the text, needed because getText returns the label's own builder, which
     * changes along with the label.
     */
    private final StringBuilder lastText;
    private float lastValue;

    protected LabelAnimator(GameSettings settings, AnimatedSlider slider, Label label) {
        this.settings = settings;
        this.slider = slider;
        this.label = label;
        lastText = new StringBuilder();
        reset();
    }

    private void applyAnimationSettings(boolean animate) {
        // With effects off, the slider jumps straight to new values with no easing.
        slider.setAnimateDuration(animate ? 0.5f : 0);
        slider.setAnimateInterpolation(animate ? Interpolation.swing : Interpolation.linear);
    }

    public void reset() {
        lastValue = slider.getValue();
        lastText.clear();
        lastText.append(label.getText());
        label.setColor(Color.WHITE);
        label.clearActions();
        slider.updateVisualValue();
        label.invalidateHierarchy();
    }

    public void update() {
        boolean settingsEnabled = settings.isLifeBarsEffectsEnabled();
        applyAnimationSettings(settingsEnabled);

        float value = slider.getValue();
        StringBuilder text = label.getText();

        if (value != lastValue || !text.equals(lastText)) {
            // True when the value dropped, so createIncreaseAction runs for a fall; e.g. 80 to 65
            // gives true. A text-only change with an equal value takes the other branch.
            boolean increased = value < lastValue;
            lastValue = value;

            lastText.clear();
            lastText.append(text);

            // The snapshot is still updated while effects are off, so turning them back on does
            // not replay an old change.
            if (!settingsEnabled) {
                return;
            }

            // Clearing first keeps only the newest action running on the label.
            label.clearActions();
            label.invalidateHierarchy();

            if (increased) {
                label.addAction(createIncreaseAction());
            } else {
                label.addAction(createDecreaseAction());
            }
        }
    }

    protected abstract Action createIncreaseAction();

    protected abstract Action createDecreaseAction();

}
