/*
 * Builds icon cells: the icon image, looked up by its numeric id as a region name, sits in an
 * inner table sized 24 or 34, which is placed in an outer cell of 26 or 42 depending on compact
 * mode.
 */
package app.ui;

import app.assets.AssetCatalog;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class IconTables{
    public static Actor createIconTable(AssetCatalog icons, int iconId, boolean isCompactMode) {
        Table iconTable = new Table();
        iconTable.add(new Image(icons.findRegion(String.valueOf(iconId)))).size(isCompactMode ? 24 : 34);
        Table iconContainer = new Table();
        iconContainer.add(iconTable).size(getCellSize(isCompactMode));
        return iconContainer;
    }

    public static int getLabelHeight(boolean isCompactMode) {
        return isCompactMode ? 17 : 12;
    }

    /**
     * Also used by StatsPanel, so its label overlay uses the same cell size as the icon.
     */
    public static int getCellSize(boolean isCompactMode) {
        return isCompactMode ? 26 : 42;
    }
}
