/*
 * Picks the icon image for a quest. Item quests use the collect objective's item icon and monster
 * quests a preview of the target monster; any other type gets null.
 */
package app.ui;

import app.client.AnimationFrames;
import app.client.ItemIconLookup;
import app.data.MapChangeModule.MapChangeCollection;
import app.data.GameData;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class QuestIcons {
    /**
     * Chooses the boss or regular monster sprite set from the definition's boss flag, then looks
     * up frames by the id's decimal string.
     */
    private static Image monsterIcon(int itemId, GameData context) {
        return AnimationFrames.createPreviewImage(new Array<TextureRegion>((context.definitions().getMonsters().get(itemId).getBoss()
                ? context.sprites().getBosses() : context.sprites().getMonsters())
                .lookup(String.valueOf(itemId))));
    }

    public static Image questIcon(MapChangeCollection collection, GameData context) {
        switch (collection.getType()) {
            case ITEM_QUEST:
                return ItemIconLookup.findIcon(context.sprites().getItems(), collection.getCollectObjective().getItemId());
            case MONSTER_QUEST:
                return monsterIcon(collection.getKillObjective().getMonsterId(), context);
            default:
                return null;
        }
    }
}
