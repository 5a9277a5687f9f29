package app.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import game.render.CameraHolder;

/**
 * Follows the pointer over the map: each update it turns the pointer's screen position into a
 * position in the world and hands it to the world's cursor.
 */
public class WorldInput {
    private final GameWorld world;
    private final CameraHolder cameraHolder;
    private final Vector3 pointer = new Vector3();

    public WorldInput(GameWorld world, CameraHolder cameraHolder) {
        this.world = world;
        this.cameraHolder = cameraHolder;
    }

    public void update(float delta) {
        pointer.set(Gdx.input.getX(), Gdx.input.getY(), 0f);
        cameraHolder.getViewport().unproject(pointer);
        world.getCursorState().moveTo(pointer.x, pointer.y);
    }
}
