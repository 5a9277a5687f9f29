/*
 * Builds the inventory window from three item grids (equipment, backpack and loot) plus an energy
 * bar, and keeps them current. createContent creates the grids and lays them out. needsRebuild is
 * then polled: it first collects the attackers' item stacks into itemsById, then hands each grid,
 * its data source and its texture supplier to the shared BackpackUpdater. A change in player level
 * since the previous poll is passed to every update. The method asks for a rebuild whenever any of
 * the three grids changed.
 */
package app.screen;

import app.entity.Attacker;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;

import app.proto.ItemProto.ItemStack;

import app.battle.EnergyTable;
import app.client.ValueSupplier;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.equipment.Equipment;
import app.util.LocalizedStrings;
import app.widgets.ScrollPanel;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.world.GameWorld;

import app.inventory.BackpackUpdater;
import app.inventory.ItemDragListener;
import app.inventory.ItemPanel;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;

public class InventoryPanel extends BasePanel {

    /**
     * Field initializers run after the superclass constructor returns, so the inherited game,
     * preferences, assets and context are already set when these aliases and the updater below are
     * built.
     */
    private final GameWorld gameContext = game;
    private final GameSettings locale = preferences;
    private final BackpackUpdater panelUpdater = new BackpackUpdater(assets, context, gameContext, locale);
    private final IntMap<ItemStack> itemsById = new IntMap<>();
    private final ValueSupplier<IntMap<TextureRegion>> equipmentRegions = panelUpdater::getEquipmentTextures;
    private final ValueSupplier<IntMap<TextureRegion>> backpackRegions = panelUpdater::getBackpackTextures;
    private final ValueSupplier<IntMap<TextureRegion>> lootRegions = panelUpdater::getBackpackTextures;
    private final PropertyWatchers energyWatcher = new PropertyWatchers(gameContext, PropertyKind.ENERGY);
    /**
     * Assigned in the constructor rather than inline; by then the field initializers above have
     * run, so this.gameContext already refers to the world.
     */
    private final EnergyTable energyBar;

    private ItemPanel equipmentPanel;
    private ItemPanel backpackPanel;
    private ItemPanel lootPanel;

    /**
     * Starts at 0, so the first poll counts as a level change for any player whose level is not 0.
     */
    private int lastLevel;

    public InventoryPanel(GameContext gameContext) {
        super(gameContext);
        // The constructor parameter shadows the field of the same name, so this.gameContext is
        // needed to reach the world alias.
        energyBar = new EnergyTable(this.gameContext, context, assets, locale);
    }

    /**
     * Grids made here share a five-column layout and the slot count sets the rows: 170 slots give
     * 34 rows and 60 give 12.
     */
    private ItemPanel createPanel(int itemCount) {
        var appearanceStore = context.getData().sprites().getItems();
        var panelOptions = new PanelOptions()
                .setSlotCount(itemCount)
                .setColumns(5);
        var inventory = context.getData().definitions().getItems();
        return new ItemPanel(panelOptions, appearanceStore, inventory, assets, locale, createPanelListener());
    }

    private ItemDragListener createPanelListener() {
        return new ItemDragListener() {
            @Override
            public void onDrop(ItemSlot fromSlot, ItemSlot toSlot, ItemPanel itemPanel) {

            }

            @Override
            public void onSelectionChanged() {
            }

            @Override
            public void onItemActivated(ItemSlot slot) {
            }
        };
    }

    private void refreshItems() {
        // Cleared first so stacks of attackers that are gone do not linger; if two stacks share an
        // instance id, only the later one stays in the map.
        itemsById.clear();
        for (Attacker creature : gameContext.getAttackers().values()) {
            ItemStack item = creature.getStack();
            itemsById.put(item.getInstanceId(), item);
        }
    }

    @Override
    protected Actor createContent() {
        var strings = new LocalizedStrings(assets, "CameraInventory");
        var skin = assets.getSkin();

        var appearanceStore = context.getData().sprites().getItems();
        var containerOptions = new PanelOptions()
                .setSlotCount(Equipment.Placement.Slot.values().length - 1)
                .setColumns(4)
                .setCompact(true);
        var inventory = context.getData().definitions().getItems();
        equipmentPanel = new ItemPanel(containerOptions, appearanceStore, inventory, assets, locale, createPanelListener());
        equipmentPanel.setName("equipmentPanel");

        backpackPanel = createPanel(170);
        backpackPanel.setName("backpackPanel");
        var backpackScrollPane = new ScrollPanel(backpackPanel, skin);
        backpackScrollPane.setFlickScroll(false);
        backpackScrollPane.setName("backpackScrollPane");

        lootPanel = createPanel(60);
        lootPanel.setName("lootPanel");
        var lootScrollPane = new ScrollPanel(lootPanel, skin);
        lootScrollPane.setFlickScroll(false);
        lootScrollPane.setName("lootScrollPane");

        var equipmentTable = new Table();
        equipmentTable.add(new Label(strings.get("equipment"), skin, "small")).left().row();
        equipmentTable.add(equipmentPanel);

        var equipmentContainer = new Table();
        // The energy bar sits in a fixed 34-unit column to the left of the equipment grid, aligned
        // to its top.
        equipmentContainer.add(energyBar.build()).width(34f).top().padTop(2f);
        equipmentContainer.add(equipmentTable).top();

        var lootContainer = new Table();
        lootContainer.add(new Label(strings.get("loot"), skin, "small")).expandX().left().row();
        lootContainer.add(lootScrollPane).prefHeight(192f).colspan(2).growY().row();

        var equipmentTableContainer = new Table();
        equipmentTableContainer.add(equipmentContainer).padBottom(4f).row();
        equipmentTableContainer.add(lootContainer).growY();

        var itemsTableContainer = new Table();
        itemsTableContainer.add(new Label(strings.get("backpack"), skin, "small")).expandX().left().row();
        itemsTableContainer.add(backpackScrollPane).prefHeight(364f).colspan(2).growY();

        var table = new Table();
        table.add(equipmentTableContainer).growY();
        table.add(itemsTableContainer).padLeft(8f).growY();
        return table;
    }

    @Override
    protected String getKey() {
        return "inventory";
    }

    @Override
    protected String getTitle() {
        var strings = new LocalizedStrings(assets, "CameraInventory");
        return strings.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // Must run before the equipment update so that update compares against the current
        // attackers' stacks.
        refreshItems();
        var backpack = gameContext.getBackpack();
        var lootStore = gameContext.getLootCounter();
        var level = gameContext.getPlayer().getLevel();
        // a level change forces every panel to be rebuilt
        var mapStarted = level != lastLevel;
        // Each update result is stored before the final OR, so all three grids are updated on
        // every poll, even when an earlier one already changed.
        var changedEq = panelUpdater.update(itemsById, equipmentPanel, equipmentRegions, mapStarted);
        // The energy bar is refreshed only when the watcher reports a change, and that change
        // alone does not make this method return true.
        if (energyWatcher.updateAll()) {
            energyBar.refresh();
        }
        var changedBp = panelUpdater.update(backpack, backpackPanel, backpackRegions, mapStarted);
        var changedLoot = panelUpdater.update(lootStore, lootPanel, lootRegions, mapStarted);

        // Recorded after the updates so the next poll compares against this poll's level.
        lastLevel = level;
        return changedEq || changedBp || changedLoot;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_inventory"));
    }

}
