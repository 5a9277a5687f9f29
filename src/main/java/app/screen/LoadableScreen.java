/*
 * Base for screens that load content during updates while a cache value exists. Each update closes
 * the screen when that value is null, otherwise calls loadContent until markReady is called;
 * hiding clears the cache.
 */
package app.screen;

import app.panel.BasePanel;
import app.context.GameContext;

public abstract class LoadableScreen extends BasePanel
{
  private boolean ready;
  private final core.EventBus navigator = windows;
  public LoadableScreen(GameContext context) { super(context); }
  protected boolean isReady() { return ready; }
  protected void markReady(boolean open) { ready = true; if (!open) navigator.close(this); }

  @Override protected void onHide()
  {
    super.onHide();
    context.getCache().clear();
  }

  @Override protected void onUpdate()
  {
    if (context.getCache().getValue() == null)
      markReady(false);
    else if(!ready)
      loadContent();
  }

  protected abstract void loadContent();
}
