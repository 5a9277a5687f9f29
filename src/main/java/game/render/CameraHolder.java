package game.render;

import com.badlogic.gdx.math.Vector2;

import app.context.RenderContext;

/**
 * The world's view in tiles of 32 units: how many tiles it shows, and where the player's tile sits
 * in it. The player's tile is kept in the middle of the part of the view above the bottom HUD.
 */
public class CameraHolder {

    private static final int TILE = 32;

    private final RenderContext viewport;
    private final Vector2 screenSize = new Vector2();
    private final Vector2 offset = new Vector2();
    /**
     * Height in units of the HUD that covers the bottom of the view.
     */
    private int measuredHeight;
    /**
     * Units the view keeps clear at the top for the screen's cut-outs.
     */
    private int safeAreaOffset;

    public CameraHolder(RenderContext viewport) {
        this.viewport = viewport;
    }

    public RenderContext getViewport() {
        return viewport;
    }

    /**
     * The size of the view in world units.
     */
    public Vector2 getScreenSize() {
        return screenSize.set(viewport.getWorldWidth(), viewport.getWorldHeight());
    }

    public boolean isPortrait() {
        return viewport.getWorldHeight() > viewport.getWorldWidth();
    }

    /**
     * World units per screen pixel; below 1 when the view is zoomed in.
     */
    public float getScale() {
        return viewport.getUnitsPerPixel();
    }

    public int getTilesWide() {
        return (int) Math.ceil(viewport.getWorldWidth() / TILE);
    }

    public int getTilesHigh() {
        return (int) Math.ceil(viewport.getWorldHeight() / TILE);
    }

    /**
     * Whole tiles between the left edge of the view and the player's tile.
     */
    public int getOffsetX() {
        return (int) (viewport.getWorldWidth() / 2 / TILE);
    }

    /**
     * Whole tiles between the top edge of the view and the player's tile.
     */
    public int getOffsetY() {
        return (int) (getFreeHeight() / 2 / TILE);
    }

    /**
     * The part of a tile that the whole tiles of getOffsetX and getOffsetY leave, so that the
     * player's tile is centred.
     */
    public Vector2 getOffset() {
        float x = viewport.getWorldWidth() / 2 - TILE / 2f - getOffsetX() * TILE;
        float y = safeAreaOffset + getFreeHeight() / 2 - TILE / 2f - getOffsetY() * TILE;
        return offset.set(x, y);
    }

    private float getFreeHeight() {
        return viewport.getWorldHeight() - measuredHeight - safeAreaOffset;
    }

    public void setMeasuredHeight(int measuredHeight) {
        this.measuredHeight = measuredHeight;
    }

    public int getSafeAreaOffset() {
        return safeAreaOffset;
    }

    public void setSafeAreaOffset(int safeAreaOffset) {
        this.safeAreaOffset = safeAreaOffset;
    }
}
