/*
 * Lists the mounts the player owns, sorted by localized name, with a preview of the player on the
 * selected mount. One button mounts or dismounts the selection and another puts it on a hotkey.
 * createContent builds the widgets, wires their listeners and then fills the list. needsRebuild
 * updates any open hotkey dialog, and refills the list and preview when the watched mount count or
 * player outfit changes. The select and hotkey buttons are enabled only while a mount is selected.
 */
package app.screen;

import app.ui.CreatureImageBuilder;
import app.ui.GestureHints;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import app.proto.PetData.MountTemplate;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage.ActionMessage;
import app.proto.ActionMessages.ClientRequest;
import app.proto.ActionMessages.MountUse;

import app.battle.ItemAddHelper;
import app.client.ItemProtoMapper;
import app.client.ItemText;
import app.model.Notification;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;
import app.util.LocalizedStrings;

import java.util.Comparator;

import app.panel.BasePanel;
import app.context.GameContext;

import ui.details.DetailsRefreshKt;
import ui.details.MountDetails;

public class MountPanel extends BasePanel {
    private final app.client.GameSettings locale = preferences;
    private final core.EventBus windowManager = windows;
    private final app.world.GameWorld gameContext = game;
    private final GameContext host = context;

    private SelectableList<MountTemplate> mountList;
    private Table previewTable;
    private ActionButton selectButton;
    private ActionButton hotkeyButton;
    private HotkeyTab mountDialog;

    /**
     * Watches both the mount count and the outfit, since a change to either alters the list or the
     * preview.
     */
    private final PropertyWatchers mountWatcher = new PropertyWatchers(gameContext, PropertyKind.MOUNT_COUNT, PropertyKind.PLAYER_OUTFIT);

    public MountPanel(GameContext gameContext) {
        super(gameContext);
    }

    /**
     * Names are localized into the current language before comparing, so the order follows the
     * shown text; String.compareTo is case-sensitive, so uppercase letters sort before lowercase
     * ones.
     */
    private int compareMounts(MountTemplate left, MountTemplate right) {
        var lang = locale.getLanguage();
        var leftName = ItemText.localize(lang, left.getName());
        var rightName = ItemText.localize(lang, right.getName());
        return leftName.compareTo(rightName);
    }

    /**
     * Supplies the selected mount to the details view; it gives null when nothing is selected, as
     * the null checks elsewhere expect.
     */
    private MountTemplate getSelectedMount() throws Exception {
        return mountList.getSelected();
    }

    private void loadMounts() {
        var list = new Array<MountTemplate>();
        var mountIds = gameContext.getOwnedItems().getMountIds();
        for (var it = mountIds.iterator(); it.hasNext;) {
            var mountId = it.next();
            // Each owned id is looked up in the mount definitions and cast to MountTemplate.
            list.add((MountTemplate) context.getDefinitions().getMounts().get(mountId));
        }
        list.sort(new Comparator<MountTemplate>() {
            @Override
            public int compare(MountTemplate left, MountTemplate right) {
                return compareMounts(left, right);
            }
        });
        mountList.setItems(list);
    }

    private void refreshPreview() {
        // Cleared first, so with no selection the preview stays empty.
        previewTable.clearChildren();
        var mount = mountList.getSelected();
        if (mount == null) return;
        var appearance = gameContext.getPlayer().getAppearance();
        // The preview is drawn at scale 2, and its shadow follows the user's creature-shadow
        // setting.
        var builder = new CreatureImageBuilder(context.getData(), 2f, locale.isCreatureShadowsEnabled());
        var image = builder.buildMounted(mount, appearance);
        previewTable.add(image);
    }

    private void refreshAll() {
        loadMounts();
        refreshPreview();
    }

    private void onSelect() {
        var mount = mountList.getSelected();
        // Premium mounts are refused with a notification for players without premium, and no
        // request is sent.
        if (mount.getPremium()) {
            if (!gameContext.getPlayer().isPremium()) {
                var strings = new LocalizedStrings(assets, "Status");
                var text = strings.get("mountNeedsPremium");
                gameContext.showNotification(new Notification(text));
                return;
            }
        }
        var id = mount.getId();
        var currentId = gameContext.getPlayer().getMountId();
        // selecting the current mount again sends 0 to dismount
        var targetId = (currentId == id) ? 0 : id;
        // With mount 7 already ridden, choosing 7 sends 0 and choosing 9 sends 9.
        var mountAction = MountUse.newBuilder().setMountId(targetId);
        var builder = ClientRequest.newBuilder().setMount(mountAction);
        var request = ActionMessage.newBuilder().setClientRequest(builder.build()).build();
        connection.send(request);
    }

    private void assignHotkey() {
        var mountTemplate = mountList.getSelected();
        var item = ItemProtoMapper.newEmptyItem(mountTemplate.getId());
        // With the edit-hotkeys icon setting on, the user picks the slot in a dialog that is kept
        // for updates; otherwise the item is added directly through ItemAddHelper.
        if (locale.isShowEditHotkeysIcon()) {
            mountDialog = new HotkeyTab(host, item);
            windowManager.show(mountDialog);
        } else {
            ItemAddHelper.addItem(item, gameContext, windowManager, this);
        }
    }

    private void updateButtons() {
        // True when nothing is selected, which disables both buttons.
        var isSelected = mountList.getSelected() == null;
        selectButton.setDisabled(isSelected);
        hotkeyButton.setDisabled(isSelected);
    }

    @Override
    protected void onShown() {
        GestureHints.showHoldHint(mountList, assets, locale);
    }

    @Override
    protected Actor createContent() {
        var strings = new LocalizedStrings(assets, "Mount");
        var skin = assets.getSkin();

        previewTable = new Table();

        mountList = new SelectableList<MountTemplate>(skin) {

            @Override
            public String toString(MountTemplate item) {
                return ItemText.localize(locale.getLanguage(), item.getName());
            }

        };
        mountList.setName("mountList");

        selectButton = ButtonFactory.makeShortButton(strings.get("select"), skin);
        selectButton.setName("selectButton");
        // Both buttons start disabled; the updateButtons call at the end of this method enables
        // them once a mount is selected.
        selectButton.setDisabled(true);

        hotkeyButton = ButtonFactory.makeShortSecondaryButton(strings.get("hotkey"), skin);
        hotkeyButton.setName("hotkeyButton");
        hotkeyButton.setDisabled(true);

        var list = new ScrollPanel(mountList, skin, "semiTransparent");
        var itemsTable = new Table();
        itemsTable.add(list).prefWidth(302f).prefHeight(245f).row();
        var buttonTable = new Table();
        buttonTable.add(previewTable).size(128f).row();
        buttonTable.add(selectButton).padTop(4f).row();
        buttonTable.add(hotkeyButton).padTop(4f).row();

        var label = new Label(strings.get("mountTip"), skin, "small");
        var tip = IconHintFactory.createIconHint(skin, label, 453f);

        var panel = new Table();
        panel.add(itemsTable).padRight(4f);
        panel.add(buttonTable).row();
        panel.add(tip).padTop(4f).colspan(2);

        hotkeyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                assignHotkey();
            }
        });

        // Each selection change redraws the preview and re-evaluates the buttons.
        mountList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshPreview();
                updateButtons();
            }
        });

        var details = new MountDetails(assets, locale, () -> {
            return getSelectedMount();
        });
        mountList.addListener(DetailsRefreshKt.createDefaultAction(details));

        selectButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onSelect();
            }
        });
        // a rebuild makes a new list: it is filled here
        refreshAll();
        updateButtons();
        return panel;
    }

    @Override
    protected String getKey() {
        return "mount";
    }

    @Override
    protected String getTitle() {
        var strings = new LocalizedStrings(assets, "Mount");
        return strings.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // The hotkey dialog is updated on every poll, even when nothing watched has changed.
        if (mountDialog != null) mountDialog.update();
        // Returns true only after a watched change has refilled the list.
        if (!mountWatcher.updateAll()) return false;
        refreshAll();
        updateButtons();
        return true;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_mount"));
    }

}
