package app.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Shows one details tooltip at a time above the actor it describes. A touch anywhere outside the
 * tooltip hides it.
 */
public class TooltipManager {
  private static Actor shown;
  private static Stage listeningStage;

  private static final InputListener outsideTouch = new InputListener() {
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      if (shown != null && !event.getTarget().isDescendantOf(shown)) {
        hide();
      }
      return false;
    }
  };

  /** {@code duration} hides the tooltip after that many seconds; 0 keeps it until a touch. */
  public static void show(Actor content, Actor target, float duration) {
    show(content, target, target.getStage(), duration);
  }

  /** Shows the tooltip on {@code stage}, placed by the target's position on its own stage. */
  public static void show(Actor content, Actor target, Stage stage, float duration) {
    if (stage == null || target.getStage() == null) {
      return;
    }
    hide();
    shown = content;
    content.clearActions();
    content.getColor().a = 1;
    stage.addActor(content);
    Vector2 position = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, target.getHeight()));
    // Centred above the target, kept inside the stage.
    float x = Math.max(0, Math.min(position.x - content.getWidth() / 2, stage.getWidth() - content.getWidth()));
    float y = Math.max(0, Math.min(position.y, stage.getHeight() - content.getHeight()));
    content.setPosition(x, y);
    content.toFront();
    if (duration > 0) {
      content.addAction(Actions.delay(duration, Actions.run(TooltipManager::hide)));
    }
    listeningStage = stage;
    stage.addCaptureListener(outsideTouch);
  }

  public static void hide() {
    if (shown != null) {
      shown.remove();
      shown = null;
    }
    if (listeningStage != null) {
      listeningStage.removeCaptureListener(outsideTouch);
      listeningStage = null;
    }
  }

  /** Told when the tooltip's content has loaded and can be shown. */
  public interface ReadyListener {
    void onReady();
  }
}
