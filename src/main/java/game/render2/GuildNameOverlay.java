/*
 * Draws guild and world name text on cells that appear in the world's tile data. In each cell's
 * map, the "guild_name" and "world_name" keys each produce text when two conditions hold: the
 * cell's action descriptor has the player flag, and the ceiling tile's definition allows that kind
 * of name. Guild names are drawn in gold. World names are coloured by a resolver that maps each
 * name to a colour. drawNameAt converts the cell to screen pixels like the other overlays, centres
 * the text on the 32-pixel tile, and offsets y by 2.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ObjectMap;

import app.world.GameWorld;
import app.proto.Body;
import app.proto.TileData.ActionDescriptor;
import app.level.Level;
import app.data.GameDataProto.MapInfo;
import game.movement.Step;
import game.movement.StepStats;
import game.render.CameraHolder;
import game.render.ColorResolver;
import game.render.RenderContextBuilder;

public class GuildNameOverlay
        extends BaseRenderer {
    private final Level textLayout;
    /**
     * Maps a world name string to its colour.
     */
    private final ColorResolver nameColors;

    public GuildNameOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
        MapInfo pickerSource = renderContextBuilder.getSettings().definitions().getMaps().get(renderContextBuilder.getGame().getPool());
        this.textLayout = new Level(pickerSource, renderContextBuilder.getGame().getTileEntries());
        this.nameColors = new ColorResolver();
    }

    private void drawNameAt(String string, Color color, Body.Cell2 cell2) {
        GameWorld gameWorld = context.getGame();
        Body.Cell2 cell22 = gameWorld.getPosition();
        Step.StepList stepList = (Step.StepList)gameWorld.getStepLists().get(gameWorld.getPlayerId());
        float f = StepStats.sumHorizontalProgress(stepList);
        float f2 = StepStats.sumVerticalProgress(stepList);
        // Centre the text horizontally within the 32-pixel tile
        float f3 = f - (32.0f - layouter.layout(context.getFont(), string).getWidth()) / 2.0f;
        float f4 = f2 - 2.0f;
        CameraHolder cameraHolder = context.getViewport();
        int n = cell22.getX() - cameraHolder.getOffsetX();
        int n2 = cell22.getY() - cameraHolder.getOffsetY();
        // For text 20 wide, (32-20)/2 = 6, so x lands 6 pixels right of the tile's left edge after
        // step progress; y is 2 above the tile's base.
        this.drawText(string, (float)((cell2.getX() - n) * 32) - f3, (float)((cell2.getY() - n2) * 32) - f4, color);
    }

    private void drawGuildName(Body.Cell2 cell2, String string) {
        ActionDescriptor actionDescriptor = this.textLayout.getActionDescriptor(cell2);
        // Only cells whose descriptor has the player flag show names.
        if (!actionDescriptor.getPlayer()) {
            return;
        }
        // The ceiling tile id indexes the tile definitions, and that tile's flags decide whether
        // guild names are shown.
        if (!context.getSettings().definitions().getTiles().get(actionDescriptor.getCeiling()).getFlags().getGuildNameVisible()) {
            return;
        }
        Color color = Color.GOLD;
        this.drawNameAt(string, color, cell2);
    }

    private void drawWorldName(Body.Cell2 cell2, String string) {
        ActionDescriptor actionDescriptor = this.textLayout.getActionDescriptor(cell2);
        if (!actionDescriptor.getPlayer()) {
            return;
        }
        if (!context.getSettings().definitions().getTiles().get(actionDescriptor.getCeiling()).getFlags().getWorldNameVisible()) {
            return;
        }
        // The colour depends only on the name string.
        Color color = this.nameColors.colorFor(string);
        this.drawNameAt(string, color, cell2);
    }

    public void drawNames() {
        GameWorld gameWorld = context.getGame();
        ObjectMap<Body.Cell2, ObjectMap<String, String>> objectMap = gameWorld.getTileData();
        for (ObjectMap.Entry<Body.Cell2, ObjectMap<String, String>> entry : objectMap.entries()) {
            ObjectMap<String, String> objectMap2 = entry.value;
            if (objectMap2.containsKey("guild_name")) {
                this.drawGuildName(entry.key, objectMap2.get("guild_name"));
            }
            // The two keys are checked independently, so one cell can show both a guild name and a
            // world name.
            if (!objectMap2.containsKey("world_name")) continue;
            this.drawWorldName(entry.key, objectMap2.get("world_name"));
        }
    }
}
