/*
 * Builds and shows a confirm dialog whose label sits above a cancel button and a confirm button,
 * with a localized title and button texts. The public methods differ in how the label is made and
 * in the isSemitransparent flag: showConfirmText and showConfirm give a modal dialog in the
 * default style, while replaceConfirmText hides an earlier dialog and gives a non-modal one in the
 * semitransparent style. Each returns the shown dialog, which a caller can later pass to
 * replaceConfirmText.
 */
package app.ui3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.ActorTint;
import app.assets.Assets;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;

public class ConfirmDialogs {
  public static AppDialog showConfirmText(Stage stage, Assets assets, String text,
      Runnable onConfirm) {
    return buildConfirmDialog(
        stage, assets,
        ActorTint.tintIvory(new Label(text, assets.getSkin(), "small")),
        onConfirm, false);
  }

  public static AppDialog showConfirm(Stage stage, Assets assets, Label label, Runnable onConfirm) {
    return buildConfirmDialog(stage, assets, label, onConfirm, false);
  }

  private static AppDialog buildConfirmDialog(Stage stage, Assets assets, Label label,
      Runnable onConfirm, boolean isSemitransparent) {
    LocalizedStrings strings = new LocalizedStrings(assets, "ConfirmDialog");
    Skin skin = assets.getSkin();
    String title = strings.get("title");
    AppDialog dialog = new AppDialog(title, skin, isSemitransparent
        ? "semiTransparentNoStageBackground" : "default");
    dialog.setModal(!isSemitransparent);

    Actor cancelButton = ButtonFactory.makeBigSecondaryButton(strings.get("cancel"), skin);
    cancelButton.setName("cancelButton");
    Actor confirmButton = ButtonFactory.makeBigSensitiveButton(strings.get("confirm"), skin);
    confirmButton.setName("confirmButton");
    Table contentTable = dialog.getContentTable();
    // The label is wrapped at a preferred width of 302, the same width AppDialog.text uses for
    // long text.
    contentTable.add(ActorWrapper.wrap(label)).prefWidth(302).row();
    contentTable.add(cancelButton).padTop(4).row();
    contentTable.add(confirmButton).padTop(4).row();
    cancelButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        dialog.hide();
      }
    });
    confirmButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // The dialog is hidden before onConfirm runs, so the callback can open another dialog
        // without this one still on screen.
        dialog.hide();
        onConfirm.run();
      }
    });
    // AppDialog.show also centers the dialog and brings it to front.
    dialog.show(stage);
    return dialog;
  }

  /**
   * Hides {@code dialog} if one is given, then shows a non-modal confirm dialog without a stage
   * background.
   */
  public static AppDialog replaceConfirmText(AppDialog dialog, Stage stage, Assets assets,
      String text, Runnable onConfirm) {
    if (dialog != null) {
      dialog.hide();
    }
    return buildConfirmDialog(stage, assets, ActorTint.tintIvory(new Label(text,
        assets.getSkin(), "small")), onConfirm, true);
  }
}
