/*
 * Draws a square minimap: the floor image for the current level, the map overlays cropped to the
 * area around the viewed point, a nine-patch frame, child actors and a player marker. Player
 * position, pan offset and scale together decide the visible window. cropSpot turns them into a
 * texture sub-region through MinimapViewport, and getCenterOffset plus the viewport padding place
 * that region inside the widget. Panning is stored as an offset from the player that is clamped to
 * the map bounds, and its z component shifts which level is shown.
 */
package ui.minimap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import app.ui3.WidgetBase;
import app.proto.Body;

public class MinimapWidget extends WidgetBase {

    private final NinePatch frame;
    private final Array<TextureRegion> spotRegions;
    private final Array<TextureRegion> floorRegions;

    /**
     * Player cell in map units; x and y locate the view centre and z is the base floor level.
     */
    private Body.Cell2 playerPosition;
    /**
     * Offset added to the player cell in map units, not pixels; x and y pan the view and z picks a
     * floor relative to the player.
     */
    private Body.Cell2 panOffset;

    int scale;
    private int diameter;
    private final MinimapViewport viewport;
    private final TextureRegion spotCrop;
    private Array<Array<TextureRegion>> overlays;
    private boolean markerHidden;

    MinimapWidget(Skin skin, int diameter) {
        frame = skin.getPatch("minimap_frame");
        spotRegions = skin.getRegions("icon_minimap_spot");
        floorRegions = skin.getRegions("floor");
        playerPosition = Body.Cell2.getDefaultInstance();
        panOffset = Body.Cell2.getDefaultInstance();
        scale = 1;
        this.diameter = diameter;
        viewport = new MinimapViewport();
        spotCrop = new TextureRegion();

        setSize(diameter, diameter);
        setTransform(false);
    }

    // Crops the region to the part of the map that is currently in view.
    private void cropSpot(TextureRegion parentRegion) {

        // Map cells visible on each side of centre, truncated; diameter 100 at scale 2 gives 25,
        // so the window spans 51 cells starting 25 before the viewed point.
        int visibleRadius = (int)(diameter / 2f / scale);
        int minV = (playerPosition.getX() - visibleRadius) + panOffset.getX();
        int minU = (playerPosition.getY() - visibleRadius) + panOffset.getY();
        Rectangle clipped = viewport.clipSpot(minV, minU, visibleRadius * 2 + 1);
        int x = parentRegion.getRegionX();
        int y = parentRegion.getRegionY();
        // Copying the parent first gives spotCrop the parent's texture; the next call then selects
        // a sub-rectangle offset from the parent's own position in that texture.
        spotCrop.setRegion(parentRegion);
        spotCrop.setRegion(x + (int)clipped.x, y + (int)clipped.y,
                (int)clipped.width, (int)clipped.height);
    }

    private void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        setBatchColor(getColor(), parentAlpha, batch);
        TextureRegion r = floorRegions.get(getLevelIndex());
        batch.draw(r, x, y, diameter, diameter);
    }

    private void drawFrame(Batch batch, float parentAlpha, float x, float y) {
        setBatchColor(getColor(), parentAlpha, batch);
        // The frame reaches half a pixel past each edge, so it is one pixel wider and taller than
        // the widget.
        frame.draw(batch, x - 0.5f, y - 0.5f, diameter + 1, diameter + 1);
    }

    private void drawSpots(TextureRegion region, Batch batch, float parentAlpha,
                           float x, float y) {

        cropSpot(region);
        setBatchColor(getColor(), parentAlpha, batch);
        float centerOffset = getCenterOffset();
        // The viewport padding is in map cells and is multiplied by scale, while the centre offset
        // is already in widget pixels.
        batch.draw(spotCrop, x + viewport.getPaddingX() * scale + centerOffset,
                y + viewport.getPaddingY() * scale + centerOffset,
                0f, 0f, spotCrop.getRegionWidth(), spotCrop.getRegionHeight(),
                scale, scale, 0f);
    }

    private float getCenterOffset() {
        int visibleRadius = (int)(diameter / 2f / scale);
        int visibleDiameter = visibleRadius * 2 + 1;
        // Centres the truncated window: diameter 100 at scale 3 gives radius 16, 33 cells and 99
        // pixels, leaving a 0.5-pixel margin on each side.
        return (diameter - visibleDiameter * scale) / 2f;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
        setSize(diameter, diameter);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // Until overlays are set, nothing is drawn, not even the frame or the children.
        if (overlays == null)
            return;

        float x = getX();
        float y = getY();
        drawBackground(batch, parentAlpha, x, y);
        // The same level index picks both the background and the overlay list, so both must have
        // an entry for it.
        for (TextureRegion r : overlays.get(getLevelIndex()))
            drawSpots(r, batch, parentAlpha, x, y);

        drawFrame(batch, parentAlpha, x, y);
        // Children are drawn after the frame and before the marker, so the marker stays on top.
        super.draw(batch, parentAlpha);

        if (!markerHidden)
            drawMarker(batch, parentAlpha, x, y);
    }

    protected void drawMarker(Batch batch, float parentAlpha, float x, float y) {

        // Integer division; the marker is skipped once the pan reaches this many cells on either
        // axis, e.g. diameter 100 at scale 2 gives 25.
        int diameterLimit = diameter / 2 / scale;
        if (Math.abs(panOffset.getX()) >= diameterLimit
                || Math.abs(panOffset.getY()) >= diameterLimit)
            return;

        // Screen x is offset by minus the scaled pan, while screen y is offset by plus it.
        float cx = x + diameter / 2f - panOffset.getX() * scale;
        float cy = y + diameter / 2f + panOffset.getY() * scale;
        TextureRegion r = getMarkerRegion();
        setBatchColor(Color.WHITE, parentAlpha, batch);
        batch.draw(r, cx - r.getRegionWidth() / 2f, cy - r.getRegionHeight() / 2f);
    }

    // Supplied by subclasses.
    protected TextureRegion getMarkerRegion() {
        throw null;
    }

    public boolean isMarkerHidden() {
        return markerHidden;
    }

    public Body.Cell2 getPlayerPosition() {
        return playerPosition;
    }

    public Body.Cell2 getPanOffset() {
        return panOffset;
    }

    public int getScale() {
        return scale;
    }

    protected Array<TextureRegion> getSpotRegions() {
        return spotRegions;
    }

    public int getDiameter() {
        return diameter;
    }

    /**
     * Used as the index into floorRegions and the overlay lists; player z 1 with pan z 1 selects
     * entry 2.
     */
    protected int getLevelIndex() {
        return playerPosition.getZ() + panOffset.getZ();
    }

    public void panBy(int deltaX, int deltaY) {
        // Screen deltas are divided by scale with truncation, so at scale 2 a 5-pixel drag pans 2
        // cells and a 1-pixel drag pans none. The result is then clamped so that player x plus pan
        // x stays within 0 to 1250; for example, player x 1200 caps pan x at 50.
        int panX = panOffset.getX() + deltaX / scale;
        int panY = panOffset.getY() + deltaY / scale;

        // Keep the viewed point inside the map bounds
        panOffset = panOffset.toBuilder()
                .setX(Math.max(-playerPosition.getX(),
                        Math.min(panX, 1250 - playerPosition.getX())))
                .setY(Math.max(-playerPosition.getY(),
                        Math.min(panY, 1250 - playerPosition.getY())))
                .build();
    }

    public void resetPan() {
        // Also resets z, so the view returns to the player's own floor.
        panOffset = Body.Cell2.getDefaultInstance();
    }

    protected void setBatchColor(Color color, float parentAlpha, Batch batch) {
        // Alpha is the smaller of the parent alpha and the colour alpha, not their product.
        batch.setColor(color.r, color.g, color.b, Math.min(parentAlpha, color.a));
    }

    public void setMarkerHidden(boolean markerHidden) {
        this.markerHidden = markerHidden;
    }

    public void setOverlays(Array<Array<TextureRegion>> overlays) {
        this.overlays = overlays;
    }

    public void setPlayerPosition(Body.Cell2 playerPosition) {
        this.playerPosition = playerPosition;
    }

    public void setPanOffset(Body.Cell2 panOffset) {
        this.panOffset = panOffset;
    }

    public void setLevel(int level) {
        // Only z changes, so the x and y pan survives a level switch, and the level shown becomes
        // player z plus this value.
        panOffset = panOffset.toBuilder().setZ(level).build();
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
