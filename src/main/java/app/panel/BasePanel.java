package app.panel;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.assets.Assets;
import app.client.GameSettings;
import app.context.GameContext;
import app.net.ActionQueue;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.IconButtonFactory;
import app.widgets.IconButton;
import app.world.GameWorld;
import core.EventBus;

/**
 * Base for game windows: an AppDialog with the window's icon, title and a close button, around the
 * content that the subclass builds. It copies the context's services into fields at construction.
 * The dialog and its content are built when first needed; from then on the host calls
 * {@link #update()} every frame, shown or not.
 */
public abstract class BasePanel {
  protected final GameContext context;
  protected final Assets assets;
  protected final GameWorld game;
  protected final GameSettings preferences;
  protected final ActionQueue connection;
  protected final EventBus windows;
  protected final Stage stage;
  private final boolean draggable;
  private AppDialog dialog;
  private IconButton closeButton;
  private Actor contentActor;
  private Vector2 placement;
  private boolean notification;
  private float lastWidth;
  private float lastHeight;

  public BasePanel(GameContext context) {
    this(context, false);
  }

  /** A draggable window can be resized by dragging its edges. */
  public BasePanel(GameContext context, boolean draggable) {
    this.context = context;
    this.draggable = draggable;
    assets = context.getAssets();
    game = context.getWorld();
    preferences = context.getSettings();
    connection = context.getActionQueue();
    windows = context.getEventBus();
    stage = context.getStage();
  }

  protected abstract String getTitle();

  public abstract Image getIcon();

  protected abstract Actor createContent();

  /** Names the window's dialog, for example "chat"; null leaves it unnamed. */
  protected String getKey() {
    return null;
  }

  /** Runs before the dialog is shown. */
  protected void onShow() {
  }

  /** Runs once the dialog is on the stage, for example to point at one of its widgets. */
  protected void onShown() {
  }

  /** Runs first when the window is shown, to store the state that the window starts from. */
  protected void commitSelection() {
  }

  /** Runs after {@link #commitSelection()} when the window is shown, to fill in its widgets. */
  protected void initData() {
  }

  /** Runs after the dialog is hidden. */
  protected void onHide() {
  }

  /** Runs when the window is disposed of. */
  protected void onDispose() {
  }

  /** Runs when the window's size has changed since the last frame, as when the player drags it. */
  protected void onResize() {
  }

  /** Runs after {@link #onResize()}, to lay the content out for the new size. */
  protected void onLayout() {
  }

  /** True for a window as tall as the stage. */
  protected boolean isFullHeight() {
    return false;
  }

  /** Runs every frame while the window is shown. */
  protected void onUpdate() {
  }

  /**
   * Runs every frame once the content is built, to bring it up to date. Returning true tells that
   * it changed: the window is laid out again, or marks a notification while it is hidden.
   */
  protected boolean needsRebuild() {
    return false;
  }

  /** True for a window that the host keeps open when another window opens. */
  protected boolean isPersistent() {
    return false;
  }

  /** What {@link #isPersistent()} answers, for the host. */
  public boolean staysOpen() {
    return isPersistent();
  }

  public AppDialog getDialog() {
    if (dialog == null) {
      dialog = new AppDialog(getTitle(), assets.getSkin());
      dialog.setName(getKey());
      // the side icons switch between windows while one is open, so a window holds no taps outside it
      dialog.setModal(false);
      dialog.setResizable(draggable);
      closeButton = IconButtonFactory.create(assets, "button_close");
      closeButton.setName("closeButton");
      closeButton.addListener(new ActionClickListener() {
        @Override
        public void onClick() {
          close();
        }
      });
      dialog.setTitleParts(getIcon(), dialog.getTitleLabel(), closeButton);
      buildContent();
    }
    return dialog;
  }

  private void buildContent() {
    Table table = dialog.getContentTable();
    table.clearChildren();
    contentActor = createContent();
    table.add(contentActor).grow();
  }

  protected Actor getContent() {
    return contentActor;
  }

  protected Actor getCloseButton() {
    getDialog();
    return closeButton;
  }

  public boolean isShown() {
    return dialog != null && dialog.getStage() != null;
  }

  public boolean isDraggable() {
    return draggable;
  }

  public boolean hasNotification() {
    return notification;
  }

  /** Gives the window this width and height, as the player last left it. */
  public void setPlacement(Vector2 size) {
    placement = size;
    if (isShown()) {
      applyPlacement();
    }
  }

  private void applyPlacement() {
    if (placement != null) {
      dialog.setSize(placement.x, placement.y);
    }
  }

  public void show() {
    getDialog();
    notification = false;
    commitSelection();
    initData();
    onShow();
    dialog.pack();
    applyPlacement();
    if (isFullHeight()) {
      dialog.setHeight(stage.getHeight());
    }
    dialog.show(stage);
    if (isFullHeight()) {
      // Dialog.show packs the dialog to its preferred size again.
      dialog.setHeight(stage.getHeight());
      dialog.centerAndFront();
    }
    lastWidth = dialog.getWidth();
    lastHeight = dialog.getHeight();
    onShown();
  }

  public void close() {
    if (isShown()) {
      dialog.hide();
      onHide();
    }
  }

  /** Closes the window for good. */
  public void dispose() {
    close();
    onDispose();
  }

  /**
   * Sizes the dialog to its content again, keeping its top left corner where it is; content that
   * runs it off the stage centres it again on that side, as AppDialog centres a shown dialog, and
   * leaves its place among the windows.
   */
  public void relayout() {
    if (isShown()) {
      dialog.repackKeepingTop();
      applyPlacement();
      if (dialog.getX() < 0 || dialog.getRight() > stage.getWidth()) {
        dialog.setX(Math.round((stage.getWidth() - dialog.getWidth()) / 2));
      }
      if (dialog.getY() < 0 || dialog.getTop() > stage.getHeight()) {
        dialog.setY(Math.round((stage.getHeight() - dialog.getHeight()) / 2));
      }
    }
  }

  public void update() {
    if (contentActor == null) {
      return;
    }
    // the windows bring their content up to date in needsRebuild; true tells that it changed
    if (needsRebuild()) {
      if (isShown()) {
        relayout();
      } else {
        notification = true;
      }
    }
    if (isShown()) {
      if (dialog.getWidth() != lastWidth || dialog.getHeight() != lastHeight) {
        lastWidth = dialog.getWidth();
        lastHeight = dialog.getHeight();
        onResize();
        onLayout();
      }
      onUpdate();
    }
  }
}
