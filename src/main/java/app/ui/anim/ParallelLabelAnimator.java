/*
 * When the slider value falls, runs a Colors2.WARNING tint and a shake together on the label. On a
 * rise or a text-only change, it runs a Colors2.POSITIVE tint alone.
 */
package app.ui.anim;

import app.util.Colors2;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.client.GameSettings;

import app.ui3.ActionHelper;
import app.ui3.AnimatedSlider;

public class ParallelLabelAnimator extends LabelAnimator {

    public ParallelLabelAnimator(GameSettings settings, AnimatedSlider slider, Label label) {
        super(settings, slider, label);
    }

    @Override
    protected Action createIncreaseAction() {
        // Actions.parallel starts both actions at once and completes when both are done.
        return Actions.parallel(ActionHelper.tint(Colors2.WARNING, 0.5f),
                ActionHelper.shake(0.5f, 4, 4f));
    }

    @Override
    protected Action createDecreaseAction() {
        return ActionHelper.tint(Colors2.POSITIVE, 0.5f);
    }

}
