/*
 * Formats a value with more decimal places as its maximum grows, using Locale.ROOT so the output
 * does not depend on the device locale.
 */
package app.ui.anim;

import java.text.NumberFormat;
import java.util.Locale;

public class LabelFormat {

    /**
     * Up to 10 gives 0 places, up to 100 gives 1, and above that 2; zero or negative counts give
     * 0.
     */
    private static int fractionDigitsFor(int count) {
        if (count <= 10) {
            return 0;
        } else if (count <= 100) {
            return 1;
        } else {
            return 2;
        }
    }

    public static String formatValue(float value, int maxValue) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
        format.setMaximumFractionDigits(fractionDigitsFor(maxValue));
        // Example: 3.14159 with maxValue 50 gets 1 place and gives 3.1.
        return format.format(value);
    }

}
