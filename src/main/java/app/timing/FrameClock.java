package app.timing;

import app.assets.TextFile;
import app.ui3.IntroView;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the animated intro shown behind the menus, and the time since it started, so that the
 * intro of the next screen goes on where the last one was.
 */
public class FrameClock {

    private final long startNanos = System.nanoTime();
    private TextFile cachedIntro;

    public TextFile getCachedIntro() {
        return cachedIntro;
    }

    /**
     * Seconds since the intro started, where a new intro view begins.
     */
    public float getConfig() {
        return (System.nanoTime() - startNanos) / (float) TimeUnit.SECONDS.toNanos(1);
    }

    /**
     * Loads the intro into the view and keeps it for the next screens.
     */
    public boolean prepare(TextFile intro, IntroView view) {
        if (!view.load(intro)) {
            return false;
        }
        cachedIntro = intro;
        return true;
    }

    /**
     * Drops the kept intro before its files are deleted, so the next screen loads it anew.
     */
    public void stop() {
        cachedIntro = null;
    }
}
