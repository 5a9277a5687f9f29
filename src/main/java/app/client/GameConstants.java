/*
 * Shared client constants: named colors, a default achievement definition and the four directions
 * whose count drives sprite sheet slicing.
 */
package app.client;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import app.data.ItemCatalog;
import app.proto.Body;

public class GameConstants {
    public static final Color amberColor = Color.valueOf("ffc780ff");
    public static final ItemCatalog.AchievementDef defaultConfig = ItemCatalog.AchievementDef.getDefaultInstance();
    public static final Color yellow = Color.YELLOW;
    public static final Color red = Color.RED;
    public static final Color cyan = Color.CYAN;
    public static final Color blue = Color.valueOf("1e88e5ff");
    /**
     * Only six hex digits, so libGDX gives this color full alpha.
     */
    public static final Color azure = Color.valueOf("00d2ff");
    public static final Color lightGray = Color.LIGHT_GRAY;
    public static final Color gray = Color.GRAY;
    public static final Array<Body.BodyPart.Direction> cardinalDirections =
            Array.with(
                    Body.BodyPart.Direction.NORTH,
                    Body.BodyPart.Direction.SOUTH,
                    Body.BodyPart.Direction.EAST,
                    Body.BodyPart.Direction.WEST);
    /**
     * Derived from the list size, 4; AnimationFrames divides sheets by it, so adding a direction
     * shifts every block offset.
     */
    public static final int directionCount = cardinalDirections.size;
}
