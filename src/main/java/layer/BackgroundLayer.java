package layer;

import com.badlogic.gdx.graphics.Color;

import app.data.GameData;
import app.world.GameWorld;

/**
 * The light everything gets: full by day, a dim blue at night.
 */
public class BackgroundLayer {

    private static final Color NIGHT = new Color(0.15f, 0.15f, 0.3f, 1);

    private final GameWorld game;
    private final Color color = new Color();

    public BackgroundLayer(GameWorld game, GameData config) {
        this.game = game;
    }

    public Color getColor() {
        return color.set(Color.WHITE).lerp(NIGHT, game.getNightFactor());
    }
}
