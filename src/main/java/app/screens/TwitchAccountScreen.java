/*
 * Lets the player link a Twitch account to the game account, unlink it, and claim Twitch drops
 * onto one of their characters. Each action sends a protobuf request with the player's email
 * encrypted by the connection's codec. It then registers an errorTracker watcher for the matching
 * response type, and the handler rewrites the dialog's content table in place. The screen first
 * shows a wait label and hides the close button until the account-info reply arrives. That reply
 * builds either the linked view or the unlinked view. After a successful link, unlink or claim,
 * closing the result dialog reloads this screen.
 */
package app.screens;

import app.core.StateTracker;
import app.core.BenefitActorFactory;

import app.net.ApiClient;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.input.TextFieldFactory;
import app.input.ValidationBinder;
import app.input.TextInput;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.session.AccountSession;

import app.util.LocalizedStrings;
import app.util.Platform;

import app.client.ActorTint;
import app.client.InputValidators;

import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.stages.StageConfig;

import app.assets.Assets;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

public class TwitchAccountScreen extends BaseAccountScreen
{
    /**
     * Connection used for every request on this screen; its security codec also encrypts the
     * email.
     */
    private final ApiClient connection2;
    /**
     * Session of the signed-in player. It supplies the email for each request and the character
     * list, it receives granted drop benefits, and its linked flag is updated after a successful
     * link reply.
     */
    private final AccountSession player;
    /**
     * Builds drop list rows and icons from a benefit type and amount, and applies a claimed drop's
     * benefit to the player session.
     */
    private final BenefitActorFactory dropWidgets;

    public TwitchAccountScreen(Assets assets, StageConfig screenContext, ScreenContext game)
    {
        super(assets, screenContext, game);
        // The drop factory needs the renderer and network values from the game context as well as
        // the assets.
        connection2 = game.getInput().getConnection();
        player = game.getStore().get();
        dropWidgets = new BenefitActorFactory(assets, game.getRenderer(), game.getNetwork().get());
    }

    @Override
    String getTitle()
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "Twitch");
        return strings.get("title");
    }

    /**
     * Shows a wait label and requests the account info. The close button stays hidden until the
     * reply's watcher turns it back on.
     */
    @Override
    void fillContent(Table table)
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "Twitch");
        Skin skin = assets.getSkin();
        Label pleaseWaitLabel = new Label(strings.get("pleaseWait"), skin, "small");
        table.add(pleaseWaitLabel);
        requestSocialAccountInfo();
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2()
    {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon()
    {
        Texture iconTexture = assets.get("image/account_actions/twitch.png", Texture.class);
        return new Image(iconTexture);
    }

    /**
     * Sends GET_SOCIAL_ACCOUNT_INFO for the TWITCH provider. The reply is handled by the watcher
     * registered just after sending.
     */
    private void requestSocialAccountInfo()
    {
        // The email bytes are encrypted by the connection's codec and wrapped in a ByteString;
        // every request on this screen sends the email this way.
        byte[] email = connection2.getSecurity().getCodec().encrypt(player.getEmail().getBytes());

        connection2.send(
            ClientMessage.newBuilder()
                .setGetSocialAccountInfo(ServerMessage.GetSocialAccountInfoRequest.newBuilder()
                    .setEmail(com.google.protobuf.ByteString.copyFrom(email))
                    .setProvider(ServerMessage.SocialAccount.Provider.TWITCH))
                .build());

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.GET_SOCIAL_ACCOUNT_INFO)
        {
            @Override
            protected void onChange(ServerMessage.Response message)
            {
                // The close button comes back as soon as any reply arrives, including OUT_OF_SYNC.
                setCloseVisible(true);
                handleSocialAccountInfo(message.getGetSocialAccountInfo());
            }
        });
    }

    /**
     * Builds the main dialog content from the account-info reply. OUT_OF_SYNC shows the connection
     * dialog and returns, so the wait label stays. Any other non-success result adds a wine-tinted
     * error line, but the content is still built after it.
     */
    private void handleSocialAccountInfo(final ServerMessage.GetSocialAccountInfoResponse socialInfo)
    {
        if(socialInfo.getResult() == ServerMessage.GetSocialAccountInfoResponse.Result.OUT_OF_SYNC)
        {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "Twitch");
        Skin skin = assets.getSkin();

        Label otherError = ActorWrapper.wrap(new Label(strings.get("otherError"), skin, "small"));
        otherError.setName("otherErrorLabel");

        // Clearing the table replaces the wait label from fillContent instead of adding below it.
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();

        boolean failure = socialInfo.getResult() != ServerMessage.GetSocialAccountInfoResponse.Result.SUCCESSFUL;
        if(failure)
        {
            Label otherErrorLabel = ActorTint.tintWine(otherError);
            table.add(otherErrorLabel).prefWidth(302).row();
        }

        // Only the login string decides the view. For example, a failed reply with an empty login
        // shows the error line followed by the link button.
        if(socialInfo.getLogin().isEmpty())
        {
            buildUnlinkedContent(table, strings);
        }
        else
        {
            buildLinkedContent(table, strings, socialInfo);
        }
    }

    /**
     * Dialog shared by the link and unlink flows; submitTwitchLogin and handleLinkResponse write
     * into whichever of the two was created last.
     */
    private AppDialog linkDialog;

    /**
     * Opens the authorization page and a dialog to paste the returned code into. The link button
     * starts disabled and the change listener below enables it.
     */
    private void showLinkDialog()
    {
        // Opens the Twitch authorization page; the player pastes the returned code into the field below
        Platform.openUrl("https://id.twitch.tv/oauth2/authorize?client_id=YOUR_TWITCH_CLIENT_ID&redirect_uri=https%3A%2F%2Fwww.game.example%2Fdrops&response_type=code&scope=user:read:email");

        LocalizedStrings strings = new LocalizedStrings(assets, "LinkTwitchDialog");
        Skin skin = assets.getSkin();

        final TextInput tokenField = TextFieldFactory.createTextField("", assets);
        tokenField.setName("tokenTextField");
        // The callback given to the binder is a no-op, so the link button's state comes only from
        // the change listener below.
        ValidationBinder.bind(tokenField, () -> doNothing(), InputValidators::isLongAlphanumeric);

        final ActionButton linkButton = ButtonFactory.makeBigButton(strings.get("link"), skin);
        linkButton.setName("linkAccountButton");
        linkButton.setDisabled(true);

        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);

        Label linkInfo = ActorWrapper.wrap(new Label(strings.get("linkInfo"), skin, "small"));
        Label linkInfoLabel = ActorTint.tintIvory(linkInfo);

        // Assigning the field here lets the submit and reply handlers reach this dialog later.
        linkDialog = new AppDialog(strings.get("title"), skin);
        Table table = linkDialog.getContentTable();
        table.add(linkInfoLabel).prefWidth(302).row();
        table.add(tokenField).prefWidth(302).padTop(4).row();
        table.add(linkButton).padTop(4).row();
        table.add(closeButton).padTop(4).row();

        tokenField.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Only emptiness is checked, so any non-empty text enables the button.
                linkButton.setDisabled(tokenField.getText().isEmpty());
            }
        });

        linkButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                submitTwitchLogin(tokenField.getText());
            }
        });

        closeButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                linkDialog.hide();
            }
        });

        linkDialog.show(backgroundStage);
    }

    /**
     * No-op callback passed to ValidationBinder.bind.
     */
    private static void doNothing() {
    }

    /**
     * Replaces the open link or unlink dialog's content with a wait label, then sends the code.
     * The unlink dialog calls this with an empty string.
     */
    private void submitTwitchLogin(String accessToken)
    {
        Table table = linkDialog.getUpdatedContentTable();
        table.clearChildren();

        LocalizedStrings strings = new LocalizedStrings(assets, "LinkTwitchDialog");
        Skin skin = assets.getSkin();

        Label linkingLabel = new Label(strings.get("pleaseWait"), skin, "small");
        table.add(linkingLabel);

        sendLinkTwitch(accessToken);
    }

    /**
     * Sends SET_SOCIAL_ACCOUNT_INFO with the encrypted email, the TWITCH provider and the given
     * code as token. The reply reaches handleLinkResponse through the watcher registered after
     * sending.
     */
    private void sendLinkTwitch(String accessToken)
    {
        byte[] email = connection2.getSecurity().getCodec().encrypt(player.getEmail().getBytes());

        connection2.send(
            ClientMessage.newBuilder()
                .setSetSocialAccountInfo(ServerMessage.SetSocialAccountInfoRequest.newBuilder()
                    .setEmail(com.google.protobuf.ByteString.copyFrom(email))
                    .setProvider(ServerMessage.SocialAccount.Provider.TWITCH)
                    .setToken(accessToken))
                .build());

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.SET_SOCIAL_ACCOUNT_INFO)
        {
            @Override
            protected void onChange(ServerMessage.Response message)
            {
                handleLinkResponse(message.getSetSocialAccountInfo());
            }
        });
    }

    /**
     * OUT_OF_SYNC shows the connection dialog and returns, leaving the wait label. Other results
     * map to a message: SUCCESSFUL, ALREADY_ASSOCIATED and EMAIL_MISMATCH each have a key, and any
     * other result uses "otherError". The label is tinted by failure, and the dialog is left with
     * one close button.
     */
    private void handleLinkResponse(final ServerMessage.SetSocialAccountInfoResponse response)
    {
        if(response.getResult() == ServerMessage.SetSocialAccountInfoResponse.Result.OUT_OF_SYNC)
        {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "LinkTwitchDialog");
        Skin skin = assets.getSkin();

        // Computed once per reply and captured by the close listener below.
        final boolean failure = response.getResult() != ServerMessage.SetSocialAccountInfoResponse.Result.SUCCESSFUL;
        String msgKey;
        switch(response.getResult())
        {
            case SUCCESSFUL:
                msgKey = "successful";
                break;
            case ALREADY_ASSOCIATED:
                msgKey = "alreadyAssociated";
                break;
            case EMAIL_MISMATCH:
                msgKey = "emailMismatch";
                break;
            default:
                msgKey = "otherError";
                break;
        }
        Label label = new Label(strings.get(msgKey), skin, "small");
        ActorTint.tintConditional(failure, label);
        label.setName("responseLabel");

        // The same link dialog that showed the wait label now gets the result, so no new dialog
        // opens.
        Table table = linkDialog.getUpdatedContentTable();
        table.clearChildren();

        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeLinkTwitchDialogButton");

        table.add(ActorWrapper.wrap(label)).prefWidth(302).row();
        table.add(closeButton).padTop(4);

        closeButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                linkDialog.hide();
                // On success, reloading the screen requests the account info again and shows the
                // new linked or unlinked state. On failure only the dialog closes.
                if(!failure)
                {
                    setNextScreen(TwitchAccountScreen.class);
                }
            }
        });

        // The session's linked flag changes as soon as a successful reply arrives, not when the
        // dialog is closed.
        if(!failure)
        {
            applyLinkResult(response);
        }
    }

    /**
     * Dialog for a drop claim; it is kept in a field so the reply handler can replace its content.
     */
    private AppDialog claimDialog;

    /**
     * Opens the claim dialog with a wait label, then sends the claim for the chosen drop and
     * character.
     */
    private void claimDrop(final ServerMessage.TwitchDrop drop, String characterName)
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "ClaimTwitchDropDialog");
        Skin skin = assets.getSkin();

        claimDialog = new AppDialog(strings.get("title"), skin);
        Table table = claimDialog.getContentTable();
        table.add(new Label(strings.get("pleaseWait"), skin, "small"));
        claimDialog.show(backgroundStage);

        sendClaimDrop(drop, characterName);
    }

    /**
     * Sends CLAIM_TWITCH_DROP with the encrypted email, the character name and the drop's id. The
     * drop is captured so its benefit can be applied when the reply arrives.
     */
    private void sendClaimDrop(final ServerMessage.TwitchDrop drop, String characterName)
    {
        byte[] email = connection2.getSecurity().getCodec().encrypt(player.getEmail().getBytes());

        connection2.send(
            ClientMessage.newBuilder()
                .setClaimTwitchDrop(ServerMessage.ClaimTwitchDropRequest.newBuilder()
                    .setEmail(com.google.protobuf.ByteString.copyFrom(email))
                    .setCharacterName(characterName)
                    .setDropId(drop.getId()))
                .build());

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CLAIM_TWITCH_DROP)
        {
            @Override
            protected void onChange(ServerMessage.Response message)
            {
                handleClaimResponse(message.getClaimTwitchDrop(), drop);
            }
        });
    }

    /**
     * OUT_OF_SYNC returns after showing the connection dialog. On SUCCESSFUL, the drop's benefit
     * type and amount are granted to the player session before the message is built. Any other
     * result shows "otherError".
     */
    private void handleClaimResponse(final ServerMessage.ClaimTwitchDropResponse response, final ServerMessage.TwitchDrop drop)
    {
        if(response.getResult() == ServerMessage.ClaimTwitchDropResponse.Result.OUT_OF_SYNC)
        {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "ClaimTwitchDropDialog");
        Skin skin = assets.getSkin();

        final boolean fail = response.getResult() != ServerMessage.ClaimTwitchDropResponse.Result.SUCCESSFUL;
        final boolean failed = fail;
        if(!failed)
        {
            dropWidgets.grantBenefit(drop.getBenefitType(), drop.getBenefitAmount(), player);
        }

        String msgKey;
        switch(response.getResult())
        {
            case SUCCESSFUL:
                msgKey = "successful";
                break;
            default:
                msgKey = "otherError";
                break;
        }
        Label label = new Label(strings.get(msgKey), skin, "small");
        ActorTint.tintConditional(failed, label);
        label.setName("responseLabel");

        // The claim dialog's wait label is replaced by the result message and a close button.
        Table table = claimDialog.getUpdatedContentTable();
        table.clearChildren();

        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeClaimTwitchDropDialogButton");

        table.add(ActorWrapper.wrap(label)).prefWidth(302).row();
        table.add(closeButton).padTop(4);

        closeButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                claimDialog.hide();
                // On success the screen reloads, so the drop list is fetched again; on failure the
                // dialog just closes.
                if(!failed)
                {
                    setNextScreen(TwitchAccountScreen.class);
                }
            }
        });
    }

    /**
     * Builds the linked view. It contains the Twitch login with an unlink button, a scrolling list
     * of available drops, a picker of the player's characters, and a claim button.
     */
    private void buildLinkedContent(Table table, LocalizedStrings strings, final ServerMessage.GetSocialAccountInfoResponse socialInfo)
    {
        Skin skin = assets.getSkin();

        Label twitchLoginLabel = new Label(socialInfo.getLogin(), skin, "small");
        twitchLoginLabel = ActorTint.tintIvory(twitchLoginLabel);
        twitchLoginLabel.setName("twitchLoginLabel");
        Actor twitchLoginText = ActorWrapper.wrap(new Label(strings.get("twitchLogin"), skin, "small"));
        Actor unlinkButton = ButtonFactory.makeBigDestructiveButton(strings.get("unlink"), skin);
        unlinkButton.setName("unlinkButton");

        Array<Actor> dropsArray = new Array<Actor>();
        final Array<WidgetGroup> dropWidgetsArray = new Array<WidgetGroup>();
        // Both arrays are filled in the reply's drop order, so a row index in dropsList is also
        // that drop's index in socialInfo; the claim listener depends on this.
        for(ServerMessage.TwitchDrop drop : socialInfo.getTwitchDrops().getDropsList())
        {
            dropsArray.add(dropWidgets.createBenefitActor(drop.getBenefitType(), drop.getBenefitAmount()));
            dropWidgetsArray.add(dropWidgets.createBenefitWidget(drop.getBenefitType(), drop.getBenefitAmount()));
        }

        final SelectableList<Actor> dropsList = new SelectableList<Actor>(skin);
        dropsList.setName("dropsList");
        dropsList.setItems(dropsArray);
        dropsList.setIcons(dropWidgetsArray);
        dropsList.setRowHeight(34);

        Array<String> characterNames = new Array<String>();
        // Deleted characters are left out, so a drop can only go to a character that still exists.
        for(CharacterInfo c : player.getCharacters())
        {
            if(!c.getDeleted())
            {
                characterNames.add(c.getName());
            }
        }
        // Names are sorted ignoring case, for example "alice" before "Bob".
        characterNames.sort(String::compareToIgnoreCase);
        final SelectBox<String> characterBox = new SelectBox<String>(skin);
        characterBox.setName("characterSelectBox");
        characterBox.setItems(characterNames);

        ActionButton claimButton = ButtonFactory.makeBigButton(strings.get("claim"), skin);
        claimButton.setName("claimButton");
        // Claiming needs at least one character and one drop. For example, a player with two drops
        // but only deleted characters sees a disabled button.
        claimButton.setDisabled(characterNames.isEmpty() || dropsArray.isEmpty());

        ScrollPanel scrollPanel = new ScrollPanel(dropsList, skin);

        table.add(twitchLoginText).prefWidth(302).row();
        table.add(twitchLoginLabel).row();
        table.add(unlinkButton).padTop(4).row();

        table.add(new Separator(skin)).pad(10).growX().row();

        table.add(new Label(strings.get("drops"), skin, "small")).row();
        table.add(scrollPanel).prefWidth(302).prefHeight(180).row();

        table.add(new Label(strings.get("character"), skin, "small")).padTop(4).row();
        table.add(characterBox).width(302).row();

        table.add(claimButton).padTop(4).row();

        claimButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                // The list's selected index looks up the drop directly in socialInfo, which works
                // because both follow the same order.
                int dropIndex = dropsList.getSelectedIndex();
                ServerMessage.TwitchDrop drop = socialInfo.getTwitchDrops().getDrops(dropIndex);
                String characterName = characterBox.getSelected();

                claimDrop(drop, characterName);
            }
        });
        unlinkButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                showUnlinkDialog();
            }
        });
    }

    /**
     * Unlinked view: an info text and a button that opens the link dialog.
     */
    private void buildUnlinkedContent(Table table, LocalizedStrings strings)
    {
        Skin skin = assets.getSkin();

        ActionButton linkButton = ButtonFactory.makeBigButton(strings.get("link"), skin);
        linkButton.setName("linkButton");

        Label linkInfo = ActorWrapper.wrap(new Label(strings.get("linkInfo"), skin, "small"));
        Label linkInfoLabel = ActorTint.tintIvory(linkInfo);
        table.add(linkInfoLabel).prefWidth(302).row();
        table.add(linkButton).padTop(4).row();

        linkButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                showLinkDialog();
            }
        });
    }

    /**
     * Builds an unlink confirmation and stores it in linkDialog, so the request and its reply use
     * the same wait and result handling as linking.
     */
    private void showUnlinkDialog()
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "LinkTwitchDialog");
        Skin skin = assets.getSkin();

        Actor unlinkButton = ButtonFactory.makeBigDestructiveButton(strings.get("unlink"), skin);
        unlinkButton.setName("unlinkAccountButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);

        Label linkInfo = ActorWrapper.wrap(new Label(strings.get("unlinkInfo"), skin, "small"));
        Label linkInfoLabel = ActorTint.tintIvory(linkInfo);

        linkDialog = new AppDialog(strings.get("title"), skin);

        Table table = linkDialog.getContentTable();
        table.add(linkInfoLabel).prefWidth(302).row();
        table.add(unlinkButton).padTop(4).row();
        table.add(closeButton).padTop(4).row();

        unlinkButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                // An empty code removes the link
                submitTwitchLogin("");
            }
        });

        closeButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                linkDialog.hide();
            }
        });

        linkDialog.show(backgroundStage);
    }

    /**
     * Marks the session as linked when the reply has a non-empty login and as unlinked otherwise.
     */
    private void applyLinkResult(final ServerMessage.SetSocialAccountInfoResponse response)
    {
        player.setTwitchLinked(!response.getLogin().isEmpty());
    }
}
