package app.sync2;

import app.world.GameWorld;

/**
 * Moves the world's counters by what the server grants: the reward time left and the gold.
 */
class ClockSync {

    /**
     * Adds to the reward time left, in seconds.
     */
    static void extend(GameWorld world, long seconds) {
        world.setTimer(world.getTimer() + seconds);
    }

    /**
     * Adds to the gold; a negative amount takes gold away.
     */
    static void shift(GameWorld world, long amount) {
        world.setGold(world.getGold() + amount);
    }
}
