/*
 * Builds one row widget for a login reward. The left side shows the item icon, with a 'new' marker
 * when the reward was just reached, and its localized name. The right side shows the required
 * login points and, for one-time rewards, whether the player already collected it. Player progress
 * comes from GameWorld's daily reward state, texts come from a LocalizedStrings bundle made once
 * in the constructor, and width sets the row's preferred size.
 */
package app.battle;

import app.assets.Assets;
import app.assets.AssetCatalog;
import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ItemIconLookup;
import app.client.ItemText;
import app.context.GameContext;
import app.data.ItemDefs.ItemRecord;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;
import app.ui3.RegionImage;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class DailyRewardActor {
    private final Assets context;
    private final GameWorld state;
    private final GameSettings lookup;
    private final GameContext assets;

    private final LocalizedStrings text;
    private final float width;

    public DailyRewardActor(Assets context,
                            GameWorld state,
                            GameSettings lookup,
                            GameContext assets,
                            float width) {
        this.context = context;
        this.state = state;
        this.lookup = lookup;
        this.assets = assets;
        this.width = width;

        this.text = new LocalizedStrings(context,"DailyRewardActor");
    }

    private Actor createClaimLabel(ItemRecord record) {
        // Rewards that are not one-time get an empty Actor, so the right table still has a cell in
        // that row.
        if (!record.getLoginReward().getClaimableOnce()) {
            return new Actor();
        }

        // A one-time reward counts as claimed when its id is among the collected ids.
        boolean claimed = state.getPlayerState().getDailyRewards().getCollectedIdsList().contains(record.getId());
        String textID = claimed ? "claimed" : "claimableOnce";
        Actor actor = new Label(this.text.get(textID), this.context.getSkin(), "tiny");
        actor.setName("claimableOnceLabel");

        if (claimed) {
            ActorTint.tintWine(actor);
        } else {
            ActorTint.tintIvory(actor);
        }

        return actor;
    }

    public WidgetGroup createRewardWidget(ItemRecord record) {
        Skin tempSkin = this.context.getSkin();
        Language language = this.lookup.getLanguage();
        AssetCatalog catalog = this.assets.getData().sprites().getItems();

        // Icon
        RegionImage itemIcon = ItemIconLookup.findIcon(catalog, record.getId());
        Stack imageStack = new Stack(itemIcon);
        imageStack.setName("imageStack");

        // Days
        int currentDay = this.state.getPlayerState().getDailyRewards().getLoginPoints();
        int requiredDay = record.getLoginReward().getRequiredPoints();

        // The marker shows only when the points reached the requirement at this point or one point
        // earlier. With 7 login points, a requirement of 7 or 6 shows it, while 5 (diff 2) or 8
        // (diff -1) does not.
        int diff = currentDay - requiredDay;
        if (diff >= 0 && diff <= 1) {
            imageStack.add(new RegionImage(tempSkin.getRegions("icon_new")));
        }

        // Name
        Actor nameLabel = new Label(ItemText.localize(language, record.getName()), tempSkin, "small");
        nameLabel.setName("nameLabel");

        // Login days label
        String pointsText = Formatter.format(this.text.get("pointsTemplate"), Formatter.formatNumber(requiredDay));
        Actor pointsLabel = new Label(pointsText, tempSkin, "tiny");
        pointsLabel.setName("loginPointsLabel");
        // The tint branch depends on whether the player still lacks the required points.
        ActorTint.tintConditional(currentDay < requiredDay, pointsLabel);

        // Claim label
        Actor claimLabel = createClaimLabel(record);

        // Right side: pointsLabel top-right, claimLabel below it
        Table rightTable = new Table();
        // Each empty growX cell takes the spare width and pushes the label in its row to the right
        // edge.
        rightTable.add().growX();
        rightTable.add(pointsLabel).right().row();
        rightTable.add().growX();
        rightTable.add(claimLabel).row();

        // Left side: icon + name
        Table leftTable = new Table();
        leftTable.add(imageStack).left().padRight(2.0f);
        leftTable.add(nameLabel).left();
        leftTable.add().growX();

        // Combine left and right
        Table outerTable = new Table();
        // A Stack overlays both tables on the same area rather than placing them side by side.
        Stack mainStack = new Stack(leftTable, rightTable);

        // Layout
        outerTable.add(mainStack)
                .prefWidth(width - 4.0f)
                .padLeft(2.0f)
                .padRight(2.0f);

        return outerTable;
    }
}
