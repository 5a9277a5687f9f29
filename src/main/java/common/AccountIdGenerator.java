package common;

import java.util.UUID;

/**
 * Makes the random id that stands for the account towards outside services, so that they never
 * see the real one.
 */
public class AccountIdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
