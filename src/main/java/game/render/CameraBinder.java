package game.render;

public class CameraBinder {

    /**
     * Sets up the view for the player: zoomed in or not, and the units kept clear at the top of
     * the view.
     */
    public static void bind(CameraHolder holder, boolean zoomEnabled, int safeAreaOffset) {
        CameraUtils.setZoomEnabled(holder, zoomEnabled);
        CameraUtils.setViewportOffset(holder, holder.getViewport(), safeAreaOffset);
    }
}
