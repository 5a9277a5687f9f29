/*
 * A big ActionButton whose listener builds a CaptchaAnswer on each click, holding the click
 * position, the time between the last press and release, and the points of every mouse move seen
 * over the button. Moves are appended to recordedPoints and never cleared here, so each answer
 * carries all moves since construction. Coordinates are truncated to int.
 */
package app.ui3;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import app.proto.CaptchaProto.CaptchaAnswer;
import app.proto.CaptchaProto.CaptchaAnswer.CaptchaPoint;
import app.util.Clock;

/**
 * A button that records clicks plus all moves over it.
 */
public class GestureRecordingButton extends ActionButton {
  private final Array<CaptchaPoint> recordedPoints = new Array<>();
  private long pressTime;
  private long releaseTime;

  public GestureRecordingButton(String longLabelResourceName, Skin skin,
      RecordingCallback recordingCallback) {
    this(longLabelResourceName, skin, recordingCallback, new Clock());
  }

  /**
   * Takes the clock as a parameter, so callers in the package can supply their own.
   */
  GestureRecordingButton(String longLabelResourceName, Skin skin,
      RecordingCallback recordingCallback, Clock clock) {
    super(longLabelResourceName, skin, "big");
    addListener(new ClickListener() {
      @Override
      public boolean mouseMoved(InputEvent event, float x, float y) {
        recordedPoints.add(CaptchaPoint.newBuilder().setX((int) x).setY((int) y).build());
        return super.mouseMoved(event, x, y);
      }

      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        pressTime = clock.now();
        return super.touchDown(event, x, y, pointer, button);
      }

      @Override
      public void clicked(InputEvent event, float x, float y) {
        recordingCallback.onRecorded(CaptchaAnswer.newBuilder()
            .setX((int) x).setY((int) y)
            .setDurationMillis(releaseTime - pressTime)
            .addAllPoints(recordedPoints)
            .build());
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Set before super.touchUp, which is what fires clicked, so the duration uses this
        // release.
        releaseTime = clock.now();
        super.touchUp(event, x, y, pointer, button);
      }
    });
  }

  public interface RecordingCallback {
    void onRecorded(CaptchaAnswer answer);
  }
}
