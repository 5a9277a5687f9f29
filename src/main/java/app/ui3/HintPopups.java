package app.ui3;

import app.input.TextInput;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.client.InputValidators;
import app.util.LocalizedStrings;

/**
 * Creates popup hints.
 */
public class HintPopups {

  /**
   * Create a caps lock hint for a text input.
   */
  public static HintContent createCapsLockHint(TextInput nameTextField, Skin skin,
      LocalizedStrings strings) {
    return new HintContent() {

      @Override
      public boolean shouldShow() {
        // Shown whenever hasNoUppercase is false for the current text.
        return !InputValidators.hasNoUppercase(nameTextField.getText());
      }

      @Override
      public Actor createHintActor() {
        return new Label(strings.get("capsLock"), skin, "small");
      }

      @Override
      public boolean isPlacedAbove() {
        return false;
      }
    };
  }

  private static Table buildHintTable(HintContent dialogContent, Skin skin) {
    Table table = new Table(skin);
    table.setName("hintTable");
    table.setBackground("hint");
    table.defaults().pad(4);
    table.add(dialogContent.createHintActor());
    table.pack();
    return table;
  }

  /**
   * Attach a hint that is re-evaluated whenever {@code component} changes.
   * Details of how hint is positioned and when it is shown are up to {@link HintContent}.
   */
  public static void attachHint(Actor component, Skin skin, HintContent dialogContent) {
    // The hint table is built once per attach, so createHintActor runs only once and the table is
    // reused.
    Table hintTable = buildHintTable(dialogContent, skin);
    component.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent changeEvent, Actor actor) {
        // Re-evaluated on every ChangeEvent fired by the component.
        toggleHint(hintTable, dialogContent, component);
      }
    });
  }

  private static void updateHintNextFrame(Table hintTable, HintContent dialogContent,
      Actor button) {
    // Called from a posted runnable, so this runs on a later frame.
    updateHint(hintTable, dialogContent, button);
  }

  private static void toggleHint(Table hintTable, HintContent dialogContent, Actor button) {
    // The hint is also removed when the component is off the stage.
    if (dialogContent.shouldShow() && button.getStage() != null) {
      button.getStage().addActor(hintTable);
      // Position it right away, so the hint is not drawn at a stale spot for one frame.
      updateHint(hintTable, dialogContent, button);
    } else {
      // If it's already removed, this does nothing.
      hintTable.remove();
    }
  }

  /**
   * Repositions {@code hintTable} next to {@code button}, then post another {@code postRunnable} so
   * we can keep repositioning the hint.
   */
  private static void updateHint(Table hintTable, HintContent dialogContent, Actor button) {
    // This check ends the posted loop once the hint has been removed.
    if (hintTable.getStage() == null) {
      // Base case of this recursion. It will be added again on the next change.
      return;
    } else if (button.getStage() == null) {
      // The button that this is attached to has been removed.
      hintTable.remove();
      return;
    } else {
      positionHint(hintTable, dialogContent, button);

      // Keep updating this each frame.
      Gdx.app.postRunnable(() -> updateHintNextFrame(hintTable, dialogContent, button));
    }
  }

  private static void positionHint(Table hintTable, HintContent dialogContent, Actor button) {
    // Placed above: the hint's right edge aligns with the button's right edge, 8 below the
    // button's bottom. Otherwise it sits 16 to the right, bottom edges aligned.
    float offsetX = dialogContent.isPlacedAbove() ? -hintTable.getWidth() : 16f;
    float offsetY = dialogContent.isPlacedAbove() ? -(hintTable.getHeight() + 8f) : 0f;
    Vector2 buttonOrigin = button.localToStageCoordinates(new Vector2(0.0f, 0.0f));
    float buttonX = buttonOrigin.x + button.getWidth() + offsetX;
    float buttonX2 = buttonX + hintTable.getWidth();
    float stageWidth = button.getStage().getWidth();
    // Shifted left so the right edge stays inside the stage. With stage 800, x 700 and width 150,
    // x becomes 650.
    if (buttonX2 > stageWidth) {
      buttonX = buttonX - (buttonX2 - stageWidth);
    }
    float buttonY = buttonOrigin.y + offsetY;
    if (buttonY < 0.0f) {
      // Keep the hint from going below the bottom of the stage.
      buttonY += -buttonY;
    }
    hintTable.setX(buttonX);
    hintTable.setY(buttonY);
  }

  /**
   * How to create and when to show a hint for a popup that overlays a TextField or similar.
   */
  public interface HintContent {

    /**
     * Should show the hint? This is checked whenever the component changes.
     */
    boolean shouldShow();

    /**
     * Create the actor shown inside the hint.
     */
    Actor createHintActor();

    /**
     * Position hint next to target component using this mapping:
     * {@code true} -> below the component, aligned with its right edge.
     * {@code false} -> to the right of the component, aligned with its bottom edge.
     */
    boolean isPlacedAbove();
  }
}
