/*
 * Listens to libGDX input and collects per-key and per-screen-cell press durations in seconds,
 * plus counts of presses made while hasFocus is false. A key counts only if it is among the keys
 * KeyBindingSets fills for the world and settings and no stage actor has keyboard focus; touches
 * always count. Down events store a clock start time, and up events turn it into a duration.
 * Callers read the two maps through the getters and empty them with reset.
 */
package game.input.stats;

import app.client.GameSettings;
import app.client.KeyBindingSets;
import app.client.PackedValues;
import app.world.GameWorld;

import app.util.Clock;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

public class InputStatsCollector extends InputAdapter {

    private final GameWorld config;
    private final GameSettings filter;
    private final Stage stage;
    private final Clock clock;
    private final IntMap<KeyStats> touchStats;
    private final IntMap<KeyStats> keyStats;
    /**
     * Keyed by pointer key rather than grid cell, so simultaneous touches with different pointers
     * or buttons are timed separately.
     */
    private final IntMap<Long> touchStartTimes;
    /**
     * Maps each pointer key to the grid cell where its touch began, so the release is credited to
     * that cell even if the finger moved.
     */
    private final IntIntMap touchPointers;
    private final IntMap<Long> keyStartTimes;
    private final IntSet trackedKeys;
    private boolean hasFocus;

    public InputStatsCollector(GameWorld config, GameSettings filter, Stage stage, Clock clock) {

        this.config = config;
        this.filter = filter;
        this.stage = stage;
        this.clock = clock;
        touchStats = new IntMap<>();
        keyStats = new IntMap<>();
        touchStartTimes = new IntMap<>();
        touchPointers = new IntIntMap();
        keyStartTimes = new IntMap<>();
        trackedKeys = new IntSet();

        hasFocus = true;
    }

    private KeyStats getOrCreate(IntMap<KeyStats> map, int key) {

        KeyStats stats = map.get(key);
        if (stats == null) {
            stats = new KeyStats();
            map.put(key, stats);
        }
        return stats;
    }

    // snaps the screen position to a 64 pixel grid cell
    private int toGridKey(int screenX, int screenY) {
        // Integer division rounds non-negative positions down to a multiple of 64: (130, 70)
        // becomes (128, 64), so every touch inside one cell shares an entry.
        return PackedValues.pack(
                64 * (screenX / 64),
                64 * (screenY / 64),
                0
        );
    }

    private int toPointerKey(int pointer, int button) {

        // Pointer 2 with button 1 gives 1002; distinct pairs stay distinct while pointer is
        // between 0 and 999.
        return pointer + 1000 * button;
    }

    private boolean isKeyTracked(int keycode) {

        // The tracked set is refilled from the bindings on every call rather than cached.
        KeyBindingSets.fillKeys(config, filter, trackedKeys);
        return stage.getKeyboardFocus() == null && trackedKeys.contains(keycode);
    }

    public IntMap<KeyStats> getKeyStats() {
        return keyStats;
    }

    public IntMap<KeyStats> getTouchStats() {
        return touchStats;
    }

    @Override
    public boolean keyDown(int keycode) {

        // The start time is stored before the tracking check, so a key that becomes tracked by its
        // release still has one.
        keyStartTimes.put(keycode, clock.uptimeMillis());

        if (!isKeyTracked(keycode)) {
            return super.keyDown(keycode);
        }
        getOrCreate(keyStats, keycode).countNotFocused(hasFocus);
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {

        if (!isKeyTracked(keycode)) {
            return super.keyUp(keycode);
        }
        // With no stored press, the current time is the fallback and the duration is 0; a key held
        // 1250 ms is stored as 1.25 seconds.
        long keyDownTime = keyStartTimes.get(keycode, clock.uptimeMillis());
        long keyDuration = clock.uptimeMillis() - keyDownTime;
        getOrCreate(keyStats, keycode).addDuration(keyDuration / 1000f);

        return super.keyUp(keycode);
    }

    public void reset() {

        // The start-time maps are kept, so a press in progress across a reset is still timed into
        // a fresh entry.
        touchStats.clear();
        keyStats.clear();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        final int pointerKey = toPointerKey(pointer, button);
        final int toGridKey = toGridKey(screenX, screenY);

        touchPointers.put(pointerKey, toGridKey);
        touchStartTimes.put(pointerKey, clock.uptimeMillis());

        getOrCreate(touchStats, toGridKey).countNotFocused(hasFocus);

        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        final int pointerKey = toPointerKey(pointer, button);
        final int toGridKey = toGridKey(screenX, screenY);

        long keyDownTime = touchStartTimes.get(pointerKey, clock.uptimeMillis());
        long keyDuration = clock.uptimeMillis() - keyDownTime;
        // Removes the mapping and returns the cell stored at touchDown; if there is none, the
        // release cell is used.
        int fromGridKey = touchPointers.remove(pointerKey, toGridKey);

        getOrCreate(touchStats, fromGridKey).addDuration(keyDuration / 1000f);

        return super.touchUp(screenX, screenY, pointer, button);
    }
}
