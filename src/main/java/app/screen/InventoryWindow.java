/*
 * Builds and runs the inventory window: an equipment grid, a scrolling loot list and a scrolling
 * backpack list, plus a column of action buttons, a deposited-gold count and a loot value.
 * needsRebuild runs on each update and pushes game state into the three panels through the
 * updater, then rebuilds the action column and relinks the panels when any panel changed. Drags
 * and selection changes come back through one listener per panel. handleItemDrop sends each drag
 * to a handler chosen by its source and target panels. Actions go to the server as
 * ClientMessage.ActionMessage requests. Most of them first check a pending-request field on the
 * game, show a "notPossible" notice if one is set, and record their own request after sending.
 */
package app.screen;

import app.assets.AssetCatalog;
import app.battle.EnergyTable;
import app.battle.EquipHelper;
import app.battle.ItemAddHelper;
import app.battle.ItemPickupHelper;
import app.battle.ItemValueUtil;
import app.battle.SortButtons;
import app.battle.TransactionBuilder;
import app.client.InventoryOps;
import app.client.InventorySlot;
import app.client.ItemProtoMapper;
import app.client.NumberAbbreviator;
import app.client.ToggleCounter;
import app.client.ValueSupplier;
import app.data.Inventory;
import app.data.ItemDefs;
import game.hero.ButtonIds.EffectKind;
import app.equipment.Equipment.Placement;
import app.entity.Attacker;
import app.model.Notification;
import app.model.Notification.NotificationType;
import proto.HotkeyData;
import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemDragListener;
import app.inventory.ItemMapTracker;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemStacking;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.state.PlayerState;
import app.property.watch.PropertyWatchers;
import app.proto.ActionMessages;
import app.proto.ActionMessages.ItemAction;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.data.MapChangeModule.MapChangeCollection;
import app.proto.ItemCounts;
import app.util.LocalizedStrings;
import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui.WarRestrictions;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;
import app.ui3.ZoomContainer;
import app.widgets.CountLabel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

/**
 * Inventory window for managing equipment, backpack, and loot.
 */
public class InventoryWindow extends BasePanel {
  private final GameSettings locale = preferences;
  private final GameContext hotkeyAssets = context;
  private final BackpackUpdater updater = new BackpackUpdater(assets,
                                                               context,
                                                               game,
                                                               locale);
  /**
   * Items of the game's attackers, keyed by instance id and rebuilt on each update by
   * refreshItemMap. Two attackers with the same instance id leave only the last one read.
   */
  private final IntMap<ItemStack> itemsById = new IntMap<>();
  /**
   * Suppliers let the updater pull the current texture and state maps on each call rather than
   * capturing them once when the window is built.
   */
  private final ValueSupplier<IntMap<TextureRegion>> equipmentTextures =
      updater::getEquipmentTextures;
  private final ValueSupplier<IntMap<TextureRegion>> backpackTextures =
      updater::getBackpackTextures;
  private final ValueSupplier<IntMap<TextureRegion>> lootTextures = updater::getBackpackTextures;
  /**
   * Holds the per-slot state maps for backpack and loot, and finds the map-change record, if any,
   * that a definition id can be delivered to.
   */
  private final ItemMapTracker slotCache = new ItemMapTracker(context,
                                                               game,
                                                               locale);
  private final ValueSupplier<IntIntMap> backpackStates = slotCache::getBackpackStates;
  private final ValueSupplier<IntIntMap> lootStates = slotCache::getLootStates;
  private final EquipHelper itemActions = new EquipHelper(assets, game, connection);
  /**
   * Watches the energy property alone, so that the energy bar is refreshed only when energy
   * changes.
   */
  private final PropertyWatchers energyWatcher = new PropertyWatchers(game,
      PropertyWatchers.PropertyKind.ENERGY);
  /**
   * Watches quest, card-count and level properties together. Its change flag is passed to each
   * panel update, so a change in any of these refreshes all three panels.
   */
  private final PropertyWatchers questWatcher = new PropertyWatchers(game,
      PropertyWatchers.PropertyKind.QUESTS,
      PropertyWatchers.PropertyKind.CARD_COUNT,
      PropertyWatchers.PropertyKind.LEVEL);
  private final EnergyTable energyBar = new EnergyTable(game,
                                                        context,
                                                        assets,
                                                        locale);
  /**
   * Built in the constructor rather than here, because it is an anonymous subclass whose block
   * check reads the game through the outer instance.
   */
  private final TransactionBuilder transfers;

  private ItemPanel equipmentPanel;
  private ItemPanel backpackPanel;
  private ItemPanel lootPanel;
  private Table actionTable;
  private CountLabel goldLabel;
  private Label lootValueLabel;

  /**
   * The hotkey tab opened last by showItemDetails. needsRebuild keeps calling its update for as
   * long as the field is set.
   */
  private HotkeyTab pendingTask;
  /**
   * The one confirmation dialog in use. Each new confirmation is passed the previous dialog and
   * the result is stored here, so onHide can close whichever one is open.
   */
  private AppDialog confirmDialog;

  /**
   * Set by onUpdate when the content is attached to a stage. onShow reads it to turn a second show
   * into a close.
   */
  private boolean shown;

  public InventoryWindow(GameContext context) {
    super(context);
    // Move, container and trash transactions are refused while the game holds a pending trade. The
    // builder can then return null, and sendTransfer sends nothing for a null order.
    transfers = new TransactionBuilder(assets, game, this.context) {
      @Override
      protected boolean isBlocked() {
        return InventoryWindow.this.game.getPendingTrade() != null;
      }
    };
  }

  /**
   * Listener for the equipment grid. Activating an equipment slot does nothing. A drop goes
   * through handleItemDrop with the equipment panel as source.
   */
  private ItemDragListener createEquipmentListener() {
    return new ItemDragListener() {
      @Override
      public void onItemActivated(ItemSlot slot) {
        // No-op
      }

      @Override
      public void onDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
        handleItemDrop(source, equipmentPanel, target, targetPanel);
      }

      // A new selection here refreshes the two other panels, so their own selection display can
      // follow, and then rebuilds the action buttons for the new selection.
      @Override
      public void onSelectionChanged() {
        backpackPanel.refresh();
        lootPanel.refresh();
        rebuildActions();
      }
    };
  }

  /**
   * Copies the items of the given slots into a new array in slot order. Callers that keep the
   * result, such as the trash confirmation, hold the items as they were when it was made.
   */
  private Array<ItemProto.ItemStack> toItems(Array<ItemSlot> slots) {
    Array<ItemStack> items = new Array<>(slots.size);
    for (ItemSlot slot : slots) {
      items.add(slot.getItem());
    }
    return items;
  }

  private BackpackListener createLootListener() {
    return new BackpackListener() {
      @Override
      public void onDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
        handleItemDrop(source, lootPanel, target, targetPanel);
      }

      @Override
      public void onSelectionChanged() {
        equipmentPanel.refresh();
        backpackPanel.refresh();
        rebuildActions();
      }
    };
  }

  /**
   * Matches on both item id and instance id, so two stacks of the same item type count as
   * different. A null first argument gives false, which is how "no focused item" shows up.
   */
  private boolean isSameItem(ItemStack a, ItemStack b) {
    if (a == null) {
      return false;
    }
    return a.getItemId() == b.getItemId() && a.getInstanceId() == b.getInstanceId();
  }

  private void equipItem(ItemStack item, Inventory playerInventory) {
    itemActions.equipItem(item, playerInventory);
  }

  private void trashItems(Array<ItemStack> items) {
    sendTrash(items);
  }

  /**
   * A backpack item dropped on the equipment grid is equipped. One dropped on the loot list
   * becomes a backpack-to-loot transfer. Drops on any other panel are ignored.
   */
  private void onBackpackDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
    if (targetPanel == equipmentPanel) {
      equipFromBackpack(source);
    } else if (targetPanel == lootPanel) {
      backpackToLootDrop(source, target);
    }
  }

  private void backpackToLootDrop(ItemSlot source, ItemSlot target) {
    // The target slot's item and index go into the order, so the builder can place the item at
    // that slot or against the item already there.
    ItemProto.TradeOrder order = transfers.buildMoveTransaction(source.getItem(),
                                                                target.getItem(),
                                                                target.getSlotIndex(),
                                                                InventorySlot.LOOT);
    InventorySlot destination = InventorySlot.BACKPACK;
    sendTransfer(order, destination, InventorySlot.LOOT);
  }

  /**
   * Equipment dropped on the backpack is placed at the target slot through moveItemToSlot. Moving
   * equipment straight to loot is refused with an error notice.
   */
  private void onEquipmentDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
    if (targetPanel == backpackPanel) {
      moveItemToSlot(source.getItem(), target.getItem(), target.getSlotIndex());
    } else if (targetPanel == lootPanel) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(
          strings.get("cannotMoveBetweenLootAndEquipment"),
          NotificationType.ERROR
      ));
    }
  }

  /**
   * Central dispatch for every drag: the source panel picks the handler and the handler picks on
   * the target panel. A drag onto the same panel it came from is not handled by any branch.
   */
  private void handleItemDrop(
      ItemSlot source, 
      ItemPanel sourcePanel, 
      ItemSlot target, 
      ItemPanel targetPanel) {
    if (sourcePanel == backpackPanel) {
      onBackpackDrop(source, target, targetPanel);
    } else if (sourcePanel == lootPanel) {
      onLootDrop(source, target, targetPanel);
    } else if (sourcePanel == equipmentPanel) {
      onEquipmentDrop(source, target, targetPanel);
    }
  }

  /**
   * Loot dropped on the backpack becomes a loot-to-backpack transfer. Loot dropped on equipment
   * gets the same error notice that the reverse move gets.
   */
  private void onLootDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
    if (targetPanel == backpackPanel) {
      moveBackpackToLoot(source, target);
    } else if (targetPanel == equipmentPanel) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(
          strings.get("cannotMoveBetweenLootAndEquipment"),
          NotificationType.ERROR
      ));
    }
  }

  private void moveBackpackToLoot(ItemSlot source, ItemSlot target) {
    ItemProto.TradeOrder order = transfers.buildMoveTransaction(source.getItem(),
                                                                target.getItem(),
                                                                target.getSlotIndex(),
                                                                InventorySlot.BACKPACK);
    InventorySlot destination = InventorySlot.LOOT;
    sendTransfer(order, destination, InventorySlot.BACKPACK);
  }

  /**
   * Sends every item selected in the backpack to the loot container as one container transaction.
   */
  private void lootAll() {
    ItemProto.TradeOrder order = transfers.buildContainerTransaction(
        toItems(backpackPanel.getSelectedSlots()),
        InventorySlot.LOOT);
    sendTransfer(order, InventorySlot.BACKPACK, InventorySlot.LOOT);
  }

  /**
   * The order goes to the server inside an action message, and the same transfer is handed to the
   * game so it can track the request. A null order means the builder declined, and nothing is
   * sent.
   */
  private void sendTransfer(ItemProto.TradeOrder order, InventorySlot from, InventorySlot to) {
    if (order == null) {
      return;
    }
    ActionMessages.TradeTransfer transfer = ActionMessages.TradeTransfer.newBuilder()
        .setOrder(order)
        .setFrom(from.toProto())
        .setTo(to.toProto())
        .build();
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder().setTrade(transfer))
        .build();
    connection.send(message);
    game.sendTrade(transfer);
  }

  /**
   * Asks the server to pick up all loot. The game lock is set after sending, and while it stays
   * set further pick-up-all clicks get a "notPossible" error instead of another request.
   */
  private void pickUpAll() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Status");
    if (game.isLocked()) {
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder()
            .setPickUpAll(ActionMessages.PickUpTarget.getDefaultInstance()))
        .build();
    connection.send(message);
    game.setLocked(true);
  }

  /**
   * Moves the loot items selected now into the backpack as one container transaction.
   */
  private void pickUpSelected() {
    Array<ItemSlot> selected = lootPanel.getSelectedSlots();
    ItemProto.TradeOrder order = transfers.buildContainerTransaction(toItems(selected),
                                                                   InventorySlot.BACKPACK);
    InventorySlot destination = InventorySlot.LOOT;
    sendTransfer(order, destination, InventorySlot.BACKPACK);
  }

  /**
   * Clears the action column and rebuilds it from the current selections: header label, unequip
   * button, backpack item buttons, then loot and bulk buttons. The order of calls is the
   * top-to-bottom order of the buttons.
   */
  private void rebuildActions() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    Skin skin = assets.getSkin();
    actionTable.clearChildren();
    actionTable.add(new Label(strings.get("actions"), skin, "small")).row();
    addUnequipButton();
    addItemButtons();
    addPanelButtons();
  }

  /**
   * Refreshes all three panels before rebuilding actions, so that the buttons are chosen from
   * up-to-date panel contents.
   */
  private void refreshPanels() {
    lootPanel.refresh();
    backpackPanel.refresh();
    equipmentPanel.refresh();
    rebuildActions();
  }

  /**
   * With hotkey keys turned off, the selected backpack item is added straight away. Otherwise a
   * HotkeyTab is opened for it and kept in pendingTask so needsRebuild can drive its updates.
   */
  private void showItemDetails() {
    ItemSlot selected = backpackPanel.getSelectedSlot();
    ItemStack item = selected.getItem();
    HotkeyData.HotkeyBinding protoItem = ItemProtoMapper.toProtoItem(item.getItemId(),
                                                             item.getAttributes());
    if (!locale.isHotkeysKeysEnabled()) {
      ItemAddHelper.addItem(protoItem, game, windows, this);
    } else {
      pendingTask = new HotkeyTab(hotkeyAssets, protoItem);
      windows.show(pendingTask);
    }
  }

  /**
   * Links each panel to both of the others, six links in all. needsRebuild calls this again after
   * any panel change.
   */
  private void linkPanels() {
    backpackPanel.linkTo(lootPanel);
    backpackPanel.linkTo(equipmentPanel);
    lootPanel.linkTo(backpackPanel);
    lootPanel.linkTo(equipmentPanel);
    equipmentPanel.linkTo(backpackPanel);
    equipmentPanel.linkTo(lootPanel);
  }

  /**
   * Backs the "trash all" confirmation. A default DestroyRequest with no items in it is sent, and
   * it is refused while a destroy is already pending. game.sendDestroy records it alongside the
   * server message.
   */
  private void destroyItem() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Status");
    if (game.getPendingDestroy() != null) {
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    ActionMessages.DestroyRequest destroy = ActionMessages.DestroyRequest.getDefaultInstance();
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder().setDestroy(destroy))
        .build();
    connection.send(message);
    game.sendDestroy(destroy);
  }

  /**
   * The dialog only sends the destroy request once the player confirms. Replacing confirmDialog
   * leaves at most one confirmation tracked.
   */
  private void confirmTrashAll() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    Runnable onConfirm = () -> destroyItem();
    confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog,
                                                      stage,
                                                      assets,
                                                      strings.get("confirmTrash"),
                                                      onConfirm);
  }

  /**
   * Moves the given items to the trash container, taking them out of loot.
   */
  private void sendTrash(Array<ItemStack> items) {
    ItemProto.TradeOrder order = transfers.buildContainerTransaction(items, InventorySlot.TRASH);
    InventorySlot destination = InventorySlot.LOOT;
    sendTransfer(order, destination, InventorySlot.TRASH);
  }

  /**
   * The selected loot items are copied before the dialog opens. The items trashed on confirm are
   * the ones selected at that moment, even if the selection changes while the dialog is up.
   */
  private void confirmTrashSelected() {
    Array<ItemSlot> selectedSlots = lootPanel.getSelectedSlots();
    final Array<ItemStack> selected = toItems(selectedSlots);
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    Runnable onConfirm = () -> trashItems(selected);
    confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog,
                                                      stage,
                                                      assets,
                                                      strings.get("confirmTrash"),
                                                      onConfirm);
  }

  /**
   * Places an item at a backpack slot after two checks. The slot index must be below the remaining
   * capacity: with 20 remaining, slot 19 passes and slot 20 is refused. The two items must also be
   * able to stack by ItemStacking's rules. Either failure shows "notPossible".
   */
  private void moveItemToSlot(ItemStack fromItem, ItemStack toItem, int targetSlot) {
    int remaining = InventoryOps.getRemainingCapacity(game);
    if (targetSlot >= remaining) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    Inventory inventory = context.getData().definitions().getItems();
    if (!ItemStacking.canStack(fromItem, toItem, inventory)) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    equipInSlot(fromItem, targetSlot);
  }

  /**
   * Looks for a backpack slot that can take the selected equipment within the remaining capacity.
   * -1 means none, and the player then gets a "backpackIsFull" notice with no error type.
   * Otherwise the item is sent to that slot.
   */
  private void unequipItem() {
    ItemSlot selected = equipmentPanel.getSelectedSlot();
    ItemStack item = selected.getItem();
    Inventory inventory = context.getData().definitions().getItems();
    int remaining = InventoryOps.getRemainingCapacity(game);
    int freeSlot = ItemStacking.findSlotFor(game.getBackpack(),
                                                   remaining,
                                                   item,
                                                   inventory);
    if (freeSlot == -1) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(strings.get("backpackIsFull")));
      return;
    }
    equipInSlot(item, freeSlot);
  }

  private void refreshItemMap() {
    itemsById.clear();
    for (Attacker attacker : game.getAttackers().values()) {
      ItemStack item = attacker.getStack();
      itemsById.put(item.getInstanceId(), item);
    }
  }

  /**
   * The item's category picks the call: FOOD goes through the cooldown path, TELEPORT is consumed
   * and ACTION is used. Any other category does nothing.
   */
  private void useItem() {
    ItemSlot slot = backpackPanel.getSelectedSlot();
    ItemStack item = slot.getItem();
    Inventory inventory = context.getData().definitions().getItems();
    ItemDefs.ItemRecord def = inventory.get(item.getItemId());
    if (def.getCategory() == ItemDefs.ItemRecord.ItemCategory.FOOD) {
      itemActions.useItemWithCooldown(item);
    } else if (def.getCategory() == ItemDefs.ItemRecord.ItemCategory.TELEPORT) {
      itemActions.consumeItem(item);
    } else if (def.getCategory() == ItemDefs.ItemRecord.ItemCategory.ACTION) {
      itemActions.useItem(item);
    }
  }

  /**
   * Pick-up-all and trash-all appear only when no panel has a selected slot. Both are disabled
   * while the loot counter is empty, so an empty loot list offers nothing to act on.
   */
  private void addBulkButtons(LocalizedStrings strings) {
    ItemSlot selectedLoot = lootPanel.getSelectedSlot();
    ItemSlot selectedBackpack = backpackPanel.getSelectedSlot();
    ItemSlot selectedEquipment = equipmentPanel.getSelectedSlot();
    if (selectedLoot != null || selectedBackpack != null || selectedEquipment != null) {
      return;
    }
    Skin skin = assets.getSkin();
    ActionButton pickUpAllButton = ButtonFactory.makeShortButton(strings.get("pickUpAll"), skin);
    pickUpAllButton.setName("pickUpAllButton");
    ActionButton trashAllButton =
        ButtonFactory.makeShortDestructiveButton(strings.get("trashAll"), skin);
    trashAllButton.setName("trashAllButton");
    actionTable.add(pickUpAllButton).padTop(4).row();
    actionTable.add(trashAllButton).padTop(4).row();
    boolean disabled = game.getLootCounter().isEmpty();
    pickUpAllButton.setDisabled(disabled);
    trashAllButton.setDisabled(disabled);
    pickUpAllButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        pickUpAll();
      }
    });
    trashAllButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        confirmTrashAll();
      }
    });
  }

  /**
   * Any backpack selection gets the "to loot" button. Only a selection of exactly one slot also
   * gets the per-item buttons.
   */
  private void addItemButtons() {
    Array<ItemSlot> slots = backpackPanel.getSelectedSlots();
    if (slots.isEmpty()) {
      return;
    }
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    if (slots.size == 1) {
      addBackpackItemButtons(strings);
    }
    addToLootButton(strings);
  }

  private void addToLootButton(LocalizedStrings strings) {
    Skin skin = assets.getSkin();
    Actor button = ButtonFactory.makeShortSecondaryButton(strings.get("toLoot"), skin);
    button.setName("toLootButton");
    button.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        lootAll();
      }
    });
    actionTable.add(button).padTop(4).row();
  }

  /**
   * A deliver button is shown only when the selected loot item's definition has a map-change
   * record. Whether that record is a task picks the button text.
   */
  private void addDeliverLootButton(LocalizedStrings strings) {
    ItemSlot selectedLoot = lootPanel.getSelectedSlot();
    Inventory inventory = context.getData().definitions().getItems();
    ItemDefs.ItemRecord itemDef = inventory.get(selectedLoot.getItem().getItemId());
    MapChangeCollection mapChange = slotCache.findMapChange(itemDef.getDefId());
    if (mapChange != null) {
      Runnable action = () -> upgradeLootItem();
      actionTable.add(createDeliverButton(strings, mapChange.getTask(), action)).padTop(4).row();
    }
  }

  private void addDropButton(LocalizedStrings strings) {
    Skin skin = assets.getSkin();
    Actor dropButton = ButtonFactory.makeShortSecondaryButton(strings.get("drop"), skin);
    dropButton.setName("dropButton");
    dropButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        dropItem();
      }
    });
    actionTable.add(dropButton).padTop(4).row();
  }

  /**
   * Shown only while an equipment slot is selected.
   */
  private void addUnequipButton() {
    ItemSlot selectedEquipment = equipmentPanel.getSelectedSlot();
    if (selectedEquipment == null) {
      return;
    }
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    Skin skin = assets.getSkin();
    ActionButton unequipButton = ButtonFactory.makeShortButton(strings.get("unequip"), skin);
    unequipButton.setName("unequipButton");
    unequipButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        unequipItem();
      }
    });
    actionTable.add(unequipButton).padTop(4).row();
  }

  /**
   * The number of selected loot slots picks the set: one slot gets deliver, pick up, drop and
   * trash; two or more get only pick up and trash, because deliver and drop act on a single
   * selected slot.
   */
  private void addPanelButtons() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    int lootSize = lootPanel.getSelectedSlots().size;
    if (lootSize == 1) {
      addSingleLootButtons(strings);
    } else if (lootSize > 1) {
      addMultiLootButtons(strings);
    }
    addBulkButtons(strings);
  }

  private void addMultiLootButtons(LocalizedStrings strings) {
    addPickUpButton(strings);
    addTrashButton(strings);
  }

  private void addSingleLootButtons(LocalizedStrings strings) {
    addDeliverLootButton(strings);
    addPickUpButton(strings);
    addDropButton(strings);
    addTrashButton(strings);
  }

  private void addPickUpButton(LocalizedStrings strings) {
    Skin skin = assets.getSkin();
    ActionButton pickUpButton = ButtonFactory.makeShortButton(strings.get("pickUp"), skin);
    pickUpButton.setName("pickUpButton");
    pickUpButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        pickUpSelected();
      }
    });
    actionTable.add(pickUpButton).padTop(4).row();
  }

  /**
   * Buttons are added in this order: deliver if the item has a map-change record, add-to-album if
   * it is collectible and not yet in the album, an equip or use button for equipment-slot items,
   * then set-hotkey. All four buttons are built up front, but each is added only when its
   * condition holds.
   */
  private void addBackpackItemButtons(LocalizedStrings strings) {
    ItemSlot selectedBackpack = backpackPanel.getSelectedSlot();
    Skin skin = assets.getSkin();
    Inventory inventory = context.getData().definitions().getItems();
    ItemDefs.ItemRecord itemDef = inventory.get(selectedBackpack.getItem().getItemId());
    ActionButton equipButton = ButtonFactory.makeShortButton(strings.get("equip"), skin);
    equipButton.setName("equipItemButton");
    ActionButton useButton = ButtonFactory.makeShortButton(strings.get("use"), skin);
    useButton.setName("useItemButton");
    ActionButton hotkeyButton = ButtonFactory.makeShortButton(strings.get("setHotkey"), skin);
    hotkeyButton.setName("setHotkeyButton");
    Actor addAlbumButton = ButtonFactory.makeShortSensitiveButton(strings.get("addToAlbum"),
                                                                  skin);
    addAlbumButton.setName("addToAlbumButton");
    equipButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        equipSelected();
      }
    });
    useButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        useItem();
      }
    });
    hotkeyButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        showItemDetails();
      }
    });
    addAlbumButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        addToAlbum();
      }
    });
    MapChangeCollection mapChange = slotCache.findMapChange(itemDef.getDefId());
    if (mapChange != null) {
      Runnable action = () -> upgradeBackpackItem();
      actionTable.add(createDeliverButton(strings, mapChange.getTask(), action)).padTop(4).row();
    }
    if (itemDef.getCollectible()) {
      PlayerState state = game.getPlayerState();
      if (!state.getAlbumIds().contains(itemDef.getDefId())) {
        actionTable.add(addAlbumButton).padTop(4).row();
      }
    }
    // When the selected item is the game's focused item and reward highlighting is on, the equip
    // and use buttons glow.
    boolean equipped = isSameItem(game.getFocusedItem(), selectedBackpack.getItem());
    ZoomContainer<ActionButton> equipAnimated = new ZoomContainer<>(false, assets);
    equipAnimated.setName("equipItemAnimatedContainer");
    equipAnimated.setActor(equipButton);
    if (equipped && locale.isHighlightRewardItems()) {
      equipAnimated.setEffect(EffectKind.ButtonAction.GLOW);
    }
    ZoomContainer<ActionButton> useAnimated = new ZoomContainer<>(false, assets);
    useAnimated.setName("useItemAnimatedContainer");
    useAnimated.setActor(useButton);
    if (equipped && locale.isHighlightRewardItems()) {
      useAnimated.setEffect(EffectKind.ButtonAction.GLOW);
    }
    // Only items whose slot reports an equipment slot get an equip or use button. EQUIPMENT gets
    // the equip wrapper, ACTION the use wrapper, FOOD and TELEPORT the plain use button without a
    // glow, and other categories nothing.
    if (selectedBackpack.isEquipmentSlot()) {
      switch (itemDef.getCategory()) {
        case EQUIPMENT:
          actionTable.add(equipAnimated).padTop(4).row();
          break;
        case FOOD:
        case TELEPORT:
          actionTable.add(useButton).padTop(4).row();
          break;
        case ACTION:
          actionTable.add(useAnimated).padTop(4).row();
          break;
        default:
          break;
      }
    }
    // Any one of the four flags is enough for the set-hotkey button.
    if (itemDef.getUsable() || itemDef.getHotkeyable()
        || itemDef.getSplittable() || itemDef.getStackable()) {
      actionTable.add(hotkeyButton).padTop(4).row();
    }
  }

  /**
   * Sends an item request with the selected item's type and instance id. It is stored as the
   * player's pending trade, so a second click before it clears is refused with "notPossible".
   */
  private void addToAlbum() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Status");
    PlayerState state = game.getPlayerState();
    if (state.getPendingTrade() != null) {
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    ItemSlot selectedBackpack = backpackPanel.getSelectedSlot();
    ItemStack item = selectedBackpack.getItem();
    ActionMessages.ItemRequest trade = ActionMessages.ItemRequest.newBuilder()
        .setTypeId(item.getItemId())
        .setInstanceId(item.getInstanceId())
        .build();
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder().setItemRequest(trade))
        .build();
    connection.send(message);
    state.setPendingTrade(trade);
  }

  private void addTrashButton(LocalizedStrings strings) {
    Skin skin = assets.getSkin();
    ActionButton trashButton = ButtonFactory.makeShortDestructiveButton(strings.get("trash"), skin);
    trashButton.setName("trashButton");
    trashButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        confirmTrashSelected();
      }
    });
    actionTable.add(trashButton).padTop(4).row();
  }

  /**
   * Equipping an item owned by another player goes through this confirmation. The item is captured
   * now, so confirming equips that item even if the selection has changed.
   */
  private void confirmEquipBreaksEnergy(ItemSlot item) {
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    Inventory inventory = context.getData().definitions().getItems();
    String message = strings.get("confirmEquipItemWillBreakEnergy");
    final ItemStack toEquip = item.getItem();
    Runnable onConfirm = () -> equipItem(toEquip, inventory);
    confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog,
                                                      stage,
                                                      assets,
                                                      message,
                                                      onConfirm);
  }

  /**
   * Sends at most what the map-change objective still needs, and at least one. With an objective
   * of 10 and 7 already counted, the space is 3, so a stack of 5 is sent as 3. With 10 already
   * counted, max(1, 0) makes it 1. Refused while another item action is pending.
   */
  private void startUpgrade(ItemAction.Builder request, ItemStack.Builder editor) {
    if (game.getPendingItemAction() != null) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    MapChangeCollection itemRecord = slotCache.findMapChange(editor.getItemId());
    ItemCounts.InventoryCounter inventoryCounter = game.getSceneMap()
        .get(itemRecord.getId())
        .getState();
    int count = inventoryCounter.getItemsCount();
    int maxAmount = itemRecord.getCollectObjective().getCount();
    // Math.max keeps the count at one or more, so a full or overfilled objective still sends a
    // single item instead of zero or a negative count.
    int availableSpace = Math.max(1, maxAmount - count);
    final int stackSize = Math.min(editor.getCount(), availableSpace);
    // editor is the request's own nested item builder, so setting the count here changes the item
    // inside the request that is sent and stored.
    editor.setCount(stackSize);
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder()
            .setStackChange(request.setItemType(itemRecord.getId())))
        .build();
    connection.send(message);
    // Built after the item type was set on the builder, so the pending action the game records
    // matches the request that was sent.
    ItemAction upgrade = request.build();
    game.setPendingItemAction(upgrade);
  }

  /**
   * Wraps the selected backpack item in an action request and passes its nested builder on, so
   * startUpgrade can trim the count in place.
   */
  private void upgradeBackpackItem() {
    ItemSlot item = backpackPanel.getSelectedSlot();
    ItemAction.Builder request = ItemAction.newBuilder().setBackpackItem(item.getItem());
    ItemStack.Builder editor = request.getBackpackItemBuilder();
    startUpgrade(request, editor);
  }

  private void upgradeLootItem() {
    ItemSlot slot = lootPanel.getSelectedSlot();
    ItemAction.Builder request = ItemAction.newBuilder().setLootItem(slot.getItem());
    ItemStack.Builder editor = request.getLootItemBuilder();
    startUpgrade(request, editor);
  }

  /**
   * Sends an equip request with the target slot index, the slot type from the item's equip data
   * and the definition id. It is refused while another equip is pending and stored as the pending
   * equip once sent.
   */
  private void equipInSlot(ItemStack item, int targetSlot) {
    if (game.getPendingEquip() != null) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    Inventory inventory = context.getData().definitions().getItems();
    ItemDefs.ItemRecord def = inventory.get(item.getItemId());
    Placement.Slot slotType = def.getEquipData().getSlotType();
    ActionMessages.EquipRequest equipRequest = ActionMessages.EquipRequest.newBuilder()
        .setSpec(ActionMessages.EquipRequest.EquipmentSpec.newBuilder()
            .setSlot(targetSlot)
            .setSlotType(slotType)
            .setDefId(def.getDefId()))
        .build();
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder().setEquip(equipRequest))
        .build();
    connection.send(message);
    game.setPendingEquip(equipRequest);
  }

  /**
   * War restrictions are checked first and end the call without a notice from this method. A
   * pending drop gets "notPossible", and a bound item is refused with "itemIsBound" before any
   * request goes out.
   */
  private void dropItem() {
    if (WarRestrictions.checkCannotAct(game, assets)) {
      return;
    }
    LocalizedStrings strings = new LocalizedStrings(assets, "Status");
    if (game.getPendingDrop() != null) {
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    if (lootPanel.getSelectedSlot().getItem().getAttributes().getBound()) {
      game.showNotification(new Notification(strings.get("itemIsBound")));
      return;
    }
    ActionMessages.DropRequest drop = ActionMessages.DropRequest.newBuilder()
        .setItem(lootPanel.getSelectedSlot().getItem())
        .build();
    ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
        .setClientRequest(ActionMessages.ClientRequest.newBuilder().setDrop(drop))
        .build();
    connection.send(message);
    game.sendDrop(drop);
  }

  /**
   * Only an equipment-category item in an equipment slot may be equipped. The owner check then
   * picks the path: owner 0 or the player's own id equips at once, and any other owner asks for
   * confirmation first.
   */
  private void equipFromBackpack(ItemSlot slot) {
    Inventory inventory = context.getData().definitions().getItems();
    ItemDefs.ItemRecord record = inventory.get(slot.getItem().getItemId());
    if (!slot.isEquipmentSlot() || record.getCategory() != ItemDefs.ItemRecord.ItemCategory.EQUIPMENT) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      game.showNotification(new Notification(strings.get("notPossible"),
                                             NotificationType.ERROR));
      return;
    }
    ItemAttributes attrs = slot.getItem().getAttributes();
    boolean breakEnergy = attrs.getOwnerId() != 0
        && attrs.getOwnerId() != game.getPlayerId();
    if (breakEnergy) {
      confirmEquipBreaksEnergy(slot);
    } else {
      itemActions.equipItem(slot.getItem(), inventory);
    }
  }

  private void equipSelected() {
    equipFromBackpack(backpackPanel.getSelectedSlot());
  }

  /**
   * Listener for the backpack panel. It works like the loot listener, with the backpack as drag
   * source and the equipment and loot panels refreshed on a selection change.
   */
  private BackpackListener createBackpackListener() {
    return new BackpackListener() {
      @Override
      public void onDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
        handleItemDrop(source, backpackPanel, target, targetPanel);
      }

      @Override
      public void onSelectionChanged() {
        equipmentPanel.refresh();
        lootPanel.refresh();
        rebuildActions();
      }
    };
  }

  /**
   * Shared by the backpack and loot deliver buttons. isTask picks the text key. When quest
   * highlighting is on, the button is wrapped in a glowing container and the wrapper is returned
   * instead of the button.
   */
  private Actor createDeliverButton(
      LocalizedStrings strings, 
      boolean isTask, 
      Runnable onAction) {
    Skin skin = assets.getSkin();
    String textKey = isTask ? "deliverToTask" : "deliverToQuest";
    Actor deliverButton = ButtonFactory.makeShortSensitiveButton(strings.get(textKey), skin);
    deliverButton.setName("deliverItemButton");
    deliverButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        onAction.run();
      }
    });
    if (!locale.isHighlightQuestItems()) {
      return deliverButton;
    }
    ZoomContainer<Actor> container = new ZoomContainer<>(false, assets);
    container.setActor(deliverButton);
    container.setEffect(EffectKind.ButtonAction.GLOW);
    return container;
  }

  /**
   * Closes a confirmation that is still open, so it cannot run its action after the window is
   * gone.
   */
  @Override
  protected void onHide() {
    if (confirmDialog != null) {
      confirmDialog.hide();
    }
  }

  /**
   * A show while the content is already on stage closes the window, so showing it again works as a
   * toggle. Otherwise the panels are refreshed and the first backpack item is picked up for the
   * player.
   */
  @Override
  protected void onShow() {
    if (shown) {
      windows.close(this);
    } else {
      refreshPanels();
      ItemPickupHelper.pickUpFirstItem(backpackPanel, assets, locale);
    }
  }

  /**
   * Recomputes the flag onShow reads: the content must exist and be attached to a stage.
   */
  @Override
  protected void onUpdate() {
    Actor content = getContent();
    shown = content != null && content.getStage() != null;
  }

  @Override
  protected Actor createContent() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    Skin skin = assets.getSkin();
    AssetCatalog catalog = context.getData().sprites().getItems();
    // One equipment slot per Placement.Slot constant, minus one. With 9 constants that gives 8
    // slots, laid out in 4 columns.
    PanelOptions equipmentOptions = new PanelOptions()
        .setSlotCount(Placement.Slot.values().length - 1)
        .setColumns(4)
        .setCompact(true);
    Inventory inventory = context.getData().definitions().getItems();
    equipmentPanel = new ItemPanel(equipmentOptions, catalog, inventory, assets,
        locale, createEquipmentListener());
    equipmentPanel.setName("equipmentPanel");
    PanelOptions backpackOptions = new PanelOptions().setDraggable(true);
    // The backpack panel comes from a group that also backs its scroll pane. The panel reference
    // is kept for selection and refresh calls.
    ItemPanelGroup backpackGroup = ItemPanels.createBackpackGroup(game,
                                                                   connection,
                                                                   context,
                                                                   assets,
                                                                   locale,
                                                                   createBackpackListener(),
                                                                   backpackOptions);
    backpackPanel = backpackGroup.getPanel();
    backpackPanel.setName("backpackPanel");
    Actor backpackScrollPane = ItemPanels.createScrollPanel(backpackGroup, skin);
    backpackScrollPane.setName("backpackScrollPane");
    Actor backpackSortButton = SortButtons.createSortButtonFor(
        ActionMessages.SelectRequest.SelectRequestSpec.BACKPACK,
        assets,
        game,
        connection);
    ItemPanelGroup lootGroup = ItemPanels.createLootGroup(game,
                                                           connection,
                                                           context,
                                                           assets,
                                                           locale,
                                                           createLootListener());
    lootPanel = lootGroup.getPanel();
    lootPanel.setName("lootPanel");
    Actor lootScrollPane = ItemPanels.createScrollPanel(lootGroup, skin);
    lootScrollPane.setName("lootScrollPane");
    Actor lootSortButton = SortButtons.createSortButtonFor(
        ActionMessages.SelectRequest.SelectRequestSpec.LOOT,
        assets,
        game,
        connection);
    // The layout has three parts. The left column holds the energy bar beside the equipment grid,
    // with loot below. The right column holds the backpack, which is taller. The action column
    // sits on the far right above the gold and loot-value rows.
    Table equipmentColumn = new Table();
    equipmentColumn.add(new Label(strings.get("equipment"), skin, "small")).left().row();
    equipmentColumn.add(equipmentPanel);
    Table leftColumn = new Table();
    Table energyRow = new Table();
    energyRow.add(energyBar.build()).width(34).top().padTop(2);
    energyRow.add(equipmentColumn).top();
    leftColumn.add(energyRow).padBottom(4).row();
    Table lootTable = new Table();
    lootTable.add(new Label(strings.get("loot"), skin, "small")).left().expandX().bottom();
    lootTable.add(lootSortButton).row();
    lootTable.add(lootScrollPane)
        .prefHeight(212)
        .colspan(2)
        .growY()
        .row();
    leftColumn.add(lootTable)
        .growY();
    Table rightColumn = new Table();
    rightColumn.add(new Label(strings.get("backpack"), skin, "small"))
        .left()
        .expandX()
        .bottom();
    rightColumn.add(backpackSortButton).row();
    rightColumn.add(backpackScrollPane)
        .prefHeight(404)
        .colspan(2)
        .growY();
    Table centerPanel = new Table();
    centerPanel.add(leftColumn)
        .growY();
    centerPanel.add(rightColumn)
        .padLeft(8)
        .growY();
    // The action column starts empty and is filled by rebuildActions.
    actionTable = new Table();
    goldLabel = new CountLabel(skin, "small");
    goldLabel.setName("goldLabel");
    lootValueLabel = new Label("", skin, "tiny");
    lootValueLabel.setName("lootValueGoldLabel");
    Table lootValueRow = new Table();
    lootValueRow.add(new Label(strings.get("lootValue"), skin, "tiny")).padRight(4);
    lootValueRow.add(lootValueLabel).expandX().left().row();
    Table rightPanel = new Table();
    rightPanel.add(actionTable).expandY().top().row();
    rightPanel.add(new Separator(skin)).growX().pad(10).row();
    rightPanel.add(new Label(strings.get("depositedGold"), skin, "tiny")).expandX().left().row();
    rightPanel.add(CoinDisplayFactory.withCoinIcon(goldLabel, assets, CoinType.GOLD)).row();
    rightPanel.add(lootValueRow).growX().row();
    Table outerPanel = new Table();
    outerPanel.add(centerPanel).growY();
    outerPanel.add(new Separator(skin)).expandY().fillY().pad(10);
    outerPanel.add(rightPanel).prefWidth(149).growY();
    return outerPanel;
  }

  /**
   * The key this window is registered under with the window manager.
   */
  @Override
  protected String getKey() {
    return "inventory";
  }

  @Override
  protected String getTitle() {
    LocalizedStrings strings = new LocalizedStrings(assets, "Inventory");
    return strings.get("title");
  }

  /**
   * Runs on every update. Any open hotkey tab is updated first. The attacker map is rebuilt
   * before the equipment update because the updater reads itemsById.
   */
  @Override
  protected boolean needsRebuild() {
    if (pendingTask != null) {
      pendingTask.update();
    }
    refreshItemMap();
    ToggleCounter backpackState = game.getBackpack();
    ToggleCounter lootState = game.getLootCounter();
    // Read once and handed to all three panel updates, so each panel sees the same quest-change
    // flag for this update.
    boolean questChanged = questWatcher.updateAll();
    boolean equipmentChanged = updater.update(itemsById,
                                                       equipmentPanel,
                                                       equipmentTextures,
                                                       questChanged);
    if (energyWatcher.updateAll()) {
      energyBar.refresh();
    }
    boolean backpackChanged = updater.update(backpackState,
                                                    backpackPanel,
                                                    backpackStates,
                                                    backpackTextures,
                                                    questChanged);
    boolean lootChanged = updater.update(lootState,
                                                lootPanel,
                                                lootStates,
                                                lootTextures,
                                                questChanged);
    // The action buttons depend on panel contents, so they are rebuilt and the panels relinked
    // only when at least one panel changed.
    if (equipmentChanged || backpackChanged || lootChanged) {
      rebuildActions();
      linkPanels();
    }
    // Gold is set on every update, while the loot value below is recomputed only when loot
    // changed, because it sums over all loot items.
    goldLabel.setCount(game.getGold());
    if (lootChanged) {
      // The loot counter's items are summed to a long, turned into a string and passed through the
      // abbreviator for display.
      final long value = ItemValueUtil.sumItemValue(game.getLootCounter().values(), false, context);
      lootValueLabel.setText(NumberAbbreviator.abbreviateIfNumber(Long.toString(value)));
    }
    // The panels are updated in place; building the content anew would drop the panels just filled.
    return false;
  }

  /**
   * The window is as tall as the screen, and its backpack and loot lists scroll.
   */
  @Override
  protected boolean isFullHeight() {
    return true;
  }

  /**
   * A new Image is built from the skin's icon region on each call.
   */
  @Override
  public Image getIcon() {
    return new Image(assets.getSkin().getRegion("icon_inventory"));
  }
}
