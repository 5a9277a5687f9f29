/*
 * Lets the player view and buy time-limited boosts, with one list row per BoostKey except the
 * unknown one. The list index plus one is taken as the BoostKey number, so list order must match
 * the enum's numbering. Each needsRebuild tick refreshes the cost and the reset countdown. It
 * rebuilds the info table and icons when the selected boost's remaining time grew or the watchers
 * report a change. Buying goes through a confirm dialog, checks server state, sends a boost
 * command and applies the boost locally at once.
 */
package app.screen;

import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui.BracketedLabelLayout;
import app.ui3.EnergyFixButton;
import app.ui3.AppDialog;
import app.ui3.ActionClickListener;
import app.ui3.ConfirmDialogs;
import app.ui3.CountdownLabel;
import app.widgets.SelectableList;
import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.ProtoTypeLabelLoader;
import app.battle.BonusCalculator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage.ActionMessage;
import app.proto.BoostProtocol.BoostCommand;
import app.proto.BoostProtocol.BoostState;
import app.proto.BoostProtocol.PlayerBoost.BoostKey;

import app.widgets.ActorWrapper;
import app.widgets.CountLabel;
import app.widgets.ScrollPanel;

import java.util.concurrent.TimeUnit;

import app.panel.BasePanel;
import app.context.GameContext;

import app.model.Notification;
import app.state.ServerState;

import app.util.BoostNames;
import app.util.Clock;
import app.util.LocalizedStrings;

import app.property.watch.PropertyWatchers;

public class PlayerBoostsScreen extends BasePanel
{
  private final app.net.ActionQueue sender = connection;
  /**
   * One day in seconds, the limit purchaseBoost holds a boost's remaining time under.
   */
  private static final float DAY_SECONDS = TimeUnit.DAYS.toSeconds(1);

  /**
   * Remaining time of the selected boost at the previous check; boostIncreased compares against it
   * and then overwrites it.
   */
  private float lastBoostValue;
  private SelectableList<String> boostList;
  private Table boostTable;
  private CountdownLabel resetTimeLabel;
  private CountLabel coinsLabel;
  private EnergyFixButton buyButton;
  private AppDialog confirmDialog;
  private final PropertyWatchers boostInfo;
  private final Clock helper;

  public PlayerBoostsScreen(GameContext context)
  {
    this(context, new Clock());
  }

  PlayerBoostsScreen(GameContext context, Clock helper)
  {
    super(context);
    boostInfo = new PropertyWatchers(game, PropertyWatchers.PropertyKind.PLAYER_BOOSTS);
    this.helper = helper;
  }

  @Override protected void onHide()
  {
    if (confirmDialog != null)
      confirmDialog.hide();
  }

  @Override protected Actor createContent()
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "PlayerBoosts");
    Skin skin = assets.getSkin();
    boostList = new SelectableList<String>(skin);
    boostList.setName("playerBoostList");

    ProtoTypeLabelLoader names = new ProtoTypeLabelLoader(assets);
    Array<String> items = new Array<String>();
    Array<Image> icons = new Array<Image>();

    // selectedBoost maps row i to the key numbered i + 1, which matches these rows when the
    // skipped unknown key is number 0 and the others follow in order.
    for (BoostKey boost : BoostKey.values())
      if (boost != BoostKey.UNKNOWN_PLAYER_BOOST_TYPE)
      {
        items.add(names.getLabel(boost));
        // Blank images keep icons aligned with rows; refreshIcons replaces them with tinted icons
        // before the table is returned.
        icons.add(new Image());
      }

    boostList.setItems(items);
    boostList.setIcons(icons);
    ScrollPanel scroll = new ScrollPanel(boostList, skin, "semiTransparent");

    boostTable = new Table();  boostTable.setName("playerBoostTable");
    resetTimeLabel = new CountdownLabel(skin, "small");  resetTimeLabel.setName("resetPriceTimeLabel");
    coinsLabel = new CountLabel(skin, "small"); coinsLabel.setName("coinsLabel");
    Actor coinImage = CoinDisplayFactory.withCoinIcon(coinsLabel, assets, CoinType.GOLD);
    Label buyLabel = new Label(strings.get("buy"), skin, "small");
    buyButton = new EnergyFixButton(skin);
    buyButton.setName("buyPlayerBoostButton");
    BracketedLabelLayout.layoutRow(coinImage, buyLabel, buyButton, skin);

    Table table = new Table();
    table.add(scroll).prefWidth(302).prefHeight(200).row();
    table.add(boostTable).prefWidth(302).row();
    table.add(buyButton).padTop(4).row();

    boostList.addListener(new ChangeListener() {
      @Override public void changed(ChangeEvent event, Actor actor)
      {
        refreshInfo();
        relayout();
      }
    });

    buyButton.addListener(new ActionClickListener() {
      @Override public void onClick() { confirmPurchase(); }
    });

    refreshInfo();
    refreshIcons();
    return table;
  }

  @Override protected String getKey() { return "boosts"; }
  @Override protected String getTitle() { return new LocalizedStrings(assets, "PlayerBoosts").get("title"); }

  /**
   * The cost label and countdown are updated on every tick, whether or not anything is rebuilt.
   */
  @Override protected boolean needsRebuild()
  {
    updateBuyButton();
    updateResetTimer();
    // Both checks run before the if, so lastBoostValue and the watchers advance every tick;
    // writing them straight into the || would skip updateAll whenever increased is true.
    boolean increased = boostIncreased();
    boolean watchersChanged = boostInfo.updateAll();

    if (increased || watchersChanged)
    {
      refreshInfo();
      refreshIcons();
      relayout();
      return true;
    }
    else
      return false;
  }

  @Override public Image getIcon() { return new Image(assets.getSkin().getRegion("icon_player_boost")); }

  private void purchaseBoost(BoostKey key)
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "Status");
    ServerState state = game.getServerState();

    // A recorded server error blocks the purchase and shows an error notification instead.
    if (state.getError() != null)
    {
      context.getWorld().showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
      return;
    }

    // A boost can't be extended past one day.
    float boostRemaining = state.getBoostTimes().get(key, 0f);

    // Refused when adding an hour would reach one day: 82800 s remaining plus 3600 equals 86400
    // and is refused, while 82799 s is allowed.
    if (boostRemaining + TimeUnit.MINUTES.toSeconds(60) >= DAY_SECONDS)
    {
      context.getWorld().showNotification(
        new Notification(strings.get("cannotExtendBoost"), Notification.NotificationType.ERROR));
    }
    else
    {
      int level = state.getBoostLevels().get(key, 0);
      int baseLevel = game.getPlayer().getLevel();
      // The duration comes from the same computation that updateBuyButton shows as the coin cost.
      long seconds = BonusCalculator.computeBonusExp(key, baseLevel, level);
      BoostState boost = BoostState.newBuilder().setKey(key).setDuration(seconds).build();

      sender.send(ActionMessage.newBuilder().setBoostCommand(
        BoostCommand.newBuilder().setBoost(boost)).build());

      // Applied locally right after sending, so the screen reflects the boost without waiting for
      // a reply.
      state.applyBoost(boost);
    }
  }

  private void confirmPurchase()
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "PlayerBoosts");
    BoostKey key = selectedBoost();
    // The key is fixed when the dialog opens, so changing the selection afterwards does not change
    // what is bought; the previous dialog is passed in for reuse or replacement.
    confirmDialog = ConfirmDialogs.replaceConfirmText(
      confirmDialog, stage, assets, strings.get("confirm"), () -> purchaseSelected(key));
  }

  /**
   * Returns true only when the selected boost's time is higher than at the previous call;
   * switching to a boost with more time also counts.
   */
  private boolean boostIncreased()
  {
    ServerState state = game.getServerState();
    BoostKey boost = selectedBoost();
    float value = state.getBoostTimes().get(boost, 0f);
    boolean result = value > lastBoostValue;
    lastBoostValue = value;
    return result;
  }

  private Table buildPriceRow(LocalizedStrings strings, long price)
  {
    Skin skin = assets.getSkin();
    Table priceTable = new Table();

    // A positive price shows the shared resetTimeLabel, which updateResetTimer keeps counting
    // down; zero or less shows a tinted reset-now label instead.
    if (price > 0)
    {
      priceTable.add(new Label(strings.get("priceReset"), skin, "small")).left();
      priceTable.add(resetTimeLabel).right().expandX().row();
    }
    else
    {
      Label nowLabel = new Label(strings.get("priceResetNow"), skin, "small");
      nowLabel.setName("priceResetNowLabel");
      priceTable.add(ActorTint.tintWine(ActorWrapper.wrap(nowLabel))).growX();
    }

    return priceTable;
  }

  /**
   * Current time in whole seconds plus the remaining duration truncated toward zero: e.g. 1000500
   * ms and 30.9 s give 1000 + 30 = 1030.
   */
  private long expiryTimeSeconds(float duration)
  {
    return TimeUnit.MILLISECONDS.toSeconds(helper.now()) + (long)duration;
  }

  private BoostKey selectedBoost()
  {
    // With no selection the index -1 asks for number 0.
    return BoostKey.forNumber(boostList.getSelectedIndex() + 1);
  }

  private void purchaseSelected(BoostKey key) { purchaseBoost(key); }

  private void fillActiveRow(float remaining, long upgradeUntil, long price, String description, Table table)
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "PlayerBoosts");
    Skin skin = assets.getSkin();
    boolean active = remaining > 0;
    Label descriptionLabel = ActorTint.tintIvory(ActorWrapper.wrap(
      new Label(description, skin, "small")));

    // The expiry time is in seconds, and DateFormatter receives milliseconds.
    long untilMillis = TimeUnit.SECONDS.toMillis(expiryTimeSeconds(remaining));
    String untilText = active ? DateFormatter.format(untilMillis, helper.getTimeZone()) :
      strings.get("notActive");
    Label untilLabel = new Label(untilText, skin, "small");
    untilLabel.setName("activeUntilLabel");

    table.clearChildren();
    table.add(new Label(strings.get("activeUntil"), skin, "small")).left();
    table.add(untilLabel).right().expandX().row();

    // -1 is refreshInfo's default for a boost with no upgrade time, and then no price row is
    // added.
    if (upgradeUntil != -1L)
      table.add(buildPriceRow(strings, price)).prefWidth(302).colspan(2).row();

    table.add(descriptionLabel).prefWidth(302).colspan(2).row();
  }

  private void refreshInfo()
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "PlayerBoosts");
    ServerState state = game.getServerState();
    BoostKey key = selectedBoost();
    float remaining = state.getBoostTimes().get(key, 0f);
    long upgradeUntil = state.getBoostUntil().get(key, -1L);
    long resetPrice = TimeUnit.MILLISECONDS.toSeconds(helper.now());
    long upgradePeriod = TimeUnit.HOURS.toSeconds(20);
    // Seconds left in a 20-hour window starting at upgradeUntil: e.g. upgradeUntil 1000 and now
    // 50000 give 72000 + 1000 - 50000 = 23000.
    long price = upgradePeriod + upgradeUntil - resetPrice;
    // The description text is looked up under the boost's name key with a Description suffix.
    String descriptionKey = BoostNames.keyOf(key.name()) + "Description";
    fillActiveRow(remaining, upgradeUntil, price, strings.get(descriptionKey), boostTable);
  }

  private void updateBuyButton()
  {
    ServerState state = game.getServerState();
    BoostKey key = selectedBoost();
    int baseLevel = game.getPlayer().getLevel();
    int level = state.getBoostLevels().get(key, 0);
    long energyCost = BonusCalculator.computeBonusExp(key, baseLevel, level);
    coinsLabel.setCount(energyCost);
    long balance = game.getWallet().getShopCoins();
    // The button is ready only when shop coins cover the cost; an equal balance is enough.
    buyButton.setReady(balance >= energyCost);
  }

  private void refreshIcons()
  {
    Array<Image> icons = new Array<Image>();

    for (BoostKey boost : BoostKey.values())
      if (boost != BoostKey.UNKNOWN_PLAYER_BOOST_TYPE)
      {
        Image boostIcon = new Image(assets.getSkin().getRegion("icon_player_boost"));
        // A boost is drawn white once its key has any time entry and grey otherwise, in the same
        // order as the list rows.
        boolean purchased = game.getServerState().getBoostTimes().containsKey(boost);
        boostIcon.setColor(purchased ? Color.WHITE : Color.GRAY);
        icons.add(boostIcon);
      }

    boostList.setIcons(icons);
  }

  private void updateResetTimer()
  {
    ServerState state = game.getServerState();
    BoostKey key = selectedBoost();
    long resetPrice = TimeUnit.MILLISECONDS.toSeconds(helper.now());
    long upgradePeriod = TimeUnit.HOURS.toSeconds(20);
    // Uses 0 as the default upgrade time, unlike refreshInfo's -1, and clamps negative results to
    // zero before the int cast.
    long price = upgradePeriod + state.getBoostUntil().get(key, 0L) - resetPrice;
    long remaining = Math.max(0, price);
    resetTimeLabel.setSeconds((int)remaining);
  }
}
