package app.entity;

/**
 * An entity fading into or out of the world. Its alpha runs from 0 to 1 while spawning in and
 * from 1 to 0 while spawning out.
 */
public class EntityStatus {

    public enum SpawnPhase {
        IN,
        OUT
    }

    private final SpawnPhase phase;
    private final float duration;
    private float elapsed;

    public EntityStatus(SpawnPhase phase, float duration) {
        this.phase = phase;
        this.duration = duration;
    }

    public void update(float delta) {
        elapsed = Math.min(duration, elapsed + delta);
    }

    public boolean isFinished() {
        return elapsed >= duration;
    }

    public SpawnPhase getPhase() {
        return phase;
    }

    public float getAlpha() {
        float progress = duration == 0 ? 1 : elapsed / duration;
        return phase == SpawnPhase.IN ? progress : 1 - progress;
    }
}
