/*
 * Returns a random 16-character string of decimal digits whose first digit is 1 to 9, so it never
 * starts with zero. Each call makes a new java.util.Random.
 */
package app.core;

import com.badlogic.gdx.utils.StringBuilder;

import java.util.Random;

public class RandomDigits {

    public static String generateDigitString() {
        Random random = new Random();
        StringBuilder number = new StringBuilder();
        // Each pass appends exactly one digit, so the loop ends at length 16.
        while (number.length < 16) {
            if (number.isEmpty()) {
                // First digit is never zero
                int digit = random.nextInt(9) + 1;
                number.append(digit);
            } else {
                int digit = random.nextInt(10);
                number.append(digit);
            }
        }
        return number.toString();
    }
}
