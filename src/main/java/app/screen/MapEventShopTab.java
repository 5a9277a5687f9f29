/*
 * Shows a shop panel of the map events for the player's current world pool. Only events that
 * MapEventStatus reports as available are listed, and they are sorted with its comparator. When
 * the watched map-event and sale properties change, needsRebuild rebuilds the list through
 * reloadEvents and then the price row through refreshSelection. Picking a row updates the
 * discounted coin price, the sale badge and the details view. The purchase button opens a
 * confirmation dialog, and confirming runs purchase, which checks for a pending request, the
 * player's level and coins before it sends the request and records it as pending.
 */
package app.screen;

import app.battle.BuyCoinsAction;

import app.client.EventCostCalculator;
import app.client.ItemText;
import app.client.PriceCalculator;

import app.ui.BracketedLabelLayout;
import app.ui.CoinDisplayFactory;
import app.ui.GestureHints;
import app.ui.MapEventStatus;
import app.ui.SaleBadges;

import ui.details.DetailsRefreshKt;
import ui.details.EventListLoader;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ConfirmDialogs;
import app.ui3.EnergyFixButton;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;

import events.MapEventData;

import app.model.Notification;

import app.property.watch.PropertyWatchers;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.proto.ClientMessage;
import app.proto.EventRequest;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.FeatureFlags;
import app.client.GameSettings;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

/**
 * Shop tab for purchasing map events.
 */
public class MapEventShopTab extends BasePanel {

    /**
     * Filtered and sorted events whose indices match the rows of eventList, because reloadEvents
     * fills both in the same loop order. getEventAt relies on this to turn a selected row index
     * straight into an event. Null until reloadEvents first runs.
     */
    private Array<MapEventData.MapEvent> mapEvents;
    private SelectableList<String> eventList;
    private CountLabel coinsLabel;
    private Table saleCoinsTable;
    private EnergyFixButton purchaseButton;
    private AppDialog confirmDialog;
    /**
     * Used for the coin affordability check before sending a purchase; onHide also closes its
     * dialog.
     */
    private final BuyCoinsAction purchaseFlow;

    /**
     * The Clock passed to every MapEventStatus call, which decides availability, icon name and
     * sort order.
     */
    private final Clock strings;
    /**
     * Watches the MAP_EVENTS and SALES properties. needsRebuild treats a false result from
     * updateAll as nothing to rebuild.
     */
    private final PropertyWatchers featureGate;
    private final GameWorld gameState = game;
    private final GameSettings settings = preferences;
    private final GameContext definitions = context;

    public MapEventShopTab(GameContext ctx) {
        // Supplies a fresh Clock; the package-private constructor below lets a different one be
        // injected.
        this(ctx, new Clock());
    }

    MapEventShopTab(GameContext ctx, Clock strings) {
        super(ctx);
        // Receives a method reference instead of the stage itself, so BuyCoinsAction reads
        // this.stage each time it needs it rather than the value at construction.
        this.purchaseFlow = new BuyCoinsAction(
                assets, this::getStageView, gameState, ctx.getAdManager());
        this.strings = strings;
        this.featureGate = new PropertyWatchers(gameState,
                PropertyWatchers.PropertyKind.MAP_EVENTS,
                PropertyWatchers.PropertyKind.SALES);
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_map_event_shop"));
    }

    @Override
    protected String getTitle() {
        LocalizedStrings ls = new LocalizedStrings(assets,
                "MapEventsShop");
        return ls.get("title");
    }

    @Override
    protected String getKey() {
        return "map_event";
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings ls = new LocalizedStrings(assets,
                "MapEventsShop");
        Skin skin = assets.getSkin();

        eventList = new SelectableList<>(skin);
        eventList.setName("eventList");
        var listPane = new ScrollPanel(eventList, skin,
                "semiTransparent");

        coinsLabel = new CountLabel(skin);
        coinsLabel.setName("purchaseShopCoinsLabel");
        saleCoinsTable = new Table();
        saleCoinsTable.setName("purchaseSaleCoinsTable");
        Actor coins = CoinDisplayFactory.withCoinIcon(
                SaleBadges.combineLabelAndTable(
                        coinsLabel, saleCoinsTable),
                assets, CoinDisplayFactory.CoinType.SHOP_COINS);

        purchaseButton = new EnergyFixButton(skin);
        purchaseButton.setName("purchaseMapEventButton");
        // No row is selected yet, so the button starts not ready; refreshSelection turns it on
        // once an event is picked.
        purchaseButton.setReady(false);

        var purchaseLabel = new Label(ls.get("purchase"),
                skin, "small");
        BracketedLabelLayout.layoutRow(
                coins, purchaseLabel, purchaseButton, skin);

        var hint = IconHintFactory.createIconHint(skin,
                new Label(ls.get("coinsHint"), skin, "small"),
                449f);

        // The list spans both columns on the first row, and the hint and the purchase button share
        // the second row, left and right.
        Table t = new Table();
        t.add(listPane)
                .prefWidth(755f).prefHeight(380f)
                .colspan(2).row();
        t.add(hint).padTop(4f).padRight(4f).left();
        t.add(purchaseButton).padTop(4f).right();

        // The loader pulls the current event through getSelectedEvent, so it sees null when no row
        // is selected.
        var details = new EventListLoader(
                gameState, assets, definitions, settings,
                this::getSelectedEvent);
        eventList.addListener(
                DetailsRefreshKt.createDefaultAction(details));

        // Any selection change recomputes the price, the sale badge and the button state.
        eventList.addListener(new ChangeListener() {
            @Override
            public void changed(
                    ChangeListener.ChangeEvent event,
                    Actor actor) {
                refreshSelection();
            }
        });

        purchaseButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        confirmPurchase();
                    }
                });

        return t;
    }

    @Override
    protected void onShow() {
        GestureHints.showHoldHint(
                eventList, assets, settings);
    }

    @Override
    protected boolean needsRebuild() {
        // Reload must come before refreshSelection, because refreshSelection maps the selected
        // index into the rebuilt mapEvents.
        if (!featureGate.updateAll()) return false;
        reloadEvents();
        refreshSelection();
        return true;
    }

    @Override
    protected void onHide() {
        // Closes both dialogs this panel may have opened, so neither stays on screen after the tab
        // is hidden.
        if (confirmDialog != null)
            confirmDialog.hide();
        purchaseFlow.hideDialog();
    }

    private MapEventData.MapEvent getSelectedEvent() throws Exception {
        // Returns null when the list has no selection (index -1).
        return getEventAt(eventList.getSelectedIndex());
    }

    private void confirmPurchase() {
        // The event and its stored info are captured when the button is clicked, so confirming
        // buys what was selected then, even if the selection changes while the dialog is open.
        var event = getEventAt(eventList.getSelectedIndex());
        // Events with no stored info fall back to the default MapEventInfo instance, both here and
        // in refreshSelection.
        var stateEvent = gameState.getEventInfos()
                .get(event.getId(),
                        EventRequest.MapEventInfo
                                .getDefaultInstance());
        LocalizedStrings ls = new LocalizedStrings(assets,
                "MapEventsShop");
        // The previous dialog is passed in and the returned one is kept, so onHide can close
        // whichever dialog is current.
        confirmDialog = ConfirmDialogs.replaceConfirmText(
                confirmDialog, this.stage, assets,
                ls.get("confirmPurchase"), () ->
                        purchaseEvent(event, stateEvent));
    }

    private void purchaseEvent(
            MapEventData.MapEvent event,
            EventRequest.MapEventInfo state) {
        purchase(event, state);
    }

    private void purchase(
            MapEventData.MapEvent event,
            EventRequest.MapEventInfo state) {
        LocalizedStrings statusStrings = new LocalizedStrings(assets,
                "Status");

        // While an earlier request is pending (it is recorded at the end of this method), a second
        // purchase is refused with an error notification.
        if (gameState.getPendingEventPurchase() != null) {
            gameState.showNotification(new Notification(
                    statusStrings.get("notPossible"),
                    Notification
                            .NotificationType.ERROR));
            return;
        }

        var player = gameState.getPlayer();
        // Players below level 100 are refused unless their moderation role counts as staff. For
        // example, a level 99 player without that role gets mapEventLevelTooLow and nothing is
        // sent.
        if (player.getLevel() < 100 && !FeatureFlags.isStaffRole(gameState.getModerationRole())) {
            gameState.showNotification(new Notification(
                    statusStrings.get("mapEventLevelTooLow")));
            return;
        }

        // Affordability is checked against the discounted price. If canAffordCoins returns false,
        // this method stops without sending anything.
        int price = priceOf(event, state);
        if (!purchaseFlow.canAffordCoins(price)) return;

        // The request carries both the undiscounted cost and the discounted price the player was
        // shown.
        var purchaseRequest = EventRequest.MapEventPurchaseRequest
                .newBuilder()
                .setEventId(event.getId())
                .setBasePrice(EventCostCalculator.costOf(event, state))
                .setPrice(price)
                .build();

        connection.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                                .setPurchase(purchaseRequest))
                        .build());

        // Recorded only after sending, so the check at the top of this method blocks repeat
        // purchases until the pending value is cleared.
        gameState.setPendingEventPurchase(purchaseRequest);
    }

    private MapEventData.MapEvent getEventAt(
            int index) {
        // -1 is the list's no-selection index and becomes null; callers check for null before
        // using the event.
        if (index == -1) return null;
        return mapEvents.get(index);
    }

    private int priceOf(
            MapEventData.MapEvent event,
            EventRequest.MapEventInfo state) {
        // Takes the event's cost from EventCostCalculator for its current info, then applies the
        // active map-event sale discount for that event id.
        return PriceCalculator.applyDiscount(
                EventCostCalculator.costOf(event, state),
                gameState.getShop().getSales()
                        .getMapEventDiscount(event.getId()));
    }

    private void reloadEvents() {
        // Event definitions are looked up for the world pool the player is currently in.
        var events = definitions.getData()
                .definitions().getWorlds()
                .get(gameState.getPool());
        // A new array is built on each reload, so events that stop being available disappear from
        // the list.
        mapEvents = new Array<>();
        for (var event : events.getEventsList()) {
            if (MapEventStatus.isAvailable(
                    gameState, event, strings))
                mapEvents.add(event);
        }
        mapEvents.sort((a, b) -> compareEvents(a, b));

        Array<String> names = new Array<>();
        Array<WidgetGroup> icons = new Array<>();
        // Names and icons are added in the same order as mapEvents so that every row's text, icon
        // and event stay aligned.
        for (var event : mapEvents) {
            names.add(ItemText.localize(settings.getLanguage(),
                    event.getName()));
            icons.add(createEventIcon(event));
        }
        eventList.setItems(names);
        eventList.setIcons(icons);
    }

    private WidgetGroup createEventIcon(
            MapEventData.MapEvent event) {
        var skin = assets.getSkin();
        String iconName = MapEventStatus.getIconName(gameState,
                event.getId(), strings);
        var icon = new Image(skin.getRegion(iconName));

        // The status icon sits at the bottom of the Stack, and a sale overlay is added on top when
        // the event's discount is non-zero.
        Stack stack = new Stack(icon);
        var inventory = gameState.getShop().getSales();
        if (inventory.getMapEventDiscount(event.getId()) != 0)
            stack.add(new RegionImage(skin.getRegions("icon_sale")));

        return stack;
    }

    private void refreshSelection() {
        var event = getEventAt(
                eventList.getSelectedIndex());
        // Nothing is selected, so the price is cleared and the button set not ready, which keeps a
        // stale price from showing.
        if (event == null) {
            purchaseButton.setReady(false);
            coinsLabel.clearCount();
            return;
        }

        var mapEvent = gameState.getEventInfos()
                .get(event.getId(),
                        EventRequest.MapEventInfo
                                .getDefaultInstance());
        // The undiscounted cost, which the sale badge needs next to the discount to show the
        // original price.
        int realPrice = EventCostCalculator.costOf(
                event, mapEvent);

        // Coin sale info
        int price = priceOf(event, mapEvent);
        // The same sales object is read for the discount and for the hours left that the badge
        // shows.
        var boosts = gameState.getShop().getSales();
        int coinSale = boosts.getMapEventDiscount(
                event.getId());
        coinsLabel.setCount(price);
        SaleBadges.addDiscountBadge(
                realPrice, coinSale,
                boosts.getHoursLeft(), assets, saleCoinsTable);

        // Reached only when an event is selected, which is why purchase can treat the selection as
        // present.
        purchaseButton.setReady(true);
    }

    private int compareEvents(
            MapEventData.MapEvent a,
            MapEventData.MapEvent b) {
        // Delegates ordering to MapEventStatus with the same Clock used for the availability
        // filter.
        return MapEventStatus.compareEvents(
                gameState, strings, a, b);
    }

    /**
     * Lets BuyCoinsAction read this.stage lazily through the method reference passed in the
     * constructor.
     */
    private Stage getStageView() {
        return this.stage;
    }
}
