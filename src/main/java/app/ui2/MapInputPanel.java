package app.ui2;

import app.context.GameContext;
import app.entity.TargetHit;
import app.proto.Body.Cell2;
import app.proto.TileData.ActionDescriptor;
import app.ui.TargetFinder;
import game.render.CameraHolder;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The layer over the map that takes the player's touches. It turns a touch into a point of the
 * world and the cell under it, and keeps that cell as the hover target. A touch that is dragged
 * further than a tap is a gesture: the gesture target stays on the gesture stage until the next
 * update, so subclasses can tell it from a tap.
 */
public class MapInputPanel extends BasePanel {
    private static final int TILE = 32;
    private static final float TAP_SQUARE = 16f;

    protected final CameraHolder camera;
    protected final TargetFinder inputRouter;
    protected final Actor gestureTarget = new Actor();
    protected TargetHit hoverTarget;
    private final Vector2 downPoint = new Vector2();
    private boolean touching;
    private Actor layer;

    public MapInputPanel(GameContext context, Stage stage, Stage gestureStage, CameraHolder camera) {
        super(context, stage, gestureStage);
        this.camera = camera;
        this.inputRouter = new TargetFinder(playerData, uiSkinData, camera, worldData);
        hoverTarget = new TargetHit(Cell2.getDefaultInstance(), ActionDescriptor.getDefaultInstance());
    }

    @Override
    protected Actor createActor() {
        Table layer = new Table();
        this.layer = layer;
        layer.setName("mapInputLayer");
        layer.setFillParent(true);
        layer.setTouchable(Touchable.enabled);
        layer.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) {
                    return false;
                }
                touching = true;
                downPoint.set(x, y);
                onTouchDown(x, y);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (gestureTarget.getStage() == null && downPoint.dst2(x, y) > TAP_SQUARE * TAP_SQUARE) {
                    secondaryStage.addActor(gestureTarget);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                touching = false;
                onTouchUp(x, y);
            }
        });
        return layer;
    }

    /**
     * Takes the gesture target off its stage once no touch is held.
     */
    public void update() {
        if (!touching) {
            gestureTarget.remove();
        }
    }

    protected void onTouchDown(float x, float y) {
        hover(x, y);
    }

    protected void onTouchUp(float x, float y) {
        hover(x, y);
    }

    /**
     * Closes what the panel opened; nothing here.
     */
    public void onReset() {
    }

    private void hover(float x, float y) {
        Cell2 cell = toTileCoord(toWorldPoint(x, y));
        ActionDescriptor tile = playerData.getTileEntries().get(cell);
        hoverTarget = new TargetHit(cell, tile == null ? ActionDescriptor.getDefaultInstance() : tile);
    }

    /**
     * A point of the layer in the units the world is drawn in: from the top left corner of the
     * view, y down, before the camera's offset, as the renderers and EntityPlacement place cells and
     * entities.
     */
    protected Vector2 toWorldPoint(float x, float y) {
        Vector2 point = layer.localToStageCoordinates(new Vector2(x, y));
        stage.stageToScreenCoordinates(point);
        camera.getViewport().unproject(point);
        Vector2 offset = camera.getOffset();
        return point.set(point.x - offset.x, camera.getScreenSize().y - point.y - offset.y);
    }

    /**
     * The cell under a world point, counted from the player's cell, which the camera keeps in view
     * getOffsetX tiles from the left and getOffsetY tiles from the top.
     */
    protected Cell2 toTileCoord(Vector2 world) {
        int column = (int) Math.floor(world.x / TILE);
        int row = (int) Math.floor(world.y / TILE);
        Cell2 player = playerData.getPosition();
        return Cell2.newBuilder()
                .setX(player.getX() - camera.getOffsetX() + column)
                .setY(player.getY() - camera.getOffsetY() + row)
                .setZ(player.getZ())
                .build();
    }
}
