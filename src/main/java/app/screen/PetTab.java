/*
 * Lists the player's owned pets, sorted by display name and then id. One button asks the server to
 * toggle the selected pet's active state, another binds the pet to a hotkey, and a checkbox
 * controls the pet health setting. createContent builds the widgets and fills the list.
 * needsRebuild passes updates on to any hotkey tab this tab opened, and refills the list only when
 * the pet-count watcher reports a change. Whether a pet is active is judged from the Pet entities
 * collected from the world, not from the bag data.
 */
package app.screen;

import app.ui.GestureHints;
import app.ui.ZoneCollector;

import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.data.PetCatalog;

import app.entity.Pet;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ActionMessages;
import app.proto.Storage.Bags.BagSlot;

import app.client.AnimationFrames;
import app.client.ItemKeys;
import app.client.ItemProtoMapper;
import app.client.ItemText;

import java.util.Iterator;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.IconHintFactory;
import app.ui3.Separator;

import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;

import app.battle.ItemAddHelper;

import ui.details.DetailsListeners;

import app.property.watch.PropertyWatchers;

import proto.HotkeyData;

import app.data.CatalogMap;

/**
 * Tab for viewing and managing pets.
 * Allows selecting pets, toggling pet activation, and assigning pets to hotkeys.
 */
public class PetTab extends BasePanel {
    private final app.assets.Assets ui = assets;
    private final app.world.GameWorld state = game;
    /**
     * Read from the inherited context during field initialization, which runs after the superclass
     * constructor.
     */
    private final app.data.GameData resources = context.getData();
    
    private SelectableList<PetCatalog.PetDefinition> petList;
    private ActionButton selectButton;
    private ActionButton hotkeyButton;
    /**
     * The hotkey tab opened last; needsRebuild forwards update calls to it.
     */
    private HotkeyTab pendingTask;
    
    /**
     * Watches the pet count on the game world; needsRebuild refills the list only when updateAll
     * returns true.
     */
    private final PropertyWatchers petCountTracker =
        new PropertyWatchers(state, PropertyWatchers.PropertyKind.PET_COUNT);
    /**
     * Collects zone items from the world; isPetActive casts each one to Pet and compares pet ids.
     */
    private final ZoneCollector petFilter = new ZoneCollector();
    
    /**
     * Creates a new PetTab.
     * @param context The GameContext for widget access
     */
    public PetTab(GameContext context) {
        super(context);
    }
    
    /**
     * Compares two pets by name, then by id.
     */
    private int comparePets(PetCatalog.PetDefinition a, PetCatalog.PetDefinition b) {
        // The case-insensitive compare lets custom names and catalog names sort together; two pets
        // both named "Rex" fall back to ascending id.
        int nameComparison = getPetName(a).compareToIgnoreCase(getPetName(b));
        if (nameComparison != 0) {
            return nameComparison;
        }
        return Integer.compare(a.getId(), b.getId());
    }
    
    /**
     * Gets the display name for a pet.
     */
    private String getPetName(PetCatalog.PetDefinition pet) {
        String defaultName = ItemText.localize(preferences.getLanguage(), pet.getName());
        BagSlot slot = state.getPets().get(pet.getId());
        // A custom name stored on the bag slot wins; an empty slot name falls back to the
        // localized catalog name.
        return slot.getName().isEmpty() ? defaultName : slot.getName();
    }
    
    /**
     * Creates an icon widget for a pet item.
     */
    private WidgetGroup createItemIcon(BagSlot itemData) {
        // The preview is built from the pet sprite frames found by the slot's item key and limited
        // to 34 pixels in its cell.
        Image itemImage = AnimationFrames.createPreviewImage(
            new Array<>(resources.sprites().getPets().lookup(ItemKeys.keyFor(itemData)))
        );

        Table iconTable = new Table();
        iconTable.add(itemImage).maxSize(34);
        return iconTable;
    }
    
    /**
     * Gets the selected pet's bag data (may be null).
     */
    private BagSlot getSelectedPetData() {
        PetCatalog.PetDefinition selected = (PetCatalog.PetDefinition) petList.getSelected();
        
        // Null when nothing is selected; otherwise the bag slot stored under the selected pet's
        // id.
        return selected == null ? null : state.getPets().get(selected.getId());
    }
    
    /**
     * Checks if a pet is currently active.
     */
    private boolean isPetActive(int petId) {
        // Scans the collected zone items on every call; an empty collection means no pet counts as
        // active.
        Iterator<?> iterator = petFilter.collectZoneItems(state).iterator();
        while (iterator.hasNext()) {
            if (((Pet) iterator.next()).getPetId() == petId) {
                return true;
            }
        }
        return false;
    }
    
    private PetCatalog.PetDefinition getSelectedPetEntry() throws Exception {
        // Supplies the selected definition to the owned-pet details listeners.
        return petList.getSelected();
    }
    
    /**
     * Rebuilds the pet list from current data.
     */
    private void refreshPetList() {
        // Definitions are found by each slot's type id; the sorted definitions then drive both the
        // item and icon arrays, so icon i belongs to item i.
        CatalogMap petData = resources.definitions().getPets();
        Array<PetCatalog.PetDefinition> sortedPets = new Array<>();
        
        for (BagSlot bagSlot : state.getPets().values()) {
            PetCatalog.PetDefinition pet = (PetCatalog.PetDefinition) petData.get(bagSlot.getTypeId());
            sortedPets.add(pet);
        }
        
        // Sorting happens before the icons are built, so the icon order follows the item order.
        sortedPets.sort(this::comparePets);
        
        Array<WidgetGroup> icons = new Array<>();
        for (PetCatalog.PetDefinition pet : sortedPets) {
            BagSlot itemData = state.getPets().get(pet.getId());
            icons.add(createItemIcon(itemData));
        }
        
        petList.setItems(sortedPets);
        petList.setIcons(icons);
    }
    
    /**
     * Toggles the active state of the selected pet.
     */
    private void togglePetActive() {
        int petId = petList.getSelected().getId();
        
        // The requested state is the opposite of what isPetActive finds now: a pet that is active
        // is sent with active set to false.
        connection.send(
            ClientMessage.ActionMessage.newBuilder()
                .setClientRequest(ActionMessages.ClientRequest.newBuilder()
                    .setPet(ActionMessages.PetUse.newBuilder()
                        .setPetId(petId)
                        .setActive(!isPetActive(petId)))
                    .build())
                .build()
        );
    }
    
    /**
     * Assigns the selected pet to a hotkey.
     */
    private void openPetScreen() {
        // The binding is built from the selected slot's type id; it expects a selected pet.
        HotkeyData.HotkeyBinding hotkeyAction = ItemProtoMapper.newItemWithLevel(
            getSelectedPetData().getTypeId()
        );
        
        // With the edit-hotkeys preference on, a HotkeyTab is shown and remembered for
        // needsRebuild; otherwise ItemAddHelper adds the binding directly.
        if (preferences.isShowEditHotkeysIcon()) {
            pendingTask = new HotkeyTab(context, hotkeyAction);
            windows.show(pendingTask);
        } else {
            ItemAddHelper.addItem(hotkeyAction, state, windows, this);
        }
    }
    
    /**
     * Updates the pet health visibility setting.
     */
    private void setShowHealth(boolean showHealth) {
        // The local settings are replaced first, so the patch below carries the whole updated
        // settings object, not only the health flag.
        state.setSettings(state.getSettings().toBuilder().setPetHasHealth(showHealth).build());
        
        connection.send(
            ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setSettingsPatch(CaptchaProto.SettingsPatch.newBuilder()
                .setSettings(state.getSettings())))
                .build()
        );
    }
    
    /**
     * Updates the health hint message based on current setting.
     */
    private void updateHealthHint(Container<Actor> hintContainer, LocalizedStrings strings) {
        // Reads the setting that setShowHealth has just stored, so the checkbox listener must
        // update the setting before the hint.
        String hintKey = state.getSettings().getPetHasHealth() ? "petHasHealthHint" : "petHasNoHealthHint";
        String hintText = strings.get(hintKey);
        Skin skin = ui.getSkin();
        
        hintContainer.setActor(
            IconHintFactory.createIconHint(
                skin,
                new Label(hintText, skin, "small"),
                451
            )
        );
        
        // The new hint label may differ in size from the old one, so the panel is laid out again.
        relayout();
    }
    
    @Override
    protected void onShown() {
        // Attaches the hold gesture hint to the pet list each time the tab is shown.
        GestureHints.showHoldHint(petList, ui, preferences);
    }
    
    @Override
    protected Actor createContent() {
        
        // Initialize strings and skin
        LocalizedStrings strings = new LocalizedStrings(ui, "Pet");
        Skin skin = ui.getSkin();
        
        // Create pet list
        petList = new SelectableList<>(skin) {
            @Override
            public String toString(PetCatalog.PetDefinition item) {
                // Rows show getPetName, so the list displays the same names the sort uses.
                return getPetName(item);
            }
        };
        petList.setName("petList");
        petList.setIconSize(32);
        
        // Create buttons
        selectButton = ButtonFactory.makeBigButton(strings.get("select"), skin);
        selectButton.setName("selectButton");
        // Both buttons start disabled and are set again after the list is filled, based only on
        // whether it has any items.
        selectButton.setDisabled(true);
        
        hotkeyButton = ButtonFactory.makeShortSecondaryButton(strings.get("hotkey"), skin);
        hotkeyButton.setName("hotkeyButton");
        hotkeyButton.setDisabled(true);
        
        // Create health checkbox
        CenteredCheckBox healthCheckBox = new CenteredCheckBox(strings.get("petHasHealth"), skin);
        healthCheckBox.setName("petHasHealthCheckBox");
        // The checkbox starts from the stored setting, so its first display matches the hint built
        // below.
        healthCheckBox.setChecked(state.getSettings().getPetHasHealth());
        
        // Build layout
        ScrollPanel scrollPane = new ScrollPanel(petList, skin, "semiTransparent");
        Container<Actor> hintContainer = new Container<>();
        hintContainer.fill();
        updateHealthHint(hintContainer, strings);
        
        Table table = new Table();
        // 451 matches the width given to the hint label, so the list and the hint line up.
        table.add(scrollPane).prefWidth(451).prefHeight(200).colspan(2).row();
        table.add(selectButton).padTop(4);
        table.add(hotkeyButton).padTop(4).row();
        table.add(new Separator(skin)).growX().pad(10).colspan(2).row();
        table.add(healthCheckBox).colspan(2).row();
        table.add(hintContainer).padTop(4).colspan(2).row();
        
        // Setup listeners
        selectButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                togglePetActive();
            }
        });
        
        hotkeyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openPetScreen();
            }
        });
        
        healthCheckBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The setting is stored before the hint is rebuilt because updateHealthHint reads
                // it.
                setShowHealth(healthCheckBox.isChecked());
                updateHealthHint(hintContainer, strings);
            }
        });
        
        // Setup default action listener for details dialog
        DetailsListeners.addOwnedPetListeners(
            petList,
            ui,
            resources,
            preferences,
            () -> getSelectedPetData(),
            () -> getSelectedPetEntry()
        );
        // a rebuild makes a new list: it is filled here
        refreshPetList();
        // The buttons depend on whether the list is empty, not on whether a pet is selected;
        // needsRebuild applies the same rule.
        selectButton.setDisabled(petList.getItems().isEmpty());
        hotkeyButton.setDisabled(petList.getItems().isEmpty());
        
        return table;
    }
    
    @Override
    protected String getKey() {
        return "pets";
    }
    
    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "Pet").get("title");
    }
    
    @Override
    protected boolean needsRebuild() {
        if (pendingTask != null) {
            // The update is forwarded on every check, even when no rebuild follows.
            pendingTask.update();
        }
        
        // When the watched pet count is unchanged, the list and buttons are kept as they are.
        if (!petCountTracker.updateAll()) {
            return false;
        }
        
        refreshPetList();
        
        selectButton.setDisabled(petList.getItems().isEmpty());
        hotkeyButton.setDisabled(petList.getItems().isEmpty());
        
        return true;
    }
    
    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_pet"));
    }
}
