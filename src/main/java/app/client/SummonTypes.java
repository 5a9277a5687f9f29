package app.client;

import java.util.Locale;

public class SummonTypes {

    /**
     * What a summon shows; its sprites are named after it.
     */
    public enum Kind {
        RESPAWN_WARNING;

        /**
         * The name in lower case, e.g. respawn_warning.
         */
        public String getFileName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
