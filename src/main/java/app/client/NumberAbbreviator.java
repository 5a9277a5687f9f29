/*
 * Shortens numeric strings to a compact form with K, M or B and one truncated decimal digit; any
 * string that Long.parseLong rejects is returned unchanged.
 */
package app.client;

import com.badlogic.gdx.utils.StringBuilder;

public class NumberAbbreviator {
    public static String abbreviateIfNumber(String text) {
        String formatted = text;
        // Surrounding spaces or digit separators make parsing fail, so such text comes back as
        // given.
        try {
            long value = Long.parseLong(text);
            formatted = formatCompact(value);
        } catch (NumberFormatException ignored) {
        }
        return formatted;
    }

    private static String formatBillions(long value) {
        long billions = value / 1_000_000_000;
        long hundredMillions = Math.abs(value % 1_000_000_000 / 100_000_000);
        StringBuilder builder = new StringBuilder().append(billions);
        if (hundredMillions == 0) {
            return builder.append("B").toString();
        } else {
            return builder.append('.')
                .append(hundredMillions)
                .append('B')
                .toString();
        }
    }

    private static String formatMillions(long value) {
        long millions = value / 1_000_000;
        long hundredThousands = Math.abs(value % 1_000_000 / 100_000);
        StringBuilder builder = new StringBuilder().append(millions);
        if (hundredThousands == 0) {
            return builder.append("M").toString();
        } else {
            return builder.append('.')
                .append(hundredThousands)
                .append('M')
                .toString();
        }
    }

    /**
     * The branch is chosen on the absolute value, so negatives get the same suffix as their
     * positives. Sizes under 1000 are printed in full, and B is the largest unit: 2 trillion gives
     * 2000B.
     */
    private static String formatCompact(long value) {
        long abs = Math.abs(value);
        if (abs < 1000) {
            return String.valueOf(value);
        } else if (abs < 1_000_000) {
            return formatThousands(value);
        } else if (abs < 1_000_000_000) {
            return formatMillions(value);
        } else {
            return formatBillions(value);
        }
    }

    /**
     * Division truncates toward zero and the tenths digit is made positive. So 1500 gives 1.5K,
     * 999999 gives 999.9K, -1500 gives -1.5K, and 1050 gives 1K with no .0 part.
     */
    private static String formatThousands(long value) {
        long thousands = value / 1000;
        long hundreds = Math.abs(value % 1000 / 100);
        StringBuilder builder = new StringBuilder().append(thousands);
        if (hundreds == 0) {
            return builder.append("K").toString();
        } else {
            return builder.append('.')
                .append(hundreds)
                .append('K')
                .toString();
        }
    }
}
