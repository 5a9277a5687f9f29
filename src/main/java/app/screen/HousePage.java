/*
 * Shows one house from the map: a fixed stats block (rent, map position, beds, fertile grounds,
 * vault slots) above a lower area that starts as a wait label. Once the house appears in the
 * player's house-ownership data, that area is swapped for an auction panel or an owner panel.
 * Building the content sends a visit request. onUpdate then polls the property watchers, rebuilds
 * the lower area when house details, ownership or sales change, and sets the bid, rent and remove
 * buttons' enabled state every frame. Bid, cancel, rent, forfeit and resident removal each refuse
 * with a notification while a request of their kind is pending; otherwise they record the request
 * as pending in the ownership data and send it as a HouseCommand, and all but removal first pass a
 * confirm dialog.
 */
package app.screen;

import app.util.DateFormatter;
import app.client.FeatureFlags;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.ActorTint;
import app.client.ItemText;
import app.client.PriceCalculator;
import app.property.watch.PropertyWatchers;
import app.battle.BuyCoinsAction;
import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui.LevelUtil;
import app.ui.SaleBadges;
import app.ui.WarRestrictions;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;
import ui.details.DetailsRefreshKt;
import ui.details.MapDetails;
import ui.details.ResidentDetails;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import events.MapEventData;

import app.model.Notification;
import app.model.Notification.NotificationType;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.HouseData.HouseBid;
import app.proto.HouseData.HouseClaim;
import app.proto.HouseData.HouseCommand;
import app.proto.HouseData.HouseInfo;
import app.proto.HouseData.HouseRent;
import app.proto.HouseData.HouseResidentRequest;
import app.proto.HouseData.HouseVisit;

import app.panel.BasePanel;
import app.context.GameContext;

import app.input.TextFieldFactory;
import app.input.TextInput;

import java.util.concurrent.TimeUnit;

public class HousePage extends BasePanel
{
    /**
     * Field initializers run after the BasePanel constructor, so these aliases capture whatever
     * that constructor assigned to the inherited fields.
     */
    private final app.assets.Assets resources = assets;
    private final app.client.GameSettings gameLocale = preferences;
    private final app.net.ActionQueue network = connection;
    private final core.EventBus screens = windows;
    private final app.data.GameData context2 = context.getData();
    private final GameContext dataSource = context;
    // Rent can't be paid while more than this much time is left on it.
    private static final long rentLimitSeconds = TimeUnit.DAYS.toSeconds(180);
    /**
     * The house id from this entry keys every lookup into the ownership data and every request
     * sent from this page.
     */
    private final MapEventData.HouseEntry house;
    /**
     * refreshContent only swaps this container's actor, so the stats table above it is built once
     * and never rebuilt.
     */
    private Container<Actor> contentContainer;
    /**
     * These widget fields are assigned only when their panel is built and are never cleared, so
     * the null checks in onUpdate only tell whether such a panel has been built at least once.
     */
    private TextInput bidField;
    private ActionButton bidButton;
    private ActionButton payRentButton;
    private SelectableList<String> residentList;
    private ActionButton removeResidentButton;
    /**
     * Each confirm step passes the previous dialog into replaceConfirmText and keeps the one it
     * returns, so onHide has one dialog to hide.
     */
    private AppDialog warningDialog;
    private final PropertyWatchers changeWatcher;
    /**
     * While set, this window is updated from onUpdate; each add-resident click replaces it with a
     * new window.
     */
    private AddHouseResidentPage activeWindow;
    /**
     * Checks shop-coin affordability before rent is sent; its dialog is hidden along with this
     * page.
     */
    private final BuyCoinsAction costGuard;

    public HousePage(GameContext gameContext, MapEventData.HouseEntry houseEntry) {
        super(gameContext);
        // A method reference is passed rather than the stage itself, so the guard reads the stage
        // whenever it asks for it, not at construction.
        costGuard = new BuyCoinsAction(resources, this::getStage, game, gameContext.getAdManager());

        house = houseEntry;

        // Watches house details, ownership and sales; onUpdate rebuilds the lower area whenever
        // updateAll reports a change among them.
        changeWatcher = new PropertyWatchers(game,
                PropertyWatchers.PropertyKind.HOUSE_DETAILS,
                PropertyWatchers.PropertyKind.HOUSE_OWNERSHIP,
                PropertyWatchers.PropertyKind.SALES)
            .refreshAll();
    }

    @Override
    protected Actor createContent() {
        var locale = new LocalizedStrings(resources, "House");
        var skin = resources.getSkin();

        var titleBuilder = new com.badlogic.gdx.utils.StringBuilder(ItemText.localize(gameLocale.getLanguage(), house.getName()));
        // Staff roles see the house id appended to the title, e.g. "Name (ID: 42)".
        if (FeatureFlags.isStaffRole(game.getModerationRole())) {
            titleBuilder.append(" (ID: ").append(house.getId()).append(")");
        }
        var nameLabel = new Label(titleBuilder, skin, "small");
        nameLabel.setName("nameLabel");

        // The wait label stays until refreshContent finds this house in the ownership data.
        contentContainer = new Container<>(new Label(locale.get("pleaseWait"), skin, "small"));

        var bedCount = new Label(Formatter.formatNumber(house.getBeds()), skin, "small");
        bedCount.setName("bedsLabel");
        // Fertile grounds are shown as beds plus three, e.g. 4 beds give 7.
        var fertileGrounds = new Label(Formatter.formatNumber(house.getBeds() + 3), skin, "small");
        fertileGrounds.setName("fertileGroundsLabel");
        var vaultSlots = new Label(Formatter.formatNumber(LevelUtil.getEntryValue(house)), skin, "small");
        vaultSlots.setName("vaultSlotsLabel");

        var stats = new Table();
        stats.add(ActorWrapper.wrap(nameLabel)).prefWidth(302.0F).colspan(2).row();
        stats.add(new Label(locale.get("rent"), skin, "small")).left();
        stats.add(buildRentSection()).expandX().right().row();
        stats.add(new Label(locale.get("position"), skin, "small")).left();
        stats.add(buildPositionImage()).expandX().right().row();
        stats.add(new Label(locale.get("beds"), skin, "small")).left();
        stats.add(bedCount).expandX().right().row();
        stats.add(new Label(locale.get("fertileGrounds"), skin, "small")).left();
        stats.add(fertileGrounds).expandX().right().row();
        stats.add(new Label(locale.get("vaultSlots"), skin, "small")).left();
        stats.add(vaultSlots).expandX().right().row();
        stats.add(new Separator(skin)).expandX().fillX().pad(10).colspan(2).row();
        stats.add(contentContainer).colspan(2).row();

        // A visit request is sent every time the content is built.
        queueVisit();
        return stats;
    }

    private Actor buildPositionImage() {
        var image = new Image(resources.getSkin().getRegion("icon_map"));
        image.setName("positionImage");
        image.addListener(DetailsRefreshKt.createDefaultAction(
            new MapDetails(game, resources, context2, gameLocale, house::getPosition)));
        return image;
    }

    private Actor buildRentSection() {
        var skin = resources.getSkin();
        // Rent is 200 shop coins per bed before the sale discount, e.g. 4 beds give a base of 800
        // that applyDiscount then reduces by the boost level for this house.
        int base = house.getBeds() * 200;
        var shop = game.getShop().getBoostInventory();
        int boostLevel = shop.getDiscount(AttributeField.HOUSE_ID, house.getId());
        int cost = PriceCalculator.applyDiscount(base, boostLevel);
        var coinsLabel = new Label(Formatter.formatNumber(cost), skin, "small");
        coinsLabel.setName("rentCoinsLabel");
        var saleContainer = new Table();
        saleContainer.setName("rentSaleCoinsTable");
        Actor container = SaleBadges.combineLabelAndTable(coinsLabel, saleContainer);
        // The badge gets the undiscounted base, the boost level and the sale's hours left, so the
        // discount can be shown beside the discounted price.
        SaleBadges.addDiscountBadge(base, boostLevel, shop.getHoursLeft(), resources, saleContainer);
        return CoinDisplayFactory.withCoinIcon(container, resources, CoinType.SHOP_COINS);
    }

    /**
     * Recomputes the same price as buildRentSection; rentHouse calls it at confirm time, so the
     * price sent follows the current discount rather than the one shown when the label was built.
     */
    private int rentCost() {
        int base = house.getBeds() * 200;
        var shop = game.getShop().getBoostInventory();
        int boostLevel = shop.getDiscount(AttributeField.HOUSE_ID, house.getId());
        return PriceCalculator.applyDiscount(base, boostLevel);
    }

    @Override
    protected void onUpdate() {
        if (activeWindow != null) {
            activeWindow.update();
        }
        if (changeWatcher.updateAll()) {
            refreshContent();
        }
        if (bidButton != null) {
            // Text that does not parse counts as 0, which leaves the button enabled; submitBid's
            // minimum check then rejects it.
            bidButton.setDisabled(parseBidInput() > game.getGold());
        }
        if (payRentButton != null) {
            updateRentButton();
        }
        if (removeResidentButton != null) {
            // An index of -1 means no resident is selected.
            removeResidentButton.setDisabled(residentList.getSelectedIndex() == -1);
        }
    }

    @Override
    protected void onHide() {
        if (warningDialog != null) {
            warningDialog.hide();
        }
        // The coin guard's dialog is hidden as well, so no purchase prompt outlives the page.
        costGuard.hideDialog();
    }

    @Override
    protected String getKey() {
        return "house";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(resources, "House").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(resources.getSkin().getRegion("icon_house"));
    }

    private void refreshContent() {
        var region = game.getHouseOwnership();
        var data = region.getHouses().get(house.getId());
        // A house missing from the ownership data leaves the lower area as it was, so the wait
        // label stays until data arrives.
        if (data == null) {
            return;
        }

        var hasAuction = data.hasAuction();
        var page = new Table();

        // An auction on the house shows bidding; otherwise the owner, rent and residents are
        // shown.
        if (hasAuction) {
            buildAuctionPanel(page);
        } else {
            addOwnerPanel(page);
        }

        contentContainer.setActor(page);
        // The new page can differ in size from the old one, so the panel is laid out again.
        relayout();
    }

    private void buildAuctionPanel(Table root) {
        var skin = resources.getSkin();
        var local = new LocalizedStrings(resources, "House");
        var bidDeadline = game.getHouseOwnership().getHouses().get(house.getId()).getAuction().getEndTime();

        // An auction end time of 0 is taken as no bids yet, so the end time and current bid rows
        // are skipped.
        if (bidDeadline == 0) {
            addNoBidsLabel(root);
        } else {
            addActiveBidPanel(root);
        }

        var region = game.getHouseOwnership();
        int rentBid = region.getHouseId();
        int auctionWinner = region.getBidHouseId();

        // Bidding is open to players without a house whose own bid, if any, is on this one.
        boolean canPlaceBid = rentBid == 0 && (auctionWinner == 0 || house.getId() == auctionWinner);

        // Example: a player holding no house (0) whose bid is on house 7 can bid on house 7 but
        // not on house 9; a player holding any house cannot bid at all.
        if (canPlaceBid) {
            var placeBidLabel = new Label(local.get("amountToBid"), skin, "small");
            // The field starts at the minimum allowed bid; twelve digits always fit in a long, so
            // parseBidInput fails only on non-numeric text.
            bidField = TextFieldFactory.createNumberField(minimumBid(), resources);
            bidField.setName("bidTextField");
            bidField.setMaxLength(12);
            bidButton = ButtonFactory.makeBigButton(local.get("bid"), skin);
            bidButton.setName("bidTextButton");

            root.add(placeBidLabel).row();
            root.add(bidField).prefWidth(302.0F).row();
            root.add(bidButton).padTop(4);

            bidButton.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    submitBid();
                }
            });
        }
    }

    private void addNoBidsLabel(Table root) {
        var skin = resources.getSkin();
        var local = new LocalizedStrings(resources, "House");
        var label = new Label(local.get("noBids"), skin, "small");
        label.setName("noBidsLabel");
        root.add(label).padBottom(4).row();
    }

    private void addActiveBidPanel(Table root) {
        var skin = resources.getSkin();
        var local = new LocalizedStrings(resources, "House");
        var entry = game.getHouseOwnership().getHouses().get(house.getId());
        var endsText = DateFormatter.formatDuration(entry.getAuction().getEndTime(), resources);
        var bidEnds = new Label(endsText, skin, "small");
        bidEnds.setName("bidRemainingTimeLabel");

        var bidRows = new Table();
        bidRows.add(new Label(local.get("bidRemainingTime"), skin, "small")).left();
        bidRows.add(bidEnds).right().expandX().row();
        bidRows.add(new Label(local.get("bidGold"), skin, "small")).left();
        bidRows.add(buildBidCoinsLabel()).expandX().right().row();

        root.add(bidRows).prefWidth(302.0F).row();

        var ownership = game.getHouseOwnership();
        // Only the player whose bid is on this house gets the cancel button.
        if (ownership.getBidHouseId() == house.getId()) {
            var ownerHint = ActorTint.tintIvory(new Label(local.get("ownsBid"), skin, "small"));
            var cancel = ButtonFactory.makeBigDestructiveButton(local.get("cancelBid"), skin);
            cancel.setName("cancelBidTextButton");

            root.add(ownerHint).row();
            root.add(cancel).padTop(4).row();

            cancel.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    confirmCancelBid();
                }
            });
        }
    }

    private void addOwnerPanel(Table root) {
        var skin = resources.getSkin();
        var local = new LocalizedStrings(resources, "House");
        var ownership = game.getHouseOwnership();
        var entry = ownership.getHouses().get(house.getId());
        var info = entry.getOwnership();
        // The player owns this house when it is the house recorded in their ownership data.
        boolean isOwner = house.getId() == ownership.getHouseId();

        var ownerLabel = new Label(info.getOwnerName(), skin, "small");
        ownerLabel.setName("ownerLabel");
        var expiration = new Label(DateFormatter.formatDuration(info.getRentRemaining(), resources), skin, "small");
        expiration.setName("rentExpirationLabel");
        var entries = new Array<String>();
        // Resident names are the keys of the residents map and become the list entries.
        for (var name : info.getResidents().keySet()) {
            entries.add(name);
        }
        residentList = new SelectableList<>(skin, "dense");
        residentList.setName("residentList");
        residentList.setItems(entries);

        var residentScroll = new ScrollPanel(residentList, skin, "semiTransparent");
        removeResidentButton = ButtonFactory.makeBigButton(local.get("removeResident"), skin);
        removeResidentButton.setName("removeResidentTextButton");

        var rentTable = new Table();
        rentTable.add(new Label(local.get("owner"), skin, "small")).left();
        rentTable.add(ownerLabel).right().expandX().row();
        rentTable.add(new Label(local.get("rentExpires"), skin, "small")).left();
        rentTable.add(expiration).right().expandX().row();
        rentTable.add(new Label(local.get("residents"), skin, "small")).colspan(2).row();
        rentTable.add(residentScroll).prefWidth(302.0F).prefHeight(125).colspan(2).row();

        // The remove button is laid out only for the owner, but its listener and the field are set
        // for everyone.
        if (isOwner) {
            rentTable.add(removeResidentButton).colspan(2).padTop(4).row();
        }

        removeResidentButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                removeResident();
            }
        });

        root.add(rentTable).top().expandY();

        // The details action calls selectedResident each time it runs, so it follows the current
        // selection.
        var details = new ResidentDetails(game, resources, context2, gameLocale, this::selectedResident);
        residentList.addListener(DetailsRefreshKt.createDefaultAction(details));

        // Non-owners get no rent, forfeit or add-resident actions, and payRentButton is not
        // assigned on this path.
        if (!isOwner) {
            return;
        }

        var addResidentButton = ButtonFactory.makeBigButton(local.get("addResident"), skin);
        addResidentButton.setName("addResidentTextButton");
        payRentButton = ButtonFactory.makeBigSensitiveButton(local.get("payRent"), skin);
        payRentButton.setName("payRentTextButton");
        var forfeitButton = ButtonFactory.makeBigDestructiveButton(local.get("forfeit"), skin);
        forfeitButton.setName("forfeitTextButton");
        var addResidentHint = ActorTint.tintIvory(ActorWrapper.wrap(new Label(local.get("updateResident"), skin, "small")));

        var actions = new Table();
        actions.add(payRentButton).row();
        actions.add(forfeitButton).padTop(4).row();
        actions.add(new Separator(skin)).expandX().fillX().pad(10).row();
        actions.add(addResidentButton).padTop(4).row();
        actions.add(addResidentHint).prefWidth(302.0F).padTop(4).row();

        payRentButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmRent();
            }
        });
        addResidentButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showActiveWindow();
            }
        });
        forfeitButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmForfeit();
            }
        });

        // A vertical separator splits the resident column from the owner's action column.
        root.add(new Separator(skin)).expandY().fillY().pad(10);
        root.add(actions).top().expandY();
    }

    private Actor buildBidCoinsLabel() {
        var skin = resources.getSkin();
        // Shows the auction's current gold bid, which is 0 when no one has bid.
        long bidAmount = game.getHouseOwnership().getHouses().get(house.getId()).getAuction().getGold();
        var coinsLabel = new Label(Formatter.formatNumber(bidAmount), skin, "small");
        coinsLabel.setName("bidCoinsLabel");
        return CoinDisplayFactory.withCoinIcon(coinsLabel, resources, CoinType.GOLD);
    }

    /**
     * Empty, non-numeric or out-of-range text yields 0 instead of an exception.
     */
    private long parseBidInput() {
        try {
            return Long.parseLong(bidField.getText());
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    // At least 10% above the current bid, and never below 200000 gold per bed.
    private long minimumBid() {
        // Example: a current bid of 3,000,000 on 2 beds gives max(3,300,000, 400,000) = 3,300,000;
        // with no bid (0) the floor of 400,000 applies, and the cast drops any fraction from the
        // 1.1 product.
        var entry = game.getHouseOwnership().getHouses().get(house.getId());
        long currentBid = entry.getAuction().getGold();
        return (long) Math.max(currentBid * 1.1, house.getBeds() * 200_000);
    }

    private HouseInfo.Ownership.Resident selectedResident() {
        var region = game.getHouseOwnership();
        var entry = region.getHouses().get(house.getId());
        var residents = entry.getOwnership();
        // The selected list entry is used as the key into the residents map.
        return residents.getResidents().get(residentList.getSelected());
    }

    private void submitBid() {
        // Checks run in order: premium status, war restrictions, then the minimum bid, and only
        // then the confirm dialog.
        if (!game.getPlayer().isPremium()) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("bidHouseNeedsPremium"), NotificationType.ERROR));
            return;
        }
        if (WarRestrictions.checkCannotAct(game, resources)) {
            return;
        }

        long typed = parseBidInput();
        long minimum = minimumBid();
        if (typed < minimum) {
            var local = new LocalizedStrings(resources, "Status");
            var message = Formatter.format(local.get("minBidGoldTemplate"), Formatter.formatNumber(minimum));
            game.showNotification(new Notification(message, NotificationType.ERROR));
            return;
        }
        confirmBid(parseBidInput());
    }

    private Stage getStage() {
        return stage;
    }

    private void confirmBid(long amount) {
        var template = new LocalizedStrings(resources, "House").get("bidWarningTemplate");
        var message = Formatter.format(template, Formatter.formatNumber(amount));
        // The request is built before the dialog opens, so confirming sends the amount shown in
        // the message even if the field changes meanwhile.
        var bid = HouseBid.newBuilder().setGold(amount).setHouseId(house.getId()).build();
        warningDialog = ConfirmDialogs.replaceConfirmText(warningDialog, stage, resources, message, () -> submitPendingBid(bid));
    }

    private void submitPendingBid(HouseBid bid) {
        submitHouseAction(bid);
    }

    private void confirmCancelBid() {
        var local = new LocalizedStrings(resources, "House");
        var message = local.get("cancelBidWarning");
        warningDialog = ConfirmDialogs.replaceConfirmText(warningDialog, stage, resources, message, this::cancelBid);
    }

    private void cancelBid() {
        // Cancelling is a HouseBid with its cancel kind set, so it shares the pending-bid slot
        // with ordinary bids.
        var action = HouseBid.newBuilder().setCancel(HouseBid.Kind.getDefaultInstance()).setHouseId(house.getId()).build();
        submitHouseAction(action);
    }

    private void confirmForfeit() {
        var local = new LocalizedStrings(resources, "House");
        var message = local.get("forfeitWarning");
        warningDialog = ConfirmDialogs.replaceConfirmText(warningDialog, stage, resources, message, this::claimHouse);
    }

    private void confirmRent() {
        var local = new LocalizedStrings(resources, "House");
        var message = local.get("rentWarning");
        warningDialog = ConfirmDialogs.replaceConfirmText(warningDialog, stage, resources, message, this::rentHouse);
    }

    private void rentHouse() {
        int cost = rentCost();
        // Rent stops here when the guard reports the shop coins unaffordable.
        if (!costGuard.canAffordCoins(cost)) {
            return;
        }
        var ownership = game.getHouseOwnership();
        if (ownership.getPendingRent() != null) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("notPossible"), NotificationType.ERROR));
            return;
        }

        // Each rent request pays for one period at the current price, and it is marked pending
        // before it is sent.
        var rent = HouseRent.newBuilder().setPeriods(1).setPrice(cost).build();
        ownership.setPendingRent(rent);
        network.send(
            ClientMessage.ActionMessage
            .newBuilder()
            .setHouseCommand(HouseCommand.newBuilder().setRent(rent)).build());
    }

    private void claimHouse() {
        var ownership = game.getHouseOwnership();
        if (ownership.getPendingClaim() != null) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("notPossible"), NotificationType.ERROR));
            return;
        }

        // Forfeiting sends the default HouseClaim, with no house id set.
        var claim = HouseClaim.getDefaultInstance();
        ownership.setPendingClaim(claim);
        network.send(
            ClientMessage.ActionMessage
            .newBuilder()
            .setHouseCommand(HouseCommand.newBuilder().setClaim(claim)).build());
    }

    private void removeResident() {
        var ownership = game.getHouseOwnership();
        if (ownership.getPendingRemoval() != null) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("notPossible"), NotificationType.ERROR));
            return;
        }

        // The remove button is disabled while nothing is selected, so a name is normally present
        // here.
        var resident = residentList.getSelected();
        var remove = HouseResidentRequest.newBuilder().setResidentName(resident).build();
        ownership.setPendingRemoval(remove);
        network.send(
            ClientMessage.ActionMessage
            .newBuilder()
            .setHouseCommand(HouseCommand.newBuilder().setRemoveResident(remove)).build());
    }

    private void queueVisit() {
        var visit = HouseVisit.newBuilder().setHouseId(house.getId()).build();
        // Visits are appended to a queue with no pending check, so each rebuild of the content
        // adds another.
        game.getHouseOwnership().getPendingVisits().addLast(visit);
        network.send(
            ClientMessage.ActionMessage
            .newBuilder().setHouseCommand(HouseCommand.newBuilder().setVisit(visit)).build());
    }

    private void submitHouseAction(HouseBid request) {
        var ownership = game.getHouseOwnership();
        // Bids and cancellations share this one pending slot, so only one of either can be
        // outstanding.
        if (ownership.getPendingBid() != null) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("notPossible"), NotificationType.ERROR));
            return;
        }

        ownership.setPendingBid(request);
        network.send(
            ClientMessage.ActionMessage
            .newBuilder().setHouseCommand(HouseCommand.newBuilder().setBid(request)).build());
    }

    private void showActiveWindow() {
        // Each click opens a new add-resident window and replaces the reference kept for onUpdate.
        activeWindow = new AddHouseResidentPage(dataSource);
        screens.open(activeWindow);
    }

    private void updateRentButton() {
        var entry = game.getHouseOwnership().getHouses().get(house.getId());
        // A house missing from the ownership data leaves the button as it is, like refreshContent.
        if (entry == null) {
            return;
        }
        long expirationSeconds = entry.getOwnership().getRentRemaining();
        // 180 days is 15,552,000 seconds; e.g. 200 days left (17,280,000 seconds) disables the
        // button, while 180 days or less enables it.
        payRentButton.setDisabled(expirationSeconds > rentLimitSeconds);
    }
}
