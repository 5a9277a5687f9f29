/*
 * Builds bestiary widgets from drop data and skin assets: a monster icon stack with a star and a
 * count overlaid in its lower-right corner, and a three-star tier row with a numeric label. The
 * icon texture is found by letting the monster's boss flag choose a texture catalog. A helper
 * table pins the star overlay to the bottom-right of the stack.
 */
package app.ui;

import app.client.AnimationFrames;
import app.client.CostCalculator;
import app.data.GameData;
import app.proto.BoostProtocol.DropEntry;
import app.assets.Assets;
import app.ui3.ChainedHorizontalGroup;
import app.util.Formatter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class BestiaryTierWidgets {

    /** Monster icon with a tier star and count in its lower-right corner. */
    public static Stack createTierStack(
            final DropEntry drop,
            final GameData context,
            final Assets assets
    ) {
        // The overlay number is CostCalculator.countAffordable applied to the monster's level and
        // the drop's kill count, so the registry must hold a monster under drop.getMonsterId().
        var count =
                CostCalculator.countAffordable(
                        context.getDataRegistry().getMonsters().get(
                                drop.getMonsterId()
                        ).getStats().getLevel(),
                        drop.getKills()
                );

        final var card =
                new Image(
                        getTierTexture(drop.getMonsterId(), context)
                );

        final var iconTable = new Table();
        // maxSize caps the icon at 34 units while the outer wrapper reserves a fixed 34x34 cell,
        // so a smaller texture sits in the same footprint.
        iconTable.add(card).maxSize(34);

        final var iconWrapper = new Table();
        iconWrapper.add(iconTable).size(34);

        final var stack =
                new Stack(iconWrapper);

        final var tierStar = new Image(
                assets.getSkin().getRegion("bestiary_tier")
        );
        // The names starImage and tierLabel let code that holds the stack find these actors with
        // findActor.
        tierStar.setName("starImage");

        final var tierLabel = new Label(
                Integer.toString(count),
                assets.getSkin(),
                "tiny"
        );
        tierLabel.setName("tierLabel");

        // Spacing of -2 makes the label overlap the star slightly.
        final var starTier = new ChainedHorizontalGroup()
                .addChild(tierStar)
                .addChild(tierLabel)
                .withSpacing(-2);

        // A scene2d Stack draws later children on top, so the star group added second covers the
        // icon.
        stack.add(wrapBottomRight(starTier));
        return stack;
    }

    private static TextureRegion getTierTexture(
            final int monsterId,
            final GameData context
    ) {
        // The monster's boss flag selects which texture catalog is searched, the region is keyed
        // by the monster id, and the result goes through AnimationFrames.getPreviewRegion.
        final var index =
                context.getAssetRegistry().getTextureCatalog(
                        context.getDataRegistry().getMonsters().get(
                                monsterId
                        ).getBoss()
                ).getRegion(monsterId);

        return AnimationFrames.getPreviewRegion(index);
    }

    /** Row of three tier stars, grayed from the given tier on, followed by the tier number. */
    public static Table createTierStarTable(
            final int tier,
            final Assets assets
    ) {
        final var tierLabel = new Label(
                Formatter.format("(%s)", tier),
                assets.getSkin(),
                "small"
        );
        tierLabel.setName("tierLabel");

        final var tierTable = new Table();
        tierTable.setName("tierStarTable");

        for (var i = 0; i < 3; i++) {
            final var tierImage = new Image(
                    assets.getSkin().getRegion("bestiary_tier")
            );
            // Star i is gray when i >= tier. Tier 2 gives two white stars and one gray, tier 0
            // gives all gray, and any tier of 3 or more gives all white. The label shows the raw
            // tier, for example "(2)".
            tierImage.setColor(i >= tier
                    ? Color.GRAY
                    : Color.WHITE);

            tierTable.add(tierImage).pad(4);
        }

        tierTable.add(tierLabel);
        return tierTable;
    }

    private static Table wrapBottomRight(final Actor actor) {
        final var table = new Table();
        // expand lets the cell fill the stack layer so that bottom().right() can pin the actor to
        // that corner, and padBottom(-4) pushes it 4 units below the edge.
        table.add(actor).expand().bottom().right().padBottom(-4);
        return table;
    }
}
