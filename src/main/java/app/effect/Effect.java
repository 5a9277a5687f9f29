package app.effect;

/**
 * The visual effects that run on the world or on an entity.
 */
public class Effect {

    /**
     * One running effect, advanced every frame.
     */
    public static class Instance {

        private float elapsed;

        public void apply(float delta) {
            elapsed += delta;
        }

        /**
         * Seconds the effect has run.
         */
        public float getElapsed() {
            return elapsed;
        }
    }
}
