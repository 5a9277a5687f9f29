/*
 * Shows an icon for a quest requirement's target, a monster or item sprite that bobs above an
 * animated background. It hides the icon when the requirement is unusable or no icon applies.
 * createActor must run before update, because update writes into the widgets it creates. The icon
 * is picked from quest definitions in GameData, and a completed quest in the world's scene map
 * suppresses it.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import app.client.AnimationFrames;
import app.client.TargetSwitchChecker;
import app.assets.Assets;
import app.data.GameData;
import app.data.Tiles.QuestDefinition.QuestRequirement;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.ui3.AnimatedImageWidget;
import app.world.GameWorld;

public class QuestIndicator {
    private final TargetSwitchChecker monsterFlags;
    private final GameWorld game;
    private final Assets skinProvider;
    private final GameData dataSource;
    private AnimatedImageWidget icon;
    private TextureRegionDrawable drawable;
    private Image image;
    private Stack stack;

    public QuestIndicator(GameWorld game, Assets skinProvider, GameData dataSource) {
        this.game = game;
        this.skinProvider = skinProvider;
        this.dataSource = dataSource;
        this.monsterFlags = new TargetSwitchChecker(game);
    }

    /**
     * Returns false, which hides the stack, when the quest id is 0 or neither objective yields an
     * icon; a kill objective wins over a collect objective.
     */
    private boolean updateIcon(QuestRequirement requirement) {
        int typeId = requirement.getQuest().getId();
        if (typeId == 0) return false;
        GameData.Sprites sprites = dataSource.sprites();
        Skin skin = skinProvider.getSkin();
        int monsterType = monsterIconId(typeId);
        if (monsterType != -1) {
            // Frames come from the texture catalog selected by the monster definition's getBoss
            // value and are reduced to one preview region.
            Array<TextureRegion> frames = sprites.getTextureCatalog(dataSource.definitions().getMonsters().get(monsterType).getBoss()).getRegion(monsterType);
            drawable.setRegion(AnimationFrames.getPreviewRegion(frames));
            // Layout is invalidated because the new region can have a different size.
            image.invalidateHierarchy();
            icon.setFrames(skin.getRegions("icon_quest_monster"));
            return true;
        } else {
            int itemType = itemIconId(typeId);
            if (itemType != -1) {
                drawable.setRegion(AnimationFrames.getPreviewRegion(sprites.getItems().getRegion(itemType)));
                image.invalidateHierarchy();
                icon.setFrames(skin.getRegions("icon_quest_item"));
                return true;
            } else {
                return false;
            }
        }
    }

    private int monsterIconId(int slot) {
        int id = dataSource.definitions().getQuests().get(slot).getKillObjective().getMonsterId();
        // Returns -1, meaning no icon, when the objective names no monster or the quest is
        // completed.
        return id == 0 || isHidden(slot) ? -1 : id;
    }

    private int itemIconId(int slot) {
        int id = dataSource.definitions().getQuests().get(slot).getCollectObjective().getItemId();
        return id == 0 || isHidden(slot) ? -1 : id;
    }

    private boolean isHidden(int slot) {
        // With no scene entry the default instance is used, whose completed flag is false, so the
        // icon stays shown.
        InventoryEntry entity = (InventoryEntry) game.getSceneMap().get(slot, InventoryEntry.getDefaultInstance());
        return entity.getState().getCompleted();
    }

    public Actor createActor() {
        icon = new AnimatedImageWidget(skinProvider.getSkin());
        drawable = new TextureRegionDrawable();
        image = new Image(drawable);
        image.setTouchable(Touchable.disabled);
        // Bobs the sprite one unit up and back over one second, repeating forever.
        image.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 1, 0.5f), Actions.moveBy(0, -1, 0.5f))));
        // The animated background is drawn first, so the sprite appears on top of it.
        stack = new Stack(icon, new Container<>(image));
        return stack;
    }

    public boolean update(QuestRequirement requirement) {
        boolean canUse = monsterFlags.canUseTarget(requirement);
        // updateIcon runs only when canUse is true, and the return value ignores its result, so a
        // usable requirement with no icon returns true yet stays hidden.
        stack.setVisible(canUse && updateIcon(requirement));
        return canUse;
    }
}
