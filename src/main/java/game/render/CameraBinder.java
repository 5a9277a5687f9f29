package game.render;

public class CameraBinder {

    /**
     * Sets up the holder for a session: whether the camera stays on the player, and the units kept
     * clear at the top of the view.
     */
    public static void bind(CameraHolder holder, boolean staticCamera, int safeAreaOffset) {
        holder.setStaticCamera(staticCamera);
        CameraUtils.setViewportOffset(holder, holder.getViewport(), safeAreaOffset);
    }
}
