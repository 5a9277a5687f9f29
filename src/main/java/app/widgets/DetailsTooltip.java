package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Shows a details table as a tooltip when the actor it is added to is tapped. The loader fills the
 * table first and reports when it is ready; a failed load shows nothing.
 */
public class DetailsTooltip extends ClickListener {
  private final Actor content;
  private final Loader loader;
  private final float duration;
  private Stage stage;

  public DetailsTooltip(Actor content, Loader loader) {
    this(content, loader, 0);
  }

  /** {@code duration} hides the tooltip after that many seconds. */
  public DetailsTooltip(Actor content, Loader loader, float duration) {
    this.content = content;
    this.loader = loader;
    this.duration = duration;
  }

  /** Shows the tooltip on this stage instead of the tapped actor's. */
  public void setStage(Stage stage) {
    this.stage = stage;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    Actor target = event.getListenerActor();
    loader.load(() -> TooltipManager.show(content, target, stage != null ? stage : target.getStage(), duration));
  }

  public interface Loader {
    void load(TooltipManager.ReadyListener listener);
  }
}
