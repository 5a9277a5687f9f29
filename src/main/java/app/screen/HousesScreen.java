/*
 * Lists the houses of the current world pool sorted by localized name, tints owned houses gray and
 * badges discounted ones; choosing a row opens a HousePage. createContent shows a waiting label
 * inside a container. The list replaces that label when needsRebuild sees a change through the
 * house property watchers. onShow sends a house data request unless ownership already holds data,
 * and every needsRebuild call refreshes the last opened HousePage.
 */
package app.screen;

import advertising.AdManager;

import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.proto.ClientMessage;
import app.proto.HouseData;
import app.proto.ActionCosts.AttributeSet.AttributeField;

import app.util.Colors2;
import app.client.ItemText;

import app.ui3.ListSelectionListener;
import app.ui3.RegionImage;

import app.state.HouseOwnership;

import app.panel.BasePanel;
import app.context.GameContext;

import app.util.LocalizedStrings;

import events.MapEventData.HouseEntry;
import events.MapEventData.MapEventCatalog;

import app.data.CatalogMap;

import app.property.watch.PropertyWatchers;

public class HousesScreen extends BasePanel {
    private final app.client.GameSettings gameLocale = preferences;
    private final app.net.ActionQueue network = connection;
    private final core.EventBus navigator = windows;
    private final GameContext host = context;
    private final AdManager adManager;
    private final PropertyWatchers watchers;

    private Container<Actor> container;
    /**
     * Most recently opened house page; needsRebuild refreshes it, and each new selection replaces
     * it.
     */
    private HousePage housePage;

    public HousesScreen(GameContext gameContext) {
        super(gameContext);

        adManager = gameContext.getAdManager();
        // needsRebuild rebuilds the list only when these watchers' updateAll returns true.
        watchers = new PropertyWatchers(game, PropertyWatchers.PropertyKind.HOUSES);
    }

    private void buildHouseList() {
        Skin skin = assets.getSkin();
        HouseOwnership ownership = game.getHouseOwnership();

        // Owned item ids go into a set so each icon's ownership check is a single lookup.
        IntSet owned = new IntSet();
        // only houses with a positive count are owned
        for (HouseData.HouseLayout.HouseItem item : ownership.getLayout().getItemsList()) {
            if (item.getCount() > 0) owned.add(item.getItemId());
        }

        CatalogMap catalogMap = context.getData().definitions().getWorlds();

        // The world catalog for the current pool is cast to MapEventCatalog; any other type there
        // throws ClassCastException.
        MapEventCatalog catalog = (MapEventCatalog) catalogMap.get(game.getPool());

        Array<HouseEntry> entries = new Array<>();
        for (HouseEntry entry : catalog.getHousesList()) {
            entries.add(entry);
        }
        // Order follows the names in the player's language, not catalog order. Icons are built
        // after sorting so each icon index matches its entry.
        entries.sort((left, right) -> compareHouses(left, right));

        Array<WidgetGroup> icons = new Array<>();
        for (HouseEntry entry : entries) {
            icons.add(createHouseIcon(entry, owned.contains(entry.getId())));
        }
        SelectableList<HouseEntry> list =
                new SelectableList<HouseEntry>(skin) {
                    @Override
                    public String toString(HouseEntry item) {
                        return ItemText.localize(gameLocale.getLanguage(), item.getName());
                    }
                };
        list.setName("houseList");
        list.setItems(entries);
        // No row starts selected, so a page opens only on an explicit choice.
        list.setSelectedIndex(-1);
        // Icons line up with items by index; both come from the same sorted array.
        list.setIcons(icons);

        list.addListener(
                new ListSelectionListener<HouseEntry>(list) {
                    @Override
                    public void onSelected(HouseEntry item, int index) {
                        openHouse(item);
                    }
                });
        ScrollPanel scrollPanel = new ScrollPanel(list, skin);

        Table content = new Table();
        content.add(scrollPanel).prefWidth(604).prefHeight(400);

        container.setActor(content);
        // relayout is needed because the container's child changed from the wait label to the
        // list.
        relayout();
    }

    private int compareHouses(HouseEntry left, HouseEntry right) {
        String leftName = ItemText.localize(gameLocale.getLanguage(), left.getName());
        String rightName = ItemText.localize(gameLocale.getLanguage(), right.getName());
        // String.compareTo orders by UTF-16 code units and is case-sensitive, so for example
        // "Zebra" sorts before "apple".
        return leftName.compareTo(rightName);
    }

    private WidgetGroup createHouseIcon(HouseEntry entry, boolean owned) {
        Skin skin = assets.getSkin();
        Image houseIcon = new Image(skin.getRegion("icon_house"));
        houseIcon.setColor(owned ? Colors2.GRAY : Color.WHITE);

        Stack iconStack = new Stack(houseIcon);
        // A positive discount count stacks the sale badge on top of the house icon.
        int saleCount = game.getShop().getBoostInventory().getDiscount(AttributeField.HOUSE_ID, entry.getId());
        if (saleCount > 0) {
            RegionImage saleIcon = new RegionImage(skin.getRegions("icon_sale"));
            iconStack.add(saleIcon);
        }
        return iconStack;
    }

    private void requestHouseData() {
        HouseOwnership ownership = game.getHouseOwnership();
        // Returns early once data is present, so the request is sent at most once per ownership
        // state.
        if (ownership.getHouseData() != null) return;

        HouseData.DataRequest data = HouseData.DataRequest.getDefaultInstance();
        network.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setHouseCommand(HouseData.HouseCommand.newBuilder().setData(data))
                        .build());

        // Storing the request object makes the check above return early on later calls.
        ownership.setHouseData(data);
    }

    private void openHouse(HouseEntry entry) {
        housePage = new HousePage(host, entry);
        navigator.show(housePage);
    }

    @Override
    protected void onShow() {
        // Does nothing when isShown already reports true.
        if (isShown()) return;

        requestHouseData();
    }

    @Override
    protected Actor createContent() {
        Skin skin = assets.getSkin();

        LocalizedStrings strings = new LocalizedStrings(assets, "Houses");

        Actor loadText = new Label(strings.get("pleaseWait"), skin, "small");

        // Kept so buildHouseList can swap the wait label for the list later.
        container = new Container<>(loadText);
        return container;
    }

    @Override
    protected String getKey() {
        return "house";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Houses");
        return strings.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // The last opened house page is kept up to date.
        if (housePage != null) {
            housePage.update();
        }

        if (!watchers.updateAll()) return false;

        buildHouseList();
        return true;
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_house"));
    }
}
