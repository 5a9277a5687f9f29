/*
 * Clips a square spot-texture window against fixed 1250 by 1250 map bounds. It also reports, per
 * axis, how far the cropped image must be shifted when drawn.
 */
package ui.minimap;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

public class MinimapViewport {

    private static final Rectangle mapBounds = new Rectangle(0, 0, 1250f, 1250f);
    private final Rectangle spotRect;
    private final Rectangle clippedRect;

    public MinimapViewport() {
        spotRect = new Rectangle();
        clippedRect = new Rectangle();
    }

    public float getPaddingX() {
        float w = clippedRect.width;
        // Example: a 101-wide spot at x = -10 clips to x 0 and width 91, giving a padding of 10.
        return (spotRect.width - w) * (clippedRect.x == 0 ? 1f : 0f);
    }

    public float getPaddingY() {
        float h = clippedRect.height;
        return (spotRect.height - h) * (clippedRect.y != 0 ? 1f : 0f);
    }

    public Rectangle clipSpot(int minV, int minU, int spotTextureDiameter) {
        spotRect.set(minV, minU, spotTextureDiameter, spotTextureDiameter);
        // The same clippedRect instance is returned each time, so its contents change on the next
        // clipSpot call.
        Intersector.intersectRectangles(mapBounds, spotRect, clippedRect);
        return clippedRect;
    }
}
