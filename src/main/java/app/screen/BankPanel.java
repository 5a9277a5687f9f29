/*
 * Builds and refreshes a bank screen with two draggable item panels side by side: bank storage on
 * the left, the player's backpack on the right, with withdraw and deposit buttons and gold and
 * shop-coin displays below. createBankContent builds the widget tree once and caches it.
 * updateBankContent copies game.getStorage() and game.getBackpack() into the two panels and
 * redraws a coin display only when its value changes. Drops, slot activations and button clicks
 * each become a TradeOrder from the shared TransactionBuilder, which submitTrade sends to the
 * server and hands to the game context. The builder and all widgets are created in
 * createBankContent, so updateBankContent and the listeners rely on it having run first.
 */
package app.screen;

import app.battle.SortButtons;
import app.battle.TransactionBuilder;

import app.client.GameSettings;
import app.client.InventorySlot;

import app.util.LocalizedStrings;

import app.ui.CoinDisplayFactory;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragScrollListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.OutfitRequest;

import app.widgets.ScrollPanel;

import app.context.GameContext;

import app.inventory.BackpackListener;
import app.inventory.BackpackUpdater;
import app.inventory.ItemDragListener;
import app.inventory.ItemPanel;
import app.inventory.ItemPanelGroup;
import app.inventory.ItemPanels;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;

public class BankPanel extends BankDependantPanel {

  private ItemPanel backpackPanel;
  private ItemPanel bankPanel;
  private TransactionBuilder tradeActions;
  private final BackpackUpdater slotSync;
  private Actor content;
  private ActionButton withdrawButton;
  private ActionButton depositButton;
  /**
   * Last gold value drawn. It starts at 0 to match the zero-coin actor placed in goldContainer at
   * build time, so a balance of 0 never causes a redraw.
   */
  private long lastGold;
  private Container<Actor> goldContainer;
  /**
   * Last shop-coin value drawn, starting at 0 like lastGold and for the same reason.
   */
  private long lastShopCoins;
  private Container<Actor> shopCoinsContainer;
  /**
   * Field initializers run after super() but before the constructor body, so this is already set
   * when the BackpackUpdater below receives it.
   */
  private final GameSettings locale = preferences;

  public BankPanel(GameContext game) {
    super(game);
    this.slotSync = new BackpackUpdater(assets, context, this.game, locale);
  }

  private void refreshLayout() {
    AppDialog dialog = getDialog();
    // Dialog height is the stage height less 20, capped at 780: a 700-high stage gives 680, and a
    // 1000-high stage gives 780.
    float prefHeight = Math.min(stage.getHeight() - 20, 780);
    dialog.setHeight(prefHeight);
    dialog.invalidateHierarchy();
    dialog.centerAndFront();
  }

  private BackpackListener createBankListener() {
    return new BackpackListener() {
      @Override
      public void onSelectionChanged() {
        // Deposit is enabled only while some backpack slot is selected.
        depositButton.setDisabled(backpackPanel.getSelectedSlot() == null);
      }

      @Override
      public void onDrop(ItemSlot dragged, ItemSlot current, ItemPanel panel) {
        // This listener belongs to the backpack panel and acts only when the target panel is the
        // bank; drops on any other panel send nothing.
        if (panel != bankPanel) {
          return;
        }
        // Builds a move into the bank at the target slot's index, passing the item already in that
        // slot as the second item.
        ItemProto.TradeOrder order = tradeActions.buildMoveTransaction(
          dragged.getItem(), current.getItem(), current.getSlotIndex(), InventorySlot.BANK
        );
        submitTrade(order, InventorySlot.BANK);
      }
    };
  }

  private ItemDragListener createItemListener() {
    return new ItemDragListener() {
      @Override
      public void onItemActivated(ItemSlot self) {
        // Activating a bank slot asks the builder for a split order of that slot's stack, with the
        // bank as the container.
        ItemProto.TradeOrder order = tradeActions.buildSplitTransaction(
          self.getItem(), InventorySlot.BANK
        );
        submitTrade(order, InventorySlot.BANK);
      }

      @Override
      public void onSelectionChanged() {
        withdrawButton.setDisabled(bankPanel.getSelectedSlot() == null);
      }

      @Override
      public void onDrop(ItemSlot dragged, ItemSlot current, ItemPanel panel) {
        // Drops on the bank panel use buildTransaction, while drops on the backpack panel build a
        // move with BACKPACK as destination. Drops on any other panel are ignored.
        if (panel == bankPanel) {
          ItemProto.TradeOrder order = tradeActions.buildTransaction(
            dragged.getItem(), current.getItem(), current.getSlotIndex(), InventorySlot.BANK
          );
          submitTrade(order, InventorySlot.BANK);
        } else if (panel == backpackPanel) {
          ItemProto.TradeOrder order = tradeActions.buildMoveTransaction(
            dragged.getItem(), current.getItem(), current.getSlotIndex(), InventorySlot.BACKPACK
          );
          submitTrade(order, InventorySlot.BACKPACK);
        }
      }
    };
  }

  /**
   * Collects the item stacks of the given slots in the same order; an empty selection yields an
   * empty array.
   */
  private Array<ItemProto.ItemStack> toTradeItems(Array<ItemSlot> slots) {
    Array<ItemProto.ItemStack> result = new Array<>();
    for (ItemSlot slot : slots) {
      result.add(slot.getItem());
    }
    return result;
  }

  private void submitTrade(ItemProto.TradeOrder order, InventorySlot destination) {
    // A null order from the builder means there is nothing to send, so neither the connection nor
    // the game context is touched.
    if (order == null) {
      return;
    }
    // fromBackpack is true only when the destination is BACKPACK, as for withdrawals and for drops
    // onto the backpack panel.
    OutfitRequest.TransferItem transfer = OutfitRequest.TransferItem.newBuilder()
      .setPlayerId(game.getPlayer().getId()).setOrder(order)
      .setFromBackpack(destination == InventorySlot.BACKPACK).build();
    connection.send(ClientMessage.ActionMessage.newBuilder()
      .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setTransferItem(transfer))
      .build());
    // After the server message is sent, the same transfer object is also passed to the game
    // context.
    game.sendTransfer(transfer);
  }

  /**
   * Links are set in both directions. updateBankContent repeats this whenever either panel's
   * contents were updated.
   */
  private void linkPanels() {
    bankPanel.linkTo(backpackPanel);
    backpackPanel.linkTo(bankPanel);
  }

  @Override
  Actor createBankContent() {
    // Built only once: later calls return the cached actor, keeping the same panels, buttons and
    // listeners.
    if (content != null) {
      return content;
    }
    PanelOptions tabOptions = new PanelOptions().setWidth(300)
      .setPadding(10).setDraggable(true);
    bankPanel = new ItemPanel(tabOptions, context.getData().sprites().getItems(),
      context.getData().definitions().getItems(),
      assets, locale, createItemListener());
    bankPanel.setName("bankItemPanel");
    PanelOptions panelOptions = new PanelOptions().setDraggable(true);
    ItemPanelGroup terms = ItemPanels.createBackpackGroup(game, connection, context,
      assets, locale, createBankListener(), panelOptions);
    backpackPanel = terms.getPanel();
    backpackPanel.setName("backpackItemPanel");
    LocalizedStrings strings = new LocalizedStrings(assets, "BankNpc");
    Skin skin = assets.getSkin();
    withdrawButton = ButtonFactory.makeShortButton(strings.get("withdraw"), skin);
    withdrawButton.setName("withdrawButton");
    // Both buttons start disabled because nothing is selected yet; the selection listeners enable
    // them.
    withdrawButton.setDisabled(true);
    depositButton = ButtonFactory.makeShortButton(strings.get("depositItem"), skin);
    depositButton.setName("depositItemButton");
    depositButton.setDisabled(true);
    // Coin displays start at zero and are replaced in updateBankContent once the real balances
    // differ from lastGold and lastShopCoins.
    goldContainer = new Container<>(
      CoinDisplayFactory.createCoinsActor(0, assets, CoinDisplayFactory.CoinType.GOLD));
    goldContainer.setName("goldContainer");
    shopCoinsContainer = new Container<>(
      CoinDisplayFactory.createCoinsActor(0, assets, CoinDisplayFactory.CoinType.SHOP_COINS));
    shopCoinsContainer.setName("shopCoinsContainer");
    ScrollPanel tabContent = new ScrollPanel(bankPanel, skin);
    // Flick scrolling is off, and a DragScrollListener scrolls the pane while something is dragged
    // near its edges.
    tabContent.setFlickScroll(false);
    tabContent.addListener(new DragScrollListener(tabContent));
    Actor sortButtons = SortButtons.createSortButtonFor(ActionMessages
      .SelectRequest.SelectRequestSpec.BANK, assets, game, connection);
    Actor backpackContent = ItemPanels.createScrollPanel(terms, skin);
    Actor backpackSortButtons = SortButtons.createSortButtonFor(ActionMessages
      .SelectRequest.SelectRequestSpec.BACKPACK, assets, game, connection);
    Table bankButtons = new Table();
    bankButtons.add(withdrawButton);
    bankButtons.add(goldContainer).padLeft(4);
    bankButtons.add(shopCoinsContainer).padLeft(4);
    bankButtons.add(depositButton).expandX().right();
    Table main = new Table();
    {
      Table bankTable = new Table();
      bankTable.add(new Label(strings.get("bank"), skin, "small")).left().expandX().bottom();
      bankTable.add(sortButtons).row();
      bankTable.add(tabContent).prefHeight(260).colspan(2).growY().row();
      Table storageTable = new Table();
      storageTable.add(new Label(strings.get("backpack"), skin, "small")).left().expandX().bottom();
      storageTable.add(backpackSortButtons).row();
      storageTable.add(backpackContent).prefHeight(260).growY().colspan(2).row();
      main.add(bankTable).padRight(4).growY();
      main.add(storageTable).growY().row();
      main.add(bankButtons).colspan(2).padTop(4).growX();
    }
    // Created after the panels, but the listeners use it only when an event fires, so it is set
    // before any drop or click reaches it. Every transaction is blocked while the game reports an
    // open trade.
    tradeActions = new TransactionBuilder(assets, game, context) {
      @Override
      protected boolean isBlocked() {
        return BankPanel.this.game.getOpenTrade() != null;
      }
    };
    withdrawButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // Withdraw sends all selected bank stacks to the backpack in one container order; deposit
        // below does the reverse.
        ItemProto.TradeOrder order = tradeActions.buildContainerTransaction(
          toTradeItems(bankPanel.getSelectedSlots()),
          InventorySlot.BACKPACK
        );
        submitTrade(order, InventorySlot.BACKPACK);
      }
    });
    depositButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        ItemProto.TradeOrder order = tradeActions.buildContainerTransaction(
          toTradeItems(backpackPanel.getSelectedSlots()),
          InventorySlot.BANK
        );
        submitTrade(order, InventorySlot.BANK);
      }
    });
    // Laying out now gives the table its preferred size before it is returned.
    main.layout();
    content = main;
    // The dialog resize is posted to run on a later frame instead of during this build call.
    Gdx.app.postRunnable(this::refreshLayout);
    return content;
  }

  @Override
  void updateBankContent() {
    // Storage feeds the bank panel and the backpack feeds the backpack panel; each boolean tells
    // whether that panel was updated.
    boolean ownUpdate = slotSync.update(game.getStorage(), bankPanel, slotSync::getBackpackTextures, false);
    boolean npcUpdate = slotSync.update(game.getBackpack(), backpackPanel, slotSync::getBackpackTextures, false);
    // Each button state is recomputed only when its own panel was updated.
    if (ownUpdate) {
      withdrawButton.setDisabled(bankPanel.getSelectedSlot() == null);
    }
    if (npcUpdate) {
      depositButton.setDisabled(backpackPanel.getSelectedSlot() == null);
    }
    if (ownUpdate || npcUpdate) {
      linkPanels();
    }
    long gold = game.getGold();
    // The coin actor is rebuilt only when the balance differs from the last one drawn. For
    // example, gold rising from 120 to 150 replaces it once, and later updates at 150 do nothing.
    if (gold != lastGold) {
      lastGold = gold;
      goldContainer.setActor(
      CoinDisplayFactory.createCoinsActor(gold, assets, CoinDisplayFactory.CoinType.GOLD));
    }
    long shopCoins = game.getWallet().getShopCoins();
    if (shopCoins != lastShopCoins) {
      lastShopCoins = shopCoins;
      shopCoinsContainer.setActor(
        CoinDisplayFactory.createCoinsActor(shopCoins, assets, CoinDisplayFactory.CoinType.SHOP_COINS));
    }
  }

  @Override
  protected String getKey() {
    return "bank_shop";
  }

  @Override
  protected String getTitle() {
    return new LocalizedStrings(assets, "BankNpc").get("title");
  }
}
