/*
 * Turns an ActionTarget into an icon actor whose default action opens either a quest details view
 * or a map details view. Each view gets its data from a supplier that returns a value fixed when
 * the icon was built.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.proto.Body;
import app.data.MapChangeModule;
import app.client.GameSettings;
import app.world.GameWorld;
import app.assets.Assets;
import app.context.GameContext;
import ui.details.DetailsRefreshKt;
import ui.details.MapDetails;
import ui.details.PlayerQuestContext;
import ui.details.QuestDetailsView;
import ui.details.QuestPair;

/**
 * Creates actors that represent quest or map links within the item list.
 */
public class TargetIconFactory {
    private final GameWorld player;
    private final GameSettings uiContext;
    private final Assets assets;
    private final GameContext gameData;

    public TargetIconFactory(GameWorld player, GameSettings uiContext, Assets assets, GameContext gameData) {
        this.player = player;
        this.uiContext = uiContext;
        this.assets = assets;
        this.gameData = gameData;
    }

    private Actor createMapIcon(Body.Cell2 mapCell) {
        Actor mapIcon = new Image(assets.getSkin().getRegion("icon_map"));
        mapIcon.setName("mapIcon");
        mapIcon.addListener(DetailsRefreshKt.createDefaultAction(
            new MapDetails(player, assets, gameData.getData(), uiContext, () -> TargetIconFactory.passMap(mapCell))));
        return mapIcon;
    }

    private Actor createQuestIcon(int questId) {
        Actor questIcon = new Image(assets.getSkin().getRegion("icon_quest"));
        questIcon.setName("questIcon");
        // The quest definition and the player's scene map entry for it are looked up when the icon
        // is built, not when it is tapped.
        QuestPair state = toQuestState(gameData.getDefinitions().getQuests().get(questId));
        PlayerQuestContext stats = new PlayerQuestContext(player);
        questIcon
            .addListener(DetailsRefreshKt.createDefaultAction(new QuestDetailsView(assets, gameData.getData(), uiContext,
                () -> TargetIconFactory.passQuestState(state), stats)));
        return questIcon;
    }

    private QuestPair toQuestState(MapChangeModule.MapChangeCollection data) {
        return new QuestPair(data, player.getSceneMap().get(data.getId()));
    }

    /**
     * Wraps an already known value in the form the details supplier expects, which is allowed to
     * throw.
     */
    private static Body.Cell2 passMap(Body.Cell2 value) throws Exception {
        return value;
    }

    private static QuestPair passQuestState(QuestPair value) throws Exception {
        return value;
    }

    /**
     * A quest id other than -1 takes priority over a map. A target with neither gets an empty
     * Actor, so callers can still add it to a layout.
     */
    public Actor createTargetIcon(ActionTarget target) {
        if (target.getQuestId() != -1) {
            return createQuestIcon(target.getQuestId());
        } else if (target.getMap() != null) {
            return createMapIcon(target.getMap());
        }
        return new Actor();
    }
}
