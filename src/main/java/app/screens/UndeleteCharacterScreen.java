/*
 * Lets the player restore a deleted character. On opening, it shows a wait label with the close
 * button hidden and requests the account's deleted characters. The reply either brings up a sorted
 * picker or a message explaining why nothing can be restored. Choosing a character opens a
 * separate dialog and sends the undelete request. On success the character is added to the local
 * session, then a button returns to the account actions panel. Both requests send the email
 * encrypted by the connection's codec, and each reply arrives through an errorTracker watcher.
 */
package app.screens;

import app.core.StateTracker;
import app.core.PremiumUtil;

import app.net.ApiClient;

import app.util.ArrayConverter;
import app.util.Clock;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.session.AccountSession;

import app.client.ActorTint;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.stages.StageConfig;

import app.assets.Assets;

public class UndeleteCharacterScreen extends BaseAccountScreen
{
    private final ApiClient connection3;
    private final AccountSession player;
    /**
     * Created by showUndeletePending; handleUndeleteResult replaces its content, so it must exist
     * before the reply arrives.
     */
    private AppDialog undeleteDialog;
    /**
     * Clock passed to PremiumUtil when computing the character limit.
     */
    private final Clock capacityChecker;

    public UndeleteCharacterScreen(Assets assets, StageConfig screenContext, ScreenContext gameComponent)
    {
        super(assets, screenContext, gameComponent);
        connection3 = gameComponent.getInput().getConnection();
        player = gameComponent.getStore().get();
        capacityChecker = new Clock();
    }

    @Override
    String getTitle()
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "UndeleteCharacter");
        return strings.get("title");
    }

    @Override
    void fillContent(Table table)
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "UndeleteCharacter");
        Skin skin = assets.getSkin();
        Label pleaseWaitLabel = new Label(strings.get("pleaseWait"), skin, "small");
        table.add(pleaseWaitLabel);

        requestDeletedPlayers();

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
        Texture iconTexture = assets.get("image/account_actions/undelete_character.png", Texture.class);
        return new Image(iconTexture);
    }

    /**
     * Sends GET_DELETED_PLAYERS. The watcher restores the close button and passes the reply to
     * showDeletedPlayers.
     */
    private void requestDeletedPlayers()
    {
        byte[] email = connection3.getSecurity().getCodec().encrypt(player.getEmail().getBytes());
        connection3.send(
            ClientMessage.newBuilder()
                .setGetDeletedPlayers(ServerMessage.GetDeletedPlayersRequest.newBuilder()
                .setEmail(com.google.protobuf.ByteString.copyFrom(email)))
                .build());

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.GET_DELETED_PLAYERS)
        {
            @Override
            protected void onChange(ServerMessage.Response message)
            {
                setCloseVisible(true);
                showDeletedPlayers(message.getGetDeletedPlayers());
            }
        });
    }

    /**
     * The picker appears only if the reply lists at least one deleted character and the player has
     * fewer characters than the limit from PremiumUtil.pickRefreshInterval. For example, 3
     * characters against a limit of 4 leaves a slot. Otherwise an error message replaces the wait
     * label.
     */
    private void showDeletedPlayers(final ServerMessage.GetDeletedPlayersResponse response)
    {
        final boolean availableSlot = player.getCharacters().size() < PremiumUtil.pickRefreshInterval(player, capacityChecker);
        boolean anyDeletedPlayer = response.getPlayersCount() > 0;
        if(anyDeletedPlayer && availableSlot)
        {
            showCharacterPicker(ArrayConverter.toArray(response.getPlayersList()));
        }
        else
        {
            LocalizedStrings strings = new LocalizedStrings(assets, "UndeleteCharacter");
            Skin skin = assets.getSkin();

            // A missing slot wins: with no room, the message is "noRoomForCharacters" even when
            // there are no deleted characters.
            String errorMessage = availableSlot ? "noDeletedCharacters" : "noRoomForCharacters";
            Label errorLabel = new Label(strings.get(errorMessage), skin, "small");
            errorLabel = ActorTint.tintWine(errorLabel);
            errorLabel.setName("errorLabel");

            Table table = dialog.getUpdatedContentTable();
            table.clearChildren();
            table.add(errorLabel).row();
        }
    }

    private void showUndeletePending()
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "UndeleteCharacterDialog");
        Skin skin = assets.getSkin();
        undeleteDialog = new AppDialog(strings.get("title"), skin);
        undeleteDialog.setName("undeleteCharacterDialog");
        undeleteDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        undeleteDialog.show(backgroundStage);
    }

    /**
     * The pending dialog is shown before sending, so undeleteDialog is in place when
     * handleUndeleteResult rewrites it.
     */
    private void sendUndelete(final CharacterInfo character)
    {
        showUndeletePending();

        byte[] email = connection3.getSecurity().getCodec().encrypt(player.getEmail().getBytes());
        connection3.send(
            ClientMessage.newBuilder()
                .setUndeletePlayer(ServerMessage.UndeletePlayerRequest.newBuilder()
                .setEmail(com.google.protobuf.ByteString.copyFrom(email))
                .setName(character.getName()))
                .build());

        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.UNDELETE_PLAYER)
        {
            @Override
            protected void onChange(ServerMessage.Response message)
            {
                handleUndeleteResult(message.getUndeletePlayer(), character);
            }
        });
    }

    /**
     * OUT_OF_SYNC shows the connection dialog and returns. On SUCCESSFUL, the character is added
     * to the session's list, so later slot checks count it. Any other result shows "unknownError".
     * The back button goes to the account actions panel whatever the outcome.
     */
    private void handleUndeleteResult(final ServerMessage.UndeletePlayerResponse response, final CharacterInfo character)
    {
        if(response.getResult() == ServerMessage.UndeletePlayerResponse.Result.OUT_OF_SYNC)
        {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "UndeleteCharacterDialog");
        Skin skin = assets.getSkin();

        final boolean failure = response.getResult() != ServerMessage.UndeletePlayerResponse.Result.SUCCESSFUL;
        if(!failure)
        {
            player.getCharacters().add(character);
        }

        String msgKey;
        switch(response.getResult())
        {
            case SUCCESSFUL:
                msgKey = "success";
                break;
            default:
                msgKey = "unknownError";
                break;
        }
        Label messageLabel = new Label(strings.get(msgKey), skin, "small");
        messageLabel = ActorTint.tintConditional(failure, messageLabel);
        messageLabel.setName("messageLabel");

        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("back"), skin);
        closeButton.setName("closeButton");

        Table table = undeleteDialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(messageLabel).row();
        table.add(closeButton).padTop(4).row();

        closeButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                setNextScreen(getNextScreen2());
            }
        });
    }

    /**
     * Sorts the array in place before copying the names, so the selector's index matches the
     * character index the undelete button uses.
     */
    private void showCharacterPicker(final Array<CharacterInfo> characters)
    {
        characters.sort((first, second) -> compareByName(first, second));

        LocalizedStrings strings = new LocalizedStrings(assets, "UndeleteCharacter");
        Skin skin = assets.getSkin();

        Array<String> names = new Array<String>();
        for(CharacterInfo character : characters)
        {
            names.add(character.getName());
        }

        final SelectBox<String> selector = new SelectBox<String>(skin);
        selector.setItems(names);
        selector.setName("charactersSelectBox");

        ActionButton undeleteButton = ButtonFactory.makeBigButton(strings.get("undelete"), skin);
        undeleteButton.setName("undeleteButton");

        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(new Label(strings.get("characters"), skin, "small")).row();
        table.add(selector).prefWidth(302).row();
        table.add(undeleteButton).padTop(4).row();

        undeleteButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                sendUndelete(characters.get(selector.getSelectedIndex()));
            }
        });
    }

    /**
     * Case-insensitive name order for the picker, for example "alice" before "Bob".
     */
    private static int compareByName(CharacterInfo first, CharacterInfo second)
    {
        String name = first.getName();
        return name.compareToIgnoreCase(second.getName());
    }
}
