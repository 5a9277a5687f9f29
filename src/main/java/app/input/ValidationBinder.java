package app.input;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.function.Predicate;

import app.client.ActorTint;

/** Checks a field's text on every change. */
public class ValidationBinder {
  /**
   * On each change the field is tinted wine while {@code validator} rejects its text, and
   * {@code onChange} runs.
   */
  public static void bind(TextField field, Runnable onChange, Predicate<String> validator) {
    field.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        ActorTint.tintConditional(!validator.test(field.getText()), field);
        onChange.run();
      }
    });
  }
}
