/*
 * Moves the viewport camera each frame toward the centre of the world, adding pan offsets from the
 * world state and a random shake while slowing effects are active. update recomputes the target
 * first. When a camera source is set, it only eases straight toward the target. Otherwise it runs
 * pan, shake, easing and finally a clamp that keeps the camera within 12 world units of the target
 * on each axis. The camera position vector is changed in place, so each step builds on the
 * previous one within the same call.
 */
package app.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.entity.Delayed;

import java.util.Iterator;
import java.util.Random;

public class CameraController {

    private final Viewport viewport;
    private final GameWorld game;
    /**
     * Reused target vector, reset to the viewport centre at the start of each update.
     */
    private final Vector2 cameraTarget;
    private final Random random;

    public CameraController(Viewport viewport, GameWorld game) {
        this.viewport = viewport;
        this.game = game;
        cameraTarget = new Vector2();
        random = new Random();
    }

    /**
     * Lowest slow factor among the slowing delayed entries, starting from 1.0: factors above 1.0
     * never win, and with no slowing entry the result is 1.0.
     */
    private float computeMinScale() {
        Iterator<Delayed> slows = game.getDelayed().iterator();
        float minScale = 1.0F;

        while (slows.hasNext()) {
            Delayed slow = slows.next();
            if (!slow.isSlowing()) continue;
            float factor = slow.getSlowFactor();
            minScale = Math.min(minScale, factor);
        }

        return minScale;
    }

    /**
     * Example: with target x 400 and camera x 420 the camera moves to 412; any offset within ±12
     * is left alone.
     */
    private void clampCameraToTarget() {
        Vector3 position = viewport.getCamera().position;
        float deadZone = 12.0F;

        if (position.x - cameraTarget.x > deadZone) {
            position.x = cameraTarget.x + deadZone;
        } else if (position.x - cameraTarget.x < -deadZone) {
            position.x = cameraTarget.x - deadZone;
        }

        if (position.y - cameraTarget.y > deadZone) {
            position.y = cameraTarget.y + deadZone;
        } else if (position.y - cameraTarget.y < -deadZone) {
            position.y = cameraTarget.y - deadZone;
        }
    }

    /**
     * Each axis closes speed*delta of its remaining gap, about 13% per frame at delta 1/60; only y
     * snaps, so x approaches the target without ever being set to it.
     */
    private void smoothCamera(float delta, boolean smoothX, boolean smoothY) {
        Vector3 position = viewport.getCamera().position;
        float speed = 8.0F;

        if (smoothX) {
            position.x += (cameraTarget.x - position.x) * speed * delta;
        }

        if (smoothY) {
            position.y += (cameraTarget.y - position.y) * speed * delta;

            // Snap once close enough to the target.
            if (Math.abs(position.y - cameraTarget.y) < 0.2F) {
                position.y = cameraTarget.y;
            }
        }
    }

    /**
     * Shake strength grows with how far the strongest slow falls below 1.0. Example: min scale 0.5
     * and delta 1/60 give amount 0.5*160/60 ≈ 1.33, so each axis moves by up to about ±0.67.
     * Returns false only when no slowing lowers the scale.
     */
    private boolean applyShake(float delta) {
        float minScale = computeMinScale();
        float factor = 1.0F - minScale;
        if (factor == 0.0F) return false;

        float amount = factor * 5.0F * 32.0F * delta;

        Vector3 position = viewport.getCamera().position;
        position.x += (random.nextFloat() - 0.5F) * amount;
        position.y += (random.nextFloat() - 0.5F) * amount;

        return true;
    }

    /**
     * The pan is added on every update, so a constant panX keeps pushing the camera until the
     * clamp stops it; the result tells whether any pan was applied.
     */
    private boolean applyPanX() {
        float panX = game.getWorldState().getPanX();

        Vector3 position = viewport.getCamera().position;
        position.x += panX;

        return panX != 0.0F;
    }

    private boolean applyPanY() {
        float panY = game.getWorldState().getPanY();

        Vector3 position = viewport.getCamera().position;
        position.y += panY;

        return panY != 0.0F;
    }

    public void update(float delta) {
        float centerX = viewport.getWorldWidth() / 2F;
        float centerY = viewport.getWorldHeight() / 2F;
        cameraTarget.set(centerX, centerY);

        // With a camera source set, pan, shake and clamp are all skipped.
        boolean cinematic = game.getCameraSource() != null;

        if (cinematic) {
            smoothCamera(delta, true, true);
            return;
        }

        boolean panX = applyPanX();
        boolean panY = applyPanY();
        boolean shake = applyShake(delta);
        // Panning suspends smoothing on its axis unless the camera is shaking.
        smoothCamera(delta, panX == false || shake, (panY == false || shake));
        // The clamp runs last, so pan and shake can never leave the camera more than the dead zone
        // away from the centre.
        clampCameraToTarget();
    }

}
