/*
 * Tests whether an address ends with the fixed accounts domain and has a local part made only of
 * ASCII digits. An empty local part also passes.
 */
package app.core;

public class EmailChecker {

    public static boolean isNumericDomainEmail(String email) {
        if (!email.endsWith("@accounts.example")) {
            return false;
        }

        String prefix = email.split("@")[0];

        for (char c : prefix.toCharArray()) {
            if (c < '0' || c > '9') {
                return false;
            }
        }

        return true;
    }

}
