package app.ui;

import app.client.AnimationFrames;
import app.client.ItemIconLookup;
import app.data.MapChangeModule.MapChangeCollection;
import app.session.GameContext;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class QuestIcons {
    /**
     * Chooses the sprite sheet by the monster's isLargeSprite flag. The monster id must exist in
     * the game data.
     */
    private static Image monsterIcon(int itemId, GameContext context) {
        return AnimationFrames.createPreviewImage(context.getGraphics()
                .getSpriteSheet(context.getGameData().getMonsters().get(itemId).getBoss())
                .getAnimation(itemId));
    }

    public static Image questIcon(MapChangeCollection collection, GameContext context) {
        switch (collection.getType()) {
            case ITEM_QUEST:
                return ItemIconLookup.findIcon(context.getGraphics().getItemIcons(), collection.getCollectObjective().getItemId());
            case MONSTER_QUEST:
                return monsterIcon(collection.getKillObjective().getMonsterId(), context);
            // Other quest types return null, so callers must handle a missing icon.
            default:
                return null;
        }
    }
}
