/*
 * Generates random Base32 secrets using SecureRandom and an alphabet of uppercase letters and the
 * digits 2 to 7.
 */
package app.client;

import com.badlogic.gdx.utils.StringBuilder;

import java.security.SecureRandom;
import java.util.Random;

public class SecretGenerator {
    static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    // Builds a 32-character Base32 secret
    public String generateSecret() {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 32) {
            // nextInt(32) gives an index from 0 to 31, so each character is one of the 32 alphabet
            // symbols.
            char c = BASE32_ALPHABET.charAt(random.nextInt(BASE32_ALPHABET.length()));
            sb.append(c);
        }
        return sb.toString();
    }
}
