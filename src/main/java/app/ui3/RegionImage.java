package app.ui3;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

/**
 * An image of one or more regions. Several regions play as a looping animation, one frame every
 * frame duration.
 */
public class RegionImage extends Image {
  private final Array<? extends TextureRegion> frames;
  private final Animation<TextureRegion> animation;
  private final TextureRegionDrawable drawable;
  private float time;

  public RegionImage(Array<? extends TextureRegion> frames) {
    this(frames, 0.1f);
  }

  public RegionImage(Array<? extends TextureRegion> frames, float frameDuration) {
    this.frames = frames;
    animation = new Animation<>(frameDuration, frames, Animation.PlayMode.LOOP);
    drawable = new TextureRegionDrawable(animation.getKeyFrame(0));
    setDrawable(drawable);
    setSize(getPrefWidth(), getPrefHeight());
  }

  /** A new image of the same frames, frame duration and colour. */
  RegionImage copy() {
    RegionImage copy = new RegionImage(frames, getFrameDuration());
    copy.setColor(getColor());
    return copy;
  }

  public float getFrameDuration() {
    return animation.getFrameDuration();
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    time += delta;
    drawable.setRegion(animation.getKeyFrame(time));
  }
}
