/*
 * Each update polls a map-change property watcher on the player's world. When it reports a change,
 * the context's map service is told to handle the player's current pool.
 */
package app.core;

import app.context.GameContext;
import app.property.watch.PropertyWatchers;
import app.world.GameWorld;

public class MapChangeNotifier {

    private final PropertyWatchers mapChangeWatcher;
    private final GameWorld player;
    private final GameContext mapService;

    public MapChangeNotifier(GameWorld player, GameContext mapService) {
        this.player = player;
        mapChangeWatcher = new PropertyWatchers(player, PropertyWatchers.PropertyKind.MAP_CHANGES);
        this.mapService = mapService;
    }

    public void update() {
        if (mapChangeWatcher.updateAll()) {
            mapService.getMaps().onMapChanged(player.getPool());
        }
    }

}
