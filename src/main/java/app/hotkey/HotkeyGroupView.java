package app.hotkey;

import app.assets.Assets;
import app.client.GameSettings;
import app.screen.HotkeyGroupTab;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import proto.HotkeyData.HotkeyGroup;
import proto.HotkeyData.HotkeySize;

/**
 * One hotkey group on the hotkey bar, drawn like a slot: its button fills the hotkey stack and
 * centres the group's frame, shifted by the group's x and y as padding. Tapped in edit mode, it
 * opens the group's options, which edit the group kept in the world's hotkey state; the stack
 * drops the view once its group is gone from there.
 */
public class HotkeyGroupView implements HotkeyStore {
    private final GameWorld world;
    private final GameSettings settings;
    private final Table button = new Table();
    private final Image frame = new Image();
    private HotkeyGroup group;

    HotkeyGroupView(HotkeyGroup group, Assets assets, GameWorld world, GameSettings settings,
            ActionController actions) {
        this.group = group;
        this.world = world;
        this.settings = settings;
        frame.setName("hotkeyGroup");
        button.setFillParent(true);
        button.add(frame);
        refreshLayout(assets);
        HotkeyGroupTab.HotkeyGroupListener listener = new HotkeyGroupTab.HotkeyGroupListener() {
            @Override
            public void onGroupChanged() {
                HotkeyPersistence.save(world, settings);
            }

            @Override
            public void onGroupDeleted() {
                world.getRules().getGroups().removeValue(HotkeyGroupView.this.group, false);
                HotkeyPersistence.save(world, settings);
            }
        };
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (world.isEditMode()) {
                    actions.openHotkeyGroup(HotkeyGroupView.this, listener);
                }
            }
        });
    }

    Table getButton() {
        return button;
    }

    @Override
    public HotkeyGroup getGroup() {
        return group;
    }

    /**
     * Replaces the group in the world's hotkey state too.
     */
    @Override
    public void setGroup(HotkeyGroup group) {
        var groups = world.getRules().getGroups();
        groups.set(groups.indexOf(this.group, false), group);
        this.group = group;
    }

    @Override
    public void refreshLayout(Assets assets) {
        HotkeySize size = group.getSize();
        frame.setDrawable(assets.getSkin().getDrawable(HotkeySlotStyles.getGroupSlotStyle(size)));
        button.getCell(frame).size(HotkeySlotStyles.getSlotSize(size));
        button.padLeft(group.getX()).padBottom(group.getY());
        button.invalidateHierarchy();
    }
}
