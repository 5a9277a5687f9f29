/*
 * Shows a house vault panel next to the backpack panel and moves items between them through house
 * update messages. onShow asks the server for the vault unless a house update is already pending,
 * and until the layout is built the content is only a wait label. onUpdate closes the window when
 * the selected tile has no house. When this window is on top, onUpdate builds the layout once no
 * update is pending, then syncs both panels from game state on every pass. Drags, double
 * activation and the withdraw and deposit buttons turn selections into TradeOrders through
 * TransactionBuilder, which reports itself blocked while the game holds a pending house update.
 * Each sent update is stored as pending.
 */
package app.screen;

import app.client.InventorySlot;
import app.client.ToggleCounter;
import app.ui.LevelUtil;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.battle.SortButtons;
import app.battle.TransactionBuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragScrollListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import app.proto.ClientMessage;
import app.proto.HouseData;
import app.proto.ItemProto;
import app.proto.ActionMessages;

import app.state.HouseOwnership;

import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;

import app.panel.BasePanel;
import app.context.GameContext;

import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemDragListener;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;

/**
 * Home dialog with a vault panel and a backpack panel.
 */
public class HouseVaultScreen extends BasePanel {
    private final app.client.GameSettings locale = preferences;
    private final app.net.ActionQueue client = connection;
    private final core.EventBus screenManager = windows;

    /**
     * Copies the vault and backpack contents into their panels and reports whether each one
     * changed.
     */
    private final BackpackUpdater itemPanelSync;
    private ItemPanel vaultPanel;
    private ItemPanel backpackPanel;
    private ActionButton withdrawButton;
    private ActionButton depositButton;
    /**
     * Created in buildLayout; the listeners read it only when an event fires, so panels built
     * before it are fine.
     */
    private TransactionBuilder itemExchange;

    /**
     * Creates the vault screen.
     */
    HouseVaultScreen(GameContext game) {
        super(game);
        this.itemPanelSync = new BackpackUpdater(assets, context, this.game, locale);
    }

    /**
     * Caps the dialog at 720 pixels and keeps 20 pixels of stage margin. Example: a 600 high stage
     * gives 580, a 900 high stage gives 720.
     */
    private void fitWindowHeight() {
        AppDialog window = getDialog();
        window.setHeight(Math.min(stage.getHeight() - 20, 720));
        window.invalidateHierarchy();
        window.centerAndFront();
    }

    /**
     * Listener for the backpack panel: a drop onto the vault panel becomes a move into the vault,
     * and the deposit button follows the backpack selection.
     */
    private BackpackListener createPanelListener() {
        return new BackpackListener() {
            @Override
            public void onDrop(ItemSlot source, ItemSlot destination, ItemPanel destinationPanel) {
                if (destinationPanel == vaultPanel) {
                    ItemProto.TradeOrder order = itemExchange.buildMoveTransaction(
                        source.getItem(),
                        destination.getItem(),
                        destination.getSlotIndex(),
                        InventorySlot.HOUSE_VAULT
                    );
                    sendStorageUpdate(order, InventorySlot.HOUSE_VAULT);
                }
            }

            @Override
            public void onSelectionChanged() {
                depositButton.setDisabled(backpackPanel.getSelectedSlot() == null);
            }
        };
    }

    /**
     * Looks up the house on the selected tile, returning -1 when there is none; onUpdate treats -1
     * as a reason to close.
     */
    private int getCurrentHouseId() {
        return LevelUtil.getHouseTiles(game, context).get(game.getSelectedTile(), -1);
    }

    private Array<ItemProto.ItemStack> toItems(Array<ItemSlot> slots) {
        Array<ItemProto.ItemStack> result = new Array<>();
        for (ItemSlot slot : slots) {
            result.add(slot.getItem());
        }
        return result;
    }

    /**
     * Listener for the vault panel. A drop inside the vault uses buildTransaction, a drop onto the
     * backpack uses buildMoveTransaction, and activating a vault item asks for a split of that
     * stack.
     */
    private ItemDragListener createVaultDragListener() {
        return new ItemDragListener() {
            @Override
            public void onDrop(ItemSlot source, ItemSlot destination, ItemPanel destinationPanel) {
                ItemProto.ItemStack sourceItem = source.getItem();
                ItemProto.ItemStack destinationItem = destination.getItem();
                if (destinationPanel == vaultPanel) {
                    ItemProto.TradeOrder order = itemExchange.buildTransaction(
                        sourceItem,
                        destinationItem,
                        destination.getSlotIndex(),
                        InventorySlot.HOUSE_VAULT
                    );
                    sendStorageUpdate(order, InventorySlot.HOUSE_VAULT);
                } else if (destinationPanel == backpackPanel) {
                    ItemProto.TradeOrder order = itemExchange.buildMoveTransaction(
                        sourceItem,
                        destinationItem,
                        destination.getSlotIndex(),
                        InventorySlot.BACKPACK
                    );
                    sendStorageUpdate(order, InventorySlot.BACKPACK);
                }
            }

            @Override
            public void onSelectionChanged() {
                withdrawButton.setDisabled(vaultPanel.getSelectedSlot() == null);
            }

            @Override
            public void onItemActivated(ItemSlot source) {
                ItemProto.TradeOrder order = itemExchange.buildSplitTransaction(
                    source.getItem(),
                    InventorySlot.HOUSE_VAULT
                );
                sendStorageUpdate(order, InventorySlot.HOUSE_VAULT);
            }
        };
    }

    /**
     * Sends an update with an empty trade order as the vault request. It is marked pending, which
     * keeps buildLayout from running until that pending update is cleared.
     */
    private void sendVaultSync() {
        HouseData.HouseUpdate houseUpdate = HouseData.HouseUpdate.newBuilder()
            .setHouseId(getCurrentHouseId())
            .setOrder(
                ItemProto.TradeOrder.newBuilder()
                    .setSlot(ItemProto.TradeOrder.Slot.newBuilder())
            ).build();
        game.getHouseOwnership().setPendingUpdate(houseUpdate);
        client.send(
            ClientMessage.ActionMessage.newBuilder()
                .setHouseCommand(HouseData.HouseCommand.newBuilder().setUpdate(houseUpdate))
                .build()
        );
    }

    /**
     * A null order is dropped without sending. toBackpack is true only when the target is the
     * backpack.
     */
    private void sendStorageUpdate(ItemProto.TradeOrder order, InventorySlot slot) {
        if (order == null) {
            return;
        }

        HouseData.HouseUpdate update = HouseData.HouseUpdate.newBuilder()
            .setHouseId(getCurrentHouseId())
            .setOrder(order)
            .setToBackpack(slot == InventorySlot.BACKPACK)
            .build();
        client.send(
            ClientMessage.ActionMessage.newBuilder()
                .setHouseCommand(HouseData.HouseCommand.newBuilder().setUpdate(update))
                .build()
        );
        game.getHouseOwnership().setPendingUpdate(update);
    }

    /**
     * The vault gets one slot per unit of the house level value, in 10 columns with multi-select,
     * and its sort button is tied to the current house id. Both action buttons start disabled
     * until a selection exists.
     */
    private void buildLayout() {
        int level = LevelUtil.getLevelValue(getCurrentHouseId(), game, context);
        PanelOptions vaultOptions = new PanelOptions()
            .setSlotCount(level)
            .setColumns(10)
            .setMultiSelect(true);
        vaultPanel = new ItemPanel(
            vaultOptions,
            context.getData().sprites().getItems(),
            context.getData().definitions().getItems(),
            assets,
            locale,
            createVaultDragListener()
        );
        vaultPanel.setName("vaultItemPanel");

        PanelOptions options = new PanelOptions().setMultiSelect(true);
        BackpackListener backpackListener = createPanelListener();
        ItemPanelGroup backpackGroup = ItemPanels.createBackpackGroup(
            game,
            client,
            context,
            assets,
            locale,
            backpackListener,
            options
        );
        backpackPanel = backpackGroup.getPanel();
        backpackPanel.setName("backpackItemPanel");

        LocalizedStrings i18n = new LocalizedStrings(assets, "HouseVault");
        Skin skin = assets.getSkin();
        withdrawButton = ButtonFactory.makeShortButton(i18n.get("withdraw"), skin);
        withdrawButton.setName("withdrawButton");
        withdrawButton.setDisabled(true);
        depositButton = ButtonFactory.makeShortButton(i18n.get("depositItem"), skin);
        depositButton.setName("depositItemButton");
        depositButton.setDisabled(true);

        ScrollPanel vaultScrollPanel = new ScrollPanel(vaultPanel, skin);
        // Flick scrolling is off and drag scrolling is added instead, likely so item drags in the
        // vault are not read as scroll flicks.
        vaultScrollPanel.setFlickScroll(false);
        vaultScrollPanel.addListener(new DragScrollListener(vaultScrollPanel));
        Actor vaultSortButton = SortButtons.createSortButton(
            ActionMessages.SelectRequest.newBuilder()
                .setSpec(ActionMessages.SelectRequest.SelectRequestSpec.HOUSE_VAULT)
                .setHouseId(getCurrentHouseId()),
            assets,
            game,
            client
        );
        ScrollPanel backpackScrollPanel = ItemPanels.createScrollPanel(backpackGroup, skin);
        Actor backpackSortButton = SortButtons.createSortButtonFor(
            ActionMessages.SelectRequest.SelectRequestSpec.BACKPACK,
            assets,
            game,
            client
        );

        Table buttonsTable = new Table();
        buttonsTable.add(withdrawButton);
        buttonsTable.add(depositButton).expandX().right();

        Table vaultPanelGroup = new Table();
        vaultPanelGroup.add(new Label(i18n.get("vault"), skin, "small")).left().expandX().bottom();
        vaultPanelGroup.add(vaultSortButton).row();
        vaultPanelGroup.add(vaultScrollPanel).prefHeight(310).colspan(2).growY().row();

        Table backpackPanelGroup = new Table();
        backpackPanelGroup.add(new Label(i18n.get("backpack"), skin, "small")).left().expandX().bottom();
        backpackPanelGroup.add(backpackSortButton).row();
        backpackPanelGroup.add(backpackScrollPanel).prefHeight(310).colspan(2).growY().row();

        // Replaces the wait label from createContent with the two panel groups and the button row.
        Table contentTable = getDialog().getUpdatedContentTable();
        contentTable.clearChildren();
        contentTable.add(vaultPanelGroup).padRight(4).growY();
        contentTable.add(backpackPanelGroup).growY().row();
        contentTable.add(buttonsTable).colspan(2).padTop(4).expandX().fillX();

        // TransactionBuilder reports itself blocked while a house update is pending, so only one
        // vault change is in flight at a time.
        itemExchange = new TransactionBuilder(assets, game, context) {
            @Override
            protected boolean isBlocked() {
                return HouseVaultScreen.this.game.getHouseOwnership().getPendingUpdate() != null;
            }
        };
        // Withdraw moves every selected vault item to the backpack and deposit moves every
        // selected backpack item to the vault, each sent as one container transaction.
        withdrawButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ItemProto.TradeOrder order = itemExchange.buildContainerTransaction(
                    toItems(vaultPanel.getSelectedSlots()),
                    InventorySlot.BACKPACK
                );
                sendStorageUpdate(order, InventorySlot.BACKPACK);
            }
        });
        depositButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ItemProto.TradeOrder order = itemExchange.buildContainerTransaction(
                    toItems(backpackPanel.getSelectedSlots()),
                    InventorySlot.HOUSE_VAULT
                );
                sendStorageUpdate(order, InventorySlot.HOUSE_VAULT);
            }
        });
        // Deferred with postRunnable so the height is fitted after the new content is in place.
        Gdx.app.postRunnable(this::fitWindowHeight);
    }

    /**
     * Links the two panels to each other in both directions after either one's contents change.
     */
    private void refreshPanels() {
        vaultPanel.linkTo(backpackPanel);
        backpackPanel.linkTo(vaultPanel);
    }

    /**
     * Requests the vault contents unless a house update is pending.
     */
    @Override
    protected void onShow() {
        if (game.getHouseOwnership().getPendingUpdate() == null) {
            sendVaultSync();
        }
    }

    /**
     * Builds the initial wait message.
     */
    @Override
    protected Actor createContent() {
        LocalizedStrings i18n = new LocalizedStrings(assets, "HouseVault");
        Skin skin = assets.getSkin();
        Table root = new Table();
        root.add(new Label(i18n.get("pleaseWait"), skin, "small"));
        return root;
    }

    /**
     * Closes the screen when there is no house, otherwise builds and synchronizes the vault and backpack panels.
     */
    @Override
    protected void onUpdate() {
        // Runs each update. Nothing happens unless this window is on top, and the vault panel
        // being null means the layout is not built yet.
        int houseId = getCurrentHouseId();
        if (houseId == -1) {
            screenManager.close(this);
            return;
        }

        if (screenManager.getTop() != this) {
            return;
        }
        HouseOwnership houseOwnership = game.getHouseOwnership();
        if (vaultPanel == null && houseOwnership.getPendingUpdate() == null) {
            buildLayout();
        }
        if (vaultPanel == null) {
            return;
        }

        // The vault uses a fresh empty IntMap for textures, while the backpack uses the sync
        // helper's backpack textures.
        boolean vaultChanged = itemPanelSync.update(
            houseOwnership.getVault(),
            vaultPanel,
            IntMap::new,
            false
        );
        ToggleCounter toggleCounter = game.getBackpack();
        boolean backpackChanged = itemPanelSync.update(
            toggleCounter,
            backpackPanel,
            itemPanelSync::getBackpackTextures,
            false
        );
        // A button is re-evaluated only when its panel's contents changed, because a change can
        // drop the selected slot.
        if (vaultChanged) {
            withdrawButton.setDisabled(vaultPanel.getSelectedSlot() == null);
        }
        if (backpackChanged) {
            depositButton.setDisabled(backpackPanel.getSelectedSlot() == null);
        }
        if (vaultChanged | backpackChanged) {
            refreshPanels();
        }
    }

    @Override
    protected String getKey() {
        return "bank_shop";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "HouseVault").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_house"));
    }
}
