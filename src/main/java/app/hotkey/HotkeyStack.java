package app.hotkey;

import app.assets.Assets;
import app.client.GameSettings;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import proto.HotkeyData.HotkeyGroup;

/**
 * The layer of all hotkey slots and groups. Each slot's button fills it and is centred, shifted by
 * its own padding, so moving a slot changes that padding; a group's button likewise.
 */
public class HotkeyStack extends Stack {
    private final Array<HotkeyGroupView> groups = new Array<>();

    public void add(HotkeySlot slot) {
        add(slot.getButton());
    }

    public void remove(HotkeySlot slot) {
        removeActor(slot.getButton());
    }

    /**
     * Moves the slot, kept inside the stack: a padding shifts the centred slot by half of it.
     */
    public void moveBy(HotkeySlot slot, float dx, float dy) {
        Table button = slot.getButton();
        float width = slot.getRoot().getWidth();
        float height = slot.getRoot().getHeight();
        float left = Math.max(width - getWidth(), Math.min(getWidth() - width, button.getPadLeft() + dx));
        float bottom = Math.max(height - getHeight(), Math.min(getHeight() - height, button.getPadBottom() + dy));
        button.padLeft(left).padBottom(bottom);
        button.invalidate();
    }

    /**
     * Snaps the slot to the grid of slot-sized cells.
     */
    public void commitMove(HotkeySlot slot) {
        Table button = slot.getButton();
        float width = Math.max(1, slot.getRoot().getWidth());
        float height = Math.max(1, slot.getRoot().getHeight());
        button.padLeft(Math.round(button.getPadLeft() / width) * width)
                .padBottom(Math.round(button.getPadBottom() / height) * height);
        button.invalidate();
    }

    /**
     * Keeps one group view for each group of the world's hotkey state: a view whose group is gone
     * leaves, a group with no view gets one.
     */
    public void syncGroups(Assets assets, GameWorld world, GameSettings settings, ActionController actions) {
        Array<HotkeyGroup> kept = world.getRules().getGroups();
        for (int i = groups.size - 1; i >= 0; i--) {
            if (!kept.contains(groups.get(i).getGroup(), false)) {
                removeActor(groups.removeIndex(i).getButton());
            }
        }
        for (HotkeyGroup group : kept) {
            if (!hasView(group)) {
                HotkeyGroupView view = new HotkeyGroupView(group, assets, world, settings, actions);
                groups.add(view);
                add(view.getButton());
            }
        }
    }

    private boolean hasView(HotkeyGroup group) {
        for (HotkeyGroupView view : groups) {
            if (view.getGroup().equals(group)) {
                return true;
            }
        }
        return false;
    }
}
