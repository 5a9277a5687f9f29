/*
 * Builds a panel for editing one hotkey group held by a HotkeyStore: a read-only name, a size
 * drop-down, two hide-when checkboxes and a delete button. Every widget edit goes through
 * applyEdit. applyEdit rebuilds the stored protobuf group from a builder copy, writes it back to
 * the store and then calls the listener's onGroupChanged. A size change also asks the store to
 * refresh its layout. Deleting calls onGroupDeleted and then closes this panel through the event
 * bus.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.client.ProtoTypeLabelLoader;
import app.client.ActorTint;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;

import app.hotkey.HotkeyStore;

import proto.HotkeyData;

import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;
import core.EventBus;

/**
 *  Options of a hotkey group: its size, when to hide it and deleting it
 *  
 */
public class HotkeyGroupTab extends BasePanel {

    /**
     * Holds the group being edited. getGroup is read again on each edit, so every edit starts from
     * the latest stored value rather than from the group read when the panel was built.
     */
    private final HotkeyStore hotkeyStore;
    /**
     * Gets one callback after each stored change and one when the group is deleted.
     */
    private final HotkeyGroupListener listener;
    /**
     * Alias of windows under another name; it is used here only to close this panel after a
     * delete.
     */
    private final EventBus screens = windows;

    public HotkeyGroupTab(
            GameContext sessionData, HotkeyStore store,
            HotkeyGroupListener listener
    ) {
        super(sessionData);
        this.hotkeyStore = store;
        this.listener = listener;
    }

    /**
     *  Listener to dialog changes
     *  
     */
    public interface HotkeyGroupListener {

        // Listener to changes in hotkey group options
        void onGroupChanged();

        // Listener to deletion of a group
        void onGroupDeleted();
    }

    /**
     *  Edits the builder of a hotkey group
     *  
     */
    private interface GroupEdit {
        /**
         * Receives a builder copied from the stored group and returns the builder to build. The
         * lambdas below set one field and return the setter's result, which for protobuf builders
         * is the same builder.
         */
        HotkeyData.HotkeyGroup.Builder apply(HotkeyData.HotkeyGroup.Builder builder);
    }

    /**
     * The group is read, copied, edited, built and stored in that order, and the listener is
     * called last, so it sees the group already updated in the store.
     */
    private void applyEdit(GroupEdit edit) {
        final HotkeyData.HotkeyGroup group = hotkeyStore.getGroup();
        hotkeyStore.setGroup(
                edit.apply(group.toBuilder()).build()
        );
        listener.onGroupChanged();
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings s = new LocalizedStrings(assets, "HotkeyGroupOptions");
        final AdminResponseText levelNames = new ProtoTypeLabelLoader(assets);
        final Skin skin = assets.getSkin();
        final HotkeyData.HotkeyGroup group = hotkeyStore.getGroup();
        // Labels of all group sizes
        final Array<String> itemNames = new Array<>();
        // Labels are added in the declaration order of HotkeySize, so list position i holds the
        // label of the i-th constant.
        for (HotkeyData.HotkeySize limit : HotkeyData.HotkeySize.values()) {
            itemNames.add(
                    levelNames.getLabel(limit)
            );
        }
        // Create widgets
        final SelectBox<String> sizeBox = new SelectBox<>(skin);
        sizeBox.setName("sizeSelectBox");
        sizeBox.setItems(itemNames);
        // Selecting by the size's number assumes the numbers run 0, 1, 2 in declaration order; a
        // group whose size is numbered 2 selects the third label. This runs before the change
        // listener is added, so it stores nothing.
        sizeBox.setSelectedIndex(
                group.getSize().getNumber()
        );
        // Create widgets
        final CenteredCheckBox hideIfBattlingBox = new CenteredCheckBox(s.get("hideIfBattling"), skin);
        hideIfBattlingBox.setName("hideIfBattlingCheckBox");
        // Initial states are set before the listeners below are attached, so filling the form does
        // not write back to the store.
        hideIfBattlingBox.setChecked(group.getHideIfBattling());
        final CenteredCheckBox hideIfOnPvpBox = new CenteredCheckBox(s.get("hideIfOnPvp"), skin);
        hideIfOnPvpBox.setName("hideIfOnPvpCheckBox");
        hideIfOnPvpBox.setChecked(group.getHideIfOnPvp());
        // Label contents
        final Label nameLabel = new Label(group.getName(), skin);
        nameLabel.setName("groupNameLabel");
        // Create widgets
        final Actor deleteButton = ButtonFactory.makeBigDestructiveButton(s.get("delete"), skin);
        deleteButton.setName("deleteButton");
        // Put the options on a table
        final Table table = new Table();
        table.add(new Label(s.get("groupName"), skin)).row();
        // The group name is only displayed; no widget in this panel edits it.
        table.add((Label) ActorTint.tintIvory(nameLabel)).row();
        table.add(new Label(s.get("size"), skin, "small")).row();
        table.add(sizeBox).prefWidth(302f).row();
        table.add(new Label(s.get("hideIf"), skin, "small")).padTop(4f).row();
        table.add(hideIfBattlingBox).pad(2f).left().row();
        table.add(hideIfOnPvpBox).pad(2f).left().row();

        table.add(deleteButton).padTop(4f).row();
        // Set listeners
        sizeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // forNumber turns the selected index back into a size, the inverse of the mapping
                // used when selecting. The layout refresh runs after the store update, so it lays
                // out the new size.
                applyEdit(gb -> gb.setSize(
                        HotkeyData.HotkeySize.forNumber(sizeBox.getSelectedIndex())
                ));
                hotkeyStore.refreshLayout(assets);
            }
        });
        hideIfBattlingBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // The hide flags only update the stored group; unlike the size, they do not
                // trigger a layout refresh.
                applyEdit(gb -> gb.setHideIfBattling(hideIfBattlingBox.isChecked()));
            }
        });
        hideIfOnPvpBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                applyEdit(gb -> gb.setHideIfOnPvp(hideIfOnPvpBox.isChecked()));
            }
        });
        deleteButton.addListener(new ActionClickListener() {
            @Override public void onClick() {
                // The listener is told about the deletion before the panel closes.
                listener.onGroupDeleted();
                screens.close(HotkeyGroupTab.this);
            }
        });
        return table;
    }

    @Override
    protected String getKey() {
        return "hotkey";
    }

    @Override
    protected String getTitle() {
        final LocalizedStrings s = new LocalizedStrings(assets, "HotkeyGroupOptions");
        return s.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_hotkey"));
    }
}
