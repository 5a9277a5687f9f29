/*
 * Shows one character listed on the account's character market. It asks the server for that
 * listing's full profile, then builds a two-column dialog: a summary with the bid state on the
 * left, and on the right a pager over twelve profile pages plus an actions page. Every server call
 * follows one order: encrypt the session's login key as a token, send a MarketRequest, register a
 * watcher on errorTracker for the matching reply type, then react in a result handler. On success,
 * result handlers debit the local wallet and update the local character list, then pick the next
 * screen.
 */
package app.screens;

import app.session.CoinWallet;
import app.session.AccountSession;

import advertising.AdManager;

import app.data.ItemCatalog.AchievementDef;
import app.proto.PetData.MountTemplate;
import app.outfits.MountData.MonsterDef;

import app.battle.ProgressCounter;

import app.client.ActorTint;
import app.client.AnimationFrames;
import app.util.DateFormatter;
import app.client.EquipSlotIndex;
import app.client.GameSettings;
import app.client.ItemIconLookup;
import app.client.ItemKeys;
import app.client.ItemText;
import app.client.CoinMath;
import app.client.OutfitFactory;
import app.client.PlayerColors;
import app.client.ProtoTypeLabelLoader;
import app.client.PunishmentRules;

import app.data.GameData;

import app.core.ItemTotalCalculator;
import app.core.MarketItemFilter;
import app.core.PremiumUtil;
import app.core.PriceUtils;

import app.data.GameDataProto.LocalizedText;
import app.data.GameDataProto.MarketItem;
import app.data.PetCatalog.PetDefinition;

import ui.details.BestiaryBossDetailsView;
import ui.details.BestiaryContext;
import ui.details.BestiaryMonsterDetails;
import ui.details.CardDetailsView;
import ui.details.DetailsListeners;
import ui.details.DetailsRefreshKt;
import ui.details.MountDetails;
import ui.details.PvpInfo;
import ui.details.PvpInfoDetails;
import ui.details.QuestContext;
import ui.details.QuestDetailsView;
import ui.details.QuestPair;
import ui.details.RewardInitializer;
import ui.details.SpellDetailsView;
import ui.details.SpellPair;

import app.input.TextFieldFactory;
import app.input.TextInput;

import game.hero.HeroProto.Hero;

import app.assets.AssetCatalog;

import app.data.Inventory;

import app.inventory.ItemDragListener;
import app.inventory.ItemPanel;
import app.inventory.ItemSlot;
import app.inventory.PanelOptions;

import app.data.ItemDefs.ItemRecord;

import app.stages.StageConfig;

import app.net.ApiClient;

import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.BoostProtocol.DropEntry;
import app.proto.Storage.Bags.BagSlot;
import app.proto.PlayerProto.PvpData.PenaltyState;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.proto.Equipment.Loadout;
import app.proto.ItemProto.ItemList;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessage.CancelBidRequest;
import app.proto.MarketMessage.CancelBidResponse;
import app.proto.MarketMessage.CharacterDetails;
import app.proto.MarketMessage.DetailsRequest;
import app.proto.MarketMessage.DetailsResponse;
import app.proto.MarketMessage.MarketListing;
import app.proto.MarketMessage.MarketRequest;
import app.proto.MarketMessage.MarketReply;
import app.proto.MarketMessage.PlaceBidRequest;
import app.proto.MarketMessage.PlaceBidResponse;
import app.proto.MarketMessage.ProfileData;
import app.proto.MarketMessage.RemoveRequest;
import app.proto.MarketMessage.RemoveResponse;
import app.proto.MarketMessage.Mounts.MountEntry;
import app.proto.ItemPlacements.MapChange.InventoryEntry;

import app.data.MapChangeModule.MapChangeCollection;

import app.assets.Assets;

import app.equipment.Equipment.Placement;

import app.data.GameDataProto.SpellInfo;

import app.ui.BestiaryTierIcon;
import app.ui.BestiaryTierWidgets;
import app.ui.CoinDisplayFactory;
import app.ui.CreatureImageBuilder;
import app.ui.OutfitRenderer;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.widgets.SelectableList;
import app.ui3.ListSelectionListener;
import app.ui3.Separator;

import app.util.Clock;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.SelectableList;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import com.google.protobuf.ByteString;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class CharacterMarketDetailsScreen extends BaseAccountScreen {
   /**
    * Viewing account's session. It supplies the login key for every token, the market's selected
    * character name, the wallet debited after successful actions, and the mutable character list
    * used for ownership checks and local updates.
    */
   private final AccountSession player;
   private final GameSettings settings;
   /**
    * Despite its name this holds the AdManager reached through the settings service. It is only
    * handed to each StartupCheckTask built before a paid action.
    */
   private final AdManager session;
   /**
    * Time source for the end-date time zone, the penalty verdict, premium checks and the fee from
    * PriceUtils.minIncrement. The public constructor creates a new Clock; the package-private one
    * accepts any Clock.
    */
   private final Clock clock;
   private final GameData gameData;
   private final ApiClient apiClient;
   /**
    * Assigned by showPleaseWaitDialog after a bid, withdraw or cancel request is sent. The three
    * result handlers clear its content table and write the outcome into it, so they depend on that
    * request path having assigned it.
    */
   private AppDialog waitDialog;

   /**
    * Delegates to the package-private constructor with a newly created Clock.
    */
   public CharacterMarketDetailsScreen(Assets assets, StageConfig screens, ScreenContext services) {
      this(assets, screens, services, new Clock());
   }

   /**
    * Resolves each collaborator from the services context once and keeps it in a final field. The
    * declared types, not the accessor names, say what each field holds: getRenderer yields the
    * GameSettings, getSettings leads to the AdManager and getNetwork to the GameData.
    */
   CharacterMarketDetailsScreen(Assets assets, StageConfig screens, ScreenContext services, Clock clock) {
      super(assets, screens, services);
      this.apiClient = services.getInput().getConnection();
      this.player = services.getStore().get();
      this.settings = services.getRenderer();
      this.session = services.getSettings().getAdManager();
      this.clock = clock;
      this.gameData = services.getNetwork().get();
   }

   @Override
   String getTitle() {
      // Uses the same string bundle as the page body, so title and content come from one set of
      // translations.
      return (new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails")).get("title");
   }

   @Override
   void fillContent(Table content) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
      Skin skin = this.assets.getSkin();
      Label pleaseWait = new Label(strings.get("pleaseWait"), skin, "small");
      content.add(pleaseWait);
      this.requestMarketDetails();
      this.setCloseVisible(false);
   }

   @Override
   Class<? extends BaseScreen> getNextScreen2() {
      return CharacterMarketScreen.class;
   }

   @Override
   Image createIcon() {
      Texture texture = this.assets.get("image/account_actions/buy_character.png", Texture.class);
      return new Image(texture);
   }

   /**
    * The token is the session's login key, encrypted with the connection's codec and copied into a
    * ByteString. The request names whichever character the session's market state currently holds,
    * so that state decides which listing is shown.
    */
   private void requestMarketDetails() {
      byte[] encryptedKey = this.apiClient.getSecurity().getCodec().encrypt(this.player.getLoginKey().toByteArray());
      ClientMessage message = ClientMessage.newBuilder().setCharacterMarket(MarketRequest.newBuilder()
         .setDetails(DetailsRequest.newBuilder().setToken(ByteString.copyFrom(encryptedKey)).setCharacterName(this.player.getMarket().getCharacterName())))
         .build();
      this.apiClient.send(message);
      // The watcher reacts only to GET_CHARACTER_MARKET_FULL_DETAILS replies. It restores the
      // close control before rendering, whatever status the reply carries.
      this.errorTracker.addWatcher(new MarketItemFilter(MarketReply.Type.GET_CHARACTER_MARKET_FULL_DETAILS) {
         @Override
         protected void onChange(ServerMessage.Response response) {
            CharacterMarketDetailsScreen.this.setCloseVisible(true);
            CharacterMarketDetailsScreen.this.showDetailsResponse(response.getMarketResponse().getDetails());
         }
      });
   }

   /**
    * Three outcomes. OUT_OF_SYNC hands off to the shared out-of-sync dialog. SUCCESSFUL builds the
    * full view using the server's canBid flag. Every other status replaces the content with a
    * wine-tinted generic error label named otherErrorLabel.
    */
   private void showDetailsResponse(DetailsResponse response) {
      if (response.getStatus() == DetailsResponse.Status.OUT_OF_SYNC) {
         ConnectionStatusDialogs.showOutOfSync(this, this.assets);
      } else if (response.getStatus() == DetailsResponse.Status.SUCCESSFUL) {
         this.showDetails(response.getProfile(), response.getCanBid());
      } else {
         LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
         Skin skin = this.assets.getSkin();
         Actor errorLabel = new Label(strings.get("otherError"), skin, "small");
         errorLabel.setName("otherErrorLabel");
         Table content = this.dialog.getUpdatedContentTable();
         content.clearChildren();
         content.add(ActorTint.tintWine(errorLabel));
      }
   }

   /**
    * Builds every page eagerly from one profile, so all sorting, icon building and stat totals
    * happen before the first page shows. The right column is a single cell, contentCell, whose
    * actor the listeners swap between pages; the actions table is kept out of the tables array.
    */
   private void showDetails(ProfileData profile, boolean canBid) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
      ProtoTypeLabelLoader labels = new ProtoTypeLabelLoader(this.assets);
      Skin skin = this.assets.getSkin();
      ActionButton actionsButton = ButtonFactory.makeBigSensitiveButton(strings.get("actions"), skin);
      actionsButton.setName("actionsButton");
      Actor next = ButtonFactory.makeShortButton(strings.get("next"), skin);
      next.setName("nextButton");
      Actor previous = ButtonFactory.makeShortButton(strings.get("previous"), skin);
      previous.setName("previousButton");
      Table summary = new Table();
      summary.add(this.createCharacterInfo(profile, strings, labels, skin)).growX().row();
      Separator separator = new Separator(skin);
      summary.add(separator).pad(10.0F).growX().row();
      summary.add(this.createBidTable(profile, strings, skin)).growX().row();
      summary.add(actionsButton).expandY().bottom().padTop(4.0F).row();
      Table questsTable = this.createQuestsTable(profile, strings, skin);
      Table spellsTable = this.createSpellsTable(profile, strings, skin);
      Table equipmentTable = this.createEquipmentTable(profile, strings, skin);
      Table bankTable = this.createBankTable(profile, strings, skin);
      Table addonsTable = this.createAddonsTable(profile, strings, skin);
      Table outfitsTable = this.createOutfitsTable(profile, strings, skin);
      Table petsTable = this.createPetsTable(profile, strings, skin);
      Table mountsTable = this.createMountsTable(profile, strings, skin);
      Table cardsTable = this.createCardsTable(profile, strings, skin);
      Table bestiaryTable = this.createBestiaryTable(profile, strings, skin);
      Table bosstiaryTable = this.createBosstiaryTable(profile, strings, skin);
      Table miscTable = this.createMiscTable(profile, strings, labels, skin);
      Table actions = this.createActionsTable(profile, canBid, strings, skin);
      // This order defines paging order: index 0 is equipment, shown first, and index 11 is misc.
      // cyclePage relies on the actions table not being in this array.
      Array<Table> tables = Array.with(equipmentTable, bankTable, questsTable, spellsTable, addonsTable, outfitsTable, petsTable,
         mountsTable, cardsTable, bestiaryTable, bosstiaryTable, miscTable);
      Table pageTable = new Table();
      // Kept as a Cell so the listeners can replace its actor later. Profile pages use preferred
      // width 464, while the actions page uses 302.
      Cell<Table> contentCell = pageTable.add(equipmentTable).prefWidth(464.0F).colspan(2);
      contentCell.row();
      separator = new Separator(skin);
      pageTable.add(separator).pad(10.0F).growX().colspan(2).row();
      pageTable.add(previous).left().expandX();
      pageTable.add(next).right();
      Table content = this.dialog.getUpdatedContentTable();
      content.clearChildren();
      content.add(summary).top().growY();
      Separator divider = new Separator(skin);
      content.add(divider).pad(10.0F).growY();
      content.add(pageTable).top();
      // Opening actions hides its own button until next or previous is pressed. It then swaps the
      // actions table into the page cell and asks the dialog to recenter, because the column width
      // changes from 464 to 302.
      actionsButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            actionsButton.setVisible(false);
            contentCell.setActor(actions).prefWidth(302.0F);
            CharacterMarketDetailsScreen.this.dialog.scheduleRecenter();
         }
      });
      // Both arrow listeners show the actions button again, since paging away from the actions
      // table makes it useful once more.
      next.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            actionsButton.setVisible(true);
            CharacterMarketDetailsScreen.this.cyclePage(1, contentCell, tables);
         }
      });
      previous.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            actionsButton.setVisible(true);
            CharacterMarketDetailsScreen.this.cyclePage(-1, contentCell, tables);
         }
      });
   }

   /**
    * Finds the current page by identity with libGDX Array.indexOf and steps modulo the page count.
    * When the actions table is showing, indexOf returns -1. Next then lands on (0 + 12) % 12 = 0,
    * equipment; previous lands on (-2 + 12) % 12 = 10, the bosstiary page. Adding tableCount keeps
    * the dividend non-negative for steps of one from any index at or above -1.
    */
   private void cyclePage(int direction, Cell<Table> cell, Array<Table> tables) {
      int index = tables.indexOf(cell.getActor(), true);
      int newIndex = index + direction;
      int tableCount = tables.size;
      // wraps around in both directions
      cell.setActor(tables.get((newIndex + tableCount) % tableCount)).prefWidth(464.0F);
      // Pages differ in size, so the dialog is recentered after every swap.
      this.dialog.scheduleRecenter();
   }

   /**
    * Builds the actions page. minimumBid is the listing's display price and prefills the bid
    * field. The fee shown for withdrawing or cancelling is PriceUtils.minIncrement at the clock's
    * current time. Ownership is checked first and canBid second; the instant-buy and cancel-bid
    * blocks are added independently afterwards.
    */
   private Table createActionsTable(ProfileData profile, boolean canBid, LocalizedStrings strings, Skin skin) {
      CharacterDetails character = profile.getCharacter();
      MarketListing listing = character.getListing();
      long minimumBid = PriceUtils.displayPrice(listing);
      long instantBid = listing.getInstantBid();
      boolean hasInstantBid = instantBid > 0L;
      // Bidding is disabled only when an instant price exists and the minimum bid already reaches
      // it. Example: a minimum of 500 with an instant price of 400 or 500 disables the button. An
      // instant price of 0 means there is none, so the button stays enabled whatever the minimum.
      boolean bidDisabled = minimumBid >= instantBid && hasInstantBid;
      long coins = this.player.getWallet().getCoins();
      long transferableCoins = this.player.getWallet().getTransferableCoins();
      long cancellationFee = PriceUtils.minIncrement(listing, this.clock);
      TextInput bidField = TextFieldFactory.createNumberField(minimumBid, this.assets);
      // Nine digits cap a typed bid at 999,999,999.
      bidField.setMaxLength(9);
      bidField.setName("bidTextField");
      Actor bidLimitLabel = ActorWrapper.wrap(ActorTint.tintWine(new Label(strings.get("cannotPlaceBids"), skin, "small")));
      bidLimitLabel.setName("bidLimitLabel");
      ActionButton bidButton = ButtonFactory.makeBigSensitiveButton(strings.get("bid"), skin);
      bidButton.setDisabled(bidDisabled);
      bidButton.setName("bidButton");
      ActionButton instantBidButton = ButtonFactory.makeBigButton(strings.get("instantBuyBid"), skin);
      // Compared against the total coin balance, not the transferable part. With 1,000 coins, an
      // instant price of 1,001 disables the button and 1,000 keeps it enabled.
      instantBidButton.setDisabled(instantBid > coins);
      instantBidButton.setName("instantBidButton");
      // Formats transferable and total coins into one string, transferable first, shown in
      // shop-coin style.
      Actor coinsActor = CoinDisplayFactory.createCoinsText(
         Formatter.format(strings.get("allCoins"), Formatter.formatNumber(transferableCoins), Formatter.formatNumber(coins)),
         this.assets,
         CoinDisplayFactory.CoinType.SHOP_COINS
      );
      coinsActor.setName("shopCoinsActor");
      Actor withdrawButton = ButtonFactory.makeBigSensitiveButton(strings.get("withdraw"), skin);
      withdrawButton.setName("withdrawButton");
      Actor cancelBidButton = ButtonFactory.makeBigSensitiveButton(strings.get("cancelBid"), skin);
      cancelBidButton.setName("cancelBidButton");
      Actor cancellationRow = this.createCoinRow(strings.get("cancellationFee"), skin, cancellationFee);
      cancellationRow.setName("cancellationCoinsTable");
      Table table = new Table();
      table.setName("actionsTable");
      table.add(new Label(strings.get("yourCoins"), skin, "small")).row();
      table.add(coinsActor).row();
      Separator separator = new Separator(skin);
      table.add(separator).pad(10.0F).growX().row();
      table.add(new Label(strings.get("availableActions"), skin, "small")).row();
      // The viewer's own character gets the withdraw button with its fee row. Otherwise canBid
      // chooses between the bid field with its button and the wine-tinted notice that bids cannot
      // be placed.
      if (this.ownsCharacter(character.getName())) {
         table.add(cancellationRow).growX().padBottom(4.0F).row();
         table.add(withdrawButton).padBottom(4.0F).row();
      } else if (canBid) {
         table.add(bidField).padBottom(4.0F).prefWidth(302.0F).row();
         table.add(bidButton).padBottom(4.0F).row();
      } else {
         table.add(bidLimitLabel).prefWidth(302.0F).row();
      }

      // Instant buy needs both the server's canBid flag and a positive instant price. It is added
      // under the owner branch too when canBid is true.
      if (canBid && hasInstantBid) {
         table.add(instantBidButton).padBottom(4.0F).row();
      }

      // ownBid comes from the listing as the server sent it. It appends the fee row and the
      // cancel-bid button after the other actions.
      if (listing.getOwnBid()) {
         table.add(cancellationRow).growX().padBottom(4.0F).row();
         table.add(cancelBidButton).padBottom(4.0F).row();
      }

      bidButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            // PriceUtils parses the typed text and clamps it against the listing. The step for
            // that price is shown as the confirmation's third value, but only the clamped price
            // reaches the request.
            long price = PriceUtils.parseClampedPrice(listing, bidField.getText());
            long minIncrement = PriceUtils.stepFor(price);
            CharacterMarketDetailsScreen.this.showBidConfirmation(character.getName(), price, minIncrement);
         }
      });
      instantBidButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            // instantBid was captured when the page was built, so the confirmed price is the one
            // displayed, not a re-read value.
            CharacterMarketDetailsScreen.this.showInstantBidConfirmation(character.getName(), instantBid);
         }
      });
      withdrawButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            // Withdraw and cancel both pass the cancellationFee captured at build time. The same
            // amount goes into the server request and the local wallet debit.
            CharacterMarketDetailsScreen.this.showWithdrawConfirmation(character.getName(), cancellationFee);
         }
      });
      cancelBidButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            CharacterMarketDetailsScreen.this.showCancelBidConfirmation(character.getName(), cancellationFee);
         }
      });
      return table;
   }

   /**
    * Summary block: left-aligned captions with right-aligned values for name, server, level,
    * vocation and listing end date. Level is derived from raw experience through CoinMath.levelOf
    * rather than read from the reply.
    */
   private Table createCharacterInfo(ProfileData profile, LocalizedStrings strings, ProtoTypeLabelLoader labels, Skin skin) {
      CharacterDetails character = profile.getCharacter();
      MarketListing listing = character.getListing();
      int level = CoinMath.levelOf(character.getExperience());
      // The end date is formatted in the injected clock's time zone.
      // The end time arrives in seconds, and DateFormatter receives milliseconds.
      long endMillis = TimeUnit.SECONDS.toMillis(listing.getEndTime());
      String endDate = DateFormatter.format(endMillis, this.clock.getTimeZone());
      Actor nameLabel = new Label(character.getName(), skin, "small");
      nameLabel.setName("nameLabel");
      Actor serverLabel = new Label(character.getServer(), skin, "small");
      serverLabel.setName("serverLabel");
      Actor levelLabel = new Label(Formatter.formatNumber(level), skin, "small");
      levelLabel.setName("levelLabel");
      // Vocation arrives as a number and is mapped through Hero.HeroClass.forNumber before
      // labelling. The same mapping is used on the misc page, for mount previews and in the quest
      // context.
      Actor vocationLabel = new Label(labels.getLabel(Hero.HeroClass.forNumber(character.getVocation())), skin, "small");
      vocationLabel.setName("vocationLabel");
      Actor endDateLabel = new Label(endDate, skin, "small");
      endDateLabel.setName("endDateLabel");
      Table table = new Table();
      table.add(new Label(strings.get("name"), skin, "small")).left();
      table.add(nameLabel).right().expandX().row();
      table.add(new Label(strings.get("server"), skin, "small")).left();
      table.add(serverLabel).right().expandX().row();
      table.add(new Label(strings.get("level"), skin, "small")).left();
      table.add(levelLabel).right().expandX().row();
      table.add(new Label(strings.get("vocation"), skin, "small")).left();
      table.add(vocationLabel).right().expandX().row();
      table.add(new Label(strings.get("endDate"), skin, "small")).left();
      table.add(endDateLabel).right().expandX().row();
      return table;
   }

   /**
    * Misc page. Attack, armor and magic totals are computed from the profile's equipment, the
    * character's level and a penalty state. That state is judged from the punishment log at the
    * clock's current time, so these values can change with the clock even for the same profile.
    */
   private Table createMiscTable(ProfileData profile, LocalizedStrings strings, ProtoTypeLabelLoader labels, Skin skin) {
      Inventory inventory = this.gameData.definitions().getItems();
      CharacterDetails character = profile.getCharacter();
      PenaltyState penaltyState = PunishmentRules.judgeVerdict(profile.getPunishmentLog(), this.clock);
      // This premium status belongs to the viewing session's player, not to the listed character,
      // and is used only by the PvP info popup.
      boolean hasPremium = PremiumUtil.isPremiumActive(this.player, this.clock);
      long coinBalance = profile.getReputationCoins();
      int characterLevel = CoinMath.levelOf(character.getExperience());
      int attackPower = ItemTotalCalculator.totalSecondary(characterLevel, penaltyState, profile.getEquipment(), inventory);
      int armorValue = ItemTotalCalculator.totalPrimary(characterLevel, penaltyState, profile.getEquipment(), inventory);
      int magicValue = ItemTotalCalculator.totalTertiary(characterLevel, penaltyState, profile.getEquipment(), inventory);
      int completedAchievements = ProgressCounter.countUnlockedFeatures(profile, this.gameData);
      int fishingPoints = profile.getFishing().getPoints();
      // Example: level 8 with 4200 experience yields "8 (4200 experience)". Both numbers pass
      // through formatNumber and the trailing word comes from the string bundle.
      String formattedLevel = Formatter.format(
         "%s (%s %s)",
         Formatter.formatNumber(characterLevel),
         Formatter.formatNumber(character.getExperience()),
         strings.get("experience")
      );
      Actor goldLabel = new Label(Formatter.formatNumber(profile.getGold()), skin, "small");
      goldLabel.setName("goldLabel");
      Actor coinLabel = new Label(Formatter.formatNumber(coinBalance), skin, "small");
      coinLabel.setName("reputationCoinsLabel");
      Actor penaltyLabel = new Label(labels.getLabel(penaltyState), skin, "small");
      penaltyLabel.setName("penaltyStateLabel");
      Actor attackLabel = new Label(Formatter.formatNumber(attackPower), skin, "small");
      attackLabel.setName("attackLabel");
      Actor armorLabel = new Label(Formatter.formatNumber(armorValue), skin, "small");
      armorLabel.setName("armorLabel");
      Actor magicLabel = new Label(Formatter.formatNumber(magicValue), skin, "small");
      magicLabel.setName("magicLabel");
      Actor achievementsLabel = new Label(Formatter.formatNumber(completedAchievements), skin, "small");
      achievementsLabel.setName("achievementsLabel");
      Actor levelLabel = new Label(formattedLevel, skin, "small");
      levelLabel.setName("levelLabel");
      Actor vocationLabel = new Label(labels.getLabel(Hero.HeroClass.forNumber(character.getVocation())), skin, "small");
      vocationLabel.setName("vocationLabel");
      Actor fishingLabel = new Label(Formatter.formatNumber(fishingPoints), skin, "small");
      fishingLabel.setName("fishingPointsLabel");
      // Each row takes a caption key and a skin icon suffix separately. The icon region name is
      // "icon_" plus the suffix, for example icon_reputation_coins.
      Actor goldRow = this.createStatRow(strings, skin, "gold", "gold");
      Actor coinRow = this.createStatRow(strings, skin, "reputationCoins", "reputation_coins");
      Actor penaltyRow = this.createStatRow(strings, skin, "penaltyState", "penalty_state");
      Actor attackRow = this.createStatRow(strings, skin, "attack", "attack");
      Actor armorRow = this.createStatRow(strings, skin, "armor", "armor");
      Actor magicRow = this.createStatRow(strings, skin, "magic", "magic");
      Actor achievementsRow = this.createStatRow(strings, skin, "achievements", "achievements");
      Actor levelRow = this.createStatRow(strings, skin, "level", "level");
      Actor vocationRow = this.createStatRow(strings, skin, "vocation", "vocation");
      Actor fishingRow = this.createStatRow(strings, skin, "fishing", "fishing");
      Table table = new Table();
      table.setName("miscTable");
      table.add(new Label(strings.get("misc"), skin, "small")).row();
      table.add(this.createRow(goldRow, goldLabel)).growX().row();
      table.add(this.createRow(coinRow, coinLabel)).growX().row();
      table.add(this.createRow(penaltyRow, penaltyLabel)).growX().row();
      table.add(this.createRow(attackRow, attackLabel)).growX().row();
      table.add(this.createRow(armorRow, armorLabel)).growX().row();
      table.add(this.createRow(magicRow, magicLabel)).growX().row();
      table.add(this.createRow(achievementsRow, achievementsLabel)).growX().row();
      table.add(this.createRow(levelRow, levelLabel)).growX().row();
      table.add(this.createRow(vocationRow, vocationLabel)).growX().row();
      table.add(this.createRow(fishingRow, fishingLabel)).growX().row();
      // Only the penalty label is interactive. Its supplier builds a new PvpInfo on each use from
      // the verdict, profile, premium flag and level captured when the page was built.
      penaltyLabel.addListener(
         DetailsRefreshKt.createDefaultAction(
            new PvpInfoDetails(this.assets, this.settings, () -> createPvpInfo(penaltyState, profile, hasPremium, characterLevel))
         )
      );
      return table;
   }

   /**
    * Packs its arguments into a PvpInfo without further computation. The throws clause is allowed
    * because the lambda given to PvpInfoDetails calls it.
    */
   private static PvpInfo createPvpInfo(PenaltyState penaltyState, ProfileData profile, boolean hasPremium, int level) throws Exception {
      return new PvpInfo(penaltyState, profile.getPunishmentLog(), hasPremium, level);
   }

   /**
    * Left half of a misc row: the skin icon with 2 px of right padding, followed by a localized
    * caption.
    */
   private Actor createStatRow(LocalizedStrings strings, Skin skin, String titleKey, String iconName) {
      Table table = new Table();
      Image image = new Image(skin.getRegion("icon_" + iconName));
      table.add(image).padRight(2.0F);
      table.add(new Label(strings.get(titleKey), skin, "small"));
      return table;
   }

   /**
    * The empty growX cell between the two actors takes the spare width, pushing the value to the
    * right edge once the parent stretches the row.
    */
   private Actor createRow(Actor left, Actor right) {
      Table table = new Table();
      table.add(left);
      table.add().growX();
      table.add(right);
      return table;
   }

   /**
    * Caption on the left, amount in shop-coin style on the right. Used for the current bid, the
    * instant bid and the fee.
    */
   private Table createCoinRow(String title, Skin skin, long amount) {
      Actor coins = CoinDisplayFactory.createCoinsActor(amount, this.assets, CoinDisplayFactory.CoinType.SHOP_COINS);
      Table table = new Table();
      table.add(new Label(title, skin, "small")).left().expandX();
      table.add(coins).right();
      return table;
   }

   /**
    * Bank is a 300-slot, 9-column item panel inside a scroll pane with flick scrolling off, at
    * preferred height 340. It receives an empty region map, so no slot gets a background region.
    */
   private Table createBankTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      int level = CoinMath.levelOf(profile.getCharacter().getExperience());
      Actor actor = createItemPanel(profile.getBank(), 300, 9, new IntMap<>(), level);
      actor.setName("bankItemPanel");
      ScrollPane pane = new ScrollPanel(actor, skin);
      pane.setFlickScroll(false);
      Table table = new Table();
      table.add(new Label(strings.get("bank"), skin, "small")).row();
      table.add(pane).prefHeight(340.0F).row();
      return table;
   }

   private Table createAddonsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("addons"), skin, "small")).row();
      table.add(this.createAddonsList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Looks up each appearance addon id in the game definitions and sorts the results. Names and
    * outfit previews are then built in that sorted order, so list row i shows addons[i].
    */
   private ScrollPanel createAddonsList(ProfileData profile, Skin skin) {
      Array<AchievementDef> addons = new Array<>();
      for (int i = 0; i < profile.getAppearance().getAddonIdsList().size(); i++) {
         int addonId = profile.getAppearance().getAddonIdsList().get(i);
         addons.add(this.gameData.definitions().getAddons().get(addonId));
      }
      // Sorting must come before names and stacks are built, because those two arrays are
      // positional and have to line up with each other.
      addons.sort((first, second) -> this.compareAddons(first, second));
      Array<String> names = new Array<>();
      Array<WidgetGroup> stacks = new Array<>();
      boolean correctMissingPixels = this.settings.isCorrectMissingPixels();
      OutfitRenderer renderer = new OutfitRenderer(this.gameData, correctMissingPixels);
      for (AchievementDef addon : addons) {
         names.add(this.getAddonName(addon));
         // Addons are previewed with buildSimpleOutfit from their look id, whereas outfits use
         // buildItemOutfit.
         WidgetGroup stack = renderer.createOutfitStack(OutfitFactory.buildSimpleOutfit(addon.getLookId()));
         stacks.add(stack);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("addonList");
      list.setItems(names);
      list.setIcons(stacks);
      // This list registers no details action, so selecting an addon only changes the highlighted
      // row.
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      return new ScrollPanel(list, skin);
   }

   /**
    * Orders by sort key first and by localized name only on ties, so the language setting changes
    * the order only within one key group.
    */
   private int compareAddons(AchievementDef a, AchievementDef b) {
      int keyComparison = a.getSortKey().compareTo(b.getSortKey());
      if (keyComparison != 0) {
         return keyComparison;
      } else {
         String nameA = this.getAddonName(a);
         String nameB = this.getAddonName(b);
         return nameA.compareTo(nameB);
      }
   }

   /**
    * Localizes with the current language on every call; a sort calls this twice per comparison.
    */
   private String getAddonName(AchievementDef addon) {
      Language language = this.settings.getLanguage();
      LocalizedText nameKey = addon.getName();
      return ItemText.localize(language, nameKey);
   }

   private Table createOutfitsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("outfits"), skin, "small")).row();
      table.add(this.createOutfitList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Same lookup, sort and render pattern as the addon list, ordered purely by localized name and
    * with no details action.
    */
   private ScrollPanel createOutfitList(ProfileData profile, Skin skin) {
      Array<MonsterDef> outfits = new Array<>();

      for (int outfitId : profile.getAppearance().getOutfitIdsList()) {
         outfits.add(this.gameData.definitions().getOutfits().get(outfitId));
      }

      outfits.sort((first, second) -> this.compareOutfits(first, second));
      Array<String> names = new Array<>();
      Array<WidgetGroup> stacks = new Array<>();
      boolean correctMissingPixels = this.settings.isCorrectMissingPixels();
      OutfitRenderer renderer = new OutfitRenderer(this.gameData, correctMissingPixels);

      for (MonsterDef outfit : outfits) {
         names.add(this.getOutfitName(outfit));
         WidgetGroup stack = renderer.createOutfitStack(OutfitFactory.buildItemOutfit(outfit.getLookId()));
         stacks.add(stack);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("outfitList");
      list.setItems(names);
      list.setIcons(stacks);
      list.addListener(new ListSelectionListener<>(list));
      return new ScrollPanel(list, skin);
   }

   private String getOutfitName(MonsterDef outfit) {
      Language language = this.settings.getLanguage();
      LocalizedText nameKey = outfit.getName();
      return ItemText.localize(language, nameKey);
   }

   private int compareOutfits(MonsterDef first, MonsterDef second) {
      String nameA = this.getOutfitName(first);
      String nameB = this.getOutfitName(second);
      return nameA.compareTo(nameB);
   }

   private Table createPetsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("pets"), skin, "small")).row();
      table.add(this.createPetsList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Pets keep their BagSlot entries rather than definitions, so each pet's custom name and
    * palette colour survive. Names, icons and colours are three parallel arrays in sorted order.
    * The two callables map the listener's selected index back to the slot and its definition for
    * the owned-pet listeners.
    */
   private ScrollPanel createPetsList(ProfileData profile, Skin skin) {
      Array<BagSlot> pets = new Array<>();

      for (BagSlot entry : profile.getPets().getEntriesList()) {
         pets.add(entry);
      }

      pets.sort((first, second) -> this.comparePetEntries(first, second));
      Array<String> names = new Array<>();
      Array<Image> icons = new Array<>();
      Array<Color> colors = new Array<>();
      AssetCatalog catalog = this.gameData.sprites().getPets();

      for (BagSlot pet : pets) {
         names.add(this.getPetName(pet));
         // The sprite key is built from the type id and the evolved flag; the frames found under
         // it are wrapped in a new Array for the preview image.
         Image icon = AnimationFrames.createPreviewImage(new Array<>(catalog.lookup(ItemKeys.buildKey(pet.getTypeId(), pet.getEvolved()))));
         icons.add(icon);
         Color color = PlayerColors.getPaletteColor(pet.getColor());
         colors.add(color);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("petList");
      list.setItems(names);
      list.setIcons(icons);
      list.setColors(colors);
      // Pet icons are fixed at 32; the other lists keep the list's own icon size.
      list.setIconSize(32);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<BagSlot> selectedPet = () -> this.getSelectedPet(pets, listener);
      Callable<PetDefinition> selectedPetInfo = () -> this.getSelectedPetInfo(pets, listener);
      DetailsListeners.addOwnedPetListeners(list, this.assets, this.gameData, this.settings, selectedPet, selectedPetInfo);
      return new ScrollPanel(list, skin);
   }

   /**
    * Thin wrapper whose throws clause matches Callable.call, which the lambda in createPetsList
    * delegates to.
    */
   private BagSlot getSelectedPet(Array<BagSlot> pets, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedPet(pets, listener);
   }

   private BagSlot findSelectedPet(Array<BagSlot> pets, ListSelectionListener<String> listener) {
      // An index of -1 means nothing is selected and yields null. Any other index is valid because
      // pets and the displayed names share one order.
      return listener.getSelectedIndex() == -1 ? null : pets.get(listener.getSelectedIndex());
   }

   private PetDefinition getSelectedPetInfo(Array<BagSlot> pets, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedPetInfo(pets, listener);
   }

   /**
    * Resolves the selected slot's type id in the pet definitions, or returns null when nothing is
    * selected.
    */
   private PetDefinition findSelectedPetInfo(Array<BagSlot> pets, ListSelectionListener<String> listener) {
      return listener.getSelectedIndex() == -1
         ? null
         : this.gameData.definitions().getPets().get(pets.get(listener.getSelectedIndex()).getTypeId());
   }

   /**
    * Ordered by displayed name, so a renamed pet sorts by its custom name rather than its species
    * name.
    */
   private int comparePetEntries(BagSlot a, BagSlot b) {
      String nameA = this.getPetName(a);
      String nameB = this.getPetName(b);
      return nameA.compareTo(nameB);
   }

   /**
    * An empty custom name falls back to the definition's localized name; a non-empty one is shown
    * verbatim.
    */
   private String getPetName(BagSlot entry) {
      PetDefinition pet = this.gameData.definitions().getPets().get(entry.getTypeId());
      String customName = entry.getName();
      return customName.isEmpty() ? ItemText.localize(this.settings.getLanguage(), pet.getName()) : customName;
   }

   private Table createMountsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("mounts"), skin, "small")).row();
      table.add(this.createMountsList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Mount entries are turned into templates before sorting, so the selection callable returns a
    * template, not the owned entry. Previews are drawn at scale 0.5 for the listed character's
    * vocation.
    */
   private ScrollPanel createMountsList(ProfileData profile, Skin skin) {
      Array<MountTemplate> mounts = new Array<>();

      for (MountEntry entry : profile.getMountList().getEntriesList()) {
         mounts.add(this.gameData.definitions().getMounts().get(entry.getMountId()));
      }

      mounts.sort((first, second) -> this.compareMounts(first, second));
      Array<String> names = new Array<>();
      Array<WidgetGroup> stacks = new Array<>();
      boolean correctMissingPixels = this.settings.isCorrectMissingPixels();
      CreatureImageBuilder builder = new CreatureImageBuilder(this.gameData, 0.5F, correctMissingPixels);

      for (MountTemplate mount : mounts) {
         names.add(this.getMountName(mount));
         WidgetGroup stack = builder.buildWithState(mount, Hero.HeroClass.forNumber(profile.getCharacter().getVocation()));
         stacks.add(stack);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("mountList");
      list.setItems(names);
      list.setIcons(stacks);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<MountTemplate> selectedMount = () -> this.getSelectedMount(mounts, listener);
      // The details action reads the selection through the callable each time it runs, not once
      // when it is registered.
      list.addListener(DetailsRefreshKt.createDefaultAction(new MountDetails(this.assets, this.settings, selectedMount)));
      return new ScrollPanel(list, skin);
   }

   private MountTemplate getSelectedMount(Array<MountTemplate> mounts, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedMount(mounts, listener);
   }

   private MountTemplate findSelectedMount(Array<MountTemplate> mounts, ListSelectionListener<String> listener) {
      return listener.getSelectedIndex() == -1 ? null : mounts.get(listener.getSelectedIndex());
   }

   private int compareMounts(MountTemplate first, MountTemplate second) {
      String nameA = this.getMountName(first);
      String nameB = this.getMountName(second);
      return nameA.compareTo(nameB);
   }

   private String getMountName(MountTemplate mount) {
      return ItemText.localize(this.settings.getLanguage(), mount.getName());
   }

   private Table createCardsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("cards"), skin, "small")).row();
      table.add(this.createCardList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Cards are turned into item records, so only the item id is carried on from the profile
    * stacks. Records are ordered by their stats sortOrder, ascending.
    */
   private ScrollPanel createCardList(ProfileData profile, Skin skin) {
      Array<ItemRecord> cards = new Array<>();

      for (ItemStack card : profile.getCards().getItemList()) {
         cards.add(this.gameData.definitions().getItems().get(card.getItemId()));
      }

      cards.sort(CharacterMarketDetailsScreen::compareCards);
      Array<String> names = new Array<>();
      Array<Image> icons = new Array<>();

      for (ItemRecord card : cards) {
         names.add(ItemText.localize(this.settings.getLanguage(), card.getName()));
         icons.add(ItemIconLookup.findIcon(this.gameData.sprites().getItems(), card.getSpriteIndex()));
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("cardList");
      list.setItems(names);
      list.setIcons(icons);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<ItemStack> selectedCard = () -> this.getSelectedCardItem(cards, listener);
      list.addListener(DetailsRefreshKt.createDefaultAction(new CardDetailsView(this.assets, this.settings, this.gameData, selectedCard)));
      return new ScrollPanel(list, skin);
   }

   private ItemStack getSelectedCardItem(Array<ItemRecord> cards, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedItem(cards, listener);
   }

   /**
    * Rebuilds a stack with count 1 from the selected record's id for the card details view;
    * returns null when nothing is selected.
    */
   private ItemStack findSelectedItem(Array<ItemRecord> items, ListSelectionListener<String> listener) {
      return listener.getSelectedIndex() == -1
         ? null
         : ItemStack.newBuilder().setItemId(items.get(listener.getSelectedIndex()).getId()).setCount(1).build();
   }

   /**
    * Integer.compare gives the sign directly and cannot overflow, unlike subtracting two extreme
    * sort orders.
    */
   private static int compareCards(ItemRecord first, ItemRecord second) {
      return Integer.compare(first.getStats().getSortOrder(), second.getStats().getSortOrder());
   }

   private Table createBosstiaryTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("bosstiary"), skin, "small")).row();
      table.add(this.createBossList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * The boss page keeps only profile monster entries whose definition has the boss flag;
    * createMonsterList keeps the rest. Each entry therefore appears on exactly one of the two
    * pages.
    */
   private ScrollPanel createBossList(ProfileData profile, Skin skin) {
      Array<DropEntry> bossEntries = new Array<>();

      for (DropEntry entry : profile.getMonstersList()) {
         MarketItem monster = this.gameData.definitions().getMonsters().get(entry.getMonsterId());
         if (monster.getBoss()) {
            bossEntries.add(entry);
         }
      }

      // Definitions are looked up again inside the comparator and the render loop, so each
      // comparison costs two map lookups.
      bossEntries.sort((first, second) -> this.compareBosses(first, second));
      Array<String> names = new Array<>();
      Array<WidgetGroup> icons = new Array<>();

      for (DropEntry entry : bossEntries) {
         MarketItem monster = this.gameData.definitions().getMonsters().get(entry.getMonsterId());
         names.add(ItemText.localize(this.settings.getLanguage(), monster.getName()));
         // Boss rows use BestiaryTierIcon, while plain monster rows use
         // BestiaryTierWidgets.createTierStack.
         WidgetGroup icon = BestiaryTierIcon.createBestiaryIcon(entry, this.gameData, this.assets);
         icons.add(icon);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("bossList");
      list.setItems(names);
      list.setIcons(icons);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<BestiaryContext> selectedBoss = () -> this.getSelectedBoss(bossEntries, listener);
      list.addListener(DetailsRefreshKt.createDefaultAction(new BestiaryBossDetailsView(this.assets, this.settings, this.gameData, selectedBoss)));
      return new ScrollPanel(list, skin);
   }

   private BestiaryContext getSelectedBoss(Array<DropEntry> bosses, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedBoss(bosses, listener);
   }

   /**
    * Pairs the selected drop entry with its monster definition in a BestiaryContext, or returns
    * null when nothing is selected.
    */
   private BestiaryContext findSelectedBoss(Array<DropEntry> bosses, ListSelectionListener<String> listener) {
      if (listener.getSelectedIndex() == -1) {
         return null;
      } else {
         DropEntry entry = bosses.get(listener.getSelectedIndex());
         MarketItem monster = this.gameData.definitions().getMonsters().get(entry.getMonsterId());
         return new BestiaryContext(entry, monster);
      }
   }

   /**
    * Higher level comes first because the ascending comparison is negated. Example: levels 300 and
    * 100 give Integer.compare = 1, negated to -1, so the level-300 boss sorts first. Equal levels
    * fall back to ascending localized name.
    */
   private int compareBosses(DropEntry first, DropEntry second) {
      MarketItem monsterA = this.gameData.definitions().getMonsters().get(first.getMonsterId());
      MarketItem monsterB = this.gameData.definitions().getMonsters().get(second.getMonsterId());
      MarketItem.Stats statsA = monsterA.getStats();
      MarketItem.Stats statsB = monsterB.getStats();
      int rankComparison = Integer.compare(statsA.getLevel(), statsB.getLevel());
      if (rankComparison != 0) {
         return -rankComparison;
      } else {
         Language language = this.settings.getLanguage();
         LocalizedText nameKeyA = monsterA.getName();
         String nameA = ItemText.localize(language, nameKeyA);
         LocalizedText nameKeyB = monsterB.getName();
         String nameB = ItemText.localize(language, nameKeyB);
         return nameA.compareTo(nameB);
      }
   }

   private Table createBestiaryTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("bestiary"), skin, "small")).row();
      table.add(this.createMonsterList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Non-boss counterpart of createBossList, with the same filtering lookup, its own tier icons
    * and its own details view.
    */
   private ScrollPanel createMonsterList(ProfileData profile, Skin skin) {
      Array<DropEntry> monsterEntries = new Array<>();

      for (DropEntry entry : profile.getMonstersList()) {
         MarketItem monster = this.gameData.definitions().getMonsters().get(entry.getMonsterId());
         if (!monster.getBoss()) {
            monsterEntries.add(entry);
         }
      }

      monsterEntries.sort((first, second) -> this.compareMonsters(first, second));
      Array<String> names = new Array<>();
      Array<WidgetGroup> icons = new Array<>();

      for (DropEntry entry : monsterEntries) {
         MarketItem monster = this.gameData.definitions().getMonsters().get(entry.getMonsterId());
         names.add(ItemText.localize(this.settings.getLanguage(), monster.getName()));
         WidgetGroup icon = BestiaryTierWidgets.createTierStack(entry, this.gameData, this.assets);
         icons.add(icon);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("monsterList");
      list.setItems(names);
      list.setIcons(icons);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<BestiaryContext> getter = () -> this.getSelectedMonster(monsterEntries, listener);
      list.addListener(DetailsRefreshKt.createDefaultAction(new BestiaryMonsterDetails(this.assets, this.settings, this.gameData, getter)));
      return new ScrollPanel(list, skin);
   }

   private BestiaryContext getSelectedMonster(Array<DropEntry> entries, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedMonster(entries, listener);
   }

   private BestiaryContext findSelectedMonster(Array<DropEntry> entries, ListSelectionListener<String> listener) {
      if (listener.getSelectedIndex() == -1) {
         return null;
      } else {
         DropEntry entry = entries.get(listener.getSelectedIndex());
         MarketItem monster = this.gameData.definitions().getMonsters().get(entry.getMonsterId());
         return new BestiaryContext(entry, monster);
      }
   }

   /**
    * Same rule as compareBosses: descending level, then ascending localized name.
    */
   private int compareMonsters(DropEntry a, DropEntry b) {
      MarketItem monsterA = this.gameData.definitions().getMonsters().get(a.getMonsterId());
      MarketItem monsterB = this.gameData.definitions().getMonsters().get(b.getMonsterId());
      MarketItem.Stats statsA = monsterA.getStats();
      MarketItem.Stats statsB = monsterB.getStats();
      int rankComparison = Integer.compare(statsA.getLevel(), statsB.getLevel());
      if (rankComparison != 0) {
         return -rankComparison;
      } else {
         Language language = this.settings.getLanguage();
         String nameA = ItemText.localize(language, monsterA.getName());
         String nameB = ItemText.localize(language, monsterB.getName());
         return nameA.compareTo(nameB);
      }
   }

   /**
    * The equipment page stacks the worn-items grid over a 170-slot, 9-column backpack panel at
    * preferred height 220. Both panels receive the level derived from experience for per-slot
    * setup.
    */
   private Table createEquipmentTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      int level = CoinMath.levelOf(profile.getCharacter().getExperience());
      Actor actor = createEquipmentGrid(profile.getEquipment(), level);
      actor.setName("equipmentItemPanel");
      Actor itemPanel = createItemPanel(profile.getBackpack(), 170, 9, new IntMap<>(), level);
      itemPanel.setName("backpackItemPanel");
      ScrollPane pane = new ScrollPanel(itemPanel, skin);
      pane.setFlickScroll(false);
      Table table = new Table();
      table.add(new Label(strings.get("equipment"), skin, "small")).row();
      table.add(actor).row();
      table.add(new Label(strings.get("backpack"), skin, "small")).row();
      table.add(pane).prefHeight(220.0F).row();
      return table;
   }

   /**
    * Equipment items carry their slot as an enum. Each becomes a count-1 ItemStack whose slot is
    * its EquipSlotIndex number, the same numbering that buildSlotRegions and indexItemsBySlot use.
    */
   private ItemPanel createEquipmentGrid(Loadout equipment, int level) {
      ItemList.Builder builder = ItemList.newBuilder();

      for (app.proto.Equipment.Item item : equipment.getItemsList()) {
         builder.addItem(
            ItemStack.newBuilder()
               .setItemId(item.getItemId())
               .setCount(1)
               .setAttributes(item.getAttributes())
               .setSlot(EquipSlotIndex.slotIndex(item.getSlot()))
         );
      }

      // The slots run from HEAD to PET_FOOD, the ones that EquipSlotIndex numbers. buildSlotRegions
      // likewise leaves out UNKNOWN_SLOT and the slots after PET_FOOD.
      int maxSlots = Placement.Slot.PET_FOOD_VALUE;
      return createItemPanel(builder.build(), maxSlots, 6, this.buildSlotRegions(), level);
   }

   /**
    * Maps each equipment slot index to its placeholder region from the skin, skipping UNKNOWN_SLOT
    * and any slot numbered above PET_FOOD_VALUE.
    */
   private IntMap<TextureRegion> buildSlotRegions() {
      IntMap<TextureRegion> regions = new IntMap<>();

      for (Placement.Slot slot : Placement.Slot.values()) {
         if (slot != Placement.Slot.UNKNOWN_SLOT && slot.getNumber() <= Placement.Slot.PET_FOOD_VALUE) {
            regions.put(EquipSlotIndex.slotIndex(slot), this.getEquipmentRegion(slot));
         }
      }

      return regions;
   }

   /**
    * Reads the skin's "equipment" region list and picks the entry at the slot's EquipSlotIndex, so
    * the order of that list has to follow the index numbering.
    */
   private TextureRegion getEquipmentRegion(Placement.Slot slot) {
      Array<TextureRegion> regions = this.assets.getSkin().getRegions("equipment");
      return regions.get(EquipSlotIndex.slotIndex(slot));
   }

   /**
    * width is the slot count passed to PanelOptions. The panel is filled with items keyed by slot,
    * an empty IntSet, IntMap and IntIntMap, and the given region map. Every slot's child then gets
    * RewardInitializer with a method reference, so the item is read from the slot when needed.
    */
   private ItemPanel createItemPanel(ItemList items, int width, int columns, IntMap<TextureRegion> map, int level) {
      AssetCatalog images = this.gameData.sprites().getItems();
      PanelOptions options = new PanelOptions().setSlotCount(width).setColumns(columns);
      Inventory inventory = this.gameData.definitions().getItems();
      ItemPanel panel = new ItemPanel(options, images, inventory, this.assets, this.settings, this.createEmptyListener());
      IntMap<ItemStack> itemsBySlot = this.indexItemsBySlot(items);
      panel.populate(itemsBySlot, new IntSet(), new IntMap<>(), new IntIntMap(), map);

      for (ItemSlot slot : panel.getSlots()) {
         int index = slot.getSlotIndex();
         // Relies on the panel's child at position slotIndex being that slot's actor.
         Actor child = panel.getChild(index);
         RewardInitializer.apply(child, this.assets, this.gameData, this.settings, level, slot::getItem);
      }

      return panel;
   }

   /**
    * Keys stacks by their slot field. If two stacks share a slot, the later one replaces the
    * earlier, so at most one item shows per slot.
    */
   private IntMap<ItemStack> indexItemsBySlot(ItemList stacks) {
      IntMap<ItemStack> bySlot = new IntMap<>();

      for (ItemStack stack : stacks.getItemList()) {
         bySlot.put(stack.getSlot(), stack);
      }

      return bySlot;
   }

   /**
    * Every callback is empty, so drops, selection changes and activations in these panels do
    * nothing.
    */
   private ItemDragListener createEmptyListener() {
      return new ItemDragListener() {
         @Override
         public void onDrop(ItemSlot source, ItemSlot target, ItemPanel panel) {
         }

         @Override
         public void onSelectionChanged() {
         }

         @Override
         public void onItemActivated(ItemSlot slot) {
         }
      };
   }

   /**
    * Left-side bid state. The current-bid row always shows and the instant-bid row only when that
    * price is nonzero. Three status labels appear when the listing has a buyer, when the viewer
    * holds the bid and when the viewer owns the character. The last two are coloured with
    * PriceUtils' primary and secondary colours.
    */
   private Table createBidTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      CharacterDetails character = profile.getCharacter();
      MarketListing listing = character.getListing();
      long currentBid = listing.getCurrentBid();
      long instantBid = listing.getInstantBid();
      Actor bidRow = this.createCoinRow(strings.get("currentBid"), skin, currentBid);
      bidRow.setName("bidTable");
      Actor instantBidRow = this.createCoinRow(strings.get("instantBid"), skin, instantBid);
      instantBidRow.setName("instantBidTable");
      Actor hasBuyerLabel = new Label(strings.get("hasBuyer"), skin, "small");
      hasBuyerLabel.setName("hasBuyerLabel");
      Actor ownsBidLabel = new Label(strings.get("ownsBid"), skin, "small");
      ownsBidLabel.setName("ownsBidLabel");
      Actor ownsPlayerLabel = new Label(strings.get("ownsPlayer"), skin, "small");
      ownsPlayerLabel.setName("ownsPlayerLabel");
      ownsBidLabel.setColor(PriceUtils.primaryColor);
      ownsPlayerLabel.setColor(PriceUtils.secondaryColor);
      Table table = new Table();
      table.setName("featuresTable");
      table.add(bidRow).growX().row();
      if (instantBid != 0L) {
         table.add(instantBidRow).growX().row();
      }

      if (listing.hasBuyer()) {
         table.add(hasBuyerLabel).row();
      }

      if (listing.getOwnBid()) {
         table.add(ownsBidLabel).row();
      }

      if (this.ownsCharacter(character.getName())) {
         table.add(ownsPlayerLabel).row();
      }

      return table;
   }

   /**
    * Case-sensitive exact match against every character on the session's account; an empty list
    * yields false. The same check picks the withdraw branch on the actions page.
    */
   private boolean ownsCharacter(String name) {
      for (CharacterInfo info : this.player.getCharacters()) {
         if (info.getName().equals(name)) {
            return true;
         }
      }

      return false;
   }

   private Table createSpellsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("spells"), skin, "small")).row();
      table.add(this.createSpellList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Spells are resolved from their ids in the definitions. Each icon is looked up by spell id in
    * the spell sprite catalog.
    */
   private ScrollPanel createSpellList(ProfileData profile, Skin skin) {
      Array<SpellInfo> spells = new Array<>();

      for (int spellId : profile.getSpells().getSpellIdsList()) {
         spells.add(this.gameData.definitions().getSpells().get(spellId));
      }

      spells.sort((first, second) -> this.compareSpells(first, second));
      Array<String> names = new Array<>();
      Array<Image> icons = new Array<>();
      AssetCatalog spellImages = this.gameData.sprites().getSpells();

      for (SpellInfo spell : spells) {
         names.add(this.getSpellName(spell));
         Image icon = ItemIconLookup.findIcon(spellImages, spell.getId());
         icons.add(icon);
      }

      SelectableList<String> list = new SelectableList<>(skin);
      list.setName("spellList");
      list.setItems(names);
      list.setIcons(icons);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<SpellPair> selectedSpell = () -> this.getSelectedSpell(spells, listener);
      list.addListener(DetailsRefreshKt.createDefaultAction(new SpellDetailsView(this.assets, this.settings, selectedSpell)));
      return new ScrollPanel(list, skin);
   }

   private SpellPair getSelectedSpell(Array<SpellInfo> spells, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedSpell(spells, listener);
   }

   private SpellPair findSelectedSpell(Array<SpellInfo> spells, ListSelectionListener<String> listener) {
      int index = listener.getSelectedIndex();
      if (index == -1) {
         return null;
      }
      // The first SpellPair value is left null; only the definition is supplied.
      return new SpellPair(null, spells.get(index));
   }

   private String getSpellName(SpellInfo spell) {
      Language language = this.settings.getLanguage();
      LocalizedText nameKey = spell.getName();
      return ItemText.localize(language, nameKey);
   }

   /**
    * Sort key first, then lower required level first. Names are never compared.
    */
   private int compareSpells(SpellInfo first, SpellInfo second) {
      int keyComparison = first.getSortKey().compareTo(second.getSortKey());
      if (keyComparison != 0) {
         return keyComparison;
      } else {
         int levelA = first.getRequiredLevel();
         int levelB = second.getRequiredLevel();
         return Integer.compare(levelA, levelB);
      }
   }

   private Table createQuestsTable(ProfileData profile, LocalizedStrings strings, Skin skin) {
      Table table = new Table();
      table.add(new Label(strings.get("quests"), skin, "small")).row();
      table.add(this.createQuestList(profile, skin)).growX().prefHeight(340.0F).row();
      return table;
   }

   /**
    * Quest entries from the profile, sorted by localized quest name and shown in the dense list
    * style without icons.
    */
   private ScrollPanel createQuestList(ProfileData profile, Skin skin) {
      Array<InventoryEntry> quests = new Array<>();

      for (InventoryEntry entry : profile.getQuests().getEntriesList()) {
         quests.add(entry);
      }

      quests.sort((first, second) -> this.compareQuests(first, second));
      Array<String> names = new Array<>();

      for (InventoryEntry entry : quests) {
         names.add(this.getQuestName(entry));
      }

      SelectableList<String> list = new SelectableList<>(skin, "dense");
      list.setName("questList");
      list.setItems(names);
      ListSelectionListener<String> listener = new ListSelectionListener<>(list);
      list.addListener(listener);
      Callable<QuestPair> selectedQuest = () -> this.getSelectedQuest(quests, listener);
      // The context gives the listed character's level and vocation, but answers isPremium from
      // the viewing session's player; isGlobalWarActive is fixed at false. Level and premium are
      // recomputed on every call.
      list.addListener(DetailsRefreshKt.createDefaultAction(new QuestDetailsView(this.assets, this.gameData, this.settings, selectedQuest, new QuestContext() {
         @Override
         public int getLevel() {
            return CoinMath.levelOf(profile.getCharacter().getExperience());
         }

         @Override
         public Hero.HeroClass getActiveQuestLine() {
            return Hero.HeroClass.forNumber(profile.getCharacter().getVocation());
         }

         @Override
         public boolean isPremium() {
            return PremiumUtil.isPremiumActive(CharacterMarketDetailsScreen.this.player, CharacterMarketDetailsScreen.this.clock);
         }

         @Override
         public boolean isGlobalWarActive() {
            return false;
         }
      })));
      return new ScrollPanel(list, skin);
   }

   private QuestPair getSelectedQuest(Array<InventoryEntry> quests, ListSelectionListener<String> listener) throws Exception {
      return this.findSelectedQuest(quests, listener);
   }

   /**
    * Pairs the quest definition, looked up by id, with the owned entry; returns null when nothing
    * is selected.
    */
   private QuestPair findSelectedQuest(Array<InventoryEntry> quests, ListSelectionListener<String> listener) {
      int index = listener.getSelectedIndex();
      if (index == -1) {
         return null;
      }
      InventoryEntry entry = quests.get(index);
      return new QuestPair(this.gameData.definitions().getQuests().get(entry.getQuestId()), entry);
   }

   private int compareQuests(InventoryEntry first, InventoryEntry second) {
      String nameA = this.getQuestName(first);
      String nameB = this.getQuestName(second);
      return nameA.compareTo(nameB);
   }

   private String getQuestName(InventoryEntry entry) {
      MapChangeCollection quest = this.gameData.definitions().getQuests().get(entry.getQuestId());
      return ItemText.localize(this.settings.getLanguage(), quest.getName());
   }

   /**
    * Creates a new wait dialog on the background stage each time and stores it. The result handler
    * for the request then clears that dialog's content and reuses it for the outcome.
    */
   private void showPleaseWaitDialog() {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetailsDialog");
      Skin skin = this.assets.getSkin();
      this.waitDialog = new AppDialog(strings.get("title"), skin);
      this.waitDialog.setName("characterMarketPlayerDetailsDialog");
      this.waitDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
      this.waitDialog.show(this.backgroundStage);
   }

   /**
    * fee appears only in the confirmation text; confirmBid forwards just the character and the
    * price.
    */
   private void showBidConfirmation(String character, long price, long fee) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
      String text = Formatter.format(strings.get("confirmBid"), Formatter.formatNumber(price), character, Formatter.formatNumber(fee));
      ConfirmDialogs.showConfirmText(this.backgroundStage, this.assets, text, () -> this.confirmBid(character, price));
   }

   /**
    * Target of the stage supplier handed to StartupCheckTask in placeBid.
    */
   private Stage getBidStage() {
      return this.backgroundStage;
   }

   private void confirmBid(String character, long price) {
      this.placeBid(character, price);
   }

   private void showInstantBidConfirmation(String character, long price) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
      String text = Formatter.format(strings.get("confirmInstantBid"), character, Formatter.formatNumber(price));
      ConfirmDialogs.showConfirmText(this.backgroundStage, this.assets, text, () -> this.confirmInstantBid(character, price));
   }

   private void confirmInstantBid(String character, long price) {
      this.placeBid(character, price);
   }

   /**
    * Shared by normal and instant bids. Nothing is sent when
    * StartupCheckTask.canAffordWithTransfer rejects the price; that task also receives
    * setNextScreen as a callback. Otherwise it runs the same token, send, watch and wait-dialog
    * sequence as the other actions.
    */
   private void placeBid(String characterName, long price) {
      if (!new StartupCheckTask(this.assets, () -> this.getBidStage(), this.player, this.session, this::setNextScreen).canAffordWithTransfer(price)) {
         return;
      }
      byte[] encryptedKey = this.apiClient.getSecurity().getCodec().encrypt(this.player.getLoginKey().toByteArray());
      ClientMessage message = ClientMessage.newBuilder().setCharacterMarket(MarketRequest.newBuilder()
         .setPlaceBid(PlaceBidRequest.newBuilder().setToken(ByteString.copyFrom(encryptedKey)).setCharacterName(characterName).setPrice(price)))
         .build();
      this.apiClient.send(message);
      this.errorTracker.addWatcher(new MarketItemFilter(MarketReply.Type.PLACE_BID_ON_CHARACTER_MARKET) {
         @Override
         protected void onChange(ServerMessage.Response response) {
            CharacterMarketDetailsScreen.this.showBidResult(response.getMarketResponse().getPlaceBid(), price);
         }
      });
      this.showPleaseWaitDialog();
   }

   /**
    * Only SUCCESSFUL counts as success; any other non-sync status shows the tinted otherError
    * text. On success the message key is buySucceeded when the reply marks a buy, otherwise
    * bidSucceeded.
    */
   private void showBidResult(PlaceBidResponse response, long price) {
      if (response.getStatus() == PlaceBidResponse.Status.OUT_OF_SYNC) {
         ConnectionStatusDialogs.showOutOfSync(this, this.assets);
      } else {
         LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetailsDialog");
         Skin skin = this.assets.getSkin();
         boolean succeeded = response.getStatus() == PlaceBidResponse.Status.SUCCESSFUL;
         String message = strings.get(succeeded ? (response.getBuy() ? "buySucceeded" : "bidSucceeded") : "otherError");
         Label label = new Label(message, skin, "small");
         ActorTint.tintConditional(!succeeded, label);
         Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
         closeButton.setName("closeButton");
         Table content = this.waitDialog.getUpdatedContentTable();
         content.clearChildren();
         content.add(label).row();
         content.add(closeButton).padTop(4.0F);
         // Only on success is the wallet debited locally by the bid price, with a null tag. A
         // successful buy also appends the character returned by the server to the session's list.
         CoinWallet wallet = this.player.getWallet();
         if (succeeded) {
            wallet.spendCoins(price, null);
            if (response.getBuy()) {
               this.player.getCharacters().add(response.getCharacter());
            }
         }

         // Chosen from the reply's buy flag regardless of success. A buy leads to the account
         // actions panel; anything else reopens this details screen.
         Class<? extends BaseScreen> nextScreen = response.getBuy() ? AccountActionsPanel.class : CharacterMarketDetailsScreen.class;
         closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
               CharacterMarketDetailsScreen.this.setNextScreen(nextScreen);
            }
         });
      }
   }

   /**
    * The confirmation text takes the character first and the fee second.
    */
   private void showWithdrawConfirmation(String character, long price) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
      String text = Formatter.format(strings.get("confirmWithdraw"), character, Formatter.formatNumber(price));
      ConfirmDialogs.showConfirmText(this.backgroundStage, this.assets, text, () -> this.confirmWithdraw(character, price));
   }

   private Stage getWithdrawStage() {
      return this.backgroundStage;
   }

   private void confirmWithdraw(String character, long price) {
      this.removeFromMarket(character, price);
   }

   /**
    * Checks affordability with canAffordCoins rather than the transfer variant used for bids. The
    * fee travels as the RemoveRequest price.
    */
   private void removeFromMarket(String characterName, long price) {
      StartupCheckTask check = new StartupCheckTask(this.assets, () -> this.getWithdrawStage(), this.player, this.session, this::setNextScreen);
      if (check.canAffordCoins(price)) {
         byte[] encryptedKey = this.apiClient.getSecurity().getCodec().encrypt(this.player.getLoginKey().toByteArray());
         ClientMessage message = ClientMessage.newBuilder().setCharacterMarket(MarketRequest.newBuilder()
            .setRemove(RemoveRequest.newBuilder().setToken(ByteString.copyFrom(encryptedKey)).setCharacterName(characterName).setPrice(price)))
            .build();
         this.apiClient.send(message);
         this.errorTracker.addWatcher(new MarketItemFilter(MarketReply.Type.REMOVE_FROM_CHARACTER_MARKET) {
            @Override
            protected void onChange(ServerMessage.Response response) {
               CharacterMarketDetailsScreen.this.showRemoveResult(response.getMarketResponse().getRemove(), characterName, price);
            }
         });
         this.showPleaseWaitDialog();
      }
   }

   /**
    * On success the fee is debited under the withdraw_char_in_market tag and the character is
    * marked inactive locally. The close button then goes to the market list after a removal, and
    * back to this screen otherwise.
    */
   private void showRemoveResult(RemoveResponse response, String characterName, long price) {
      if (response.getStatus() == RemoveResponse.Status.OUT_OF_SYNC) {
         ConnectionStatusDialogs.showOutOfSync(this, this.assets);
      } else {
         LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetailsDialog");
         Skin skin = this.assets.getSkin();
         boolean succeeded = response.getStatus() == RemoveResponse.Status.SUCCESSFUL;
         String message = strings.get(succeeded ? "removalSucceeded" : "otherError");
         Label label = new Label(message, skin, "small");
         ActorTint.tintConditional(!succeeded, label);
         Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
         closeButton.setName("closeButton");
         Table content = this.waitDialog.getUpdatedContentTable();
         content.clearChildren();
         content.add(label).row();
         content.add(closeButton).padTop(4.0F);
         CoinWallet wallet = this.player.getWallet();
         if (succeeded) {
            wallet.spendCoins(price, "withdraw_char_in_market");
            this.deactivateCharacter(characterName);
         }

         boolean removed = succeeded;
         closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
               CharacterMarketDetailsScreen.this.setNextScreen(removed ? CharacterMarketScreen.class : CharacterMarketDetailsScreen.class);
            }
         });
      }
   }

   /**
    * Protobuf messages are immutable, so each matching entry is rebuilt with active set to false
    * and written back at the same index. The loop does not stop at the first match, so every entry
    * with that name is updated.
    */
   private void deactivateCharacter(String characterName) {
      List<CharacterInfo> characters = this.player.getCharacters();

      for (int i = 0; i < characters.size(); i++) {
         CharacterInfo info = characters.get(i);
         if (info.getName().equals(characterName)) {
            CharacterInfo updated = info.toBuilder().setActive(false).build();
            characters.set(i, updated);
         }
      }
   }

   /**
    * Mirrors the withdraw confirmation, using the cancel-bid text.
    */
   private void showCancelBidConfirmation(String character, long price) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetails");
      String text = Formatter.format(strings.get("confirmCancelBid"), character, Formatter.formatNumber(price));
      ConfirmDialogs.showConfirmText(this.backgroundStage, this.assets, text, () -> this.confirmCancelBid(character, price));
   }

   private Stage getCancelStage() {
      return this.backgroundStage;
   }

   private void confirmCancelBid(String character, long price) {
      this.cancelBid(character, price);
   }

   /**
    * Sends the cancellation only after canAffordCoins accepts the fee, which the request carries
    * as its price.
    */
   private void cancelBid(String characterName, long price) {
      if (!new StartupCheckTask(this.assets, () -> this.getCancelStage(), this.player, this.session, this::setNextScreen).canAffordCoins(price)) {
         return;
      }
      byte[] encryptedKey = this.apiClient.getSecurity().getCodec().encrypt(this.player.getLoginKey().toByteArray());
      ClientMessage message = ClientMessage.newBuilder().setCharacterMarket(MarketRequest.newBuilder()
         .setCancelBid(CancelBidRequest.newBuilder().setToken(ByteString.copyFrom(encryptedKey)).setCharacterName(characterName).setPrice(price)))
         .build();
      this.apiClient.send(message);
      this.errorTracker.addWatcher(new MarketItemFilter(MarketReply.Type.CANCEL_BID_ON_CHARACTER_MARKET) {
         @Override
         protected void onChange(ServerMessage.Response response) {
            CharacterMarketDetailsScreen.this.showCancelBidResult(response.getMarketResponse().getCancelBid(), price);
         }
      });
      this.showPleaseWaitDialog();
   }

   /**
    * On success the fee is debited under the cancel_char_market_bid tag. Close reopens this
    * details screen whatever the outcome.
    */
   private void showCancelBidResult(CancelBidResponse response, long price) {
      if (response.getStatus() == CancelBidResponse.Status.OUT_OF_SYNC) {
         ConnectionStatusDialogs.showOutOfSync(this, this.assets);
      } else {
         LocalizedStrings strings = new LocalizedStrings(this.assets, "CharacterMarketPlayerDetailsDialog");
         Skin skin = this.assets.getSkin();
         boolean succeeded = response.getStatus() == CancelBidResponse.Status.SUCCESSFUL;
         String message = strings.get(succeeded ? "cancellationSucceeded" : "otherError");
         Label label = new Label(message, skin, "small");
         ActorTint.tintConditional(!succeeded, label);
         Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
         closeButton.setName("closeButton");
         Table content = this.waitDialog.getUpdatedContentTable();
         content.clearChildren();
         content.add(label).row();
         content.add(closeButton).padTop(4.0F);
         CoinWallet wallet = this.player.getWallet();
         if (succeeded) {
            wallet.spendCoins(price, "cancel_char_market_bid");
         }

         closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
               CharacterMarketDetailsScreen.this.setNextScreen(CharacterMarketDetailsScreen.class);
            }
         });
      }
   }
}
