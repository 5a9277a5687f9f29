/*
 * Clamps a typed amount and derives a one-tenth step from a maximum, and both skip their limits
 * when maxByMaxAmount is set.
 */
package app.battle;

public class AmountUtils {
    public static long parseLimitedAmount(String amountText, long maxAmount, boolean maxByMaxAmount) {
        if (amountText.isEmpty()) {
            return 0;
        }

        long amount = Long.parseLong(amountText);

        if (maxByMaxAmount) {
            return amount;
        }

        if(amount < 10 ) {
            return Math.min(maxAmount - 1, amount);
        }

        // Amounts of 10 or more cap at maxAmount*100/110, so maxAmount 1100 allows at most 1000.
        return Math.min(maxAmount * 100 / 110, amount);
    }

    public static long computeTenPercent(long maxAmount, boolean maxByMaxAmount) {
        if(maxByMaxAmount) {
            return 0;
        }
        if(maxAmount == 0) {
            return 0;
        }

        // The tenth is floored, then raised to at least 1: maxAmount 5 gives 0, then 1.
        return Math.max(1, maxAmount * 10 / 100);
    }
}
