/*
 * Lets the player redeem a coupon code for one of their characters and shows the server's verdict.
 * fillContent builds a form with a sorted character picker, a coupon field, an optional publisher
 * code field, and a claim button that is disabled while the coupon field is empty. Claiming opens
 * a wait dialog, sends a signed ClaimCouponRequest through the ApiClient, and registers a watcher
 * for the CLAIM_COUPON response. showResult then grants any benefit locally and replaces the wait
 * dialog's content with a message, the benefit display and a close button. The dialog field links
 * these steps and is replaced on every claim.
 */
package app.screens;

import app.core.BenefitActorFactory;
import app.core.StateTracker;

import app.session.AccountSession;

import app.ui.QuestFilters;

import app.client.ActorTint;

import app.proto.BenefitTemplate;
import app.proto.PaymentTypeInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.net.ApiClient;

import app.stages.StageConfig;

import app.assets.Assets;

import app.util.LocalizedStrings;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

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

public class ClaimCouponScreen extends BaseAccountScreen {
    private final ApiClient coupons;
    private final AccountSession player;
    private AppDialog dialog;
    private final BenefitActorFactory couponService;

    public ClaimCouponScreen(Assets assets, StageConfig sharedState, ScreenContext screenFactory) {
        super(assets, sharedState, screenFactory);
        player = screenFactory.getStore().get();
        coupons = screenFactory.getInput().getConnection();
        this.couponService = new BenefitActorFactory(assets, screenFactory.getRenderer(), screenFactory.getNetwork().get());
    }

    /**
     * Opens the wait dialog before sending, so `dialog` already exists when showResult fills it.
     * The request carries a signature of the account login token, as a ByteString. If the
     * publisher field was never opened, its empty text is still passed through
     * QuestFilters.sanitize.
     */
    private void sendClaim(PaymentTypeInfo.CharacterInfo character, String couponCode, String publisherCode) {
        showWaitDialog();

        // The signer works on the raw bytes of the account's login key. The resulting byte array
        // is copied into a ByteString, the type protobuf bytes fields take.
        byte[] signingKey = coupons.getSecurity().getSigner().sign(player.getLoginKey().toByteArray());
        ClientMessage message = ClientMessage.newBuilder()
                .setClaimCoupon(BenefitTemplate.ClaimCouponRequest.newBuilder()
                        .setSignature(ByteString.copyFrom(signingKey))
                        .setCharacterName(character.getName())
                        .setCouponCode(couponCode)
                        .setPublisherCode(QuestFilters.normalizeTag(publisherCode)))
                .build();
        coupons.send(message);
        // The watcher is registered after sending; its callback passes only the claim-coupon part
        // of the response on to showResult.
        errorTracker.addWatcher(new StateTracker.Watcher( ServerMessage.Response.Type.CLAIM_COUPON) {
            @Override
            protected void onChange(ServerMessage.Response messages) {
                showResult(messages.getClaimCoupon());
            }
        });
    }

    /**
     * Any result that is not SUCCESSFUL yields an empty Actor, so the content table still gets a
     * row in the same place.
     */
    private Actor createResultActor(BenefitTemplate.ClaimCouponResponse result) {
        if (result.getStatus() != BenefitTemplate.ClaimCouponResponse.Status.SUCCESSFUL) {
            return new Actor();
        }

        return couponService.createBenefitActor(result.getBenefit(), result.getServerTime());
    }

    private void showResult(BenefitTemplate.ClaimCouponResponse result) {
        // An out-of-sync reply hands off to the connection status dialog and returns before any
        // benefit is granted or the dialog content is rebuilt.
        if (result.getStatus() == BenefitTemplate.ClaimCouponResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        boolean isError = result.getStatus() != BenefitTemplate.ClaimCouponResponse.Status.SUCCESSFUL;

        if (!isError) {
            // The benefit is applied to the local session only on success, and this happens before
            // the dialog is rebuilt.
            couponService.grantBenefit(result.getBenefit(), result.getServerTime(), player);
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "ClaimCouponDialog");
        Skin skin = assets.getSkin();
        String messageText;
        switch (result.getStatus()) {
            case SUCCESSFUL:
                messageText = strings.get( "success");
                break;
            case ALREADY_CLAIMED_OR_EXPIRED:
                messageText = strings.get( "alreadyClaimedOrExpired");
                break;
            // Every status other than the two listed falls through to the generic unknown-error
            // text.
            default:
                messageText = strings.get( "unknownError");
                break;
        }

        // The isError flag is passed to tintConditional, so the message colour depends on whether
        // the claim failed.
        Label messageLabel = ActorTint.tintConditional(isError, new Label(messageText, skin, "small"));
        messageLabel.setName("messageLabel");

        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");

        // This reuses the dialog opened by showWaitDialog; clearChildren removes the please-wait
        // text before the result rows are added.
        Table content = dialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(messageLabel).row();
        content.add(createResultActor(result)).row();
        content.add(closeButton).padTop(4).row();

        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });
    }

    private void showWaitDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ClaimCouponDialog");
        Skin skin = assets.getSkin();
        dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("claimCouponDialog");
        dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog.show(backgroundStage);
    }

    @Override
    String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ClaimCoupon");
        return strings.get("title");
    }

    @Override
    void fillContent(final Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ClaimCoupon");

        final SelectBox<String> characters = new SelectBox<>(skin);
        Array<String> characterNames = new Array<>();
        for (PaymentTypeInfo.CharacterInfo character : player.getCharacters()) {
            characterNames.add(character.getName());
        }
        // Names are sorted ignoring case. Example: "bob" and "Alice" are ordered as "Alice",
        // "bob".
        characterNames.sort(String::compareToIgnoreCase);
        characters.setItems(characterNames);

        TextInput couponTextField = TextFieldFactory.createTextField("", assets);
        couponTextField.setName("couponTextField");
        Actor publisherCodeButton = ButtonFactory.makeBigSecondaryButton(strings.get("addPublisherCode"), skin);
        publisherCodeButton.setName("addPublisherCodeButton");
        // The publisher field is created up front but stays hidden until requested, so its text
        // can always be read at claim time; if it was never shown, that text is empty.
        TextInput publisherTextField = TextFieldFactory.createTextField(assets);
        publisherTextField.setName("publisherCodeTextField");
        final Container<Actor> publisherCodeContainer = new Container<>(publisherCodeButton);
        publisherCodeContainer.fill();
        final ActionButton claimButton = ButtonFactory.makeBigButton(strings.get("claim"), skin);
        claimButton.setName("claimButton");
        // The button starts disabled because the coupon field starts empty. The change listener
        // below enables it on the first typed character and disables it again whenever the field
        // becomes empty.
        claimButton.setDisabled(true);

        content.add(new Label(strings.get("character"), skin)).row();
        content.add(characters).width(302).row();
        content.add(new Label(strings.get("code"), skin)).padTop(4).row();
        content.add(couponTextField).prefWidth(302).row();
        content.add(publisherCodeContainer).prefWidth(302).padTop(4).row();
        content.add(claimButton).padTop(4).row();

        couponTextField.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent actorEvent, Actor actor) {
                claimButton.setDisabled(couponTextField.getText().isEmpty());
            }
        });

        publisherCodeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The button is swapped out for the text field in the same container cell, and
                // nothing here swaps it back.
                publisherCodeContainer.setActor(publisherTextField);
            }
        });

        claimButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                PaymentTypeInfo.CharacterInfo character = player.getCharacter(characters.getSelected());
                sendClaim(character, couponTextField.getText(), publisherTextField.getText());
            }
        });
    }


    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/claim_coupon.png", Texture.class);
        return new Image(texture);
    }
}
