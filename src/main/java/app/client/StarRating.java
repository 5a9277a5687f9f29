/*
 * Awards 3 stars when player power is at least triple the required power, 2 at double, and 1
 * otherwise; a zero requirement gives 1.
 */
package app.client;

public class StarRating {

    public static int rating(int requiredPower, int playerPower) {
        if (requiredPower == 0) return 1;
        if (playerPower >= requiredPower * 3) return 3;
        if (playerPower >= requiredPower * 2) return 2;
        return 1;
    }
}
