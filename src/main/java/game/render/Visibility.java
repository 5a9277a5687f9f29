package game.render;

import app.data.AreaData;
import app.data.GameDataProto.AreaDef;
import app.proto.Body.Cell2;

public class Visibility {

    /**
     * Whether the cell lies inside one of the areas of the given map.
     */
    public static boolean canSee(int mapId, Cell2 cell, AreaData areas) {
        for (AreaDef area : areas.values()) {
            if (area.getMapId() == mapId
                    && cell.getX() >= area.getX() && cell.getX() < area.getX() + area.getWidth()
                    && cell.getY() >= area.getY() && cell.getY() < area.getY() + area.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
