/*
 * Email input field whose text can also be pushed in through the ApiClient. The first draw
 * registers dispatchText as the client's text listener, and the flag stops later frames from
 * registering it again. Each delivered text is posted to the libGDX render thread, set on the
 * field and announced with a ChangeEvent so change listeners react; null text is ignored.
 */
package ui;

import app.platform.ApiClient;

import app.input.TextInput;
import app.input.TypedKeyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class EmailTextField extends TextInput {

  private boolean listenerAttached;
  private final ApiClient eventSource;

  public EmailTextField(ApiClient eventSource, Skin skin) {
    super("", skin);
    this.eventSource = eventSource;
    setTextFieldFilter((field, c) -> c != ' ');
    setOnscreenKeyboard(new TypedKeyboard(Input.OnscreenKeyboardType.Email));
  }

  @Override
  public void draw(Batch batch, float alpha) {
    super.draw(batch, alpha);
    if (listenerAttached) return;
    eventSource.setTextListener(this::dispatchText);
    listenerAttached = true;
  }

  @Override
  public String getText() {
    return super.getText().toLowerCase(java.util.Locale.ROOT);
  }

  private void dispatchText(String text) {
    Gdx.app.postRunnable(() -> applyText(text));
  }

  private void applyText(String text) {
    if (text == null) return;
    setText(text);
    this.fire(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent());
  }
}
