/*
 * Admin screen that turns form input into a signed coupon creation request, confirms it in a
 * dialog, and shows the server's reply in that same dialog. fillContent builds the form. Each
 * change of the type select box makes refreshPayloadPanel swap in a panel whose fields hold that
 * type's reward values. The create button opens a confirm dialog that captures type, reward, count
 * and reference at that moment; confirming sends the request and registers a watcher for the
 * reply. createCouponsDialog is shared state: showPleaseWait, handleCreateResponse and
 * showCouponsResult all rewrite its content table, so the confirm dialog must exist before any of
 * them runs.
 */
package app.screens;

import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;
import app.core.BenefitActorFactory;
import app.core.StateTracker;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.Separator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.ByteString;

import app.proto.BenefitTemplate;
import app.proto.ItemProto;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.session.AccountSession;

import app.net.ApiClient;

import app.util.AdminResponseText;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.assets.Assets;

public class CreateCouponsScreen extends BaseAccountScreen {

    /**
     * Each reward field below is reassigned whenever its type's panel is built, so it holds only
     * the latest panel's widget. A field whose type was never selected stays null, and
     * buildCouponType reads only the field of the selected type.
     */
    private TextInput countField;
    private TextInput shopCoinsField;
    private TextInput nonTransferableShopCoinsField;
    private TextInput premiumDaysField;
    private TextInput itemIdField;
    private TextInput itemCountField;
    private CenteredCheckBox boundItemCheckBox;
    private TextInput mountIdField;
    private TextInput petIdField;
    private TextInput outfitIdField;
    private TextInput reputationCoinsField;
    private TextInput addonIdField;
    private TextInput cardIdField;
    private TextInput auraIdField;
    /**
     * Set by showConfirmDialog and replaced on each create click; the wait, success and error
     * views all write into this dialog.
     */
    private AppDialog createCouponsDialog;
    private TextInput referenceField;
    private Container<Actor> payloadContainer;
    private SelectBox<String> typeSelectBox;
    private final ApiClient client;
    private final AccountSession accountSession;
    private final BenefitActorFactory couponDetailsBuilder;

    public CreateCouponsScreen(Assets assets, app.stages.StageConfig screenContext, app.screens.ScreenContext localContext) {
        super(assets, screenContext, localContext);
        this.client = localContext.getInput().getConnection();
        this.accountSession = localContext.getStore().get();
        // Builds the reward preview actor shown in the confirm dialog, from the same type and
        // reward that will be sent.
        this.couponDetailsBuilder = new BenefitActorFactory(assets, localContext.getRenderer(), localContext.getNetwork().get());
    }

    /**
     * Reads every form value once, here, and hands that snapshot to the confirm listener. Edits
     * made to the form while the dialog is open therefore do not change what is sent.
     */
    private void showConfirmDialog() {
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCouponsDialog");
        Skin skin = assets.getSkin();
        BenefitTemplate.Kind.BenefitType type = selectedCouponType();
        BenefitTemplate.BenefitData reward = buildCouponType();
        int count = parseCount();
        String reference = referenceField.getText();
        Actor couponDetails = couponDetailsBuilder.createBenefitActor(type, reward);
        // A count field that is empty or not a number shows as 1 here, the same fallback
        // parseCount gives the request.
        String couponCountText = Formatter.format(texts.get("couponCount"), Formatter.formatNumber(count));
        Label couponCountLabel = new Label(couponCountText, skin, "small");
        Actor confirmButton = ButtonFactory.makeBigDestructiveButton(texts.get("confirm"), skin);
        confirmButton.setName("confirmButton");
        Actor cancelButton = ButtonFactory.makeBigSecondaryButton(texts.get("cancel"), skin);
        cancelButton.setName("cancelButton");
        // Stored in the field, not a local, so the later wait, success and error views can reach
        // this dialog after the request goes out.
        createCouponsDialog = new AppDialog(texts.get("title"), skin);
        createCouponsDialog.setName("createCouponsDialog");
        Table contentTable = createCouponsDialog.getContentTable();
        contentTable.add(couponCountLabel).row();
        contentTable.add(couponDetails).padTop(4).row();
        contentTable.add(new Separator(skin)).pad(10).growX().row();
        contentTable.add(confirmButton).padTop(4).row();
        contentTable.add(cancelButton).padTop(4).row();
        confirmButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                sendCreateCouponRequest(reference, type, reward, count);
            }
        });
        cancelButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                createCouponsDialog.hide();
            }
        });
        createCouponsDialog.show(backgroundStage);
    }

    /**
     * Joins the codes with newline separators and no trailing newline: codes A and B become
     * "A\nB". The separator is added only once the builder already holds text. An empty code list
     * puts an empty string on the clipboard.
     */
    private void copyCouponsToClipboard(ServerMessage.WatchResponse.CouponsResult couponsResult) {
        com.badlogic.gdx.utils.StringBuilder couponsText = new com.badlogic.gdx.utils.StringBuilder();
        for (String couponCode : couponsResult.getCouponCodesList()) {
            if (!couponsText.isEmpty()) {
                couponsText.append('\n');
            }
            couponsText.append(couponCode);
        }
        Gdx.app.getClipboard().setContents(couponsText.toString());
    }

    /**
     * Switches the open dialog to a wait message, signs the session's login key bytes, and sends a
     * batch holding one coupon entry. It then waits for an ADMIN response. The count travels on
     * that single entry rather than as repeated entries.
     */
    private void sendCreateCouponRequest(String reference, BenefitTemplate.Kind.BenefitType type, BenefitTemplate.BenefitData reward, int count) {
        // Requires createCouponsDialog to be set; this holds because only the confirm button of
        // that dialog calls this method.
        showPleaseWait();
        // The signature covers only the login key bytes, not the request body built below.
        byte[] signature = client.getSecurity().getSigner().sign(accountSession.getLoginKey().toByteArray());
        ServerMessage.CreateCouponRequest request = ServerMessage.CreateCouponRequest.newBuilder()
                .setSignature(ByteString.copyFrom(signature))
                .setBatch(ServerMessage.CouponBatch.newBuilder()
                        .addCoupon(ServerMessage.CouponBatch.Coupon.newBuilder()
                                .setReference(reference)
                                .setType(type)
                                .setCount(count)
                                .setReward(reward)
                        )
                )
                .build();
        client.send(ClientMessage.newBuilder().setCreateCoupon(request).build());
        // Registered right after sending. The watcher filters on the ADMIN response type, and
        // handleCreateResponse reads only the adminResponse part of the event.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN) {
            @Override
            protected void onChange(ServerMessage.Response event) {
                handleCreateResponse(event.getAdminResponse());
            }
        });
    }

    /**
     * Each panel builder creates a fresh field and replaces the one from any earlier build, so
     * switching type and back drops the value typed before. The four-character cap keeps the text
     * short enough that parseInt cannot overflow an int.
     */
    private Actor buildAddonIdPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        addonIdField = TextFieldFactory.createNumberField(0, assets);
        addonIdField.setName("addonIdTextField");
        addonIdField.setMaxLength(4);
        Table table = new Table();
        table.add(new Label(texts.get("addonId"), skin)).row();
        table.add(addonIdField).prefWidth(302).row();
        return table;
    }

    /**
     * Five-character cap: even all digits, 99999 fits an int.
     */
    private Actor buildAuraIdPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        auraIdField = TextFieldFactory.createNumberField(0, assets);
        auraIdField.setName("auraIdTextField");
        auraIdField.setMaxLength(5);
        Table table = new Table();
        table.add(new Label(texts.get("auraId"), skin)).row();
        table.add(auraIdField).prefWidth(302).row();
        return table;
    }

    private Actor buildCardIdPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        cardIdField = TextFieldFactory.createNumberField(0, assets);
        cardIdField.setName("cardIdTextField");
        cardIdField.setMaxLength(5);
        Table table = new Table();
        table.add(new Label(texts.get("cardId"), skin)).row();
        table.add(cardIdField).prefWidth(302).row();
        return table;
    }

    /**
     * Holds three inputs: id, count and the bound flag. buildItemReward reads all three together.
     */
    private Actor buildItemPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        itemIdField = TextFieldFactory.createNumberField(0, assets);
        itemIdField.setName("itemIdTextField");
        itemIdField.setMaxLength(5);
        itemCountField = TextFieldFactory.createNumberField(0, assets);
        itemCountField.setName("itemCountTextField");
        itemCountField.setMaxLength(4);
        boundItemCheckBox = new CenteredCheckBox(texts.get("boundItem"), skin);
        boundItemCheckBox.setName("boundItemCheckBox");
        Table table = new Table();
        table.add(new Label(texts.get("itemId"), skin)).row();
        table.add(itemIdField).prefWidth(302).row();
        table.add(new Label(texts.get("itemCount"), skin)).row();
        table.add(itemCountField).prefWidth(302).row();
        table.add(boundItemCheckBox).padTop(4).row();
        return table;
    }

    private Actor buildMountIdPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        mountIdField = TextFieldFactory.createNumberField(0, assets);
        mountIdField.setName("mountIdTextField");
        mountIdField.setMaxLength(2);
        Table table = new Table();
        table.add(new Label(texts.get("mountId"), skin)).row();
        table.add(mountIdField).prefWidth(302).row();
        return table;
    }

    private Actor buildOutfitIdPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        outfitIdField = TextFieldFactory.createNumberField(0, assets);
        outfitIdField.setName("outfitIdTextField");
        outfitIdField.setMaxLength(3);
        Table table = new Table();
        table.add(new Label(texts.get("outfitId"), skin)).row();
        table.add(outfitIdField).prefWidth(302).row();
        return table;
    }

    private Actor buildPetIdPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        petIdField = TextFieldFactory.createNumberField(0, assets);
        petIdField.setName("petIdTextField");
        petIdField.setMaxLength(2);
        Table table = new Table();
        table.add(new Label(texts.get("petId"), skin)).row();
        table.add(petIdField).prefWidth(302).row();
        return table;
    }

    /**
     * Integer.parseInt throws on empty or non-numeric text such as "" or "12a", and this returns 0
     * instead. A leading minus parses, so "-5" gives -5. The other id parsers below follow the
     * same pattern.
     */
    private int parseAddonId() {
        try {
            return Integer.parseInt(addonIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseAuraId() {
        try {
            return Integer.parseInt(auraIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseCardId() {
        try {
            return Integer.parseInt(cardIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Falls back to 1, not 0, so a cleared or garbled count field still sends a count of 1.
     */
    private int parseCount() {
        try {
            return Integer.parseInt(countField.getText());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Reads only the field for the selected type, which refreshPayloadPanel created for that type,
     * and wraps the parsed value in the matching grant message. The coins case delegates to its
     * own builder because it carries two amounts.
     */
    private BenefitTemplate.BenefitData buildCouponType() {
        BenefitTemplate.Kind.BenefitType couponType = selectedCouponType();
        switch (couponType) {
            case COINS_CUSTOM:
                return buildKakeleCoinsReward();
            case PREMIUM_DAYS_CUSTOM:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setPremiumDaysGrant(BenefitTemplate.BenefitData.PremiumDaysBenefit.newBuilder()
                                .setValue(parsePremiumDays())
                        )
                        .build();
            case ADD_ITEM_TO_BANK:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setItemGrant(BenefitTemplate.BenefitData.ItemBenefit.newBuilder()
                                .setValue(buildItemReward())
                        )
                        .build();
            case ADD_MOUNT:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setMountGrant(BenefitTemplate.BenefitData.MountBenefit.newBuilder()
                                .setValue(parseMountId())
                        )
                        .build();
            case ADD_PET:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setPetGrant(BenefitTemplate.BenefitData.PetBenefit.newBuilder()
                                .setValue(parsePetId())
                        )
                        .build();
            case ADD_OUTFIT:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setOutfitGrant(BenefitTemplate.BenefitData.OutfitBenefit.newBuilder()
                                .setValue(parseOutfitId())
                        )
                        .build();
            case REPUTATION_COINS:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setReputationGrant(BenefitTemplate.BenefitData.ReputationBenefit.newBuilder()
                                .setValue(parseReputationCoins())
                        )
                        .build();
            case ADD_ADDON:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setAddonGrant(BenefitTemplate.BenefitData.AddonBenefit.newBuilder()
                                .setValue(parseAddonId())
                        )
                        .build();
            case ADD_CARD_TO_ALBUM:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setCardGrant(BenefitTemplate.BenefitData.CardBenefit.newBuilder()
                                .setValue(parseCardId())
                        )
                        .build();
            case ADD_AURA:
                return BenefitTemplate.BenefitData.newBuilder()
                        .setAuraGrant(BenefitTemplate.BenefitData.AuraBenefit.newBuilder()
                                .setValue(parseAuraId())
                        )
                        .build();
        }
        // Types without a case here, such as TRANSFERABLE_COINS_500 and PREMIUM_DAYS_31,
        // send an empty reward. Their panels are empty actors with no inputs.
        return BenefitTemplate.BenefitData.getDefaultInstance();
    }

    /**
     * The select box lists every enum value except UNKNOWN, in declaration order, so list index 0
     * maps to number 1. For example, the third entry has index 2 and becomes forNumber(3). This
     * lines up only while UNKNOWN is number 0 and the other values are numbered 1, 2, 3 in
     * declaration order.
     */
    private BenefitTemplate.Kind.BenefitType selectedCouponType() {
        return BenefitTemplate.Kind.BenefitType.forNumber(typeSelectBox.getSelectedIndex() + 1);
    }

    private Actor buildPremiumDaysPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        premiumDaysField = TextFieldFactory.createNumberField(0, assets);
        premiumDaysField.setName("premiumDaysTextField");
        premiumDaysField.setMaxLength(4);
        Table table = new Table();
        table.add(new Label(texts.get("premiumDays"), skin)).row();
        table.add(premiumDaysField).prefWidth(302).row();
        return table;
    }

    private Actor buildShopCoinsPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        shopCoinsField = TextFieldFactory.createNumberField(0, assets);
        shopCoinsField.setName("shopCoinsTextField");
        // Both coin fields cap at six characters, so the largest all-digit amount is 999999 and
        // parseInt cannot overflow.
        shopCoinsField.setMaxLength(6);
        nonTransferableShopCoinsField = TextFieldFactory.createNumberField(0, assets);
        nonTransferableShopCoinsField.setName("nonTransferableShopCoinsTextField");
        nonTransferableShopCoinsField.setMaxLength(6);
        Table table = new Table();
        table.add(new Label(texts.get("shopCoins"), skin)).row();
        table.add(shopCoinsField).prefWidth(302).padBottom(4).row();
        table.add(new Label(texts.get("nonTransferableShopCoins"), skin)).row();
        table.add(nonTransferableShopCoinsField).prefWidth(302).row();
        return table;
    }

    /**
     * Id and count are always set. The attributes message is attached only when the bound box is
     * checked, so an unchecked box leaves attributes unset rather than sending bound false.
     */
    private ItemProto.ItemStack buildItemReward() {
        ItemProto.ItemStack.Builder item = ItemProto.ItemStack.newBuilder()
                .setItemId(parseItemId())
                .setCount(parseItemCount());
        if (boundItemCheckBox.isChecked()) {
            item.setAttributes(ItemProto.ItemAttributes.newBuilder()
                    .setBound(true)
            );
        }
        return item.build();
    }

    /**
     * Defaults to 1 on empty or non-numeric text, unlike the id parsers, which default to 0.
     */
    private int parseItemCount() {
        try {
            return Integer.parseInt(itemCountField.getText());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private int parseItemId() {
        try {
            return Integer.parseInt(itemIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseMountId() {
        try {
            return Integer.parseInt(mountIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseNonTransferableShopCoins() {
        try {
            return Integer.parseInt(nonTransferableShopCoinsField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseOutfitId() {
        try {
            return Integer.parseInt(outfitIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parsePetId() {
        try {
            return Integer.parseInt(petIdField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parsePremiumDays() {
        try {
            return Integer.parseInt(premiumDaysField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Empty actor that keeps the payload container filled for a type that has nothing to enter.
     */
    private Actor buildPremiumDaysPlaceholder() {
        return new Actor();
    }

    private int parseReputationCoins() {
        try {
            return Integer.parseInt(reputationCoinsField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Actor buildReputationCoinsPanel() {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        reputationCoinsField = TextFieldFactory.createNumberField(0, assets);
        reputationCoinsField.setName("reputationCoinsTextField");
        reputationCoinsField.setMaxLength(6);
        Table table = new Table();
        table.add(new Label(texts.get("reputationCoins"), skin)).row();
        table.add(reputationCoinsField).prefWidth(302).padBottom(4).row();
        return table;
    }

    private int parseShopCoins() {
        try {
            return Integer.parseInt(shopCoinsField.getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sets each coin amount only when it is positive, so zero, negative or unparsable amounts
     * leave that field unset. For example, 500 transferable with an empty non-transferable field
     * yields a grant holding only transferableCoins 500. With both amounts at 0, the coins grant
     * is still attached, but empty.
     */
    private BenefitTemplate.BenefitData buildKakeleCoinsReward() {
        BenefitTemplate.BenefitData.ShopCoinsBenefit.Builder coinsReward = BenefitTemplate.BenefitData.ShopCoinsBenefit.newBuilder();
        int shopCoins = parseShopCoins();
        int nonTransferableCoins = parseNonTransferableShopCoins();
        if (shopCoins > 0) {
            coinsReward.setTransferableCoins(shopCoins);
        }
        if (nonTransferableCoins > 0) {
            coinsReward.setNonTransferableCoins(nonTransferableCoins);
        }
        return BenefitTemplate.BenefitData.newBuilder()
                .setCoinsGrant(coinsReward)
                .build();
    }

    private Actor buildTransferablePlaceholder() {
        return new Actor();
    }

    /**
     * Handles three outcomes. SUCCESSFUL shows the codes result. OUT_OF_SYNC hands off to the
     * shared out-of-sync dialog. Any other status replaces the dialog content with that status's
     * localized label, tinted, plus a close button. Both the success and error paths reuse
     * createCouponsDialog, so the dialog opened for confirmation stays up and only its content
     * changes.
     */
    private void handleCreateResponse(ServerMessage.WatchResponse response) {
        if (response.getStatus() == ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL) {
            showCouponsResult(response.getCouponsResult());
        } else if (response.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else {
            LocalizedStrings texts = new LocalizedStrings(assets, "CreateCouponsDialog");
            AdminResponseText adminResponseText = new ProtoTypeLabelLoader(assets, "AdminResponse");
            Skin skin = assets.getSkin();
            String errorText = adminResponseText.getLabel(response.getStatus());
            Label errorLabel = ActorTint.tintWine(new Label(errorText, skin, "small"));
            errorLabel.setName("errorLabel");
            // Clearing the children removes the wait label before the error is added.
            Table contentTable = createCouponsDialog.getUpdatedContentTable();
            contentTable.clearChildren();
            contentTable.add(ActorWrapper.wrap(errorLabel)).prefWidth(302).row();
            ActionButton closeButton = ButtonFactory.makeBigButton(texts.get("close"), skin);
            closeButton.setName("closeButton");
            createCouponsDialog.button(closeButton);
        }
    }

    /**
     * Copies the codes to the clipboard before building the view. The label shows only a localized
     * message, so in this screen the codes reach the user through the clipboard alone.
     */
    private void showCouponsResult(ServerMessage.WatchResponse.CouponsResult couponsResult) {
        copyCouponsToClipboard(couponsResult);
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCouponsDialog");
        Skin skin = assets.getSkin();
        Label successLabel = new Label(texts.get("coupons"), skin, "small");
        successLabel.setName("couponsLabel");
        Table contentTable = createCouponsDialog.getUpdatedContentTable();
        contentTable.clearChildren();
        contentTable.add(ActorWrapper.wrap(successLabel)).prefWidth(302).row();
        ActionButton closeButton = ButtonFactory.makeBigButton(texts.get("close"), skin);
        closeButton.setName("closeButton");
        createCouponsDialog.button(closeButton);
    }

    /**
     * Clears the confirm content, buttons included, and leaves one wait label, so the confirm
     * button cannot be pressed again while the request is out.
     */
    private void showPleaseWait() {
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCouponsDialog");
        Skin skin = assets.getSkin();
        Table contentTable = createCouponsDialog.getUpdatedContentTable();
        contentTable.clearChildren();
        contentTable.add(new Label(texts.get("pleaseWait"), skin, "small"));
    }

    /**
     * Replaces the container's actor with a newly built panel for the selected type, which also
     * recreates that type's input fields. UNKNOWN and any value without its own case get an empty
     * actor.
     */
    private void refreshPayloadPanel() {
        switch (selectedCouponType()) {
            case COINS_CUSTOM:
                payloadContainer.setActor(buildShopCoinsPanel());
                break;
            case PREMIUM_DAYS_CUSTOM:
                payloadContainer.setActor(buildPremiumDaysPanel());
                break;
            case ADD_ITEM_TO_BANK:
                payloadContainer.setActor(buildItemPanel());
                break;
            case ADD_MOUNT:
                payloadContainer.setActor(buildMountIdPanel());
                break;
            case ADD_PET:
                payloadContainer.setActor(buildPetIdPanel());
                break;
            case ADD_OUTFIT:
                payloadContainer.setActor(buildOutfitIdPanel());
                break;
            case REPUTATION_COINS:
                payloadContainer.setActor(buildReputationCoinsPanel());
                break;
            case ADD_ADDON:
                payloadContainer.setActor(buildAddonIdPanel());
                break;
            case ADD_CARD_TO_ALBUM:
                payloadContainer.setActor(buildCardIdPanel());
                break;
            case ADD_AURA:
                payloadContainer.setActor(buildAuraIdPanel());
                break;
            case TRANSFERABLE_COINS_500:
                payloadContainer.setActor(buildTransferablePlaceholder());
                break;
            case PREMIUM_DAYS_31:
                payloadContainer.setActor(buildPremiumDaysPlaceholder());
                break;
            case UNKNOWN:
            default:
                payloadContainer.setActor(new Actor());
                break;
        }
        // Panels have different numbers of rows, so the dialog is recentred after each swap.
        dialog.scheduleRecenter();
    }

    // region ActionScreen

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "CreateCoupons").get("title");
    }

    @Override
    void fillContent(Table table) {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "CreateCoupons");
        // Labels come from the enum values in declaration order; selectedCouponType maps list
        // indexes back to enum numbers and depends on that order.
        AdminResponseText adminResponseText = new ProtoTypeLabelLoader(assets);
        referenceField = TextFieldFactory.createTextField(assets);
        referenceField.setName("referenceTextField");
        Array<String> couponTypes = new Array<>();
        for (BenefitTemplate.Kind.BenefitType type : BenefitTemplate.Kind.BenefitType.values()) {
            if (type != BenefitTemplate.Kind.BenefitType.UNKNOWN) {
                couponTypes.add(adminResponseText.getLabel(type));
            }
        }
        typeSelectBox = new SelectBox<>(skin);
        typeSelectBox.setName("typeSelectBox");
        typeSelectBox.setItems(couponTypes);
        payloadContainer = new Container<>();
        payloadContainer.setName("payloadContainer");
        // The count field starts from 1, and its four-character cap keeps parseCount within int
        // range.
        countField = TextFieldFactory.createNumberField(1, assets);
        countField.setMaxLength(4);
        countField.setName("countTextField");
        Actor createButton = ButtonFactory.makeBigButton(texts.get("create"), skin);
        createButton.setName("createButton");
        Table v = new Table();
        v.add(new Label(texts.get("reference"), skin)).row();
        v.add(referenceField).prefWidth(302).row();
        v.add(new Label(texts.get("type"), skin)).row();
        v.add(typeSelectBox).width(302).row();
        v.add(payloadContainer).padTop(4).row();
        v.add(new Label(texts.get("count"), skin)).padTop(4).row();
        v.add(countField).prefWidth(302).row();
        v.add(createButton).padTop(4).row();
        table.add(v);
        // Fires on each selection change, rebuilding the payload panel and discarding whatever was
        // typed into the previous one.
        typeSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                refreshPayloadPanel();
            }
        });
        createButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showConfirmDialog();
            }
        });
        refreshPayloadPanel();
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AdminMenuPage.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }

    // endregion ActionScreen
}
