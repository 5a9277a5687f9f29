/*
 * Builds a searchable market catalogue in which a name field, a sort box and several filter boxes
 * all feed one refresh routine. That routine rebuilds the item list whenever any control changes.
 * Each refresh sorts every item definition, tests it against all active filters and fills the
 * list. It keeps a parallel list of item records so a row index can be turned back into an item,
 * and an optional first row shows the player's shop coins, backed by a null record. Selecting a
 * row opens a MarketPanel2 for that item, and hiding the panel closes the last opened dialog.
 */
package app.screen;

import app.util.AdminResponseText;
import app.util.ArrayConverter;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import advertising.AdManager;

import app.data.ItemDefs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import app.proto.ItemProto;
import app.proto.MarketMessages;

import game.hero.HeroProto;


import app.battle.ShopFilters;

import app.client.ItemIconLookup;
import app.client.InventoryOps;
import app.client.ItemText;
import app.client.ProtoTypeLabelLoader;

import app.ui3.CenteredCheckBox;
import app.ui3.ListSelectionListener;
import app.ui3.Separator;
import app.widgets.SelectableList;
import app.ui3.TextChangeListener;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.widgets.ScrollPanel;

import app.panel.BasePanel;
import app.context.GameContext;

import app.assets.AssetCatalog;

import ui.details.RewardInitializer;

import app.filter.AllFilter;
import app.filter.BackpackFilter;
import app.filter.CardFilter;
import app.filter.ChestFilter;
import app.filter.FeetFilter;
import app.filter.FingerFilter;
import app.filter.FishingRodFilter;
import app.filter.FoodFilter;
import app.filter.HeadFilter;
import app.filter.ItemFilter;
import app.filter.LegFilter;
import app.filter.NeckFilter;
import app.filter.OtherFilter;
import app.filter.PetFoodFilter;
import app.filter.ShieldFilter;
import app.filter.ShopCoinsFilter;
import app.filter.SpellBookFilter;
import app.filter.TeleportFilter;
import app.filter.ToolFilter;
import app.filter.WeaponFilter;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The market item search panel.
 */
public class MarketSearchTab extends BasePanel {
    /** The list containing the available filters. */
    private SelectBox<String> filterTypeBox;

    /** The filter for the item's energies. */
    private SelectBox<String> energiesBox;

    /** The filter for the item's vocations. */
    private SelectBox<String> vocationsBox;

    /** The filter for the item's rarities. */
    private SelectBox<String> raritiesBox;

    /** The filter for the item's availabilities. */
    private SelectBox<String> availabilityBox;

    /** The filter for including the user's owned items only. */
    private CenteredCheckBox ownedItemsCheckBox;

    /** The filter used to display only items matching it. */
    private TextInput nameField;

    /** The item sorter selection box. */
    private SelectBox<String> sortBox;

    /** The list of matching items. */
    private SelectableList<String> itemList;

    /** A cached list of filters. */
    private final List<ItemFilter> filters;

    /** A list of all visible items. */
    private final List<ItemDefs.ItemRecord> visibleItems;

    private final AdManager collator;

    /**
     * The most recently opened item detail dialog, which onHide closes; it stays null until a row
     * has been selected once.
     */
    private MarketPanel2 activeDialog;
    /**
     * Game settings, read for the display language used to localize and collate item names.
     */
    private final app.client.GameSettings locale = preferences;

    /**
     * Only fetches the context's AdManager and creates the empty caches; the widgets are built
     * later in createContent.
     */
    public MarketSearchTab(GameContext ctx) {
        super(ctx);
        collator = ctx.getAdManager();
        filters = new ArrayList<>();
        visibleItems = new ArrayList<>();
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "MarketItemSearch").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_market"));
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings loc = new LocalizedStrings(assets, "MarketItemSearch");
        AdminResponseText loader = new ProtoTypeLabelLoader(assets);
        Skin skin = assets.getSkin();

        filterTypeBox = new SelectBox<>(skin);
        filterTypeBox.setName("filterTypeSelectBox");
        // The order of these filters must match the labels added to filterItems below, because
        // refreshItemList picks a filter with filters.get(filterTypeBox.getSelectedIndex()); index
        // 0 pairs AllFilter with the "all" label.
        filters.add(new AllFilter());
        filters.add(new FoodFilter());
        filters.add(new OtherFilter());
        filters.add(new CardFilter());
        filters.add(new TeleportFilter());
        filters.add(new ShopCoinsFilter());
        filters.add(new HeadFilter());
        filters.add(new ChestFilter());
        filters.add(new NeckFilter());
        filters.add(new PetFoodFilter());
        filters.add(new ShieldFilter());
        filters.add(new SpellBookFilter());
        filters.add(new WeaponFilter());
        filters.add(new LegFilter());
        filters.add(new ToolFilter());
        filters.add(new FingerFilter());
        filters.add(new FeetFilter());
        filters.add(new FishingRodFilter());
        filters.add(new BackpackFilter());

        Array<String> filterItems = new Array<>();
        filterItems.add(loc.get("all"));
        filterItems.add(loc.get("foods"));
        filterItems.add(loc.get("others"));
        filterItems.add(loc.get("cards"));
        filterItems.add(loc.get("teleports"));
        filterItems.add(loc.get("shopCoins"));
        filterItems.add(loc.get("heads"));
        filterItems.add(loc.get("chests"));
        filterItems.add(loc.get("necks"));
        filterItems.add(loc.get("petFoods"));
        filterItems.add(loc.get("shields"));
        filterItems.add(loc.get("spellBooks"));
        filterItems.add(loc.get("weapons"));
        filterItems.add(loc.get("legs"));
        filterItems.add(loc.get("tools"));
        filterItems.add(loc.get("fingers"));
        filterItems.add(loc.get("feets"));
        filterItems.add(loc.get("fishingRods"));
        filterItems.add(loc.get("backpacks"));
        filterTypeBox.setItems(filterItems);

        Array<String> modeItemsList = new Array<>();
        modeItemsList.add(loc.get("allEnergies"));
        // Index 0 is the all-energies entry, so the ItemMode at position i of values() sits at box
        // index i + 1; refreshItemList passes the raw box index on to ShopFilters.
        for (ItemProto.ItemDefinition.ItemMode mode : ItemProto.ItemDefinition.ItemMode.values()) {
            modeItemsList.add(loader.getLabel(mode));
        }
        energiesBox = new SelectBox<>(skin);
        energiesBox.setName("energiesSelectBox");
        energiesBox.setItems(modeItemsList);

        Array<String> rarities = new Array<>();
        rarities.add(loc.get("allRarities"));
        for (ItemProto.ItemAttributes.ItemTier tier : ItemProto.ItemAttributes.ItemTier.values()) {
            // Skipping UNKNOWN means box positions after the all-rarities entry follow only the
            // remaining tiers, not every value of the enum.
            if (tier != ItemProto.ItemAttributes.ItemTier.UNKNOWN) {
                String rarityName = loader.getLabel(tier);
                rarities.add(rarityName);
            }
        }
        raritiesBox = new SelectBox<>(skin);
        raritiesBox.setName("raritiesSelectBox");
        raritiesBox.setItems(rarities);

        availabilityBox = new SelectBox<>(skin);
        availabilityBox.setName("availabilitiesSelectBox");
        // Three fixed entries whose index (0 all, 1 buy, 2 sell) goes to ShopFilters.matchesFilter
        // together with the player's buy and sell item ids.
        availabilityBox.setItems(new String[] {
            loc.get("allAvailabilities"), loc.get("availableToBuy"), loc.get("availableToSell")});

        Array<String> vocationsItemsList = new Array<>();
        vocationsItemsList.add(loc.get("allVocations"));
        for (HeroProto.Hero.HeroClass vocation : HeroProto.Hero.HeroClass.values()) {
            // As with rarities, UNKNOWN is left out, so the box lists only the remaining classes
            // after the all-vocations entry.
            if (vocation != HeroProto.Hero.HeroClass.UNKNOWN) {
                String profName = loader.getLabel(vocation);
                vocationsItemsList.add(profName);
            }
        }
        vocationsBox = new SelectBox<>(skin);
        vocationsBox.setName("vocationsSelectBox");
        vocationsBox.setItems(vocationsItemsList);

        nameField = TextFieldFactory.createTextField("", assets);
        nameField.setName("nameTextField");
        nameField.setMessageText(loc.get("name"));

        // Index 0 sorts by name and any other index by item power; compareItems reads this index
        // on every comparison.
        Array<String> sortItems = new Array<>();
        sortItems.add(loc.get("byName"));
        sortItems.add(loc.get("byLevel"));
        sortBox = new SelectBox<>(skin);
        sortBox.setName("sortSelectBox");
        sortBox.setItems(sortItems);

        ownedItemsCheckBox = new CenteredCheckBox(loc.get("ownedItems"), skin);
        ownedItemsCheckBox.setName("ownedItemsCheckBox");

        Table leftSide = new Table();
        leftSide.add(new Label(loc.get("sort"), skin, "small")).row();
        leftSide.add(sortBox).width(186.25f).row();
        leftSide.add(new Label(loc.get("filters"), skin, "small")).padTop(4).row();
        leftSide.add(filterTypeBox).width(186.25f).row();
        leftSide.add(energiesBox).width(186.25f).padTop(4).row();
        leftSide.add(vocationsBox).width(186.25f).padTop(4).row();
        leftSide.add(raritiesBox).width(186.25f).padTop(4).row();
        leftSide.add(availabilityBox).width(186.25f).padTop(4).row();
        leftSide.add(ownedItemsCheckBox).width(186.25f).padTop(4);

        itemList = new SelectableList<>(skin);
        itemList.setName("unitList");
        // Allows an empty selection, so no row is selected until the player picks one.
        itemList.getSelection().setRequired(false);
        ScrollPanel listPanel = new ScrollPanel(itemList, skin, "semiTransparent");

        Table rightSide = new Table();
        rightSide.add(nameField).growX().row();
        rightSide.add(listPanel).prefWidth(528.5f).prefHeight(385.0f).padTop(4);

        Table panel = new Table();
        panel.defaults().top();
        panel.add(rightSide);
        panel.add(new Separator(skin)).growY().pad(10);
        panel.add(leftSide);

        // Every control, including each keystroke in the name field, triggers a full refresh;
        // nothing is cached between refreshes.
        nameField.addListener(new TextChangeListener() {
            @Override
            public void onTextChanged() {
                refreshItemList();
            }
        });

        ChangeListener filterListener = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                refreshItemList();
            }
        };
        filterTypeBox.addListener(filterListener);
        vocationsBox.addListener(filterListener);
        energiesBox.addListener(filterListener);
        raritiesBox.addListener(filterListener);
        availabilityBox.addListener(filterListener);
        sortBox.addListener(filterListener);
        ownedItemsCheckBox.addListener(filterListener);

        // The reported index is a row index, which refreshItemList keeps aligned with
        // visibleItems.
        ListSelectionListener selectionListener = new ListSelectionListener<String>(itemList) {
            @Override
            public void onSelected(String inner, int index) {
                openItemDetail(index);
            }
        };
        itemList.addListener(selectionListener);
        // The details helper gets a callback that turns the current selection into a one-item
        // stack through getItemStack.
        RewardInitializer.attach(itemList, game, assets,
            context, locale, () -> getSelectedItemStack(selectionListener));

        // Initial fill; when no active mount is set it does nothing, and the list stays empty
        // until a control changes.
        refreshItemList();
        return panel;
    }

    @Override
    protected void onHide() {
        if (activeDialog != null) {
            activeDialog.close();
        }
    }

    /**
     * Returns null when the selected row is the shop coins row, as getItemStack does for a null
     * record.
     */
    private ItemProto.ItemStack getSelectedItemStack(ListSelectionListener listener) throws Exception {
        return getItemStack(listener.getSelectedIndex());
    }

    private void openItemDetail(int index) {
        // visibleItems.get(index) relies on the list rows and visibleItems having been filled
        // together in refreshItemList.
        activeDialog = new MarketPanel2(context, visibleItems.get(index));
        windows.show(activeDialog);
    }

    private void refreshItemList() {
        // While no active mount is set nothing is rebuilt, and the previous rows and visibleItems
        // stay as they were.
        if (game.getActiveMount() == null) {
            return;
        }

        // The filter is chosen by position, so this only works while filters and the filter box
        // labels are in the same order.
        ItemFilter itemFilter = filters.get(filterTypeBox.getSelectedIndex());
        Array<String> itemTexts = new Array<>();
        Array<Image> itemIcons = new Array<>();
        LocalizedStrings loc = new LocalizedStrings(assets, "MarketItemSearch");
        // loc and skin still use the field assets here; the local assets declared further down
        // only shadows it from that point on.
        Skin skin = assets.getSkin();
        // The query is lowercased once with Locale.ROOT, and matchesQuery lowercases names the
        // same way, so the comparison ignores case.
        String filterName = nameField.getText().toLowerCase(Locale.ROOT);
        visibleItems.clear();

        // The coins label carries the wallet balance as a suffix and the query is matched against
        // the whole label; it is added first with a null record, so it is row 0 whenever it
        // appears.
        String shopCoins = formatWithCount(loc.get("shopCoins"), game.getWallet().getShopCoins());
        if (itemFilter.includesShopCoins() && shopCoins.toLowerCase(Locale.ROOT).contains(filterName)) {
            itemTexts.add(shopCoins);
            itemIcons.add(new Image(skin.getRegion("icon_kakele_coins")));
            visibleItems.add(null);
        }

        // Sort all items by the selected order.
        final Collator coll = Collator.getInstance(locale.getLanguage().getLocale());
        // Sorting happens before filtering so the surviving rows keep the chosen order; the
        // collator uses the display language's locale.
        Array<ItemDefs.ItemRecord> items = context.getData().definitions().getItems().values().toArray();
        items.sort((a, b) -> compareForSort(coll, a, b));

        // Find those matching the current filters.
        AssetCatalog assets = context.getData().sprites().getItems();
        IntMap inventory = game.getStorage();
        // Each index counts the all entry at 0 and is passed to ShopFilters unchanged.
        int energy = energiesBox.getSelectedIndex();
        int vocation = vocationsBox.getSelectedIndex();
        int rarity = raritiesBox.getSelectedIndex();
        int available = availabilityBox.getSelectedIndex();
        boolean onlyOwned = ownedItemsCheckBox.isChecked();
        MarketMessages.OfferQuery.PlayerMarketEntry marketEntry = context.getWorld().getMarket().getPlayerEntry();
        // The player's own market entry gives the ids they are selling and buying, which the
        // availability check needs.
        IntSet itemsToSell = ArrayConverter.toIntSet(marketEntry.getSellItemIdsList());
        IntSet itemsToBuy = ArrayConverter.toIntSet(marketEntry.getBuyItemIdsList());
        for (ItemDefs.ItemRecord item : items) {
            String itemName = getItemLabel(item);
            // Matching runs against the full label, count suffix included, so a query of digits
            // can also hit the owned count.
            boolean nameMatch = matchesQuery(itemName, filterName);
            boolean rarityMatch = ShopFilters.matchesRarity(energy, item);
            boolean vocationMatch = ShopFilters.matchesCategory(vocation, item);
            boolean tierMatch = ShopFilters.matchesTier(rarity, item);
            boolean availMatch = ShopFilters.matchesFilter(available, item, itemsToSell, itemsToBuy);
            boolean block = itemFilter.accepts(item);
            // With the checkbox off this is true without counting; otherwise at least one stored
            // item of this id is required.
            boolean owned = !onlyOwned || InventoryOps.countItemsOfType(item.getId(), inventory.values()) > 0;
            // A label, its icon and its record are appended together, keeping the three arrays
            // aligned by index.
            if (block && nameMatch && rarityMatch && vocationMatch && tierMatch && availMatch && owned) {
                itemTexts.add(itemName);
                itemIcons.add(ItemIconLookup.findIcon(assets, item.getId()));
                visibleItems.add(item);
            }
        }

        // Texts and icons have the same length, including the coins row, so each row gets its own
        // icon.
        itemList.setItems(itemTexts);
        itemList.setIcons(itemIcons);
    }

    /**
     * Builds the list label from the localized name plus the stored count; a count of 0 gives just
     * the name.
     */
    private String getItemLabel(ItemDefs.ItemRecord item) {
        int count = InventoryOps.countItemsOfType(item.getId(), game.getStorage().values());
        String name = ItemText.localize(locale.getLanguage(), item.getName());
        return formatWithCount(name, count);
    }

    private boolean matchesQuery(String itemName, String query) {
        // NFD splits accented letters into a base letter and combining marks, and removing every
        // non-ASCII character drops the marks, so "poção" becomes "pocao". The query itself is not
        // stripped, so a query typed with accents matches only the lowercased name.
        String lowerCase = itemName.toLowerCase(Locale.ROOT);
        String stripped = Normalizer.normalize(lowerCase, Normalizer.Form.NFD)
            .replaceAll("[^\\p{ASCII}]", "");
        return lowerCase.contains(query) || stripped.contains(query);
    }

    private String formatWithCount(String base, long count) {
        // A zero count adds no suffix; any other count, negative included, adds the formatted
        // number in parentheses.
        String suffix = count != 0 ? Formatter.format(" (%s)", Formatter.formatNumber(count)) : "";
        return base + suffix;
    }

    private int compareForSort(Collator coll, ItemDefs.ItemRecord a, ItemDefs.ItemRecord b) {
        return compareItems(a, b, coll);
    }

    private int compareItems(ItemDefs.ItemRecord a, ItemDefs.ItemRecord b, Collator coll) {
        Language language = locale.getLanguage();
        String nameA = ItemText.localize(language, a.getName());
        String nameB = ItemText.localize(language, b.getName());
        // The name comparison is needed in both modes, either as the result or as the tie-breaker.
        int res = coll.compare(nameA, nameB);
        if (sortBox.getSelectedIndex() == 0) {
            return res;
        } else {
            // b minus a puts higher power first: powers 10 for a and 25 for b give 15, so b sorts
            // before a; equal powers fall back to the name order.
            int diff = ShopFilters.getItemPower(b) - ShopFilters.getItemPower(a);
            return diff != 0 ? diff : res;
        }
    }

    private ItemProto.ItemStack getItemStack(int row) {
        // A null record marks the shop coins row, which has no item stack.
        ItemDefs.ItemRecord item = visibleItems.get(row);
        if (item == null) {
            return null;
        }

        // Always a single item, whatever count the player holds.
        return ItemProto.ItemStack.newBuilder()
            .setItemId(item.getId())
            .setCount(1)
            .build();
    }
}
