/*
 * Shows the market offers for one item, or for coins when the item record is null, with Buy and
 * Sell tabs, a sort selector and a button that opens a new-offer window. Each refresh builds an
 * Offer key from the item id and the side opposite the selected tab, then looks up its result in
 * game.getMarket().getOffers(). If there is no result yet, it sends one OfferRequest and shows a
 * wait label. onUpdate updates any window opened from this panel and swaps in a processing label
 * while a market offer or request is pending. It also refreshes the counts and coin text and
 * rebuilds the list when the cached result for the current key changes. createContent must run
 * before onUpdate, because it creates the widgets onUpdate writes to.
 */
package app.screen;

import app.widgets.ActorWrapper;
import app.widgets.CountLabel;
import app.widgets.ScrollPanel;

import app.data.ItemDefs;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.model.Notification;

import app.battle.MarketListBuilder;
import app.battle.ShopFilters;

import app.client.ActorTint;
import app.client.InventoryOps;
import app.client.ItemStackRules;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.MarketMessages;

import app.state.MarketState;
import app.state.Wallet;

import app.panel.BasePanel;
import app.panel.BasePanel;
import app.context.GameContext;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import java.util.List;

/**
 * Panel that lists the market offers for an item and lets the player accept or create offers
 */
public class MarketPanel2 extends BasePanel {

  /**
   * Item whose offers are listed. When it is null, requests carry item id 0, the header shows a
   * coins icon and the item count stays 0.
   */
  private final ItemDefs.ItemRecord shop;
  private final MarketListBuilder offerListPanel;
  private Container<Actor> offersContainer;
  private Label processingLabel;
  private SelectBox<String> sortSelectBox;
  private ScrollPanel offersScrollPane;
  private CountLabel itemCountLabel;
  private CountLabel playerGoldLabel;
  private Label playerShopCoinsLabel;
  private long lastShopCoins;
  private long lastBankGold;
  private boolean shopCoinsShown;
  /**
   * Key of the offer list now displayed. It is rebuilt on each refresh and used by onUpdate to
   * look up the current result.
   */
  private MarketMessages.OfferRequest.Offer pendingOffer;
  /**
   * Result object the list was last built from, or null while waiting. onUpdate compares it by
   * reference with the cached one.
   */
  private MarketMessages.OfferQuery.OfferResult offerResult;
  private ButtonGroup<ActionButton> tabGroup;
  private ActionButton newOfferButton;
  /**
   * Last window opened from this panel, kept so onUpdate can update it.
   */
  private BasePanel activeAction;
  private final core.EventBus windowManager = windows;

  public MarketPanel2(GameContext game, ItemDefs.ItemRecord shop) {
    super(game);
    this.shop = shop;
    this.offerListPanel = new MarketListBuilder(assets, this.game, context, preferences);
  }

  @Override
  protected Actor createContent() {
    LocalizedStrings strings = new LocalizedStrings(assets, "MarketItemEntries");
    Skin skin = assets.getSkin();

    ActionButton buyButton = new ActionButton(strings.get("buyItems"), skin, "bigCheckable");
    buyButton.setName("buyItemsButton");
    ActionButton sellButton = new ActionButton(strings.get("sellItems"), skin, "bigCheckable");
    sellButton.setName("sellItemsButton");

    // Buy starts checked, so the panel opens in buy mode. The ButtonGroup's default limits keep
    // exactly one tab checked.
    buyButton.setChecked(true);
    tabGroup = new ButtonGroup<>(buyButton, sellButton);

    // The empty placeholder label is replaced by the refresh at the end of this method.
    offersScrollPane = new ScrollPanel(new Label("", skin, "small"), skin, "semiTransparent");
    offersScrollPane.setName("offersScrollPane");
    offersContainer = new Container<>();
    offersContainer.fill();
    processingLabel = ActorWrapper.wrap(
      new Label(strings.get("processing"), skin, "small"));
    processingLabel.setName("processingLabel");
    Table root = new Table();
    // buildHeader must run before the listeners below are attached, because it creates
    // sortSelectBox and newOfferButton.
    root.add(buildHeader()).colspan(2).growX().padBottom(4).row();
    root.add(buyButton).padRight(4).padBottom(4);
    root.add(sellButton).padBottom(4).row();
    root.add(offersContainer).prefWidth(604).prefHeight(220).colspan(2).row();
    sortSelectBox.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // Selection changes on a select box that is not on a stage are ignored.
        if (sortSelectBox.getStage() != null) {
          refreshOffersForMode();
        }
      }
    });
    // Each tab click reloads the list for the newly selected side and relabels the new-offer
    // button.
    buyButton.addListener(createRefreshListener());
    sellButton.addListener(createRefreshListener());
    newOfferButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        openCreateOffer();
      }
    });
    // Initial load; with no cached result, this also sends the first OfferRequest.
    refreshOffersForMode();
    return root;
  }

  private void addLabelRow(Table table, Actor label, Actor value) {
    addPaddedLabelRow(table, label, value, 2);
  }

  /**
   * Label and value sit side by side in one left-aligned row, spaced sep apart.
   */
  private void addPaddedLabelRow(Table table, Actor label, Actor value, float sep) {
    table.add(new ChainedHorizontalGroup().withSpacing(sep)
      .addChild(label).addChild(value)).left().row();
  }

  private Actor buildHeader() {
    LocalizedStrings strings = new LocalizedStrings(assets, "MarketItemEntries");
    Skin skin = assets.getSkin();
    itemCountLabel = new CountLabel(skin, "small");
    itemCountLabel.setName("itemCountLabel");
    playerGoldLabel = new CountLabel(skin, "small");
    playerGoldLabel.setName("playerGoldLabel");
    playerShopCoinsLabel = new Label("0", skin, "small");
    playerShopCoinsLabel.setName("playerShopCoinsLabel");

    // The label follows the current tab. This works because createContent creates tabGroup before
    // calling buildHeader.
    newOfferButton = ButtonFactory.makeBigButton(newOfferText(strings), skin);
    newOfferButton.setName("newOfferButton");
    // Option order matters: createOfferRows reads index 1 as shop-coins-first.
    Array<String> options = new Array<>();
    options.add(strings.get("goldFirst"));
    options.add(strings.get("shopCoinsFirst"));
    sortSelectBox = new SelectBox<>(skin);
    sortSelectBox.setName("sortSelectBox");
    sortSelectBox.setItems(options);

    // item data
    Label itemLabel = new Label(strings.get("item"), skin, "small");
    Table tradeTable = new Table();
    // Without an item record, the header shows the coins icon and omits the item count row.
    if (shop == null) {
      addLabelRow(tradeTable, itemLabel, createCoinsIcon());
    } else {
      addLabelRow(tradeTable, itemLabel, buildItemStack());
      addPaddedLabelRow(tradeTable, new Label(strings.get("itemCount"), skin, "small"), itemCountLabel, 4);
    }
    addLabelRow(tradeTable, createGoldIcon(), playerGoldLabel);
    // Starts as 0; onUpdate replaces it with the formatted shop coins and bank gold.
    addLabelRow(tradeTable, createCoinsIcon(), playerShopCoinsLabel);
    // controls
    Table controlTable = new Table();
    controlTable.add(newOfferButton).row();
    controlTable.add(new Label(strings.get("sort"), skin, "small")).padTop(4);
    controlTable.row();
    controlTable.add(sortSelectBox).prefWidth(302).row();
    // header table
    Table root = new Table();
    root.add(tradeTable).expandX().left().top();
    root.add(controlTable).bottom();
    return root;
  }

  private Stack buildItemStack() {
    // Reached only when shop is non-null, since buildOfferQuery reads its id.
    ItemWidgetOptions options = new ItemWidgetOptions().setShowBadge(true);
    return ItemStackFactory.createItemStack(
      buildOfferQuery(),
      preferences, assets, context, options);
  }

  private Actor createOfferRows(List<MarketMessages.OfferEntry> entries, boolean buyMode) {
    // Entries are copied into a libGDX Array so they can be sorted without changing the list taken
    // from the result.
    Array<MarketMessages.OfferEntry> sortedEntries = new Array<>();
    for (MarketMessages.OfferEntry entry : entries) {
      sortedEntries.add(entry);
    }
    // Index 1 of the select box is the shop-coins-first option.
    boolean shopOrder = sortSelectBox.getSelectedIndex() == 1;
    sortedEntries.sort((a, b) -> compareOffers(shopOrder, buyMode, a, b));
    return offerListPanel.buildOfferList(sortedEntries, this::onOfferClicked);
  }

  private ActionClickListener createRefreshListener() {
    return new ActionClickListener() {
      @Override
      public void onClick() {
        refreshOffersForMode();
        refreshNewOfferButton();
      }
    };
  }

  private Label centerLabel(Label label) {
    label.setAlignment(Align.center);
    return label;
  }

  /**
   * A stack of count 1 of the listed item, used as the header's item picture.
   */
  private ItemProto.ItemStack buildOfferQuery() {
    return ItemProto.ItemStack.newBuilder()
      .setItemId(shop.getId()).setCount(1).build();
  }

  private Image createGoldIcon() {
    return new Image(assets.getSkin().getRegion("icon_gold"));
  }

  /**
   * Protobuf messages compare by value, so a key rebuilt with the same item id and side finds the
   * same cached result and the same pending entry.
   */
  private MarketMessages.OfferRequest.Offer buildOfferRequest(MarketMessages.Offer.OfferSideKind side) {
    MarketMessages.OfferRequest.Offer.Builder builder = MarketMessages.OfferRequest.Offer.newBuilder();
    return builder
      .setItemId(shop == null ? 0 : shop.getId())
      .setKind(side)
      .build();
  }

  private String newOfferText(LocalizedStrings strings) {
    return strings.get(isBuyMode() ? "newBuyOffer" : "newSellOffer");
  }

  private Actor buildOffersView(boolean buyMode) {
    LocalizedStrings strings = new LocalizedStrings(assets, "MarketItemEntries");
    Skin skin = assets.getSkin();
    // With no cached result, a request is registered and a wait label shown. The duplicate check
    // in registerOffer keeps repeated refreshes from resending it.
    if (offerResult == null) {
      registerOffer(pendingOffer);
      return centerLabel(new Label(strings.get("pleaseWait"), skin, "small"));
    } else if (offerResult.getCode() == MarketMessages.OfferQuery.OfferResult.OfferResultCode.OTHER_ERROR) {
      return centerLabel(ActorTint.tintWine(new Label(strings.get("unknownError"), skin, "small")));
    } else if (offerResult.getCode() == MarketMessages.OfferQuery.OfferResult.OfferResultCode.MARKET_BUSY) {
      return centerLabel(ActorTint.tintWine(new Label(strings.get("marketIsBusy"), skin, "small")));
    } else {
      return createOfferRows(offerResult.getEntriesList(), buyMode);
    }
  }

  private Image createCoinsIcon() {
    return new Image(assets.getSkin().getRegion("icon_kakele_coins"));
  }

  private boolean isBuyMode() {
    // Index 0 is the buy tab, the first button given to the group.
    return tabGroup.getCheckedIndex() == 0;
  }

  /**
   * Compares two offers to decide which should appear first in the list
   */
  private static int compareOffers(
    boolean shopCoinsFirst, boolean buyMode,
    MarketMessages.OfferEntry e1, MarketMessages.OfferEntry e2) {
    // Ordering is delegated to ShopFilters, which receives the mode and the shop-coins-first flag.
    return ShopFilters.compareOffers(
      e1.getOffer(), e2.getOffer(), buyMode, shopCoinsFirst
    );
  }

  private void registerOffer(MarketMessages.OfferRequest.Offer offer) {
    // avoid duplicates
    if (game.getMarket().getPendingOffers().contains(offer)) {
      return;
    }
    // The key is recorded as pending before the request goes out.
    game.getMarket().getPendingOffers().add(offer);
    connection.send(ClientMessage.ActionMessage.newBuilder()
      .setOfferRequest(MarketMessages.OfferRequest.newBuilder()
        .setPlayerId(game.getPlayer().getId()).setOffer(offer))
      .build());
  }

  private void onOfferClicked(MarketMessages.OfferEntry entry) {
    // An offer owned by the player cannot be accepted, so an error notification is shown instead.
    if (entry.getOwnEntry()) {
      LocalizedStrings strings = new LocalizedStrings(assets, "Status");
      Notification notification = new Notification(strings.get(
        "acceptOwnMarketOffer"), Notification.NotificationType.ERROR);
      game.showNotification(notification);
      return;
    }
    // Buy mode lists sell-side offers, and clicking one opens MarketSellOfferWindow; in sell mode
    // MarketOfferPage opens.
    if (isBuyMode()) {
      activeAction = new MarketSellOfferWindow(context, entry.getOffer());
    } else {
      activeAction = new MarketOfferPage(context, entry.getOffer());
    }
    windowManager.show(activeAction);
  }

  private void openCreateOffer() {
    // Creation is refused once the player's entries reach the level-based limit. With a limit of
    // 10 and 10 entries, the formatted limit message is shown and no window opens.
    int currentCount = game.getMarket().getPlayerEntry().getEntriesCount();
    int maxEntries = ItemStackRules.getOfferLimit(game.getPlayer().getLevel());
    if (currentCount >= maxEntries) {
      String message = Formatter.format(new LocalizedStrings(assets, "Status")
        .get("marketEntryLimitTemplate"), maxEntries);
      game.showNotification(new Notification(message, Notification.NotificationType.ERROR));
      return;
    }
    if (isBuyMode()) {
      activeAction = new MarketItemAttributesTab(context, shop);
    } else {
      activeAction = new MarketBankItemTab(context, shop);
    }
    windowManager.show(activeAction);
  }

  private void refreshNewOfferButton() {
    LocalizedStrings strings = new LocalizedStrings(assets, "MarketItemEntries");
    newOfferButton.setText(newOfferText(strings));
  }

  private void refreshButtons() {
    MarketState market = game.getMarket();
    // New offers are disabled while an offer is pending. The list is replaced by the processing
    // label while either an offer or a request is pending.
    newOfferButton.setDisabled(market.getPendingOffer() != null);
    if (market.getPendingOffer() == null && market.getPendingRequest() == null) {
      offersContainer.setActor(offersScrollPane);
    } else {
      offersContainer.setActor(processingLabel);
    }
  }

  private void refreshOffers(MarketMessages.Offer.OfferSideKind side, boolean buyMode) {
    // Storing the key here lets onUpdate notice when the result for the current tab arrives or
    // changes.
    pendingOffer = buildOfferRequest(side);
    offerResult = game.getMarket().getOffers().get(pendingOffer);
    offersScrollPane.setActor(buildOffersView(buyMode));
  }

  private void refreshOffersForMode() {
    boolean buyMode = isBuyMode();
    // Buy mode lists SELL-side offers, and sell mode lists BUY-side ones.
    refreshOffers(buyMode ? MarketMessages.Offer.OfferSideKind.SELL : MarketMessages.Offer.OfferSideKind.BUY,
      buyMode);
  }

  @Override
  protected void onUpdate() {
    // Any window opened from this panel is updated with this one.
    if (activeAction != null) {
      activeAction.update();
    }
    refreshButtons();
    // Counts the item in game.getStorage(), or uses 0 when there is no item record.
    int itemCount = shop == null ? 0 : InventoryOps.countItemsOfType(shop.getId(), game.getStorage().values());
    itemCountLabel.setCount(itemCount);
    long playerGold = game.getGold();
    playerGoldLabel.setCount(playerGold);
    Wallet wallet = game.getWallet();
    long shopCoins = wallet.getShopCoins();
    long bankGold = wallet.getTotalCoins();
    // The text is formatted on the first update and then only when shop coins or bank gold change.
    if (!shopCoinsShown || shopCoins != lastShopCoins || bankGold != lastBankGold) {
      shopCoinsShown = true;
      lastShopCoins = shopCoins;
      lastBankGold = bankGold;
      LocalizedStrings strings = new LocalizedStrings(assets, "MarketItemEntries");
      playerShopCoinsLabel.setText(Formatter.format(strings.get("shopCoins"),
        Formatter.formatNumber(shopCoins), Formatter.formatNumber(bankGold)));
    }
    // This is a reference comparison, so the list is rebuilt only when the map holds a different
    // object for the current key. For example, null turning into a received result triggers a
    // rebuild.
    if (game.getMarket().getOffers().get(pendingOffer) == offerResult) {
      return;
    }
    refreshOffersForMode();
  }

  @Override
  protected String getTitle() {
    return new LocalizedStrings(assets, "MarketItemEntries").get("title");
  }

  @Override
  public Image getIcon() {
    return new Image(assets.getSkin().getRegion("icon_market"));
  }
}
