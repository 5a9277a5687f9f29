/*
 * Lets the player move one of the account's characters to another game world, building on the
 * server list, details panel and join flow of ServerSelectScreen. runOnLoad fills the panel with a
 * character picker, and its confirm button routes through market-lock and global-war checks before
 * a confirmation whose confirm button runs the runnable the base class passed in. The picked
 * character then drives isListed, updateDetails and joinServer, so characterSelectBox must exist
 * before any of them runs. joinServer checks the player can pay, sends a CHANGE_WORLD request and
 * opens a waiting dialog. The matching reply goes to showChangeResult, which fills that dialog
 * and, on success, updates the local wallet and character list.
 */
package app.screens;

import app.core.LatencySorter;
import app.core.StateTracker;

import app.ui.SaleBadges;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import com.google.protobuf.ByteString;

import app.client.BoostInventory;
import app.proto.ActionCosts.AttributeSet.AttributeField;
import app.client.PriceCalculator;
import app.client.ActorTint;

import app.stages.StageConfig;

import app.ui3.Separator;
import app.ui3.RegionImage;
import app.ui3.ButtonFactory;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;

import app.assets.Assets;

import app.proto.BenefitTemplate;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage;
import app.proto.ClientMessage;
import app.proto.ServerMessage.Response;

public class ChangeServersScreen extends ServerSelectScreen {

    /**
     * Created anew by each joinServer call and filled by showChangeResult, so a reply always
     * writes into the most recently opened dialog.
     */
    private AppDialog characterDialog;
    /**
     * Null until runOnLoad builds it; isListed, updateDetails, joinServer and applyServerChange
     * all dereference its selection.
     */
    private SelectBox<String> characterSelectBox;
    /**
     * Taken from the settings' AdManager and used only as an argument to the StartupCheckTask that
     * joinServer builds.
     */
    private final AdManager serverSession;

    /**
     * Delegates to the package-private constructor with a LatencySorter built for the renderer's
     * current language.
     */
    public ChangeServersScreen(Assets assets, StageConfig screenContext,
            ScreenContext component) {
        this(assets, screenContext, component, new LatencySorter(component.getRenderer().getLanguage()));
    }

    /**
     * Replaces the panel's content with a confirmation for the selected character. Confirm runs c,
     * the runnable given to runOnLoad, and back leaves for AccountActionsPanel.
     */
    private void showChangeServerConfirm(Runnable c) {
        Table table = panel.getContentTable();
        table.clearChildren();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServers");
        Skin skin = assets.getSkin();
        Label label = ActorTint.tintIvory(new Label(characterSelectBox.getSelected(), skin));
        Label label0 = ActorWrapper.wrap(ActorTint.tintWine(new Label(strings.get("changeServer"), skin, "small")));
        Label label1 = ActorWrapper.wrap(ActorTint.tintIvory(new Label(strings.get("serverTypes"), skin, "small")));
        Actor confirmButton = ButtonFactory.makeBigDestructiveButton(strings.get("confirm"), skin);
        confirmButton.setName("confirmButton");
        Actor backButton = ButtonFactory.makeBigSecondaryButton(strings.get("back"), skin);
        backButton.setName("backButton");
        table.add(new Label(strings.get("changingCharacter"), skin, "small")).row();
        table.add(label).row();
        table.add(new Separator(skin)).fillX().expandX().pad(10).row();
        table.add(label0).prefWidth(302).row();
        table.add(label1).prefWidth(302).row();
        table.add(confirmButton).padTop(4).row();
        table.add(backButton).padTop(4);
        // The content table has just been rebuilt with a different size, so the panel is asked to
        // recenter itself.
        panel.scheduleRecenter();
        confirmButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                c.run();
            }
        });
        backButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                setNextScreen(AccountActionsPanel.class);
            }
        });
    }

    /**
     * Stacks the world's PvP-type icon with a sale overlay, drawn on top, when the account owns a
     * discount for moving to that world.
     */
    private WidgetGroup createCharacterWidget(ServerMessage.WorldsResponse.WorldInfo serverInfo) {
        Stack wrapper = new Stack();
        String iconText = serverInfo.getPvp() ? "open_pvp.png" : "optional_pvp.png";
        wrapper.add(new Image(assets.get("image/ui/" + iconText, Texture.class)));
        // Uses the same CHANGE_TO_WORLD discount lookup as getSalePriceCoins, so the badge appears
        // exactly when a discount applies.
        int quantity = account.getBoosts().getDiscount(AttributeField.CHANGE_TO_WORLD, serverInfo.getServerId());
        if (quantity > 0) {
            wrapper.add(new RegionImage(assets.getSkin().getRegions("icon_sale")));
        }
        return wrapper;
    }

    // Base price of 1000 coins, adjusted by the boosts owned for the server.
    private int getSalePriceCoins(ServerMessage.WorldsResponse.WorldInfo serverInfo) {
        BoostInventory boosts = account.getBoosts();
        int quantity = boosts.getDiscount(AttributeField.CHANGE_TO_WORLD, serverInfo.getServerId());
        int price = 1000;
        return PriceCalculator.applyDiscount(price, quantity);
    }

    private Image createCoinsIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_kakele_coins"));
    }

    /**
     * Turns the CHANGE_WORLD reply into dialog content. OUT_OF_SYNC is handed to the shared
     * out-of-sync dialog and nothing else is shown. Any code other than SUCCESSFUL gets the
     * generic error text.
     */
    private void showChangeResult(ServerMessage.WorldsResponse.WorldInfo serverInfo,
            BenefitTemplate.ChangeResult result) {
        if (result.getCode() == BenefitTemplate.ChangeResult.Code.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServersDialog");
        Skin skin = assets.getSkin();
        boolean error = result.getCode() != BenefitTemplate.ChangeResult.Code.SUCCESSFUL;
        String messageText = switch (result.getCode()) {

            case SUCCESSFUL ->
                strings.get("success");
            default ->
                strings.get("otherError");
        };
        // tintConditional receives the error flag, so failures and the success text are styled
        // differently.
        Label label = ActorTint.tintConditional(error, new Label(messageText, skin, "small"));
        label.setName("messageLabel");
        Actor actor = ButtonFactory.makeBigButton(strings.get("close"), skin);
        actor.setName("closeButton");
        // characterDialog is the dialog opened by joinServer; its "please wait" content is cleared
        // and replaced.
        Table table = characterDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(ActorWrapper.wrap(label)).prefWidth(302).row();
        table.add(actor).padTop(4);
        // The local change runs as soon as the reply arrives, not when close is clicked, so the
        // wallet and character list already reflect the move while the message is on screen.
        if (!error) {
            applyServerChange(serverInfo);
        }
        actor.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                // After an error the dialog just closes and the player stays on the server list;
                // after success the screen is left entirely.
                if (error) {
                    characterDialog.hide();
                } else {
                    setNextScreen(AccountActionsPanel.class);
                }
            }
        });
    }

    /**
     * Passed as a method reference to StartupCheckTask so the task can read the background stage
     * when it needs it.
     */
    private Stage getStage() {
        return backgroundStage;
    }

    /**
     * Shown instead of the confirmation when the selected character has a non-empty global-war
     * message; back leaves for AccountActionsPanel.
     */
    private void showGlobalWarMessage() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServers");
        Skin skin = assets.getSkin();
        Label messageLabel = ActorTint.tintWine(new Label(strings.get("inGlobalWar"), skin, "small"));
        messageLabel.setName("inGlobalWarLabel");
        Actor backButton = ButtonFactory.makeBigButton(strings.get("back"), skin);
        backButton.setName("backButton");
        Table table = panel.getContentTable();
        table.clearChildren();
        table.add(messageLabel).row();
        table.add(backButton).padTop(4);
        panel.scheduleRecenter();
        backButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                setNextScreen(AccountActionsPanel.class);
            }
        });
    }

    /**
     * Shown instead of the confirmation when the selected character is on the market; back leaves
     * for AccountActionsPanel.
     */
    private void showLockedInMarketMessage() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServers");
        Skin skin = assets.getSkin();
        Label messageLabel = ActorTint.tintWine(new Label(strings.get("lockedInMarket"), skin, "small"));
        messageLabel.setName("lockedInMarketLabel");
        Actor backButton = ButtonFactory.makeBigButton(strings.get("back"), skin);
        backButton.setName("backButton");
        Table table = panel.getContentTable();
        table.clearChildren();
        table.add(messageLabel).row();
        table.add(backButton).padTop(4);
        panel.scheduleRecenter();
        backButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                setNextScreen(AccountActionsPanel.class);
            }
        });
    }

    // Charges the coins locally and stores the character with its new server.
    private void applyServerChange(ServerMessage.WorldsResponse.WorldInfo serverInfo) {
        // The price is worked out again from the current boosts rather than taken from the request
        // that was sent.
        int amount = getSalePriceCoins(serverInfo);
        account.getWallet().spendCoins(amount, "change_server");
        CharacterInfo character = account.getCharacter(characterSelectBox.getSelected());
        CharacterInfo moddedCharacter = character.toBuilder()
                .setServerId(serverInfo.getServerId())
                .setHost(serverInfo.getHost())
                .setPort(serverInfo.getPort())
                .setOpenPvp(serverInfo.getPvp())
                .build();
        // The list entry is found again with indexOf, which compares protobuf messages by field
        // values, and is overwritten with the updated copy.
        account.getCharacters().set(account.getCharacters().indexOf(account.getCharacter(characterSelectBox.getSelected())), moddedCharacter);
    }

    @Override
    protected boolean isJoinable(ServerMessage.WorldsResponse.WorldInfo server) {
        return true;
    }

    @Override
    protected String getJoinLabel() {
        return new LocalizedStrings(assets, "ChangeServers").get("join");
    }

    @Override
    protected String getStyleName() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServers");
        return strings.get("title");
    }

    @Override
    protected Array<WidgetGroup> createExtraWidgets(Array<ServerMessage.WorldsResponse.WorldInfo> serverList) {
        Array<WidgetGroup> widgets = new Array<>();
        for (ServerMessage.WorldsResponse.WorldInfo serverInfo : serverList) {
            widgets.add(createCharacterWidget(serverInfo));
        }
        return widgets;
    }

    // Lists online servers other than the character's own; open PvP ones only while transferring.
    @Override
    protected boolean isListed(ServerMessage.WorldsResponse.WorldInfo serverInfo) {
        // Worked case: the character is on world 3. Offline worlds and world 3 are dropped. If the
        // character is transferring, every other online world is listed, PvP or not. Otherwise
        // only online worlds whose PvP flag is false remain.
        if (!serverInfo.getOnline()) {
            return false;
        }
        CharacterInfo char1 = account.getCharacter(characterSelectBox.getSelected());
        if (char1.getServerId() == serverInfo.getServerId()) {
            return false;
        }
        if (char1.getTransferring()) {
            return true;
        }
        return !serverInfo.getPvp();
    }

    /**
     * If StartupCheckTask.canAffordCoins returns false for this price, nothing is sent and no dialog is
     * shown.
     */
    @Override
    protected void joinServer(ServerMessage.WorldsResponse.WorldInfo serverInfo) {
        // The affordability check and the request below each compute the price separately from the
        // same boosts.
        if (!new StartupCheckTask(assets, this::getStage, account, serverSession, this::setNextScreen).canAffordCoins(getSalePriceCoins(serverInfo))) {
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServersDialog");
        Skin skin = assets.getSkin();
        characterDialog = new AppDialog(strings.get("title"), skin);
        characterDialog.getContentTable().add(new Label(strings.get("pleaseWait"), assets.getSkin(), "small"));
        // The login key is encrypted with the connection's codec and travels as the request's auth
        // bytes.
        byte[] authToken = connection.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
        CharacterInfo character = account.getCharacter(characterSelectBox.getSelected());
        BenefitTemplate.ChangeRequest changeRequest = BenefitTemplate.ChangeRequest.newBuilder()
                .setAuth(ByteString.copyFrom(authToken))
                .setServerId(serverInfo.getServerId())
                .setName(character.getName())
                .setPrice(getSalePriceCoins(serverInfo))
                .build();
        ClientMessage request = ClientMessage.newBuilder().setChangeWorld(changeRequest).build();
        connection.send(request);
        // The watcher reacts to the next CHANGE_WORLD response on requestQueue and hands its
        // change result to showChangeResult together with this world.
        requestQueue.addWatcher(new StateTracker.Watcher(Response.Type.CHANGE_WORLD) {

            @Override
            protected void onChange(Response response) {
                showChangeResult(serverInfo, response.getChangeResult());
            }
        });
        // The dialog shows "please wait" until showChangeResult replaces its content.
        characterDialog.show(backgroundStage);
    }

    @Override
    protected void runOnLoad(Runnable c) {
        Table table = panel.getContentTable();
        table.clearChildren();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServers");
        Skin skin = assets.getSkin();
        Array<String> names = new Array<>();
        for (CharacterInfo char1 : account.getCharacters()) {
            names.add(char1.getName());
        }
        names.sort(String::compareToIgnoreCase);
        characterSelectBox = new SelectBox<>(skin);
        characterSelectBox.setName("characterSelectBox");
        characterSelectBox.setItems(names);
        Actor confirmButton = ButtonFactory.makeBigButton(strings.get("confirm"), skin);
        confirmButton.setName("confirmButton");
        table.add(new Label(strings.get("selectCharacter"), skin)).row();
        table.add(characterSelectBox).width(302).padBottom(4).row();
        table.add(confirmButton).row();
        confirmButton.addListener(new ActionClickListener() {

            @Override
            public void onClick() {
                CharacterInfo character = account.getCharacter(characterSelectBox.getSelected());
                // Order matters: being on the market is checked before the global-war message, so
                // a character with both sees only the market message.
                if (character.getOnMarket()) {
                    showLockedInMarketMessage();
                } else if (!character.getGlobalWarMessage().isEmpty()) {
                    showGlobalWarMessage();
                } else {
                    showChangeServerConfirm(c);
                }
            }
        });
    }

    @Override
    protected void updateDetails(ServerMessage.WorldsResponse.WorldInfo serverInfo, Table table) {
        // The price is computed here the same way getSalePriceCoins does. coinsTemplate is filled
        // with the formatted price first and then the current coin balance.
        table.clearChildren();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeServers");
        Skin skin = assets.getSkin();
        CharacterInfo character = account.getCharacter(characterSelectBox.getSelected());
        Label playerNameRight = ActorTint.tintIvory(new Label(character.getName(), skin, "small"));
        playerNameRight.setName("playerLabel");
        BoostInventory boosts = account.getBoosts();
        int quantity = boosts.getDiscount(AttributeField.CHANGE_TO_WORLD, serverInfo.getServerId());
        int originalCost = 1000;
        int price = PriceCalculator.applyDiscount(originalCost, quantity);
        long coins = account.getWallet().getCoins();
        String messageText = Formatter.format(strings.get("coinsTemplate"), Formatter.formatNumber(price), Formatter.formatNumber(coins));
        Label coinsLabel = new Label(messageText, skin, "small");
        coinsLabel.setName("coinsLabel");
        Table coinsLeft = new Table();
        coinsLeft.setName("saleCoinsTable");
        Actor coinsActor = SaleBadges.combineLabelAndTable(coinsLabel, coinsLeft);
        // The badge gets the undiscounted 1000 and the discount quantity, so it can show the sale
        // against the base price, plus the boosts' remaining hours.
        SaleBadges.addDiscountBadge(originalCost, quantity, boosts.getHoursLeft(), assets, coinsLeft);
        Table coinsRow = new Table();
        coinsRow.add(createCoinsIcon()).left();
        coinsRow.add(coinsActor).right().expandX().row();
        table.add(new Label(strings.get("player"), skin, "small")).left();
        table.add(playerNameRight).right().expandX().row();
        table.add(coinsRow).colspan(2).growX().row();
    }

    /**
     * Takes the LatencySorter directly, so a caller can supply its own. The base class always
     * receives a fresh Clock.
     */
    ChangeServersScreen(Assets assets, StageConfig screenContext, ScreenContext component,
            LatencySorter latencySorter) {
        super(assets, screenContext, component, latencySorter, new Clock());
        serverSession = component.getSettings().getAdManager();
    }
}
