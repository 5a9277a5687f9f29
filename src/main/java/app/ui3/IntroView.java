package app.ui3;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.assets.TextFile;

/**
 * The animated intro drawn behind the menus: a particle effect read from a downloaded intro file,
 * with its images beside the file. It starts as far into the effect as the given time.
 */
public class IntroView extends Actor {
  private final ParticleEffect effect = new ParticleEffect();
  private final float startSeconds;

  public IntroView(float startSeconds) {
    this.startSeconds = startSeconds;
  }

  /** Returns false when the file is not a readable effect. */
  public boolean load(TextFile intro) {
    try {
      effect.loadEmitters(intro.getFile());
      effect.loadEmitterImages(intro.getFile().parent());
    } catch (GdxRuntimeException e) {
      return false;
    }
    effect.start();
    effect.update(startSeconds);
    return true;
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    effect.update(delta);
  }

  /** The effect's images are released once the view leaves its stage, as when its screen goes. */
  @Override
  protected void setStage(Stage stage) {
    if (stage == null && getStage() != null) {
      effect.dispose();
    }
    super.setStage(stage);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    effect.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2);
    effect.draw(batch);
  }
}
