package app.client;

/**
 * The experience curve: a level needs 50 * level^2 experience to reach the next one, starting at
 * level 1 with 0 experience.
 */
public class CoinMath {

    /**
     * The level that the given total experience reaches.
     */
    public static int levelOf(long experience) {
        int level = 1;
        long levelStart = 0;
        while (experience >= levelStart + expForLevel(level)) {
            levelStart += expForLevel(level);
            level++;
        }
        return level;
    }

    /**
     * The experience needed to go from this level to the next.
     */
    public static long expForLevel(int level) {
        return 50L * level * level;
    }

    /**
     * The experience gained since the given level began.
     */
    public static long expInLevel(long experience, int level) {
        long previous = level - 1;
        // Sum of 50 * k^2 for k from 1 to level - 1.
        long levelStart = 50L * previous * (previous + 1) * (2 * previous + 1) / 6;
        return experience - levelStart;
    }

    /**
     * Play time, kept in seconds, as whole periods of ten minutes.
     */
    public static int toTenMinuteDeltas(long playTimeSeconds) {
        return (int) (playTimeSeconds / 600);
    }
}
