/*
 * Shows server-wide boosts and lets the player activate or fund them. A list of every boost type
 * except UNKNOWN_BOOST_TYPE drives two tables: one shows the selected boost's status and
 * activation price, the other has a slider for contributing toward that price. Both buttons open a
 * confirmation whose callback checks affordability and calls sendBoostPurchase, which sends an
 * ActivateBoostRequest and records it as pending in ServerState. needsRebuild first asks the
 * server to create boost state if none exists, then rebuilds only when active boosts, the selected
 * level or watched sales change. An optional check box stores per-boost subscriptions and resyncs
 * them through BoostStateSync.
 */
package app.screen;

import app.battle.BonusCalculator;
import app.battle.BuyCoinsAction;
import app.client.ActorTint;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.BoostInventory;
import app.util.DateFormatter;
import app.client.KeySets;
import app.client.PriceCalculator;
import app.client.ProtoTypeLabelLoader;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui.SaleBadges;
import app.ui.BracketedLabelLayout;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.CenteredCheckBox;
import app.ui3.ConfirmDialogs;
import app.ui3.EnergyFixButton;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;
import app.ui3.Separator;

import notifications.BoostSettings;
import app.boost.BoostStateSync;

import app.util.BoostNames;
import app.util.Clock;
import app.util.Formatter;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.CountLabel;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.model.Notification;
import app.model.Notification.NotificationType;
import app.entity.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;

import app.proto.BoostProtocol.ActivateBoostRequest;
import app.proto.BoostProtocol.BoostCommand;
import app.proto.BoostProtocol.BoostEntry;
import app.proto.BoostProtocol.BoostType;
import app.proto.BoostProtocol.CreateServerRequest;
import app.proto.ClientMessage.ActionMessage;

import app.state.ServerState;

import app.panel.BasePanel;
import app.context.GameContext;

import java.util.concurrent.TimeUnit;

public class ServerBoostsPage extends BasePanel {
	/**
	 * Aliases of inherited fields, read once when this object's field initializers run after the
	 * BasePanel constructor.
	 */
	private final app.client.GameSettings GameLocale = preferences;
	private final app.net.ActionQueue network = connection;
	private final core.EventBus panels = windows;

	/**
	 * Treats activeUntil as seconds remaining and adds it to the current time in whole seconds.
	 * For example, clock.now() of 1,000,500 ms and activeUntil of 3600.7 give 1000 + 3600 = 4600,
	 * since both parts are truncated.
	 */
	private long toExpiryTime(float activeUntil) {
        return TimeUnit.MILLISECONDS.toSeconds(clock.now()) + (long) activeUntil;
    }

	/**
	 * Active boost types seen at the last rebuild; needsRebuild compares the current active keys
	 * against this set.
	 */
	private ObjectSet<BoostType> knownBoostTypes;
	private SelectableList<String> boostList;
	private CenteredCheckBox subscribedBox;
	private Table boostTable;
	private Table contributionsTable;
	private AppDialog confirmDialog;
	private final BuyCoinsAction boostPurchaser;
	private final BoostSettings boostSettings;
	private final PropertyWatchers salesTracker;
	private final Clock clock;
	/**
	 * Level of the selected boost at the previous needsRebuild call, kept only to detect a rise.
	 */
	private float lastBoostLevel;

	public ServerBoostsPage(final GameContext gameContext) {
		this(gameContext, new Clock());
	}

	/**
	 * Takes the Clock as a parameter so the current time and time zone used for the expiry display
	 * can be supplied from outside; the public constructor passes a new Clock.
	 */
	ServerBoostsPage(GameContext gameContext, Clock clock) {
		super(gameContext);
		// The supplier reads stage only when BuyCoinsAction invokes it, so it gets the stage
		// current at that moment rather than at construction.
		boostPurchaser = new BuyCoinsAction(assets, () -> getStage(), game, gameContext.getAdManager());
		boostSettings = gameContext.getBoostSettings();
		salesTracker = new PropertyWatchers(game, PropertyKind.SERVER_BOOST_CONTRIBUTIONS, PropertyKind.SALES);
		this.clock = clock;
	}

	/**
	 * Activation is a purchase with contribution 0. The affordability check uses the discounted
	 * price, and nothing is sent if it fails.
	 */
	private void purchaseBoost(BoostType boostType) {
		int buyPrice = getBoostPrice(boostType);
		if(!boostPurchaser.canAffordCoins(buyPrice)) {
			return;
		}
		sendBoostPurchase(boostType, 0);
	}

	private void confirmActivate() {
		LocalizedStrings ls = new LocalizedStrings(assets, "ServerBoosts");
		// The boost is captured when the dialog opens, so changing the list selection before
		// confirming does not change which boost is bought. The returned dialog is kept so onHide
		// can close it.
		final BoostType selectedBoost = getSelectedBoost();
		confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, 
				ls.get("confirm"), () -> onConfirmPurchase(selectedBoost));
	}

	private void confirmContribute(int contributionAmount) {
		LocalizedStrings ls = new LocalizedStrings(assets, "ServerBoosts");
		final BoostType selectedBoost = getSelectedBoost();
		// The amount is fixed when the dialog opens, so moving the slider afterwards does not
		// change what is contributed.
		confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, 
				ls.get("confirm"), () -> onConfirmContribute(selectedBoost, contributionAmount));
	}

	private void contributeCoins(BoostType boostType, int contributionAmount) {
		if (!boostPurchaser.canAffordCoins(contributionAmount)) {
			return;
		}
		sendBoostPurchase(boostType, contributionAmount);
	}

	private void sendBoostPurchase(BoostType boostType, int contributionAmount) {
		LocalizedStrings ls = new LocalizedStrings(assets, "Status");
		PlayerProfile profile = game.getPlayer();
		// Checks run in order. A player below level 100 without premium gets a plain notice, then
		// any pending activation blocks a new one with an error, and only otherwise is the request
		// sent. The price is recomputed here and included for contributions too.
		if (profile.getLevel() < 100 && !profile.isPremium()) {
			game.showNotification(new Notification(ls.get("boostLevelTooLow")));
		} else if (game.getServerState().getPendingActivation() != null) {
			game.showNotification(new Notification(ls.get("notPossible"), NotificationType.ERROR));
		} else {
			ActivateBoostRequest boost = ActivateBoostRequest.newBuilder()
					.setBoostType(boostType)
					.setContribution(contributionAmount)
					.setPrice(getBoostPrice(boostType))
					.build();
			network.send(ActionMessage.newBuilder().setBoostCommand(BoostCommand.newBuilder().setActivateBoost(boost)).build());
			// Stored after sending; the check above uses it to reject further requests while it is
			// set.
			game.getServerState().setPendingActivation(boost);
		}
	}

	private WidgetGroup createBoostIcon(BoostType boostType) {
		Stack icon = new Stack();
		Skin s = assets.getSkin();
		Image image = new Image(s.getRegion("icon_server_boost"));
		ServerState server = game.getServerState();
		// Active boosts are drawn white and inactive ones gray; the sale overlay is added whenever
		// the boost inventory reports a discount above 0 for this boost number.
		image.setColor(server.getActiveBoosts().containsKey(boostType)? Color.WHITE : Color.GRAY);
		icon.add(image);
		if (game.getShop().getBoostInventory().getDiscount(AttributeField.BOOST, boostType.getNumber()) > 0) {
			icon.add(new RegionImage(s.getRegions("icon_sale")));
		}
		return icon;
	}

	private int getBoostPrice(BoostType boostType) {
		// Passes the BonusCalculator value and the inventory discount for this boost number to
		// PriceCalculator.applyDiscount. The same result is displayed, checked for affordability
		// and sent as the request price.
		return PriceCalculator.applyDiscount(BonusCalculator.getBonusValue(boostType), 
				game.getShop().getBoostInventory().getDiscount(AttributeField.BOOST, boostType.getNumber()));
	}

	private int getActiveContributions(BoostType boostType) {
		// Returns the amount of the first matching entry in the player contribution list, or 0
		// when the boost has none. Boost info must already be present, which
		// rebuildContributionsPanel checks first.
		for (BoostEntry b : game.getServerState().getBoostInfo().getPlayerContributionsList()) {
			if (b.getBoostType() == boostType)
				return b.getAmount();
		}
		return 0;
	}

	private int getPendingContributions(BoostType boostType) {
		// Same lookup over the general contributions list; rebuildContributionsPanel subtracts its
		// result from the price to get the coins still needed.
		for (BoostEntry b : game.getServerState().getBoostInfo().getContributionsList()) {
			if (b.getBoostType() == boostType)
				return b.getAmount();
		}
		return 0;
	}

	private BoostType getSelectedBoost() {
		// The list holds every type except UNKNOWN_BOOST_TYPE in values() order, so this mapping
		// relies on the remaining types being numbered 1, 2, 3 and so on in that order. With no
		// selection, the index -1 gives number 0.
		int boostId = 1 + boostList.getSelectedIndex(); // skip unknown boost
		return BoostType.forNumber(boostId);
	}

	private void onConfirmPurchase(BoostType boostType) {
		purchaseBoost(boostType);
	}

	private void onConfirmContribute(BoostType boostType, int contributionAmount) {
		contributeCoins(boostType, contributionAmount);
	}

	private Stage getStage() {
		return stage;
	}

	private void ensureServerJoined() {
		// Only the topmost panel sends the request, so this panel sends nothing while another
		// panel covers it.
		BasePanel topmost = panels.getTop();
		if (topmost != this) {
			return;
		}
		ServerState server = game.getServerState();
		// The request is sent at most once per state: after it is stored, later calls see it as
		// non-null and skip, and once boost info exists no request is needed.
		if (server.getCreateServerRequest() == null && server.getBoostInfo() == null) {
			CreateServerRequest request = CreateServerRequest.getDefaultInstance();
			server.setCreateServerRequest(request);
			network.send(ActionMessage.newBuilder()
					.setBoostCommand(BoostCommand.newBuilder().setCreateServer(request))
					.build());
		}
	}

	private void rebuildContributionsPanel() {
		LocalizedStrings ls = new LocalizedStrings(assets, "ServerBoosts");
		Skin s = assets.getSkin();
		contributionsTable.clearChildren();
		// Without boost info none of the contribution numbers can be computed, so only a wait
		// label is shown until a later rebuild.
		if (game.getServerState().getBoostInfo() == null) {
			Label l = new Label(ls.get("pleaseWait"), s, "small");
			l.setName("waitLabel");
			contributionsTable.add(l);
			return;
		}
		final BoostType boostType = getSelectedBoost();
		int pendingContributions = getPendingContributions(boostType);
		int activeContributions = getActiveContributions(boostType);
		// Coins still needed are the discounted price minus pending contributions, floored at 0.
		// For example, a price of 500 with 620 pending gives 0, so the slider range collapses to
		// 0..0 and the contribute button never becomes ready.
		int coinsToActivate = Math.max(0, getBoostPrice(boostType) - pendingContributions);
		Label info = ActorTint.tintIvory(ActorWrapper.wrap(new Label(ls.get("contributionInfo"), s, "small")));
		Label coinsToActivateLabel = new Label(Formatter.formatNumber(coinsToActivate), s, "small");
		coinsToActivateLabel.setName("coinsToActivateLabel");
		// The slider moves in steps of 10 from 0 up to the remaining amount.
		final Slider contributionShopCoinsSlider = new Slider(0, coinsToActivate, 10, false, s, "defaultHorizontal");
		contributionShopCoinsSlider.setName("contributionShopCoinsSlider");
		CountLabel contributingLabel = new CountLabel(s, "small");
		contributingLabel.setCount(0L);
		contributingLabel.setName("contributingLabel");
		Actor contributingCoinsLabel = CoinDisplayFactory.withCoinIcon(contributingLabel, assets, CoinType.SHOP_COINS);
		final EnergyFixButton contributeButton= new EnergyFixButton(s);
		contributeButton.setName("contributeButton");
		// Starts not ready; the slider listener enables it only for a positive amount.
		contributeButton.setReady(false);
		BracketedLabelLayout.layoutRow(contributingCoinsLabel, 
				new Label(ls.get("contribute"), s, "small"), 
				contributeButton, s);
		Label playerContributions = new Label(Formatter.formatNumber(activeContributions), s, "small");
		playerContributions.setName("playerContributionsLabel");
		contributionsTable.add(info).prefWidth(302).colspan(2).row();
		contributionsTable.add(new Label(ls.get("coinsToActivate"), s, "small")).left();
		contributionsTable.add(coinsToActivateLabel).right().expandX().row();
		contributionsTable.add(contributionShopCoinsSlider).colspan(2).prefWidth(302).row();
		contributionsTable.add(contributeButton).colspan(2).padTop(4).row();
		contributionsTable.add(new Label(ls.get("playerContributions"), s, "small")).left();
		contributionsTable.add(playerContributions).right().expandX().row();
		contributionShopCoinsSlider.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The float slider value is truncated to whole coins.
				final int contributionAmount = (int) contributionShopCoinsSlider.getValue();
				contributingLabel.setCount(contributionAmount);
				contributeButton.setReady(contributionAmount > 0);
			}
		});
		contributeButton.addListener(new ActionClickListener() {

			@Override
			public void onClick() {
				final int contributionAmount = (int) contributionShopCoinsSlider.getValue();
				confirmContribute(contributionAmount);
			}
		});
	}

	private void rebuildBoostPanel() {
		LocalizedStrings ls = new LocalizedStrings(assets, "ServerBoosts");
		Skin s = assets.getSkin();
		ServerState server = game.getServerState();
		BoostType boostType = getSelectedBoost();
		// A boost missing from the map reads as 0, which counts as inactive below.
		float activeUntil = server.getActiveBoosts().get(boostType, 0f);
		int buyPrice = getBoostPrice(boostType);
		// The same BonusCalculator value that getBoostPrice uses is passed to the discount badge,
		// with the inventory discount for this boost as its second argument.
		int salePercent = BonusCalculator.getBonusValue(boostType);
		BoostInventory inventory = game.getShop().getBoostInventory();
		int itemsAvailable = inventory.getDiscount(AttributeField.BOOST, boostType.getNumber());
		String name = BoostNames.keyOf(boostType.name());
		String descriptionText = ls.get(name + "Description");
		boolean isActive = activeUntil > 0;
		Label activeLabel = new Label(ls.get(isActive? "yes" : "no"), s, "small");
		activeLabel.setName("activeLabel");
		if (isActive) {
			ActorTint.tintIvory(activeLabel);
		}
		Label description = ActorTint.tintIvory(ActorWrapper.wrap(
				new Label(descriptionText, s, "small")));
		// The expiry time is formatted in the clock's time zone. An inactive boost shows "-".
		// toExpiryTime gives seconds, and DateFormatter receives milliseconds.
		long expiryMillis = TimeUnit.SECONDS.toMillis(toExpiryTime(activeUntil));
		String expiryTime = isActive? 
				DateFormatter.format(expiryMillis, clock.getTimeZone()) : "-";
		Label activeUntilLabel = new Label(expiryTime, s, "small");
		activeUntilLabel.setName("activeUntilLabel");
		Label coinsLabel = new Label(Formatter.formatNumber(buyPrice), s, "small");
		coinsLabel.setName("coinsLabel");
		Table saleCoinsTable = new Table();
		saleCoinsTable.setName("saleCoinsTable");
		Actor buyPriceLabel = CoinDisplayFactory.withCoinIcon(SaleBadges.combineLabelAndTable(coinsLabel, saleCoinsTable), 
				assets, CoinType.SHOP_COINS);
		SaleBadges.addDiscountBadge(salePercent, itemsAvailable, inventory.getHoursLeft(), assets, saleCoinsTable);
		// The same button reads extend for an active boost and activate otherwise; both cases
		// confirm through confirmActivate.
		String buttonLabel = ls.get(isActive? "extend" : "activate");
		EnergyFixButton buyButton = new EnergyFixButton(s);
		buyButton.setName("buyServerBoostButton");
		BracketedLabelLayout.layoutRow(buyPriceLabel, new Label(buttonLabel, s, "small"), buyButton, s);
		// The table is cleared only after all new widgets are built, and every row is then added
		// again.
		boostTable.clearChildren();
		boostTable.add(description).prefWidth(302).colspan(2).row();
		boostTable.add(new Label(ls.get("active"), s, "small")).left();
		boostTable.add(activeLabel).right().expandX().row();
		boostTable.add(new Label(ls.get("activeUntil"), s, "small")).left();
		boostTable.add(activeUntilLabel).right().expandX().row();
		boostTable.add(buyButton).colspan(2).padTop(4).row();
		buyButton.addListener(new ActionClickListener() {

			@Override
			public void onClick() {
				confirmActivate();
			}
		});
	}

	private void rebuildPanels() {
		rebuildBoostPanel();
		rebuildContributionsPanel();
		// Runs after both tables have been refilled.
		relayout();
	}

	private void refreshBoostStates() {
		// Pushes the stored subscription state of every boost type except UNKNOWN_BOOST_TYPE to
		// BoostStateSync.
		for (BoostType boostType : BoostType.values()) {
			if (boostType != BoostType.UNKNOWN_BOOST_TYPE) {
				BoostStateSync.sync(boostType, 
						GameLocale, 
						boostSettings);
			}
		}
	}

	private void refreshBoostList() {
		 // Icons are built in the same order and with the same skip as the list items, so icon i
		 // belongs to item i.
		 Array<WidgetGroup> icons = new Array<>();
		for (BoostType boostType : BoostType.values()) {
			if (boostType != BoostType.UNKNOWN_BOOST_TYPE) {
				icons.add(createBoostIcon(boostType));
			}
		}
		boostList.setIcons(icons);
	}

	private void onSubscriptionToggled() {
		BoostType boostType = getSelectedBoost();
		// The preference is stored first, so GameLocale already holds the new value when it is
		// passed to the sync.
		GameLocale.setSubscribedToServerBoost(boostType,
				subscribedBox.isChecked());
		BoostStateSync.sync(boostType, 
				GameLocale, 
				boostSettings);
	}

	private void syncSubscriptionCheckBox() {
		BoostType boostType = getSelectedBoost();
		subscribedBox.setChecked(GameLocale.isSubscribedToServerBoost(boostType));
	}
	
	@Override
	protected void onHide() {
		// confirmDialog stays null until a confirmation has been opened.
		if (confirmDialog != null) {
			confirmDialog.hide();
		}
		boostPurchaser.hideDialog();
	}

	@Override
	protected Actor createContent() {
		LocalizedStrings ls = new LocalizedStrings(assets, "ServerBoosts");
		Skin s = assets.getSkin();
		boostList = new SelectableList<String>(s);
		boostList.setName("boostList");
		AdminResponseText gameProtoTypeLabelLoader = 
				new ProtoTypeLabelLoader(assets);
		Array<String> items = new Array<>();
		for (BoostType boostType : BoostType.values()) {
			if (boostType == BoostType.UNKNOWN_BOOST_TYPE)
				continue;
			items.add(gameProtoTypeLabelLoader.
					getLabel(boostType));
		}
		boostList.setItems(items);
		ScrollPanel boostListPanel = new ScrollPanel(boostList, s, "semiTransparent");
		subscribedBox = new CenteredCheckBox(ls.get("subscribed"), s, "small");
		subscribedBox.setName("subscribedCheckBox");
		boostTable = new Table();
		boostTable.setName("boostTable");
		contributionsTable = new Table();
		contributionsTable.setName("contributionsTable");

		Label hintLabel = new Label(ls.get("coinsHint"), s, "small");
		Table contentTable = new Table();
		contentTable.add(boostListPanel).prefWidth(302).prefHeight(340).growY().row();
		// The check box is placed only when boost settings are enabled, while its listener is
		// attached in both cases.
		if (boostSettings.isEnabled()) {
			contentTable.add(subscribedBox).padTop(4).row();
		}
		contentTable.add(IconHintFactory.createIconHint(s, hintLabel, 302)).padTop(4);
		Table boostActionTables = new Table();
		boostActionTables.add(boostTable).prefWidth(302).row();
		boostActionTables.add(new Separator(s)).growX().pad(10).row();
		boostActionTables.add(contributionsTable).prefWidth(302).row();
		Table infoTable = new Table();
		infoTable.add(contentTable).growY();
		infoTable.add(new Separator(s)).growY().pad(10);
		infoTable.add(boostActionTables).top().row();

		boostList.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				rebuildPanels();
				syncSubscriptionCheckBox();
			}
		});
		subscribedBox.addListener(new ActionClickListener() {

			@Override
			public void onClick() {
				onSubscriptionToggled();
			}
		});
		// Initial sync of subscriptions and of the check box for the starting selection.
		if (boostSettings.isEnabled()) {
			refreshBoostStates();
			syncSubscriptionCheckBox();
		}
		return infoTable;
	}

	@Override
	protected String getKey() {
		return "boosts";
	}

	@Override
	protected String getTitle() {
		LocalizedStrings ls = new LocalizedStrings(assets, "ServerBoosts");
		return ls.get("title");
	}

	@Override
	protected boolean needsRebuild() {
		// Runs on every check, so the create request goes out as soon as this panel is on top.
		ensureServerJoined();
		// updateAll runs on every check before any early return, so the watchers stay current even
		// when no rebuild follows.
		boolean salesChanged = salesTracker.updateAll();
		BoostType boostType = getSelectedBoost();
		ObjectFloatMap<BoostType> activeBoosts = game.getServerState().getActiveBoosts();
		float boostLevel = activeBoosts.get(boostType, 0);
		// Only a rise counts. A level that drops does not trigger a rebuild, but switching to a
		// boost with a higher level than the previous selection does.
		boolean boostLevelIncreased = boostLevel > lastBoostLevel;
		lastBoostLevel = boostLevel;
		ObjectFloatMap.Keys<BoostType> activeBoostKeys = activeBoosts.keys();
		// rebuild only when the set of active boosts, the selected boost's level or the sales changed
		if (KeySets.containsAll(activeBoostKeys, knownBoostTypes) && !boostLevelIncreased && !salesChanged) {
			return false;
		}
		rebuildPanels();
		refreshBoostList();
		// Rewinds the key iterator so the copy below sees every active key even if the iterator
		// was walked already.
		activeBoostKeys.reset();
		// A fresh set becomes the baseline for the next comparison.
		knownBoostTypes = new ObjectSet<BoostType>();
		for (BoostType activeBoostType : activeBoostKeys) {
			knownBoostTypes.add(activeBoostType);
		}
		return true;
	}

	@Override
	public Image getIcon() {
		Skin s = assets.getSkin();
		return new Image(s.getRegion("icon_server_boost"));
	}
}
