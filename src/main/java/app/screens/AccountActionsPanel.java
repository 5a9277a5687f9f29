/*
 * Builds the account menu. It is a grid of icon buttons, each with a localized caption underneath,
 * followed by a separator and an account summary row. A button either switches screen, runs a
 * local check first, or opens a web page. addLoadedContent creates the grid and calls addCell once
 * per entry, so entries appear in call order and wrap every seven cells. createButton is the one
 * builder every entry funnels through. It records each caption in buttonLabels by image name, and
 * addLoadedContent reads those back afterwards to tint the two purchase captions.
 */
package app.screens;

import app.core.AccountInfoPanels;
import app.core.CoinsShopDialog;
import app.core.PremiumUtil;

import app.client.ActorTint;
import app.client.BoostInventory;
import app.client.FeatureFlags;

import app.ui.SaleBadges;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.IconButtonFactory;
import app.ui3.Separator;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.LocalizedStrings;
import app.util.Platform;
import app.util.Clock;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import app.actions.ScreenAction;
import app.actions.ScreenActionFactory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import app.proto.ActionCosts.AttributeSet.AttributeField;

import app.stages.StageConfig;

import app.assets.Assets;

public class AccountActionsPanel extends DataDependentScreen {
    private final ApiClient connection;
    private final AccountSession account;
    private final AdManager serverInfo;
    private final Clock loadState;
    /**
     * Captions are keyed by the imageName passed to createButton, not by labelName. The map is
     * filled during addLoadedContent, so lookups only succeed for entries already added.
     */
    private final ObjectMap<String, Label> buttonLabels;
    /**
     * Created anew in addLoadedContent; addCell assumes it is already set.
     */
    private Table grid;

    public AccountActionsPanel(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext, context);
        this.connection = context.getInput().getConnection();
        this.account = context.getStore().get();
        this.serverInfo = context.getSettings().getAdManager();
        this.loadState = new Clock();
        this.buttonLabels = new ObjectMap<>();
    }

    private void addCell(Actor actor) {
        grid.add(actor);
        // seven buttons per row
        if (grid.getCells().size % 7 == 0) {
            // With the 20 fixed entries the rows hold 7, 7 and 6 cells. When the admin entry is
            // added, the 21st cell also ends a row, giving 7, 7 and 7.
            grid.row();
        }
    }

    /**
     * A navigation entry that can carry a sale badge; its click only asks for the next screen
     * through setNextScreen.
     */
    private Actor createScreenButton(String imageName, String labelName, AttributeField saleType, Class<? extends BaseScreen> screenClass) {
        return createButton(imageName, labelName, saleType, () -> navigate(screenClass));
    }

    private Actor createButton(String imageName, String labelName, AttributeField saleType, Runnable action) {
        LocalizedStrings strings = new LocalizedStrings(assets, "AccountActions");
        Skin skin = assets.getSkin();

        Texture texture = assets.get("image/account_actions/" + imageName + "_big.png", Texture.class);
        Actor icon = IconButtonFactory.create(new TextureRegion(texture), skin);
        // Actor names derive from labelName; for example "changeName" gives "changeNameButton", so
        // two entries with the same labelName would share a name.
        icon.setName(labelName + "Button");
        icon.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                action.run();
            }
        });

        Label label = ActorWrapper.wrap(new Label(strings.get(labelName), skin, "small"));
        // Because the key is imageName, the later tintPink lookups must use the image names
        // "buy_coins" and "buy_premium".
        buttonLabels.put(imageName, label);

        BoostInventory inventory = account.getBoosts();
        // The sale check is passed as a lambda over the inventory captured here, while the hours
        // left are read only once, when the button is built.
        Actor iconWithBadge = SaleBadges.wrapWithSaleTag(
                () -> canUse(inventory, saleType),
                inventory.getHoursLeft(),
                skin,
                icon
        );

        Table table = new Table();
        table.add(iconWithBadge).row();
        table.add(label).prefWidth(110);
        return table;
    }

    /**
     * Entries built through this helper and createActionEntry pass SALETYPE_NOT_SET. Only the
     * premium, change-world and change-name buttons carry a real sale type.
     */
    private Actor createScreenEntry(String imageName, String labelName, Class<? extends BaseScreen> screenClass) {
        return createScreenButton(imageName, labelName, AttributeField.SALETYPE_NOT_SET, screenClass);
    }

    private Actor createActionEntry(String imageName, String labelName, Runnable action) {
        return createButton(imageName, labelName, AttributeField.SALETYPE_NOT_SET, action);
    }

    private Actor createUrlEntry(String imageName, String labelName, String url) {
        return createActionEntry(imageName, labelName, () -> openUrl(url));
    }

    private void navigate(Class screenClass) {
        setNextScreen(screenClass);
    }

    private static void openUrl(String url) {
        Platform.openUrl(url);
    }

    /**
     * True when the inventory holds the given sale type; the single type is wrapped in a
     * one-element Array because containsAny takes an Array.
     */
    private static boolean canUse(BoostInventory boostInventory, AttributeField saleType) {
        return boostInventory.containsAny(Array.with(saleType));
    }

    private void onCreateCharacter() {
        // A new character is allowed only while the character count is below the value
        // pickRefreshInterval returns for the account and loadState. For example, with a result of
        // 3, two characters allow a new one and three open the limit dialog.
        boolean canAdd = account.getCharacters().size() < PremiumUtil.pickRefreshInterval(account, loadState);
        if (canAdd) {
            setNextScreen(NewCharacterScreen.class);
        } else {
            showCharacterLimitDialog();
        }
    }

    private void onBuyCoins() {
        CoinsShopDialog dialog = new CoinsShopDialog(assets, account, serverInfo, backgroundStage);
        // show() reports whether the coins dialog was displayed. When it was not, the click falls
        // through to PaymentsScreen instead.
        boolean visible = dialog.show();
        if (!visible) {
            setNextScreen(PaymentsScreen.class);
        }
    }

    private void onUndelete() {
        // Uses the same bound and the same current character count as onCreateCharacter, so both
        // buttons hit the limit dialog at the same point.
        boolean canUndelete = account.getCharacters().size() < PremiumUtil.pickRefreshInterval(account, loadState);
        if (canUndelete) {
            setNextScreen(UndeleteCharacterScreen.class);
        } else {
            showCharacterLimitDialog();
        }
    }

    private void onBuyCharacter() {
        // Empties the account's market data before CharacterMarketScreen opens.
        account.getMarket().clear();
        setNextScreen(CharacterMarketScreen.class);
    }

    private void onChangeName() {
        // This and onJoinGlobalWar set the selected index to -1 before leaving, unlike the other
        // entries.
        account.setSelectedIndex(-1);
        setNextScreen(ChangeNameScreen.class);
    }

    private void onJoinGlobalWar() {
        account.setSelectedIndex(-1);
        setNextScreen(GlobalWarScreen.class);
    }

    /**
     * Shared by onCreateCharacter and onUndelete. It shows a wine-tinted message with a close
     * button and does not change screen.
     */
    private void showCharacterLimitDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterLimitDialog");
        Skin skin = assets.getSkin();
        AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("characterLimitDialog");
        dialog.text(ActorTint.tintWine(new Label(strings.get("limit"), skin, "small")));
        dialog.button(ButtonFactory.makeBigButton(strings.get("close"), skin));
        dialog.show(backgroundStage);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "AccountActions").get("title");
    }

    @Override
    protected void addLoadedContent(Table contentTable) {
        grid = new Table();
        grid.defaults().top();

        // A non-zero deletion time switches the caption to the undelete text. Both captions open
        // the same DeleteAccountScreen class.
        String deleteAccountText = account.getDeletionTimeMillis() != 0 ? "undeleteAccount" : "deleteAccount";
        Runnable changeNameAction = this::onChangeName;
        Runnable joinGlobalWarAction = this::onJoinGlobalWar;

        addCell(createActionEntry("buy_coins", "buyCoins", this::onBuyCoins));
        addCell(createScreenButton("buy_premium", "buyPremium", AttributeField.PREMIUM_DISCOUNT, BuySubscriptionScreen.class));
        addCell(createActionEntry("create_character", "newCharacter", this::onCreateCharacter));
        addCell(createScreenEntry("delete_character", "deleteCharacter", DeleteCharacterPanel.class));
        addCell(createActionEntry("undelete_character", "undeleteCharacter", this::onUndelete));
        addCell(createActionEntry("buy_character", "characterMarket", this::onBuyCharacter));
        addCell(createScreenEntry("sell_character", "sellPlayer", SellCharacterScreen.class));
        addCell(createActionEntry("join_global_war", "joinGlobalWar", joinGlobalWarAction));
        addCell(createScreenEntry("change_password", "changePassword", ChangePasswordScreen.class));
        addCell(createScreenEntry("change_email", "changeEmail", ChangeEmailScreen.class));
        addCell(createButton("change_name", "changeName", AttributeField.CHANGE_NAME, changeNameAction));
        addCell(createScreenButton("change_server", "changeWorld", AttributeField.CHANGE_TO_WORLD, ChangeServersScreen.class));
        // Runs Platform.openUrl with a fixed address instead of changing screen.
        addCell(createUrlEntry("rankings", "rankings", "https://www.game-portal.example/rankings"));
        addCell(createScreenEntry("referrals", "referrals", ReferralsScreen.class));
        addCell(createScreenEntry("claim_coupon", "claimCoupon", ClaimCouponScreen.class));
        addCell(createScreenEntry("set_one_time_password", "setOneTimePassword", OneTimePasswordScreen.class));
        addCell(createScreenEntry("delete_account", deleteAccountText, DeleteAccountScreen.class));
        addCell(createScreenEntry("import_hotkeys", "importHotkeys", HotkeyImportScreen.class));
        addCell(createScreenEntry("twitch", "twitch", TwitchAccountScreen.class));
        addCell(createScreenEntry("discord", "discord", DiscordScreen.class));
        // The admin entry is only added for roles that FeatureFlags.isStaffRole accepts.
        if (FeatureFlags.isStaffRole(account.getRole())) {
            addCell(createScreenEntry("admin", "admin", AdminMenuPage.class));
        }

        // Runs after all entries exist, since buttonLabels is filled while they are built.
        ActorTint.tintPink(buttonLabels.get("buy_coins"));
        ActorTint.tintPink(buttonLabels.get("buy_premium"));

        contentTable.add(grid).row();
        contentTable.add(new Separator(assets.getSkin())).growX().pad(10).row();
        // The account row is given the same loadState that the character-limit checks use.
        contentTable.add(AccountInfoPanels.createAccountRow(account, assets, loadState)).growX();
    }

    @Override
    protected Array<ScreenAction> createDependencies() {
        // The only dependency this screen declares, built from the connection, the account and
        // errorTracker.
        return Array.with(new ScreenActionFactory(connection, account, errorTracker));
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Always CharacterListScreen, whatever the account state.
        return CharacterListScreen.class;
    }

    @Override
    Image createIcon() {
        // Returns null, so no title icon is supplied.
        return null;
    }
}
