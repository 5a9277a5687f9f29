package app.ui3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

/** Creates the small attention effects that actors play. */
public class ActionHelper {
  /**
   * Moves the actor left and right {@code shakes} times by {@code distance} within
   * {@code duration} seconds, and ends where it started.
   */
  public static Action shake(float duration, int shakes, float distance) {
    float step = duration / (shakes * 4);
    SequenceAction sequence = Actions.sequence();
    for (int i = 0; i < shakes; i++) {
      sequence.addAction(Actions.moveBy(-distance, 0, step));
      sequence.addAction(Actions.moveBy(2 * distance, 0, 2 * step));
      sequence.addAction(Actions.moveBy(-distance, 0, step));
    }
    return sequence;
  }

  /** Sets the colour at once, then fades back to white over {@code duration} seconds. */
  public static Action tint(Color color, float duration) {
    return Actions.sequence(Actions.color(color), Actions.color(Color.WHITE, duration));
  }
}
