package app.state;

import java.util.Locale;

/**
 * An ignored player, by name. Names that differ only in case are the same player, so the name is
 * kept in lower case.
 */
public class IgnoredPlayer {
    private final String name;

    public IgnoredPlayer(String name) {
        this.name = name.toLowerCase(Locale.ROOT);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IgnoredPlayer && ((IgnoredPlayer) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
