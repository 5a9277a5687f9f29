/*
 * Builds on the scene2d Dialog with fixed paddings and spacing, a 250-pixel minimum width,
 * centering on the stage and a fade-in when shown. Both constructors run setupLayout; show fades
 * in, centers and brings the dialog to front, while showFading only fades. Content added after
 * showing should go through getUpdatedContentTable, which posts a repack and recenter so the
 * dialog is measured again once the caller has added its actors.
 */
package app.ui3;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.widgets.ActorWrapper;

/**
 * A Dialog that centers itself on the stage, fades in when shown and wraps long text.
 */
public class AppDialog extends Dialog {
  /**
   * Copy of the last value given to setKeepWithinStage, so it can be read back; setupLayout makes
   * it true only on desktop.
   */
  private boolean keepWithinStage;

  public AppDialog(String title, Skin skin) {
    super(title, skin);
    setupLayout();
  }

  public AppDialog(String title, Skin skin, String windowStyleName) {
    super(title, skin, windowStyleName);
    setupLayout();
  }

  private void setupLayout() {
    getTitleLabel().setAlignment(Align.center);
    getTitleTable().padBottom(4);

    padTop(50);
    setKeepWithinStage(Gdx.app.getType() == Application.ApplicationType.Desktop);
    Table contentTable = getContentTable();
    contentTable.padTop(2);
    // Remove the spacing between cells.
    contentTable.defaults().space(0);
    contentTable.padLeft(1).padRight(1);
    getButtonTable().defaults().space(4).padTop(4);
    // Also zeroes the spacing between the dialog's own rows.
    for (Cell<?> cell : getCells()) {
      cell.space(0);
    }
  }

  /** At least 250 pixels wide, or the width required by the content. */
  @Override
  public float getPrefWidth() {
    // Example: content needing 180 gives 250, content needing 320 gives 320.
    return Math.max(250.0f, super.getPrefWidth());
  }

  /**
   * Both coordinates are rounded to whole pixels: a 250-wide dialog in an 800-wide area lands at x
   * = 275, and a 201-high dialog in 600 at round(199.5) = 200.
   */
  public void centerInSize(float width, float height) {
    setPosition(Math.round((width - getWidth()) / 2),
            // y-coordinate is from the bottom; rounded to whole pixels.
            Math.round((height - getHeight()) / 2));
  }

  private void centerOnStage() {
    centerInSize(getStage().getWidth(), getStage().getHeight());
  }

  private Action createShowAction2() {
    return Actions.sequence(
        Actions.sequence(
            Actions.alpha(0.0f),
            Actions.fadeIn(.2f, Interpolation.fade)));
  }

  @Override
  public void hide() {
    hide(null);
  }

  @Override
  public void hide(Action action) {
    super.hide(action);
  }

  public void centerAndFront() {
    centerOnStage();
    toFront();
  }

  public Table getUpdatedContentTable() {
    if (getStage() == null) {
      throw new GdxRuntimeException("Cannot get content table to update if dialog is not shown.");
    }
    // The runnable runs later, so actors the caller adds to the returned table are included when
    // it packs.
    scheduleRecenter();
    return super.getContentTable();
  }

  public boolean isKeepWithinStage() {
    return keepWithinStage;
  }

  /** Schedules a repack and recentering on the rendering thread. */
  public void scheduleRecenter() {
    AppDialog self = this;
    Gdx.app.postRunnable(() -> {
      self.recenterAfterLayout();
    });
  }

  /**
   * Keeps the top edge fixed while pack changes the height: at y = 100 with height 200 (top 300),
   * a new height of 260 moves y to 40, and the top stays at 300.
   */
  public void repackKeepingTop() {
    float oldHeight = getHeight();
    pack();
    setY(getY() + (oldHeight - getHeight()));
  }
  public void setTitleParts(Image icon, Label title, ImageButton button) {
    title.setEllipsis(true);
    title.setWrap(true);
    // Set title table as [ icon?    title    button? ]
    Table iconTable = new Table();
    if (icon != null) {
      iconTable.add(icon).left()
          .padTop(8)
          .minWidth(icon.getWidth());
    }

    Table buttonTable = new Table();
    if (button != null) {
      button.pad(4);
      buttonTable.add(button).right()
          .padTop(8)
          .minWidth(button.getWidth());
    }
    // sizeDiff pads the title on the right by how much wider the icon is than the button, or pulls
    // it left when the button is wider, so the title is centered between both sides; icon 40 and
    // button 24 give 16. A null icon or button leaves an empty table of width 0.
    float buttonWidth = buttonTable.getPrefWidth();
    float sizeDiff = iconTable.getPrefWidth() - buttonWidth;
    Table titleTable = getTitleTable();
    titleTable.clearChildren();
    titleTable.add(iconTable).left();
    titleTable.add(title).growX().padRight(sizeDiff);
    titleTable.add(buttonTable).right();
  }

  /**
   * Unlike show, this does not center the dialog or bring it to front.
   */
  public void showFading(Stage stage) {
    super.show(stage, createShowAction2());
  }

  @Override
  public void setKeepWithinStage(boolean isWithin) {
    super.setKeepWithinStage(isWithin);
    keepWithinStage = isWithin;
  }

  @Override
  public Dialog show(Stage stage) {
    super.show(stage, createShowAction2());
    centerAndFront();
    return this;
  }

  @Override
  public Dialog text(Label label) {
    // Labels narrower than 302 take the usual Dialog path; wider ones are wrapped and added with a
    // preferred width of 302, the width ConfirmDialogs also uses.
    if (label.getPrefWidth() < 302.0f) {
      return super.text(label);
    } else {// wrap if it's too long
      getContentTable().add(ActorWrapper.wrap(label)).prefWidth(302.0f);
      return this;
    }
  }

  private void recenterAfterLayout() {
    if (getStage() == null) {
      // Nothing to position once removed from the stage.
      return;
    }
    pack();
    centerOnStage();
  }

}
