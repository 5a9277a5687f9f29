/*
 * Shows a boss list built from the server's bestiary data, with a sort drop-down and a details
 * table for the selected boss. Opening the screen shows a wait label and sends a bestiary request
 * unless one is already pending. After that, needsRebuild rebuilds the whole list whenever the
 * bestiary watchers report a change. rebuildList keeps entries whose catalog monster is a boss and
 * orders them with the shared QuestSortComparator. It then wires list listeners that redraw the
 * details from the selected index, so list indices map straight to entries of the captured sorted
 * array.
 */
package app.screen;

import app.ui.BestiaryTierIcon;
import app.ui.GestureHints;
import app.ui3.DropDownFactory;
import app.ui3.IconButtonFactory;
import app.ui3.IconHintFactory;
import app.ui3.Separator;
import app.client.ActorTint;
import app.client.ItemText;
import app.client.RequirementUtil;
import app.battle.QuestSortComparator;
import app.battle.QuestSortComparator.SortMode;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.util.Formatter;
import app.util.BoostNames;
import app.util.LocalizedStrings;
import app.property.watch.PropertyWatchers;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.data.GameDataProto.MarketItem;

import app.data.CatalogMap;
import ui.details.BestiaryContext;
import ui.details.DetailsRefreshKt;
import ui.details.BestiaryBossDetailsView;
import ui.details.BosstiaryPanel;

import quests.QuestData;

import app.proto.BoostProtocol.BestiaryData;
import app.proto.BoostProtocol.BestiaryRequest;
import app.proto.BoostProtocol.BoostCommand;
import app.proto.BoostProtocol.DropEntry;
import app.proto.ClientMessage.ActionMessage;

import app.state.ServerState;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.net.ActionQueue;

public class BestiaryScreen extends BasePanel
{
  /**
   * Holder whose single actor is swapped between the wait label and the built table; it is created
   * in createContent, so requestData and rebuildList need createContent to have run first.
   */
  private Container<Actor> content;
  /**
   * Watches the game's bestiary properties; updateAll returning true is the only thing that makes
   * needsRebuild rebuild the list.
   */
  private final PropertyWatchers bestiaryInfo;
  /**
   * Keeps the current sort mode between rebuilds; onSortChanged changes it and rebuildList reads
   * it when ordering entries.
   */
  private final QuestSortComparator sorter;
  /**
   * Field initializers run after the BasePanel constructor, so the inherited context, preferences
   * and connection fields are already set when these are read.
   */
  private final GameData context2 = context.getData();
  private final GameSettings gameLocale = preferences;
  private final ActionQueue sender = connection;

  public BestiaryScreen(GameContext context)
  {
    super(context);
    bestiaryInfo = new PropertyWatchers(game, PropertyWatchers.PropertyKind.BESTIARY);
    sorter = new QuestSortComparator(context2, gameLocale);
  }

  @Override protected String getKey() { return "bestiary"; }
  @Override protected String getTitle() { return new LocalizedStrings(assets, "Bosstiary").get("title"); }

  /**
   * The rebuild happens inside the check itself, so returning true only tells the caller that the
   * list was already rebuilt.
   */
  @Override protected boolean needsRebuild()
  {
    if (bestiaryInfo.updateAll())
    {
      rebuildList();
      return true;
    }
    else
      return false;
  }

  @Override protected Actor createContent()
  {
    content = new Container<Actor>();
    return content;
  }

  @Override public Image getIcon() { return new Image(assets.getSkin().getRegion("icon_bosstiary")); }

  /**
   * Linear scan by monster id; a monster with no entry yields the default instance, whose kill
   * count reads as zero rather than failing.
   */
  private DropEntry findKillRecord(MarketItem item)
  {
    ServerState state = game.getServerState();
    BestiaryData bestiary = state.getBestiary();
    for (DropEntry entry : bestiary.getEntriesList())
      if (entry.getMonsterId() == item.getId())
        return entry;

    return DropEntry.getDefaultInstance();
  }

  /**
   * Maps a list index back to its sorted entry and catalog monster; -1, the no-selection index,
   * gives null.
   */
  private BestiaryContext createEntry(Array<DropEntry> sorted, int index)
  {
    if (index == -1)
      return null;
    else
    {
      DropEntry selected = sorted.get(index);
      MarketItem item = context2.definitions().getMonsters().get(selected.getMonsterId());
      return new BestiaryContext(selected, item);
    }
  }

  private BestiaryContext createSelectedEntry(Array<DropEntry> sorted, SelectableList<String> list)
    throws Exception
  {
    return createEntry(sorted, list.getSelectedIndex());
  }

  /**
   * Same index rule as createEntry but returns only the catalog monster, and fillBossDetails
   * treats the null result as nothing selected.
   */
  private MarketItem selectedBoss(Array<DropEntry> sorted, SelectableList<String> list)
  {
    int index = list.getSelectedIndex();
    return index == -1 ? null : context2.definitions().getMonsters().get(sorted.get(index).getMonsterId());
  }

  /**
   * The wait label is shown first, so the old content is replaced even when a request is already
   * outstanding and nothing is sent.
   */
  private void requestData()
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "Bosstiary");
    Skin skin = assets.getSkin();
    content.setActor(new Label(strings.get("pleaseWait"), skin, "small"));
    relayout();

    ServerState state = game.getServerState();

    // A pending request means a reply is still due, so no second request is sent.
    if (state.getPendingRequest() != null)
      return;

    BestiaryRequest request = BestiaryRequest.getDefaultInstance();

    sender.send(ActionMessage.newBuilder().setBoostCommand(
      BoostCommand.newBuilder().setBestiary(request)).build());

    // Recording the request after sending is what makes the pending check above block repeated
    // requests.
    state.setPendingRequest(request);
  }

  @Override protected void onShow() { requestData(); }

  /**
   * Clears and refills the three-column details table on each call; a null selection leaves it
   * empty.
   */
  private void fillBossDetails(MarketItem selected, Table table)
  {
    table.clearChildren();

    if (selected == null)
      return;

    ServerState state = game.getServerState();
    BestiaryData bestiary = state.getBestiary();
    DropEntry monster = findKillRecord(selected);
    LocalizedStrings strings = new LocalizedStrings(assets, "Bosstiary");
    Skin skin = assets.getSkin();
    int minSkill = RequirementUtil.getMinimumSkill(selected);
    String killsText = Formatter.format(strings.get("killsTemplate"), monster.getKills(), minSkill);
    Label killsLabel = new Label(killsText, skin, "small");
    killsLabel.setName("killsLabel");
    int kills = monster.getKills();
    boolean met = RequirementUtil.meetsRequirement(selected, kills);
    // The bonus figure is 1 when this boss's kill requirement is met and 0 otherwise, e.g. kills
    // below the minimum give 0.
    int percent = met ? 1 : 0;
    // This count is taken over the whole bestiary against the monster catalog, not just the
    // selected boss.
    int count = RequirementUtil.countUnlockedEntries(bestiary, context2.definitions().getMonsters());
    String bonusText = Formatter.format(strings.get("bonusPercentTemplate"), percent, count);
    Label bonusLabel = new Label(bonusText, skin, "small");
    bonusLabel.setName("bestiaryBonusPercentLabel");
    String hintText = strings.get("bestiaryBonusHint");
    Label hintLabel = ActorWrapper.wrap(ActorTint.tintIvory(
      new Label(hintText, skin, "small")));

    // Each value row uses a left label, an empty growing cell and a right-aligned value, so values
    // line up on the right edge; full-width rows span all three columns.
    table.add(new Label(strings.get("kills"), skin, "small")).left();
    table.add().growX();
    table.add(killsLabel).right().row();
    table.add(new Separator(skin)).pad(10).colspan(3).growX().row();
    table.add(new Label(strings.get("bonus"), skin, "small")).colspan(3).row();
    table.add(new Label(strings.get("bestiaryBonusPercent"), skin, "small")).left();
    table.add().growX();
    table.add(bonusLabel).right().row();
    table.add(hintLabel).prefWidth(302).colspan(3).row();
  }

  private Actor buildSortButton(LocalizedStrings strings)
  {
    Actor sort = IconButtonFactory.create(assets, "icon_sort");
    sort.setName("sortButton");
    Array<String> labels = new Array<String>();

    // Labels are added in SortMode.values() order, so the drop-down index equals the enum ordinal
    // that onSortChanged looks up.
    for (SortMode mode : SortMode.values())
      labels.add(strings.get("sortBy" + BoostNames.keyOf(mode)));

    return DropDownFactory.attachDropDown(sort, labels, assets.getSkin(), (name, index) -> onSortChanged(name, index));
  }

  private void onSortChanged(String name, int index)
  {
    // The index comes from the drop-down built in buildSortButton, whose labels follow the same
    // enum order.
    SortMode mode = SortMode.values()[index];
    sorter.setSortMode(mode);
    rebuildList();
  }

  /**
   * Builds a new list, scroll panel and layout on each call and replaces the holder's actor, so
   * listeners from an earlier build go away with their widgets.
   */
  private void rebuildList()
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "Bosstiary");
    Skin skin = assets.getSkin();
    Array<String> names = new Array<String>();
    Array<WidgetGroup> icons = new Array<WidgetGroup>();
    BestiaryData bestiary = game.getServerState().getBestiary();
    CatalogMap<MarketItem> catalog = context2.definitions().getMonsters();
    Array<DropEntry> sorted = new Array<DropEntry>();

    // Only unlocked bosses are listed.
    for (DropEntry entry : bestiary.getEntriesList())
      if (catalog.get(entry.getMonsterId()).getBoss())
        sorted.add(entry);

    // Sorting happens before names and icons are collected, so all three arrays share the same
    // order as the list rows.
    sorted.sort((x, y) -> sorter.compare(x, y));

    for (DropEntry entry : sorted)
    {
      MarketItem item = catalog.get(entry.getMonsterId());
      names.add(ItemText.localize(gameLocale.getLanguage(), item.getName()));
      icons.add(BestiaryTierIcon.createBestiaryIcon(entry, context2, assets));
    }

    SelectableList<String> list = new SelectableList<String>(skin);
    list.setName("bossList");
    list.setItems(names);
    list.setIcons(icons);
    ScrollPanel scroll = new ScrollPanel(list, skin, "semiTransparent");

    Table controlRow = new Table();
    controlRow.add(new Label(strings.get("unlockedBosses"), skin, "small")).left().bottom();
    controlRow.add(buildSortButton(strings)).expandX().right().row();
    controlRow.add(scroll).prefWidth(302).prefHeight(200).growY().colspan(2).row();

    Table details = new Table();
    String hintText = strings.get("hint");
    Label hintLabel = new Label(hintText, skin, "small");
    Actor hint = IconHintFactory.createIconHint(skin, hintLabel, 624f);

    // Top row holds the list column, a separator and the details column; the hint row below spans
    // all three.
    Table table = new Table();
    table.add(controlRow).top().growY();
    table.add(new Separator(skin)).pad(10).growY();
    table.add(details).prefWidth(302).top().row();
    table.add(hint).colspan(3).padTop(4);
    content.setActor(table);
    relayout();

    // Each listener captures this build's sorted array and list, keeping the index-to-entry
    // mapping consistent with what is shown.
    list.addListener(new ChangeListener() {
      @Override public void changed(ChangeEvent event, Actor actor)
      {
        fillBossDetails(selectedBoss(sorted, list), details);
        relayout();
      }
    });

    list.addListener(DetailsRefreshKt.createDefaultAction(
      new BestiaryBossDetailsView(assets, gameLocale, context2, () -> createSelectedEntry(sorted, list))));
    // the chosen boss's details beside the list tell its bosstiary entry
    details.addListener(DetailsRefreshKt.createDefaultAction(new BosstiaryPanel(game, assets, context2, gameLocale,
      () -> QuestData.BossEntry.newBuilder().setDescription(selectedBoss(sorted, list).getBossDescription()).build())));

    // Fills the details for whatever selection the new list starts with, before any change event.
    fillBossDetails(selectedBoss(sorted, list), details);
    relayout();

    GestureHints.showHoldHint(list, assets, gameLocale);
  }
}
