/*
 * Reports a change when the experience total differs from the last value seen, held as a long
 * starting at 0, so zero experience on the first read reports nothing.
 */
package app.property.watch;

import app.world.GameWorld;

public class ExperienceWatcher extends PropertyWatcher {
    private long lastExperience;
    protected ExperienceWatcher(GameWorld game) {
        super(game);
    }

    @Override
    boolean update() {
        var exp = game.getExperience();
        if (exp == lastExperience) {
            return false;
        }
        lastExperience = exp;
        return true;
    }
}
