// Stands in for the account server's check of one-time passwords: the time-based codes (RFC 6238:
// HMAC-SHA1, 30-second steps, 6 digits) that an authenticator app makes from a Base32 secret.
package server;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes and checks the codes of a secret such as the client's SecretGenerator makes.
 */
public final class OneTimePassword {

    static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final long STEP_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private OneTimePassword() {
    }

    /**
     * The 6-digit code of the secret for the 30-second step that holds timeMillis.
     */
    public static String codeAt(String secret, long timeMillis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(decodeBase32(secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / STEP_MILLIS).array());
            int offset = hash[hash.length - 1] & 0xF;
            int binary = (hash[offset] & 0x7F) << 24 | (hash[offset + 1] & 0xFF) << 16
                    | (hash[offset + 2] & 0xFF) << 8 | hash[offset + 3] & 0xFF;
            return String.format(Locale.ROOT, "%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the code is the secret's code for the current step or for one step either side,
     * allowing for a clock that is a little off.
     */
    public static boolean matches(String secret, String code, long timeMillis) {
        for (long step = -1; step <= 1; step++) {
            if (codeAt(secret, timeMillis + step * STEP_MILLIS).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] decodeBase32(String text) {
        ByteBuffer bytes = ByteBuffer.allocate(text.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            buffer = buffer << 5 | BASE32_ALPHABET.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                bytes.put((byte) (buffer >> bits));
            }
        }
        return bytes.array();
    }

}
