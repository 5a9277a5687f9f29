/*
 * Lets the player put one of their characters on the character market. fillContent builds a form
 * with the unlocked characters at level 10 or above, a minimum buy price and an optional instant
 * buy price. Every change reruns refreshValidation, which keeps the add button disabled while an
 * error is shown. Add opens a confirmation, and accepting it calls submitListing. That checks 50
 * coins can be afforded, sends a listing request, watches for the market reply and shows a
 * please-wait dialog. onMarketResult then reports out-of-sync, success or a localized error inside
 * that same dialog.
 */
package app.screens;

import app.core.MarketItemFilter;

import app.session.AccountSession;

import app.stages.StageConfig;

import app.net.ApiClient;

import app.util.Formatter;

import advertising.AdManager;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.assets.Assets;

import app.proto.MarketMessage;
import app.proto.PaymentTypeInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.client.ActorTint;
import app.client.CoinMath;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.List;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

/**
 * The screen to add a player to the character market.
 */
public class SellCharacterScreen extends BaseAccountScreen {
    /**
     * The connection to the server.
     */
    private final ApiClient connection;

    /**
     * The player profile - used to retrieve the list of characters.
     */
    private final AccountSession player;

    /**
     * The advertisement manager.
     */
    private final AdManager marketService;

    /**
     * The dialog.
     */
    private AppDialog dialog;

    /**
     * The select box with the list of characters.
     */
    private SelectBox<PaymentTypeInfo.CharacterInfo> characterSelect;

    /**
     * The field with the minimum buy price.
     */
    private TextInput buyPriceField;

    /**
     * The instant buy price field.
     */
    private TextInput instantBuyPriceField;

    /**
     * The add button - asks for confirmation of the listing.
     */
    private ActionButton addButton;

    /**
     * The error label.
     */
    private Label errorLabel;

    /**
     * Pulls the connection, the account session and the ad manager out of the screen context once.
     * They stay fixed for the screen's life and are shared by every handler below.
     */
    public SellCharacterScreen(final Assets assets, final StageConfig context,
                               final ScreenContext session) {
        super(assets, context, session);
        connection = session.getInput().getConnection();
        player = session.getStore().get();
        marketService = session.getSettings().getAdManager();
    }

    /**
     * Submits the request to list the character.
     */
    private void submitListing() {
        // The check gets the stage lazily through getStage and can change screens via
        // setNextScreen. Only when canAffordCoins(50L) returns true is anything sent; otherwise
        // the method does nothing further.
        final StartupCheckTask startupCheck = new StartupCheckTask(assets, this::getStage,
                player, marketService, this::setNextScreen);
        if (startupCheck.canAffordCoins(50L)) {
            // The watcher reacts only to replies of the add-to-character-market type and hands
            // their market result to onMarketResult.
            final MarketItemFilter errorCallback =
                    new MarketItemFilter(MarketMessage.MarketReply.Type.ADD_PLAYER_TO_CHARACTER_MARKET) {
                        @Override
                        protected void onChange(final ServerMessage.Response message) {
                            onMarketResult(message.getMarketResponse().getResult());
                        }
                    };
            // The account's login key bytes are encrypted with the connection's codec and travel
            // in the listing as its signature.
            final byte[] timestampSignature =
                    connection.getSecurity().getCodec().encrypt(player.getLoginKey().toByteArray());
            // Prices are read again at send time, so the buy price is already clamped to at least
            // 50 and an empty or unparsable instant price is sent as 0.
            final MarketMessage.MarketRequest.Builder requestBuilder =
                    MarketMessage.MarketRequest.newBuilder()
                            .setListing(MarketMessage.ListingRequest.newBuilder()
                                    .setCharacterName(characterSelect.getSelected().getName())
                                    .setSignature(com.google.protobuf.ByteString.copyFrom(timestampSignature))
                                    .setBuyPrice(getBuyPrice())
                                    .setInstantBuyPrice(getInstantBuyPrice()));
            final ClientMessage message = ClientMessage.newBuilder()
                    .setCharacterMarket(requestBuilder)
                    .build();
            connection.send(message);
            // After sending, the reply watcher is registered and then showPleaseWait assigns the
            // dialog field, whose content table the reply handlers later replace.
            errorTracker.addWatcher(errorCallback);
            showPleaseWait();
        }
    }

    /**
     * Asks for confirmation of the listing.
     */
    private void confirmListing() {
        // Picks the confirmation template by instant price. Buy 120 with instant 0 uses "confirm"
        // with the name and 120. Instant 5000 uses "confirmWithInstantPrice" with all three
        // values. Accepting runs submitListing.
        final app.util.LocalizedStrings strings = new app.util.LocalizedStrings(assets, "AddPlayerToCharacterMarket");
        final String characterName = characterSelect.getSelected().getName();
        final StringBuilder buyPrice = Formatter.formatNumber(getBuyPrice());
        final int instantBuyPriceInt = getInstantBuyPrice();
        final StringBuilder instantBuyPrice = Formatter.formatNumber(instantBuyPriceInt);
        final String message;
        if (instantBuyPriceInt == 0) {
            message = Formatter.format(strings.get("confirm"), characterName, buyPrice);
        } else {
            message = Formatter.format(strings.get("confirmWithInstantPrice"), characterName, buyPrice, instantBuyPrice);
        }
        app.ui3.ConfirmDialogs.showConfirmText(backgroundStage, assets, message, this::submitListing);
    }

    /**
     * Called to indicate success.
     */
    private void showSuccess() {
        // The tax is charged and the character marked before the dialog changes. The please-wait
        // content is then cleared and replaced by a success label and a close button.
        markTaxPaid();
        final app.util.LocalizedStrings strings = new app.util.LocalizedStrings(assets, "AddPlayerToCharacterMarketDialog");

        final com.badlogic.gdx.scenes.scene2d.ui.Skin skin = assets.getSkin();

        final com.badlogic.gdx.scenes.scene2d.ui.Label successLabel = new Label(strings.get("success"), skin, "small");
        final com.badlogic.gdx.scenes.scene2d.Actor closeButton = app.ui3.ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");

        final com.badlogic.gdx.scenes.scene2d.ui.Table table = dialog.getUpdatedContentTable();

        table.clearChildren();
        table.add(successLabel).row();
        table.add(closeButton).padTop(4.0f).row();

        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Empties the session's market collection before switching to the market screen.
                player.getMarket().clear();
                setNextScreen(CharacterMarketScreen.class);
            }
        });
    }

    /**
     * @return the buy price (at least 50, 50 if invalid).
     */
    private int getBuyPrice() {
        try {
            // Parses the field and raises anything below 50 to 50: "30" gives 50, "120" gives 120,
            // and "" or "abc" throws NumberFormatException and falls back to 50.
            return Math.max(Integer.parseInt(buyPriceField.getText()), 50);
        } catch (final NumberFormatException e) {
            return 50;
        }
    }

    /**
     * @return the instant buy price (0 if invalid).
     */
    private int getInstantBuyPrice() {
        // An empty field is caught before parsing. A value of 0 means "no instant price"
        // everywhere: validation skips its checks and the confirmation uses the shorter template.
        if (instantBuyPriceField.getText().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(instantBuyPriceField.getText());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the minimum instant buy price.
     */
    private int getMinimumInstantBuyPrice() {
        // Takes the level that CoinMath.levelOf derives from the selected character's experience
        // and applies a floor of 3000. Level 10 gives max(3000, 100) = 3000; level 400 gives 4000.
        final int coins = CoinMath.levelOf(characterSelect.getSelected().getExperience());
        return Math.max(3000, coins * 10);
    }

    /**
     * Tries to handle a result from the server.
     *
     * @param result the result. Never null.
     */
    private void onMarketResult(final MarketMessage.MarketResult result) {
        // Out-of-sync and success each hand off and return. Every other status is shown as an
        // error text looked up by the key BoostNames.keyOf gives for that status.
        if (result.getStatus() == MarketMessage.MarketResult.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        } else if (result.getStatus() == MarketMessage.MarketResult.Status.SUCCESSFUL) {
            showSuccess();
            return;
        }

        final app.util.LocalizedStrings strings = new app.util.LocalizedStrings(assets, "AddPlayerToCharacterMarketDialog");
        final com.badlogic.gdx.scenes.scene2d.ui.Skin skin = assets.getSkin();

        final String errorMessage = strings.get(app.util.BoostNames.keyOf(result.getStatus()));

        // The error replaces the please-wait content. Its close button only hides the dialog, so
        // the form stays open for another attempt.
        final com.badlogic.gdx.scenes.scene2d.ui.Label errorLabel = ActorTint.tintWine(ActorWrapper.wrap(new Label(errorMessage, skin, "small")));
        errorLabel.setName("errorLabel");
        final com.badlogic.gdx.scenes.scene2d.Actor closeButton = app.ui3.ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");

        final com.badlogic.gdx.scenes.scene2d.ui.Table table = dialog.getUpdatedContentTable();

        table.clearChildren();
        table.add(errorLabel).prefWidth(302.0f).row();
        table.add(closeButton).padTop(4.0f).row();

        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });
    }

    /**
     * @return the stage to use
     */
    private com.badlogic.gdx.scenes.scene2d.Stage getStage() {
        // Supplied to StartupCheckTask as a method reference so it always uses this screen's
        // background stage.
        return backgroundStage;
    }

    /**
     * Shows the instant buy offer instead.
     *
     * @param container the container.
     * @param strings   the localized strings.
     */
    private void showInstantBuyOffer(final com.badlogic.gdx.scenes.scene2d.ui.Table container,
                                     final app.util.LocalizedStrings strings) {
        // Swaps the instant-buy button for a prompt and the instant price field. The field and its
        // change listener already exist from fillContent; this only makes it visible. super.dialog
        // is the base screen's dialog, not this class's private dialog field.
        container.clear();
        container.add(new Label(strings.get("instantBuyOffer"), assets.getSkin())).row();
        container.add(instantBuyPriceField).prefWidth(302.0f).row();
        super.dialog.scheduleRecenter();
    }

    /**
     * Shows the please wait dialog.
     */
    private void showPleaseWait() {
        final app.util.LocalizedStrings strings = new app.util.LocalizedStrings(assets, "AddPlayerToCharacterMarketDialog");
        final com.badlogic.gdx.scenes.scene2d.ui.Skin skin = assets.getSkin();

        // A new dialog is created for each submission and stored in the field that showSuccess and
        // onMarketResult write into.
        dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("addPlayerToCharacterMarketDialog");
        dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog.show(backgroundStage);
    }

    /**
     * Charges the market tax and marks the selected character.
     */
    private void markTaxPaid() {
        // Charges 50 coins under the tax reason key. The selected entry is then replaced by a
        // rebuilt copy with taxPaid set, since the entry is changed through toBuilder/build rather
        // than in place. indexOf finds it because the select box items were taken from this same
        // list.
        player.getWallet().spendCoins(50L, "pay_char_market_tax");
        final List<PaymentTypeInfo.CharacterInfo> characters = player.getCharacters();
        final int index = characters.indexOf(characterSelect.getSelected());
        characters.set(index, characters.get(index).toBuilder().setTaxPaid(true).build());
    }

    /**
     * Validates the current state.
     *
     * @param strings the localized strings.
     */
    private void refreshValidation(final app.util.LocalizedStrings strings) {
        // The below-minimum error takes precedence. At minimum 3000, an instant price of 2000
        // shows it. With instant 5000 and buy 6000, the buy-above-instant error shows. With
        // instant 0, no error shows whatever the buy price.
        final int instantBuyPrice = getInstantBuyPrice();
        final int minimumInstantBuyPrice = getMinimumInstantBuyPrice();
        final int buyPrice = getBuyPrice();

        if (instantBuyPrice > 0
                && instantBuyPrice < minimumInstantBuyPrice) {
            final String template = strings.get("minimumInstantBuyPriceErrorTemplate");
            final StringBuilder minimumInstantBuyPriceString = Formatter.formatNumber(minimumInstantBuyPrice);

            errorLabel.setText(Formatter.format(template, minimumInstantBuyPriceString));
        } else if (instantBuyPrice > 0 && buyPrice > instantBuyPrice) {
            errorLabel.setText(strings.get("buyPriceIsGreaterThanInstantBuyPrice"));
        } else {
            errorLabel.setText("");
        }

        // The field's hint always shows the current minimum, even while the field is empty.
        final String minimumInstantBuyPriceTemplate = strings.get("minimumInstantBuyPriceTemplate");

        final StringBuilder minimumInstantBuyPriceText = Formatter.formatNumber(minimumInstantBuyPrice);
        instantBuyPriceField.setMessageText(Formatter.format(minimumInstantBuyPriceTemplate, minimumInstantBuyPriceText));

        // The error label's text is the single source for enabling add: any message disables it
        // and an empty one enables it.
        addButton.setDisabled(!errorLabel.getText().isEmpty());

        super.dialog.scheduleRecenter();
    }

    @Override
    String getTitle() {
        // Reads the title from the same localization bundle as the form.
        return new app.util.LocalizedStrings(assets, "AddPlayerToCharacterMarket").get("title");
    }

    @Override
    void fillContent(com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        final app.util.LocalizedStrings strings = new app.util.LocalizedStrings(assets, "AddPlayerToCharacterMarket");
        final com.badlogic.gdx.scenes.scene2d.ui.Skin skin = assets.getSkin();

        final com.badlogic.gdx.utils.Array<PaymentTypeInfo.CharacterInfo> characters = new Array<>();
        for (final PaymentTypeInfo.CharacterInfo character : player.getCharacters()) {
            // Only characters that are not locked and have reached level 10 by experience can be
            // listed.
            if (!character.getLocked() && CoinMath.levelOf(character.getExperience()) >= 10) {
                characters.add(character);
            }
        }

        // With no eligible characters only a notice is shown. The fields, buttons and listeners
        // are never created, so no other handler can run.
        if (characters.isEmpty()) {
            final com.badlogic.gdx.scenes.scene2d.ui.Label noCharacterUnlocked =
                    ActorTint.tintWine(new Label(strings.get("noCharacters"), skin, "small"));
            table.add(noCharacterUnlocked);
            return;
        }

        // Create UI
        characterSelect = new SelectBox<PaymentTypeInfo.CharacterInfo>(skin) {
            @Override
            protected String toString(final PaymentTypeInfo.CharacterInfo character) {
                return character.getName();
            }
        };
        characterSelect.setName("characterSelectBox");
        characterSelect.setItems(characters);
        // The defaults of 50 and 0 match the parse fallbacks. A maximum of 9 digits keeps any
        // entry, at most 999999999, within int range.
        buyPriceField = TextFieldFactory.createNumberField(50L, assets);
        buyPriceField.setMaxLength(9);
        buyPriceField.setName("minimumBuyPriceTextField");
        instantBuyPriceField = TextFieldFactory.createNumberField(0L, assets);
        instantBuyPriceField.setMaxLength(9);
        instantBuyPriceField.setName("instantBuyPriceTextField");
        final com.badlogic.gdx.scenes.scene2d.Actor instantBuyButton = app.ui3.ButtonFactory.makeBigSecondaryButton(strings.get("instantBuy"), skin);
        instantBuyButton.setName("instantBuyTextButton");
        // This table first holds only the instant-buy button; showInstantBuyOffer later clears it
        // and fills it with the price field.
        final com.badlogic.gdx.scenes.scene2d.ui.Table instantBuyOfferTable = new Table();
        instantBuyOfferTable.add(instantBuyButton);

        errorLabel = ActorTint.tintWine(new Label("", skin, "small"));
        errorLabel.setName("addErrorLabel");
        addButton = ButtonFactory.makeBigButton(strings.get("add"), skin);
        addButton.setName("addButton");
        final com.badlogic.gdx.scenes.scene2d.ui.Label help =
                ActorTint.tintIvory(ActorWrapper.wrap(new com.badlogic.gdx.scenes.scene2d.ui.Label(strings.get("help"), skin, "small")));

        // Build layout
        final com.badlogic.gdx.scenes.scene2d.ui.Table accountOffer = new com.badlogic.gdx.scenes.scene2d.ui.Table();

        accountOffer.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(strings.get("selectCharacter"), skin, "small")).row();
        accountOffer.add(characterSelect).width(302.0f).padBottom(4.0f).row();
        accountOffer.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(strings.get("minimumOffer"), skin, "small")).row();
        accountOffer.add(buyPriceField).prefWidth(302.0f).row();
        accountOffer.add(instantBuyOfferTable).padTop(4.0f).row();
        accountOffer.add(ActorWrapper.wrap(errorLabel)).prefWidth(302.0f).padTop(4.0f).row();
        accountOffer.add(addButton).padTop(4.0f).row();

        // Lays out three columns: the form, a separator that grows vertically, and the help text,
        // with both outer columns aligned to the top.
        table.add(accountOffer).top();
        table.add(new app.ui3.Separator(skin)).pad(10.0f).growY();
        table.add(help).prefWidth(302.0f).top();

        // The character, buy price and instant price controls all rerun validation, because the
        // minimum instant price depends on the selected character's level.
        characterSelect.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final com.badlogic.gdx.scenes.scene2d.Actor actor) {
                refreshValidation(strings);
            }
        });
        buyPriceField.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final com.badlogic.gdx.scenes.scene2d.Actor actor) {
                refreshValidation(strings);
            }
        });
        instantBuyPriceField.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final com.badlogic.gdx.scenes.scene2d.Actor actor) {
                refreshValidation(strings);
            }
        });
        // Add only opens the confirmation; the request is sent from its accept callback.
        addButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                confirmListing();
            }
        });
        instantBuyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showInstantBuyOffer(instantBuyOfferTable, strings);
            }
        });

        // One initial run sets the hint, the error text and the add button state before any input.
        refreshValidation(strings);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Returns AccountActionsPanel as the screen class for this base-class hook.
        return AccountActionsPanel.class;
    }

    @Override
    com.badlogic.gdx.scenes.scene2d.ui.Image createIcon() {
        // Fetches the sell-character texture from the assets by path and wraps it in an Image for
        // the base screen's icon.
        final com.badlogic.gdx.graphics.Texture texture = assets.get("image/account_actions/sell_character.png", com.badlogic.gdx.graphics.Texture.class);
        return new com.badlogic.gdx.scenes.scene2d.ui.Image(texture);
    }
}
