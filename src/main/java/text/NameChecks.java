package text;

/**
 * Checks on names that a pattern of allowed characters alone does not cover.
 */
public class NameChecks {

    /**
     * A name is acceptable when it neither starts nor ends with a space and has no two spaces in a
     * row, so every word in it is separated by exactly one space.
     */
    public static boolean isAcceptable(String name) {
        return !name.startsWith(" ") && !name.endsWith(" ") && !name.contains("  ");
    }
}
