/*
 * Applies the same Colors2.ACCENT tint, with argument 1f, whichever way the slider value or the
 * label text changed, so the color shows no direction.
 */
package app.ui.anim;

import app.util.Colors2;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.client.GameSettings;

import app.ui3.ActionHelper;
import app.ui3.AnimatedSlider;

public class OpaqueLabelAnimator extends LabelAnimator {

    public OpaqueLabelAnimator(GameSettings settings, AnimatedSlider slider, Label label) {
        super(settings, slider, label);
    }

    @Override
    protected Action createIncreaseAction() {
        return ActionHelper.tint(Colors2.ACCENT, 1f);
    }

    @Override
    protected Action createDecreaseAction() {
        return ActionHelper.tint(Colors2.ACCENT, 1f);
    }

}
