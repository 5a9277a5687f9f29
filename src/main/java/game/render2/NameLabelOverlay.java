/*
 * Icon counterpart of the name overlay. For each tile-data cell with "guild_name" or "world_name",
 * it draws a sprite instead of text. Each key is gated the same way: the cell's descriptor must
 * have the player flag, and the ceiling tile's flags must allow that name kind. The guild icon
 * comes from IconLookup and is drawn with a white tint. The world icon is the shared WORLD sprite,
 * tinted by the name's colour. drawLabelAt places the icon 8 pixels right and 10 pixels up within
 * the cell.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

import app.client.HudOverlay;
import app.client.IconLookup;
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

public class NameLabelOverlay
        extends BaseRenderer {
    private final Level textLayout;
    /**
     * Maps a world name string to the tint for its icon.
     */
    private final ColorResolver nameColors;

    public NameLabelOverlay(RenderContextBuilder renderContextBuilder) {
        super(renderContextBuilder);
        MapInfo pickerSource = renderContextBuilder.getSettings().definitions().getMaps().get(renderContextBuilder.getGame().getPool());
        this.textLayout = new Level(pickerSource, renderContextBuilder.getGame().getTileEntries());
        this.nameColors = new ColorResolver();
    }

    private void drawLabelAt(Body.Cell2 cell2, TextureRegion textureRegion, Color color) {
        GameWorld gameWorld = context.getGame();
        Body.Cell2 cell22 = gameWorld.getPosition();
        Step.StepList stepList = (Step.StepList)gameWorld.getStepLists().get(gameWorld.getPlayerId());
        float f = StepStats.sumHorizontalProgress(stepList);
        float f2 = StepStats.sumVerticalProgress(stepList);
        CameraHolder cameraHolder = context.getViewport();
        int n = cell22.getX() - cameraHolder.getOffsetX();
        int n2 = cell22.getY() - cameraHolder.getOffsetY();
        // Subtracting (f - 8) adds 8 to x, and the y term adds 10. For example, a cell two columns
        // from the left edge with no step progress gives x = 64 + 8 = 72.
        float f3 = (float)((cell2.getX() - n) * 32) - (f - 8.0f);
        float f4 = (float)((cell2.getY() - n2) * 32) - (f2 - 8.0f - 2.0f);
        // The tint applies to the batch colour that draw2 then uses.
        context.getBatch().setColor(color);
        this.draw2(textureRegion, f3, f4);
    }

    private void drawGuildLabel(Body.Cell2 cell2, String string) {
        ActionDescriptor actionDescriptor = this.textLayout.getActionDescriptor(cell2);
        if (!actionDescriptor.getPlayer()) {
            return;
        }
        if (!context.getSettings().definitions().getTiles().get(actionDescriptor.getCeiling()).getFlags().getGuildNameVisible()) {
            return;
        }
        // The guild icon is resolved from the guild name string together with the settings and
        // game state.
        TextureRegion textureRegion = IconLookup.find(string, context.getSettings(), context.getGame());
        Color color = Color.WHITE;
        this.drawLabelAt(cell2, textureRegion, color);
    }

    private void drawWorldLabel(Body.Cell2 cell2, String string) {
        ActionDescriptor actionDescriptor = this.textLayout.getActionDescriptor(cell2);
        if (!actionDescriptor.getPlayer()) {
            return;
        }
        if (!context.getSettings().definitions().getTiles().get(actionDescriptor.getCeiling()).getFlags().getWorldNameVisible()) {
            return;
        }
        // Every world label uses the same sprite; only its tint changes.
        TextureRegion textureRegion = context.getSettings().sprites().getOthers().findRegion(HudOverlay.WORLD.getLowerName());
        Color color = this.nameColors.colorFor(string);
        this.drawLabelAt(cell2, textureRegion, color);
    }

    public void drawLabels() {
        GameWorld gameWorld = context.getGame();
        ObjectMap<Body.Cell2, ObjectMap<String, String>> objectMap = gameWorld.getTileData();
        for (ObjectMap.Entry<Body.Cell2, ObjectMap<String, String>> entry : objectMap.entries()) {
            ObjectMap<String, String> objectMap2 = entry.value;
            if (objectMap2.containsKey("guild_name")) {
                this.drawGuildLabel(entry.key, objectMap2.get("guild_name"));
            }
            // Guild and world labels are independent, so a cell may get both icons.
            if (!objectMap2.containsKey("world_name")) continue;
            this.drawWorldLabel(entry.key, objectMap2.get("world_name"));
        }
    }
}
