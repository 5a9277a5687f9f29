/*
 * Multiplies a score by 100 and doubles it per consecutive step: score 3 with 2 steps gives 1200.
 */
package app.client;

public class ScoreScale {
    public static long exponentialScore(int score, int consecutive) {
        return score * 100L * (1L << consecutive);
    }
}
