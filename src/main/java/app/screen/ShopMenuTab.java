/*
 * Builds the shop menu: a grid of large icons that each open a sub-shop panel, optional
 * buy-premium and buy-coins buttons, and the player's coin display. The premium and coins buttons
 * are left out on store builds; coins also need level 10 and an ad manager, and several shops need
 * LevelRequirements to pass. Every button is wrapped in a Container inside a LabeledActor
 * registered by key. When the sales properties or the shop icons report a change, needsRebuild
 * calls refreshButtons, which swaps each container's content for a sale-tagged version chosen by a
 * ButtonConditions condition. The two purchase buttons send ShopProto requests through
 * ActionGuards.
 */
package app.screen;

import app.battle.ButtonConditions;
import app.battle.LabeledActor;
import app.battle.LevelRequirements;

import app.ui.ActionGuards;
import app.ui.Checkable;
import app.ui.CoinsDisplay;
import app.ui.IconNotifier;
import app.ui.SaleBadges;
import app.ui.WidgetBinding;

import app.ui3.ActionClickListener;
import app.ui3.IconButtonFactory;
import app.ui3.Separator;

import advertising.AdManager;

import app.property.watch.PropertyWatchers;

import app.util.LocalizedStrings;

import app.proto.ShopProto;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import app.panel.BasePanel;
import app.context.GameContext;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Shop menu panel: buy premium, buy coins, various shops.
 */
public class ShopMenuTab extends BasePanel {

    /**
     * The ad manager from the context. When it is null, the buy-coins button is never added to the
     * grid.
     */
    private final AdManager network;
    /**
     * Creates the large shop icons bound to their panels and keeps them as entries keyed by the
     * same strings used in buttonsByKey.
     */
    private final IconNotifier shopButtons;
    /**
     * Set in onShow and read in onShown to decide whether to relayout.
     */
    private boolean hasStage;

    private final PropertyWatchers salesGate;

    /**
     * Maps each button key to its LabeledActor. The Container inside is what setButtonContent
     * replaces when the sale tags are refreshed.
     */
    private final ObjectMap<String, LabeledActor>
            buttonsByKey;
    /**
     * Kept as the raw icon, because it is not among shopButtons' entries and refreshButtons has to
     * rewrap it directly.
     */
    private Actor buyPremiumButton;
    /**
     * Supplies the Checkable condition that decides each button's sale tag.
     */
    private final ButtonConditions shopData;
    private final app.client.GameSettings settings = preferences;
    private final core.EventBus panelManager = windows;
    private final app.world.GameWorld gameState = game;
    private final GameContext definitions = context;

    public ShopMenuTab(GameContext ctx) {
        super(ctx);
        this.network = ctx.getAdManager();
        this.shopButtons =
                new IconNotifier(assets, settings, panelManager, gameState);
        this.salesGate = new PropertyWatchers(gameState,
                PropertyWatchers.PropertyKind.SALES);
        this.buttonsByKey = new ObjectMap<>();
        this.shopData = new ButtonConditions(gameState, definitions);
    }

    @Override
    public Image getIcon() {
        return new Image(
                assets.getSkin()
                        .getRegion("icon_shop"));
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings =
                new LocalizedStrings(assets, "Shop");
        return strings.get("title");
    }

    @Override
    protected String getKey() {
        return "shop";
    }

    private void addToGrid(
            Table gridTable, Actor icon) {

        Cell<Actor> cell =
                gridTable.add(icon);
        // Ends the row after every fifth cell, so the grid has five columns. For example, the
        // fifth icon closes row one and the sixth starts row two.
        if (gridTable.getCells().size % 5 == 0)
            cell.row();
    }

    private Actor createShopIcon(
            String id, String prefix) {

        // The region name is built from the id. For example, "buy_coins" becomes
        // "icon_buy_coins_big", and the actor is named "buyCoinsButton".
        Actor i =
                IconButtonFactory.create(assets,
                        "icon_" + id
                                + "_big");
        i.setName(prefix + "Button");
        return i;
    }

    private void setButtonContent(
            String key, Actor child,
            Checkable cond) {

        // The key must have been registered in createContent, and its actor must be the Container
        // made in registerButton for the cast below to succeed.
        LabeledActor scrollLabel =
                buttonsByKey.get(key);
        Skin skin = assets.getSkin();
        // Despite the variable name, the value passed as coinSale is the boost inventory's hours
        // left. wrapWithSaleTag receives it with the condition and the plain widget, and the
        // result replaces the container's content.
        int coinSale =
                gameState.getShop()
                        .getBoostInventory()
                        .getHoursLeft();
        ((Container)scrollLabel.getActor())
                .setActor(SaleBadges
                        .wrapWithSaleTag(
                                cond, coinSale,
                                skin, child));
    }

    @Override
    protected Actor createContent() {

        LocalizedStrings strings =
                new LocalizedStrings(assets, "Shop");
        Skin skin = assets.getSkin();

        // Each shop icon binds a key, a panel, a button id and true. The panel is created anew on
        // every createContent call, except the map event shop.
        LabeledActor outfit =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "outfit_shop",
                                        new OutfitShopWindow(
                                                context),
                                        ButtonId.OUTFIT_SHOP_BUTTON_ID,
                                        true),
                        "outfit_shop",
                        strings.get("outfitShop"));
        LabeledActor mount =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "mount_shop",
                                        new MountShopPage(
                                                context),
                                        ButtonId.MOUNT_SHOP_BUTTON_ID,
                                        true),
                        "mount_shop",
                        strings.get("mountShop"));
        LabeledActor player =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "player_cosmetic",
                                        new CosmeticsPanel(
                                                context),
                                        ButtonId.PLAYER_COSMETICS_BUTTON_ID,
                                        true),
                        "player_cosmetic",
                        strings.get("playerCosmetic"));
        LabeledActor pet =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "pet_shop",
                                        new PetShopScreen(
                                                context),
                                        ButtonId.PET_SHOP_BUTTON_ID,
                                        true),
                        "pet_shop",
                        strings.get("petShop"));
        LabeledActor item =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "item_shop",
                                        new ItemShopScreen(
                                                context),
                                        ButtonId.ITEM_SHOP_BUTTON_ID,
                                        true),
                        "item_shop",
                        strings.get("itemShop"));
        LabeledActor sd =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "server_boost",
                                        new ServerBoostsPage(
                                                context),
                                        ButtonId.SERVER_BOOSTS_BUTTON_ID,
                                        true),
                        "server_boost",
                        strings.get("serverBoosts"));
        // Reuses the shared map event shop window from the context instead of creating a new
        // panel.
        LabeledActor mapEvents =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "map_event_shop",
                                        context.getWindows()
                                                .getMapEventShop(),
                                        ButtonId.MAP_EVENTS_SHOP_BUTTON_ID,
                                        true),
                        "map_event_shop",
                        strings.get("mapEvents"));
        LabeledActor clothing =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "clothing_shop",
                                        new ClothingShopPanel(
                                                context),
                                        ButtonId.CLOTHING_SHOP_BUTTON_ID,
                                        true),
                        "clothing_shop",
                        strings.get("clothingShop"));
        LabeledActor house =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "house",
                                        new HousesScreen(
                                                context),
                                        ButtonId.HOUSES_BUTTON_ID,
                                        true),
                        "house",
                        strings.get("houses"));
        LabeledActor pc =
                registerButton(
                        shopButtons
                                .createBigIcon(
                                        "pet_cosmetic",
                                        new PetCosmeticScreen(
                                                context),
                                        ButtonId.PET_COSMETICS_BUTTON_ID,
                                        true),
                        "pet_cosmetic",
                        strings.get("petCosmetic"));

        // The assignment inside the argument keeps the raw icon in buyPremiumButton, while premium
        // holds the labeled wrapper placed in the grid.
        LabeledActor premium =
                registerButton(
                        buyPremiumButton =
                                createShopIcon(
                                        "buy_premium",
                                        "buyPremium"),
                        "buy_premium",
                        strings.get("premium"));

        Actor coins =
                registerButton(
                        createShopIcon(
                                "buy_coins",
                                "buyCoins"),
                        "buy_coins",
                        strings.get("coins"));

        buyPremiumButton
                .addListener(
                        new ActionClickListener() {
                            @Override
                            public void onClick() {
                                // The premium request sets the default action target and the coins
                                // request sets the default action type, so which field is set is
                                // what tells the two apart.
                                sendPurchase(
                                        ShopProto.ActionRequest
                                                .newBuilder()
                                                .setActionTarget(ShopProto.ActionRequest.ActionTarget.getDefaultInstance())
                                                .build());
                            }
                        });
        coins.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        sendPurchase(
                                ShopProto.ActionRequest
                                        .newBuilder()
                                        .setActionType(ShopProto.ActionRequest.ActionType.getDefaultInstance())
                                        .build());
                    }
                });

        boolean hc =
                network != null;
        // Coins need level 10 or more, so a level 9 player sees no coins button.
        boolean moreCoins =
                gameState.getPlayer()
                        .getLevel() >= 10;
        boolean store =
                settings.isStoreBuild();
        boolean minLevel =
                LevelRequirements
                        .meetsLevelRequirement(gameState);

        Table top = new Table();
        top.defaults()
                .top();
        // Store builds show neither premium nor coins, which leaves top empty.
        if (!store)
            addToGrid(top, premium);
        if (!store && moreCoins
                && hc)
            addToGrid(top, coins);

        Table grid = new Table();
        grid.defaults()
                .top();

        // Icons are added in a fixed order, and the five-per-row rule counts only the icons
        // actually added. With minLevel all ten fill two full rows; without it the five ungated
        // shops fill one row.
        if (minLevel) {
            addToGrid(grid, mapEvents);
        }

        addToGrid(grid, clothing);
        if (minLevel)
            addToGrid(grid, outfit);
        addToGrid(grid, mount);
        addToGrid(grid, player);
        addToGrid(grid, pc);
        addToGrid(grid, pet);
        if (minLevel) {
            addToGrid(grid, item);
            addToGrid(grid, sd);
            addToGrid(grid, house);
        }

        Actor playerCoins =
                new CoinsDisplay(gameState, assets,
                        settings);
        playerCoins.setName(
                "playerShopCoinsPanel");

        Table screen = new Table();
        screen.add(top).row();
        // The separator under top is added only when top has at least one icon, so store builds
        // get no empty separator.
        if (!top.getChildren()
                .isEmpty())
            screen.add(new Separator(skin))
                    .growX().pad(10)
                    .row();
        screen.add(grid).row();
        screen.add(new Separator(skin)).growX()
                .pad(10).row();
        screen.add(playerCoins);

        return screen;
    }

    private void sendPurchase(
            ShopProto.ActionRequest req) {
        // Whether the request is carried out is left to ActionGuards.performIfAllowed.
        ActionGuards.performIfAllowed(req, gameState,
                assets);
    }

    private LabeledActor registerButton(
            Actor i, String key,
            String label) {

        // The Container lets setButtonContent swap the content later without rebuilding the grid.
        // A repeated key would overwrite the earlier entry.
        LabeledActor scrollLabel =
                new LabeledActor(
                        new Container<Actor>(i),
                        label, assets.getSkin());
        buttonsByKey.put(key, scrollLabel);
        return scrollLabel;
    }

    private void updateButton(
            String key, Checkable cond) {
        // The widget comes from shopButtons' entry under the same key and is rewrapped, so each
        // key here must also exist there.
        WidgetBinding binding =
                shopButtons.getEntries()
                        .get(key);
        setButtonContent(key,
                binding.getWidget(), cond);
    }

    private void refreshButtons() {
        // Premium uses its own discount condition, and its raw icon is rewrapped directly after
        // the loop of shop keys.
        Checkable shopPromotion =
                shopData
                        .getPremiumDiscountCondition();

        updateButton("item_shop",
                shopData.getItemIdCondition());
        updateButton("player_cosmetic",
                shopData.getNameColorCondition());
        updateButton("pet_cosmetic",
                shopData.getPetNameCondition());
        updateButton("server_boost",
                shopData.getBoostCondition());
        updateButton("pet_shop",
                shopData.getQuestCondition());
        updateButton("outfit_shop",
                shopData.getAuraCondition());
        updateButton("mount_shop",
                shopData.getPetCondition());
        updateButton("clothing_shop",
                shopData.getItemCondition());
        updateButton("house",
                shopData.getHouseCondition());
        updateButton("map_event_shop",
                shopData.getObjectiveCondition());

        setButtonContent(
                "buy_premium",
                buyPremiumButton,
                shopPromotion);
    }

    @Override
    protected boolean needsRebuild() {

        // The non-short-circuit | makes both updateAll and refreshAll run every time; with ||
        // refreshAll would be skipped whenever updateAll returned true.
        boolean c =
                salesGate.updateAll()
                        | shopButtons
                        .refreshAll();
        // Sale tags are rebuilt only when something changed, and the same result is reported to
        // the base panel.
        if (c)
            refreshButtons();
        return c;
    }

    @Override
    protected void onShown() {
        // Relayout runs only if the content was already on a stage when onShow ran.
        if (hasStage)
            relayout();
    }

    @Override
    protected void onShow() {
        // getContent may still be null here, so both the content and its stage are checked before
        // hasStage is set.
        Actor parent =
                getContent();
        hasStage =
                parent != null
                        && parent.getStage() != null;
    }
}
