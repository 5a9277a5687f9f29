/*
 * Shows a minimap centred on a map cell. fillContent builds a fresh MapView and MinimapUpdater
 * each time it runs, points the view at the cell and adds it to the table.
 */
package ui.details;

import app.proto.Body;

import app.world.GameWorld;

import java.util.concurrent.Callable;

import app.client.GameSettings;
import app.assets.Assets;
import app.data.GameData;
import ui.minimap.MapView;
import ui.minimap.MinimapUpdater;

public class MapDetails
    extends ContextDetailsTable<Body.Cell2> {
    public MapDetails(
        GameWorld game, Assets context, GameData gameContext,
        GameSettings gameSettings, Callable<Body.Cell2> source
    ) {
        super(game, context, gameContext, gameSettings, source);
    }

    @Override
    void fillContent(Body.Cell2 value) {
        var map = new MapView(
            context, game, session, labelFactory,
            351
        );
        map.setName("mapImage");

        // The order matters: map changes load at the user's minimap scale first, then the cell is
        // set, and only then does refreshIfChanged run, so the refresh sees the new cell.
        var updater = new MinimapUpdater(map, game, session);

        updater.loadMapChanges(labelFactory.getMinimapScale());
        map.setCell(value);
        updater.refreshIfChanged();
        add(map);
    }
}
