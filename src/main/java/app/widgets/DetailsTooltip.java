package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Shows a details table as a tooltip when the actor it is added to is tapped. The loader fills the
 * table first and reports when it is ready; a failed load shows nothing.
 */
public class DetailsTooltip extends ClickListener {
  private final Actor content;
  private final Loader loader;
  private final float duration;

  public DetailsTooltip(Actor content, Loader loader) {
    this(content, loader, 0);
  }

  /** {@code duration} hides the tooltip after that many seconds. */
  public DetailsTooltip(Actor content, Loader loader, float duration) {
    this.content = content;
    this.loader = loader;
    this.duration = duration;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    Actor target = event.getListenerActor();
    loader.load(() -> TooltipManager.show(content, target, duration));
  }

  public interface Loader {
    void load(TooltipManager.ReadyListener listener);
  }
}
