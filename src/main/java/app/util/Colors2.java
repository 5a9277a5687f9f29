/*
 * Holds the interface's named colours as public static Color constants built from packed ints,
 * along with the palette players pick from and the palette entry that outfits leave out. Callers
 * read these fields directly, and this class never reassigns them.
 */
package app.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * The named colors of the interface.
 */
public class Colors2 {

    /**
     * Color reads each int as RGBA8888, so the last byte is alpha and ff is fully opaque. Each
     * field is its own Color object even where values repeat, as in POSITIVE, ONLINE, GAIN and
     * UNCOMMON. Color is mutable, so changing one field in place affects every reader of that
     * field but not the fields that share its value.
     */
    public static final Color POSITIVE = new Color(0x6abe30ff);
    public static final Color NEGATIVE = new Color(0xd95763ff);
    public static final Color SUCCESS = new Color(0x37946eff);
    public static final Color WARNING = new Color(0xfbf236ff);
    public static final Color DANGER = new Color(0xac3232ff);
    public static final Color ERROR = new Color(0xe43b44ff);
    public static final Color ALERT = new Color(0xdf7126ff);
    public static final Color ACCENT = new Color(0x5fcde4ff);
    public static final Color HIGHLIGHT = new Color(0xffd541ff);
    public static final Color DETAIL = new Color(0x9badb7ff);
    public static final Color BRACKET = new Color(0x847e87ff);
    public static final Color UPGRADED = new Color(0x99e550ff);
    public static final Color UNUSED = new Color(0x696a6aff);
    public static final Color DISABLED = new Color(0x595652ff);
    public static final Color GRAY = new Color(0x9badb7ff);
    /**
     * Copying Color.WHITE keeps a change to NORMAL from reaching libGDX's shared white constant.
     * PRIMARY is built the same way.
     */
    public static final Color NORMAL = new Color(Color.WHITE);
    /**
     * The alpha byte here is below ff, so the panel is drawn partly see-through.
     */
    public static final Color HINT_PANEL = new Color(0x222034e6);
    public static final Color ONLINE = new Color(0x6abe30ff);
    public static final Color OFFLINE = new Color(0x847e87ff);
    public static final Color GAIN = new Color(0x6abe30ff);
    public static final Color LOSS = new Color(0xd95763ff);
    public static final Color UNCOMMON = new Color(0x6abe30ff);
    public static final Color RARE = new Color(0x639bffff);
    public static final Color LEGENDARY = new Color(0xd77bbaff);
    public static final Color RELIC = new Color(0xdf7126ff);
    public static final Color WINE = new Color(0xd95763ff);
    public static final Color IVORY = new Color(0xeee8d5ff);
    public static final Color TEAL = new Color(0x5fcde4ff);
    public static final Color PINK = new Color(0xf49ac1ff);
    public static final Color DEFAULT_TIER = new Color(0x9badb7ff);
    public static final Color BRONZE_TIER = new Color(0xc98a4bff);
    public static final Color SERVER_TEXT = new Color(0x9badb7ff);
    public static final Color WAR_TEXT = new Color(0xe43b44ff);
    public static final Color LEVEL = new Color(0xffd541ff);
    public static final Color PRIMARY = new Color(Color.WHITE);
    public static final Color SECONDARY = new Color(0x9badb7ff);
    public static final Color WAR = new Color(0xe43b44ff);

    /**
     * The colors a player picks from, for text and outfits.
     */
    public static final Array<Color> PALETTE = Array.with(
            new Color(Color.WHITE), new Color(0x9badb7ff), new Color(0x222034ff),
            new Color(0xac3232ff), new Color(0xdf7126ff), new Color(0xfbf236ff),
            new Color(0x6abe30ff), new Color(0x37946eff), new Color(0x5fcde4ff),
            new Color(0x5b6ee1ff), new Color(0x76428aff), new Color(0xd77bbaff),
            new Color(0x8f563bff));

    /**
     * The dark palette color, which outfits leave out.
     */
    public static final Color EXCLUDED_COLOR = PALETTE.get(2);
}
