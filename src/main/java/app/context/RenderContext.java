package app.context;

import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * The viewport and camera of the game world, shared by every screen through the stage config. The
 * world's camera holder and camera controller work on it.
 */
public class RenderContext extends ScreenViewport {
}
