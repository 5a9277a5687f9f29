/*
 * Translates appearance enums from the protobuf data into libGDX colors for drawing players and
 * pets. Team colors come from libGDX's built-in constants, pet colors from a private palette built
 * once from hex strings when the class loads. Both lookups are plain switches with a fallback for
 * values they do not list, so a new enum value draws in the fallback color until a case is added.
 * Each call returns a shared Color instance rather than a copy, so a caller that changes the
 * returned color changes it for every later lookup.
 */
package app.client;

import com.badlogic.gdx.graphics.Color;
import app.proto.AppearanceData.LightSpec.WorldRegion;
import app.proto.AppearanceData;

public class PlayerColors {
    /**
     * Returned for any pet color the switch does not list, including values added to the enum
     * later.
     */
    private static final Color defaultColor = Color.valueOf("b7b7bbff");
    private static final Color darkRed = Color.valueOf("ba000dff");
    private static final Color lightGreen = Color.valueOf("7cb342ff");
    private static final Color lightBlue = Color.valueOf("5c6bc0ff");
    private static final Color pink = Color.valueOf("ec407aff");
    private static final Color yellow = Color.valueOf("ffeb3bff");
    private static final Color brown = Color.valueOf("8d6e63ff");
    private static final Color blueGray = Color.valueOf("78909cff");
    private static final Color lime = Color.valueOf("aeea00ff");
    private static final Color indigo = Color.valueOf("304ffeff");
    private static final Color purple = Color.valueOf("8e24aaff");
    private static final Color teal = Color.valueOf("00897bff");
    private static final Color orange = Color.valueOf("f4511eff");
    private static final Color wine = Color.valueOf("c51162ff");
    private static final Color neon = Color.valueOf("aa00ffff");
    private static final Color ivory = Color.valueOf("fafafaff");
    private static final Color aqua = Color.valueOf("00cbccff");
    private static final Color fuchsia = Color.valueOf("ff4081ff");
    private static final Color silver = Color.valueOf("c0c0c0ff");
    private static final Color gold = Color.valueOf("ffd700ff");
    private static final Color skyBlue = Color.valueOf("87ceebff");
    private static final Color crimson = Color.valueOf("dc143cff");
    private static final Color emerald = Color.valueOf("50c878ff");
    private static final Color turquoise = Color.valueOf("40e0d0ff");
    private static final Color magenta = Color.valueOf("ff00ffff");
    private static final Color violet = Color.valueOf("ee82eeff");
    private static final Color coral = Color.valueOf("ff7f50ff");
    private static final Color maroon = Color.valueOf("800000ff");
    private static final Color olive = Color.valueOf("808000ff");
    private static final Color rose = Color.valueOf("ff007fff");
    private static final Color beige = Color.valueOf("f5f5dcff");
    private static final Color peach = Color.valueOf("ffdab9ff");
    private static final Color lavender = Color.valueOf("e6e6faff");

    /**
     * Maps a team color to the matching LibGDX color.
     *
     * @param teamColor The team color
     * @return The LibGDX Color to use for this player
     */
    public static Color getTeamColor(WorldRegion teamColor) {
        // Each listed team value returns the libGDX constant of the same name, apart from GRAY.
        switch (teamColor) {
            case YELLOW: return Color.YELLOW;
            case RED: return Color.RED;
            case GREEN: return Color.GREEN;
            case BLUE: return Color.BLUE;
            case PINK: return Color.PINK;
            case PURPLE: return Color.PURPLE;
            // GRAY maps to libGDX LIGHT_GRAY rather than GRAY.
            case GRAY: return Color.LIGHT_GRAY;
            // Any team value without a case, including an unset one, draws white.
            default: return Color.WHITE;
        }
    }

    /**
     * One case per pet color value, each returning the private field of the matching name; adding
     * a color takes both a field and a case here.
     */
    public static Color getPaletteColor(AppearanceData.PetColorTable.PetColor petColor) {
        switch (petColor) {
            case DARK_RED: return darkRed;
            case LIGHT_BLUE: return lightBlue;
            case LIGHT_GREEN: return lightGreen;
            case PINK: return pink;
            case YELLOW: return yellow;
            case BROWN: return brown;
            case BLUE_GRAY: return blueGray;
            case LIME: return lime;
            case INDIGO: return indigo;
            case PURPLE: return purple;
            case TEAL: return teal;
            case ORANGE: return orange;
            case WINE: return wine;
            case NEON: return neon;
            case IVORY: return ivory;
            case AQUA: return aqua;
            case FUCHSIA: return fuchsia;
            case SILVER: return silver;
            case GOLD: return gold;
            case SKY_BLUE: return skyBlue;
            case CRIMSON: return crimson;
            case EMERALD: return emerald;
            case TURQUOISE: return turquoise;
            case MAGENTA: return magenta;
            case VIOLET: return violet;
            case CORAL: return coral;
            case MAROON: return maroon;
            case OLIVE: return olive;
            case ROSE: return rose;
            case BEIGE: return beige;
            case PEACH: return peach;
            case LAVENDER: return lavender;
            // Unlisted values fall back to defaultColor rather than white, unlike team colors.
            default: return defaultColor;
        }
    }
}
