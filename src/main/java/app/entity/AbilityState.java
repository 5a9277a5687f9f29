package app.entity;

import app.proto.AnimBindings.Anim;

/**
 * The animation the world's tiles play for the current ability or weather. A new animation fades
 * in over a second.
 */
public class AbilityState {

    private static final float FADE_SECONDS = 1;

    private Anim anim = Anim.NONE;
    private float progress;

    /**
     * Sets the animation to play; a different one starts fading in from nothing.
     */
    public void setSource(Anim source) {
        if (source != anim) {
            anim = source;
            progress = 0;
        }
    }

    public void update(float delta) {
        progress = Math.min(1, progress + delta / FADE_SECONDS);
    }

    public Anim getAnim() {
        return anim;
    }

    /**
     * How far the animation has faded in, from 0 to 1.
     */
    public float getProgress() {
        return progress;
    }

    public float getAlpha() {
        return progress;
    }
}
