/*
 * Builds a stacked bestiary widget for a drop entry: the monster's preview sprite sits in a
 * 34-pixel box. A tier badge is overlaid in the bottom-right corner only when the entry's kill
 * count meets the monster's requirement. createBestiaryIcon does the layout and hands the sprite
 * lookup and corner alignment to two private helpers.
 */
package app.ui;

import app.assets.Assets;
import app.client.AnimationFrames;
import app.client.RequirementUtil;
import app.data.GameDataProto.MarketItem;
import app.proto.BoostProtocol;
import app.data.GameData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class BestiaryTierIcon {
    public static Stack createBestiaryIcon(BoostProtocol.DropEntry entry, GameData context, Assets assets) {
        MarketItem marketItem = context.definitions().getMonsters().get(entry.getMonsterId());
        TextureRegion region = getMonsterRegion(entry.getMonsterId(), context);
        Image image = new Image(region);

        Table container = new Table();

        container.add(image).maxSize(34f);

        Table table = new Table();

        table.add(container).size(34f);

        Stack stack = new Stack(table);

        // Below the requirement the stack holds only the sprite. RequirementUtil makes that call
        // from the monster's market item and the kill count.
        if (!RequirementUtil.meetsRequirement(marketItem, entry.getKills())) {
            return stack;
        }

        Actor tierImage = new Image(assets.getSkin().getRegion("bestiary_tier"));
        tierImage.setName("starImage");

        stack.add(alignBottomRight(tierImage));

        return stack;
    }

    /**
     * Always looks in the boss sprite set, keyed by the id's decimal string, and takes a preview
     * frame from the frames found.
     */
    private static TextureRegion getMonsterRegion(int id, GameData context) {
        return AnimationFrames.getPreviewRegion(new Array<TextureRegion>(context.sprites().getBosses().lookup(String.valueOf(id))));
    }

    private static Table alignBottomRight(Actor actor) {
        Table table = new Table();
        table.add(actor).expand().bottom().right().padBottom(-4f);
        return table;
    }
}
