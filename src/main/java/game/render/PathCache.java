package game.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import app.client.HudOverlay;
import app.client.TileGeometry;
import app.data.Tiles.QuestDefinition;
import app.data.GameData;
import app.world.GameWorld;

/**
 * The guide shown over the player once the quest's target is near, in place of the arrow: the
 * monster sign for a monster to hunt, the item sign otherwise. The frames are looked up once.
 */
public class PathCache {

    /**
     * Tiles within which the target counts as near; farther off the arrow points the way.
     */
    private static final int NEAR = 3;

    private final GameWorld game;
    private final GameData data;
    private final Array<Array<TextureRegion>> monsterGuide = new Array<>();
    private final Array<Array<TextureRegion>> itemGuide = new Array<>();

    public PathCache(GameWorld game, GameData data) {
        this.game = game;
        this.data = data;
    }

    /**
     * Null while the target is far.
     */
    public Array<Array<TextureRegion>> pathFor(QuestDefinition.QuestRequirement target) {
        if (TileGeometry.chebyshevDistance(game.getPlayer().getCell(), target.getLocation()) > NEAR) {
            return null;
        }
        return target.hasMonsterId()
                ? guide(monsterGuide, HudOverlay.GUIDING_ARROW_MONSTER_QUEST)
                : guide(itemGuide, HudOverlay.GUIDING_ARROW_ITEM_QUEST);
    }

    private Array<Array<TextureRegion>> guide(Array<Array<TextureRegion>> guide, HudOverlay overlay) {
        if (guide.isEmpty()) {
            guide.add(new Array<>(data.sprites().getOthers().lookup(overlay.getLowerName())));
        }
        return guide;
    }
}
