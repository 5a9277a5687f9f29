/*
 * Lets the player rename a character for shop coins. addLoadedContent builds the form,
 * validateName gates the button on each edit of the name, and a click goes through the market
 * check and a confirmation to submitNameChange. That method sends an encrypted request and shows a
 * waiting dialog, and a StateTracker watcher routes the CHANGE_NAME reply to onNameChangeResult,
 * which rewrites the same dialog for success, an error or an out-of-sync state. The price shown
 * and sent comes from getTotalCost, which depends on the character getSelectedCharacter returns,
 * so the select box must exist before any price is computed.
 */
package app.screens;

import app.actions.ScreenAction;
import app.actions.ScreenActionFactory;

import app.core.CharacterActions;
import app.core.StateTracker;

import app.ui.CoinDisplayFactory;
import app.ui.SaleBadges;

import app.crypto.CryptoCodec;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.BoostNames;
import app.util.Formatter;
import app.client.InputValidators;
import app.util.LocalizedStrings;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ActionCosts;
import app.proto.BenefitTemplate;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.client.ActorTint;
import app.client.BoostInventory;
import app.client.GameSettings;
import app.client.PriceCalculator;

import java.util.Iterator;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;

import app.assets.Assets;

public class ChangeNameScreen extends DataDependentScreen {
    private final AccountSession profile;
    private final ApiClient client;
    private final AdManager resources;
    private final GameSettings shop;
    private SelectBox<String> characterSelectBox;
    private Container<Actor> coinsContainer;
    private TextInput nameField;
    private Label nameErrorLabel;
    private ActionButton changeNameButton;
    /**
     * Shared by the waiting dialog and the reply handlers: showPleaseWaitDialog or
     * showLockedInMarketDialog assign it, and the result methods replace its content table in
     * place.
     */
    private AppDialog dialog;

    public ChangeNameScreen(Assets assets, app.stages.StageConfig screenManager, ScreenContext context) {
        super(assets, screenManager, context);
        profile = context.getStore().get();
        client = context.getInput().getConnection();
        shop = context.getRenderer();
        resources = context.getSettings().getAdManager();
    }

    private void submitNameChange() {
        StartupCheckTask checkTask = new StartupCheckTask(assets, () -> getStage(), profile, resources, this::setNextScreen);
        // Stops here when the check reports that the total cost can't be covered; nothing is sent
        // and no watcher is added.
        if (!checkTask.canAffordCoins(getTotalCost())) {
            return;
        }

        var session = client.getSecurity();
        CryptoCodec codec = session.getCodec();
        byte[] encryptedKey = codec.encrypt(profile.getLoginKey().toByteArray());
        // The cost is computed again at send time from the selected character and the boost count,
        // the same way the price label is built.
        BenefitTemplate.ChangeNameRequest request = BenefitTemplate.ChangeNameRequest.newBuilder()
                .setKey(com.google.protobuf.ByteString.copyFrom(encryptedKey))
                .setNewName(nameField.getText())
                .setCharacterName(getSelectedCharacter().getName())
                .setCost(getTotalCost())
                .build();

        client.send(ClientMessage.newBuilder().setChangeName(request).build());
        // Handle the server's reply to the name change request
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CHANGE_NAME) {
            @Override
            protected void onChange(ServerMessage.Response update) {
                onNameChangeResult(update.getChangeNameResult());
            }
        });
        // Assigns the dialog field that the reply handlers rewrite, replacing any dialog left from
        // an earlier attempt.
        showPleaseWaitDialog();
    }

    private void confirmNameChange() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeName");
        String message = Formatter.format(strings.get("pleaseConfirm"), nameField.getText());
        // Only the confirm callback leads to submitNameChange; the message fills the typed name
        // into the pleaseConfirm pattern.
        ConfirmDialogs.showConfirmText(backgroundStage, assets, message, this::submitNameChange);
    }

    private void showChangeNameSuccess() {
        String newName = nameField.getText();
        // Applies the rename to the local profile data, passing the recomputed total cost, before
        // the success message is shown.
        CharacterActions.renameCharacter(getSelectedCharacter(), newName, shop, profile, getTotalCost());

        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeNameDialog");
        Skin skin = assets.getSkin();
        Label message = new Label(strings.get("changed"), skin, "small");
        Actor closeBtn = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeBtn.setName("closeButton");

        // Clears the waiting text and shows the result inside the same dialog instead of opening a
        // new one.
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(message).row();
        table.add(closeBtn).padTop(4).row();

        closeBtn.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // After a successful rename the player goes to the character list rather than back
                // to this form.
                setNextScreen(CharacterListScreen.class);
            }
        });
    }

    /**
     * A character with a pending rename has a base cost of 0; any other has 500 before discounts.
     */
    private int getChangeCost() {
        return getSelectedCharacter().getRenamePending() ? 0 : 500;
    }

    /**
     * Counts the player's CHANGE_NAME boosts and lets PriceCalculator.applyDiscount turn the base
     * cost and that count into the price that is both displayed and sent.
     */
    private int getTotalCost() {
        int boosts = profile.getBoosts().countFor(ActionCosts.AttributeSet.AttributeField.CHANGE_NAME);
        return PriceCalculator.applyDiscount(getChangeCost(), boosts);
    }

    /**
     * Fills the localized price pattern with the discounted total and the wallet's coins, then
     * joins it with the sale badge table and adds the shop-coin icon.
     */
    private Actor buildCoinsLabel() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeName");
        com.badlogic.gdx.utils.StringBuilder coins = Formatter.formatNumber(profile.getWallet().getCoins());
        com.badlogic.gdx.utils.StringBuilder price = Formatter.formatNumber(getTotalCost());
        String text = Formatter.format(strings.get("price"), price, coins);
        Label label = new Label(text, assets.getSkin(), "small");
        label.setName("coinsLabel");

        Table saleTable = buildSaleCoinsTable();
        Actor content = SaleBadges.combineLabelAndTable(label, saleTable);
        return CoinDisplayFactory.withCoinIcon(content, assets, CoinDisplayFactory.CoinType.SHOP_COINS);
    }

    /**
     * The badge gets the undiscounted base cost together with the CHANGE_NAME boost count and the
     * boosts' remaining hours.
     */
    private Table buildSaleCoinsTable() {
        Table table = new Table();
        table.setName("saleCoinsTable");
        BoostInventory boosts = profile.getBoosts();
        int purchased = boosts.countFor(ActionCosts.AttributeSet.AttributeField.CHANGE_NAME);
        int total = boosts.getHoursLeft();
        SaleBadges.addDiscountBadge(getChangeCost(), purchased, total, assets, table);
        return table;
    }

    // Uses the preselected character, or the one chosen in the select box when none is preselected
    private CharacterInfo getSelectedCharacter() {
        // With -1 the select box is read, which is why addLoadedContent creates and fills it
        // before its first call here.
        int index = profile.getSelectedIndex();
        return index == -1
                ? profile.getCharacter(characterSelectBox.getSelected())
                : (CharacterInfo) profile.getCharacters().get(index);
    }

    private void onNameChangeResult(BenefitTemplate.ChangeNameResult result) {
        // OUT_OF_SYNC and DISCOUNT_MISMATCH both open the shared out-of-sync dialog instead of a
        // message in this dialog.
        if (result.getStatus() == BenefitTemplate.ChangeNameResult.Status.OUT_OF_SYNC ||
                result.getStatus() == BenefitTemplate.ChangeNameResult.Status.DISCOUNT_MISMATCH) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else if (result.getStatus() == BenefitTemplate.ChangeNameResult.Status.SUCCESSFUL) {
            showChangeNameSuccess();
        } else {
            LocalizedStrings strings = new LocalizedStrings(assets, "ChangeNameDialog");
            Skin skin = assets.getSkin();
            // Any other status is shown as a tinted error, its text looked up under the key
            // BoostNames.keyOf gives for the status number.
            Label message = ActorTint.tintWine(new Label(strings.get(BoostNames.keyOf(result.getStatus().getNumber())), skin, "small"));
            message.setName("errorLabel");
            Actor closeToggle = ButtonFactory.makeBigButton(strings.get("close"), skin);
            closeToggle.setName("closeButton");

            Table table = dialog.getUpdatedContentTable();
            table.clearChildren();
            table.add(message).row();
            table.add(closeToggle).padTop(4).row();

            closeToggle.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    // Closing an error only hides the dialog, leaving the form so the player can
                    // edit and try again.
                    dialog.hide();
                }
            });
        }

    }

    private Stage getStage() {
        return backgroundStage;
    }

    private void showPleaseWaitDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeNameDialog");
        Skin skin = assets.getSkin();
        dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("changeNameDialog");
        dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog.show(backgroundStage);
    }

    /**
     * Replaces the dialog field with a standalone notice; nothing is sent for a character on the
     * market.
     */
    private void showLockedInMarketDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeNameDialog");
        Skin skin = assets.getSkin();
        Label message = ActorTint.tintWine(new Label(strings.get("lockedInMarket"), skin, "small"));
        message.setName("lockedInMarketLabel");

        dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("changeNameDialog");
        dialog.text(message);
        dialog.button(ButtonFactory.makeBigButton(strings.get("close"), skin));
        dialog.show(backgroundStage);
    }

    private void refreshCoinsLabel() {
        // Rebuilds the whole price actor, since the cost depends on which character is selected.
        coinsContainer.setActor(buildCoinsLabel());
    }

    private void validateName() {
        // A name passes only if InputValidators accepts it and it differs from the selected
        // character's current name; e.g. retyping the same name keeps the button disabled and the
        // error label shown.
        boolean valid = InputValidators.isValidCharacterName(nameField.getText())
                && !nameField.getText().equals(getSelectedCharacter().getName());
        nameErrorLabel.setVisible(!valid);
        changeNameButton.setDisabled(!valid);
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "ChangeName").get("title");
    }

    @Override
    protected void addLoadedContent(Table content) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ChangeName");
        Skin skin = assets.getSkin();
        // Collects every character name from the profile; they are sorted ignoring case before
        // filling the select box.
        Array<String> names = new Array();
        Iterator iterator = profile.getCharacters().iterator();

        while (iterator.hasNext()) {
            CharacterInfo character = (CharacterInfo) iterator.next();
            names.add(character.getName());
        }

        names.sort(String::compareToIgnoreCase);
        characterSelectBox = new SelectBox(skin);
        characterSelectBox.setName("characterSelectBox");
        characterSelectBox.setItems(names);
        // Must come after setItems: with no preselected character, getSelectedCharacter reads the
        // select box's selection.
        String selectedName = getSelectedCharacter().getName();
        String text = Formatter.format(strings.get("player"), selectedName);
        Label label = ActorWrapper.wrap(ActorTint.tintIvory(new Label(text, skin, "small")));
        label.setName("playerLabel");
        nameField = TextFieldFactory.createTextField(assets);
        nameField.setName("nameTextField");
        nameErrorLabel = new Label(strings.get("nameError"), skin, "small");
        nameErrorLabel = ActorTint.tintWine(ActorWrapper.wrap(nameErrorLabel));
        nameErrorLabel.setName("nameErrorLabel");
        nameErrorLabel.setVisible(false);
        changeNameButton = ButtonFactory.makeBigButton(strings.get("changeName"), skin);
        changeNameButton.setName("changeNameButton");
        // Starts disabled; only validateName, run on each edit of the name field, can enable it.
        changeNameButton.setDisabled(true);
        coinsContainer = new Container();
        // Computes the first price, which also reads the selected character and so needs the
        // select box set up above.
        refreshCoinsLabel();

        // With a preselected character only a label naming it is shown; otherwise the player picks
        // from the select box.
        if (profile.getSelectedIndex() != -1) {
            content.add(label).prefWidth(302f).row();
        } else {
            content.add(new Label(strings.get("selectCharacter"), skin)).row();
            content.add(characterSelectBox).width(302.0F).padBottom(4.0F).row();
        }
        content.add(coinsContainer).row();
        content.add(new Separator(skin)).pad(10.0F).expandX().fillX().row();
        content.add(new Label(strings.get("name"), skin)).row();
        content.add(nameField).prefWidth(302.0F).row();
        content.add(nameErrorLabel).prefWidth(302.0F).row();
        content.add(changeNameButton).padTop(4.0F).row();

        // Changing the selection refreshes the price, because the base cost depends on that
        // character's pending rename.
        characterSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshCoinsLabel();
            }
        });
        nameField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                validateName();
            }
        });
        changeNameButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Characters on the market are stopped here, before the confirmation step.
                if (getSelectedCharacter().getOnMarket()) {
                    showLockedInMarketDialog();
                } else {
                    confirmNameChange();
                }

            }
        });
    }

    @Override
    protected Array<ScreenAction> createDependencies() {
        return Array.with(new ScreenAction[]{new ScreenActionFactory(client, profile, errorTracker)});
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/change_name.png", Texture.class);
        return new Image(texture);
    }
}
