package app.state;

/**
 * Keys under which player names are stored, so that names differing only in case match.
 */
public class EnumNames {

    public static IgnoredPlayer key(String name) {
        return new IgnoredPlayer(name);
    }
}
