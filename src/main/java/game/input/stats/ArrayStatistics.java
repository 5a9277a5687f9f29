/*
 * Summary figures for a FloatArray, computed in single-precision float; the deviation takes its
 * centre from mean.
 */
package game.input.stats;

import com.badlogic.gdx.utils.FloatArray;

public class ArrayStatistics {

    /**
     * 0 for an empty array.
     */
    public static float mean(FloatArray values) {
        if (values.size == 0) {
            return 0;
        }
        float sum = 0;
        for (int i = 0; i < values.size; i++) {
            sum += values.get(i);
        }
        return sum / values.size;
    }

    /**
     * The population standard deviation; 0 for an empty array.
     */
    public static float standardDeviation(FloatArray values) {
        if (values.size == 0) {
            return 0;
        }
        float mean = mean(values);
        float sum = 0;
        for (int i = 0; i < values.size; i++) {
            float diff = values.get(i) - mean;
            sum += diff * diff;
        }
        // Dividing by size rather than size - 1 gives the population figure: for 2 and 4 the mean
        // is 3, the squared differences sum to 2, and sqrt(2 / 2) is 1.
        return (float) Math.sqrt(sum / values.size);
    }
}
