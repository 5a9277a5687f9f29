/*
 * Shows which social media accounts the player already follows and lets them follow the rest. On
 * open, the screen shows a waiting text, hides the close button and requests the followed list.
 * When the list arrives, its watcher restores the close button and showFollowedMedia replaces the
 * content with one button per media type. Pressing a button opens that media's page, shows
 * followDialog and sends a follow request, and onFollowResponse handles the reply. A successful
 * follow updates the wallet's premium expiry locally, and closing the dialog reopens this screen
 * so the list is fetched again.
 */
package app.screens;

import app.core.StateTracker;

import app.session.AccountSession;
import app.session.CoinWallet;

import app.net.ApiClient;

import app.util.BoostNames;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.util.Platform;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.google.protobuf.ByteString;

import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.proto.SocialPackets;

import app.client.ActorTint;
import app.client.RewardCalculator;

import java.util.Locale;

import app.stages.StageConfig;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.EnergyFixButton;

import app.assets.Assets;

public class FollowSocialMediaScreen extends BaseAccountScreen {

    /**
     * Connection used to encrypt the login key and to send both requests.
     */
    private final ApiClient session;
    /**
     * Account session holding the login key and the coin wallet.
     */
    private final AccountSession mediaStore;
    private final Clock clock;
    /**
     * Created anew for each follow; onFollowResponse rewrites it, so every response must come
     * after a showPleaseWait call.
     */
    private AppDialog followDialog;

    public FollowSocialMediaScreen(Assets assets, StageConfig screenContext, ScreenContext component) {
        super(assets, screenContext, component);
        this.session = component.getInput().getConnection();
        this.mediaStore = component.getStore().get();
        this.clock = new Clock();
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "FollowSocial").get("title");
    }

    @Override
    void fillContent(Table content) {
        LocalizedStrings texts = new LocalizedStrings(assets, "FollowSocial");
        Skin skin = assets.getSkin();
        Label pleaseWaitLabel = new Label(texts.get("pleaseWait"), skin, "small");
        content.add(pleaseWaitLabel);
        loadFollowedMedia();
        // Close stays hidden until the followed-media response arrives.
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return CharacterListScreen.class;
    }

    @Override
    Image createIcon() {
        return null;
    }

    private void followSocialMedia(SocialPackets.SocialMediaInfo.Media mediaType) {
        // The page opens before the request is sent, so it opens even when the request later
        // fails.
        Platform.openUrl(getSocialUrl(mediaType));
        showPleaseWait();
        byte[] expectedKey = session.getSecurity().getCodec().encrypt(mediaStore.getLoginKey().toByteArray());
        session.send(ClientMessage.newBuilder().setFollowSocialMedia(ServerMessage.FollowSocialMediaRequest.newBuilder()
                        .setKey(ByteString.copyFrom(expectedKey))
                        .setMedia(mediaType))
                .build());
        // A new watcher is added on every click.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.FOLLOW_SOCIAL_MEDIA) {
            @Override
            protected void onChange(ServerMessage.Response message) {
                onFollowResponse(message.getFollowSocialMedia());
            }
        });
    }

    private EnergyFixButton createMediaButton(SocialPackets.SocialMediaInfo.Media type, boolean followed) {
        Skin skin = assets.getSkin();
        Label textLabel = new Label(BoostNames.displayName(type), skin);
        // The image region and the widget name come from the lower-cased enum name; for example, a
        // type named FOO uses region foo and button name fooMediaButton. Locale.ROOT keeps this
        // the same under every device locale.
        Image imageLabel = new Image(skin.getRegion(type.name().toLowerCase(Locale.ROOT)));
        EnergyFixButton mediaButton = new EnergyFixButton(skin);
        mediaButton.setContent(textLabel, imageLabel);
        mediaButton.setName(type.name().toLowerCase(Locale.ROOT) + "MediaButton");
        // Already-followed types get a button that is not ready, but the click listener below is
        // still attached.
        mediaButton.setReady(!followed);
        mediaButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                followSocialMedia(type);
            }
        });
        return mediaButton;
    }

    private void loadFollowedMedia() {
        byte[] expectedKey = session.getSecurity().getCodec().encrypt(mediaStore.getLoginKey().toByteArray());
        session.send(ClientMessage.newBuilder().setGetFollowedSocialMedias(ServerMessage.GetFollowedSocialMediasRequest.newBuilder()
                        .setKey(ByteString.copyFrom(expectedKey)))
                .build());
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.GET_FOLLOWED_SOCIAL_MEDIAS) {
            @Override
            protected void onChange(ServerMessage.Response message) {
                // The close button returns before the list is drawn, so the user can leave even
                // when the reply is an error.
                setCloseVisible(true);
                showFollowedMedia(message.getGetFollowedSocialMedias());
            }
        });
    }

    /**
     * Each known media maps to a fixed profile address; UNKNOWN and any value without a case
     * throw, so a new enum value needs a case here before its button can be clicked.
     */
    private String getSocialUrl(SocialPackets.SocialMediaInfo.Media mediaType) {
        switch (mediaType) {
            case YOUTUBE:
                return "https://www.youtube.com/@ExampleGameChannel";
            case INSTAGRAM:
                return "https://www.instagram.com/examplegame/";
            case TWITCH:
                return "https://www.twitch.tv/examplegame";
            case TIKTOK:
                return "https://www.tiktok.com/@examplegame";
            default:
                throw new IllegalStateException("Unknown social media: " + mediaType);
        }
    }

    private void onFollowResponse(ServerMessage.FollowSocialMediaResponse status) {
        if (status.getStatus() == ServerMessage.FollowSocialMediaResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        LocalizedStrings texts = new LocalizedStrings(assets, "FollowSocialMediaDialog");
        Skin skin = assets.getSkin();
        // OUT_OF_SYNC has already returned above, so every remaining status except SUCCESSFUL
        // shows the same otherError text.
        boolean error = status.getStatus() != ServerMessage.FollowSocialMediaResponse.Status.SUCCESSFUL;
        String statusText;
        switch (status.getStatus()) {
            case SUCCESSFUL:
                statusText = "successful";
                break;
            default:
                statusText = "otherError";
        }
        Label statusLabel = new Label(texts.get(statusText), skin, "small");
        ActorTint.tintConditional(error, statusLabel);
        statusLabel.setName("responseLabel");
        Table content = followDialog.getUpdatedContentTable();
        content.clearChildren();
        ActionButton closeButton = ButtonFactory.makeBigButton(texts.get("close"), skin);
        closeButton.setName("closeFollowSocialMediaDialogButton");
        content.add(ActorWrapper.wrap(statusLabel)).prefWidth(302).row();
        content.add(closeButton).padTop(4);
        // Closing after success reopens this screen, so the followed list is requested again and
        // the button shows as followed.
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                followDialog.hide();
                if (!error)
                    setNextScreen(FollowSocialMediaScreen.class);
            }
        });
        // The wallet update runs as soon as success arrives, before the user closes the dialog.
        if (!error)
            scheduleRefresh();
    }

    private void showFollowedMedia(ServerMessage.GetFollowedSocialMediasResponse response) {
        if (response.getStatus() == ServerMessage.GetFollowedSocialMediasResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        LocalizedStrings texts = new LocalizedStrings(assets, "FollowSocial");
        Skin skin = assets.getSkin();
        Label otherErrorLabel = ActorWrapper.wrap(new Label(texts.get("otherError"), skin, "small"));
        otherErrorLabel.setName("otherErrorLabel");
        // The inherited dialog's content is cleared before either the error text or the media list
        // is added.
        Table content = dialog.getUpdatedContentTable();
        content.clearChildren();
        if (response.getStatus() != ServerMessage.GetFollowedSocialMediasResponse.Status.SUCCESSFUL) {
            content.add(ActorTint.tintWine(otherErrorLabel)).prefWidth(302).row();
            return;
        }
        content.add(ActorTint.tintIvory(ActorWrapper.wrap(new Label(texts.get("followUs"), skin, "small")))).prefWidth(302).row();
        // One button per media type except UNKNOWN, in enum order; a type counts as followed when
        // it appears in the returned list.
        for (SocialPackets.SocialMediaInfo.Media type : SocialPackets.SocialMediaInfo.Media.values()) {
            if (type == SocialPackets.SocialMediaInfo.Media.UNKNOWN)
                continue;
            content.add(createMediaButton(
                    type,
                    response.getMediasList().contains(type)
            )).padTop(4).row();
        }
    }

    private void showPleaseWait() {
        LocalizedStrings texts = new LocalizedStrings(assets, "FollowSocialMediaDialog");
        Skin skin = assets.getSkin();
        // Stored in followDialog so that onFollowResponse can replace this waiting text.
        followDialog = new AppDialog(texts.get("title"), skin);
        followDialog.getContentTable().add(new Label(texts.get("pleaseWait"), skin, "small")).row();
        followDialog.show(backgroundStage);
    }

    private void scheduleRefresh() {
        // Writes a new premium expiry to the wallet, computed by RewardCalculator from the clock,
        // the current expiry and 1.
        CoinWallet wallet = mediaStore.getWallet();
        wallet.setPremiumExpiry(RewardCalculator.computeExpiry(
                clock,
                wallet.getPremiumExpiry(),
                1
        ));
    }
}
