package ui.minimap;

import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import app.proto.Body;
import app.world.GameWorld;
import quest.QuestData;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

/**
 * The minimap of the player's map: the floors and changes drawn by MinimapWidget, the quest spots
 * of the current level and the player marker.
 */
public class MapView extends MinimapWidget {

    private final GameWorld game;
    private final TextureRegion marker;
    private final Array<QuestData.QuestEntry> quests = new Array<>();
    private final Array<QuestData.QuestEntry> shownQuests = new Array<>();
    private int shownLevel = -1;

    public MapView(Assets assets, GameWorld game, GameData data, GameSettings settings, int diameter) {
        super(assets.getSkin(), diameter);
        this.game = game;
        marker = assets.getSkin().getRegion("icon_minimap_player");
    }

    /**
     * The quests marked on the map. Callers add to it and then call refresh.
     */
    public Array<QuestData.QuestEntry> getQuests() {
        return quests;
    }

    /**
     * Keeps the quests of the level in view.
     */
    public void refresh() {
        shownLevel = getLevelIndex();
        shownQuests.clear();
        for (QuestData.QuestEntry quest : quests) {
            if (quest.getCell().getZ() == shownLevel) {
                shownQuests.add(quest);
            }
        }
    }

    /**
     * Shows the map around the cell, with the marker on it.
     */
    public void setCell(Body.Cell2 cell) {
        setPlayerPosition(cell);
        resetPan();
    }

    /**
     * With true, shows the map around the player's own cell.
     */
    public void setCenterOnPlayer(boolean centerOnPlayer) {
        if (centerOnPlayer) {
            setCell(game.getPosition());
        }
    }

    /**
     * Whether the map takes taps.
     */
    public void setInteractive(boolean interactive) {
        setTouchable(interactive ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * The cell in the middle of the view: the marked cell moved by the pan.
     */
    public Body.Cell2 getSelectedCell() {
        Body.Cell2 cell = getPlayerPosition();
        Body.Cell2 pan = getPanOffset();
        return Body.Cell2.newBuilder()
                .setX(cell.getX() + pan.getX())
                .setY(cell.getY() + pan.getY())
                .setZ(cell.getZ() + pan.getZ())
                .build();
    }

    public int getLevel() {
        return getLevelIndex();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (shownLevel != getLevelIndex()) {
            refresh();
        }
        Array<TextureRegion> spots = getSpotRegions();
        if (spots.isEmpty()) {
            return;
        }
        int radius = getDiameter() / 2 / scale;
        Body.Cell2 player = getPlayerPosition();
        Body.Cell2 pan = getPanOffset();
        setBatchColor(Color.WHITE, parentAlpha, batch);
        for (QuestData.QuestEntry quest : shownQuests) {
            // Offsets in cells from the centre of the view; spots outside the visible radius are
            // left out.
            int dx = quest.getCell().getX() - player.getX() - pan.getX();
            int dy = quest.getCell().getY() - player.getY() - pan.getY();
            if (Math.abs(dx) > radius || Math.abs(dy) > radius) {
                continue;
            }
            TextureRegion r = spots.get(Math.min(quest.getSpot(), spots.size - 1));
            float cx = getX() + getDiameter() / 2f + dx * scale;
            float cy = getY() + getDiameter() / 2f - dy * scale;
            batch.draw(r, cx - r.getRegionWidth() / 2f, cy - r.getRegionHeight() / 2f);
        }
    }

    @Override
    protected TextureRegion getMarkerRegion() {
        return marker;
    }
}
