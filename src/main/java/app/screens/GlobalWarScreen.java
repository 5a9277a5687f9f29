/*
 * Lets the player view the server's global war and move a character into or out of it, through a
 * chain of server requests. Opening the screen shows a wait message and sends a global war
 * request; its reply triggers a world list request, and only when both replies are in does
 * showWarList rebuild the content with the eligible characters. Selecting a character swaps a
 * single button between join and leave, and either button opens a wait dialog and sends a join
 * request whose reply is drawn into that same dialog. Each request carries the session login key
 * encrypted by the connection's codec, and each reply reaches a watcher registered on errorTracker
 * for its response type.
 */
package app.screens;

import app.client.ActorTint;
import app.client.CoinMath;
import app.client.GameSettings;
import app.core.StateTracker;
import app.stages.StageConfig;
import app.session.AccountSession;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.net.ApiClient;

import app.util.Colors2;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import com.google.protobuf.ByteString;

import app.proto.PaymentTypeInfo;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.assets.Assets;

/**
 * Supplies its content through the BaseAccountScreen hooks fillContent, getTitle, createIcon and
 * getNextScreen2, all overridden at the end of the class.
 */
public class GlobalWarScreen extends BaseAccountScreen {

    /**
     * Join wait dialog, created anew by showJoinWaitDialog on each join or leave click. It shadows
     * the base screen's dialog, which showWarList reaches as super.dialog, so join results go into
     * this one instead.
     */
    private AppDialog dialog;
    private final ApiClient client;
    private final AccountSession session;
    private final GameSettings settings;

    public GlobalWarScreen(Assets assets, StageConfig screenManager, ScreenContext context) {
        super(assets, screenManager, context);
        // Connection, account session and settings are fetched once here and reused by every
        // request and by replaceWorld.
        client = context.getInput().getConnection();
        session = context.getStore().get();
        settings = context.getRenderer();
    }

    /**
     * Builds the visual row for one character: name above server on the left, an empty growing
     * cell pushing the war marker right, all inside a 302-wide cell matching the dialog's other
     * content.
     */
    private WidgetGroup buildWarRow(PaymentTypeInfo.CharacterInfo world, LocalizedStrings strings) {
        Skin skin = assets.getSkin();
        Actor nameLabel = new Label(world.getName(), skin, "tiny");
        nameLabel.setName("nameLabel");
        Actor serverLabel = new Label(world.getServer(), skin, "tiny");
        serverLabel.setName("serverLabel");
        serverLabel.setColor(Colors2.SERVER_TEXT);
        // The marker gets the localized war text only when the character already carries a global
        // war message; otherwise the label is empty, so every row keeps the same layout.
        Actor warLabel = new Label(!world.getGlobalWarMessage().isEmpty() ? strings.get("war") : "", skin, "tiny");
        warLabel.setName("warLabel");
        warLabel.setColor(Colors2.WAR_TEXT);
        Table nameTable = new Table();
        nameTable.add(nameLabel).left().row();
        nameTable.add(serverLabel).left();
        Table infoTable = new Table();
        infoTable.add(nameTable);
        infoTable.add().growX();
        infoTable.add(warLabel);
        Table rowTable = new Table();
        rowTable.add(infoTable).prefWidth(302);
        return rowTable;
    }

    // Characters already at war are always listed; others must be on another,
    // unlisted server and have a cost of at least 100.
    private boolean isWorldAvailable(PaymentTypeInfo.CharacterInfo world, String serverName, ObjectSet<String> takenNames) {
        // Being at war is checked first, so a character on the server at war still appears and can
        // be offered the leave button.
        if (!world.getGlobalWarMessage().isEmpty()) {
            return true;
        }
        // A character on the server at war that has not joined it is excluded.
        if (world.getServer().equals(serverName)) {
            return false;
        }
        if (takenNames.contains(world.getServer())) {
            return false;
        }
        // Remaining characters qualify when the level CoinMath.levelOf derives from their
        // experience is 100 or more.
        return CoinMath.levelOf(world.getExperience()) >= 100;
    }

    private void sendJoinWar(final PaymentTypeInfo.CharacterInfo world, String serverName) {
        // The login key is encrypted by the connection's codec and copied into a ByteString;
        // requestGlobalWar and onWarStatus build the same token.
        byte[] encryptedToken = client.getSecurity().getCodec().encrypt(session.getLoginKey().toByteArray());
        // The target server name travels in the password field; the leave button passes an empty
        // string here.
        client.send(ClientMessage.newBuilder()
                .setJoinWar(ServerMessage.JoinWarRequest.newBuilder()
                        .setAuth(ByteString.copyFrom(encryptedToken))
                        .setWorldName(world.getName())
                        .setPassword(serverName)
                )
                .build());
        // The watcher captures the chosen character so the reply can replace exactly that entry in
        // the session.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.JOIN_GLOBAL_WAR) {
            @Override
            protected void onChange(ServerMessage.Response resp) {
                showJoinResult(resp.getJoinWar(), world);
            }
        });
    }

    /**
     * First step of the loading chain started by fillContent; its reply feeds onWarStatus.
     */
    private void requestGlobalWar() {
        byte[] encryptedToken = client.getSecurity().getCodec().encrypt(session.getLoginKey().toByteArray());
        client.send(ClientMessage.newBuilder()
                .setGetGlobalWar(ServerMessage.GlobalWarRequest.newBuilder()
                        .setAuth(ByteString.copyFrom(encryptedToken))
                )
                .build());
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.GET_GLOBAL_WAR) {
            @Override
            protected void onChange(ServerMessage.Response resp) {
                onWarStatus(resp.getGlobalWar());
            }
        });
    }

    /**
     * Returns a fresh array, in session order, of the session's characters that pass
     * isWorldAvailable. For example, with a visible world A, a hidden world B and war server S, a
     * character on A is dropped, one on B is kept if its level reaches 100, and one on S is kept
     * only if already at war.
     */
    private Array<PaymentTypeInfo.CharacterInfo> collectAvailableWorlds(String serverName, Iterable<ServerMessage.WorldsResponse.WorldInfo> entries) {
        ObjectSet<String> takenNames = new ObjectSet<String>();
        for (ServerMessage.WorldsResponse.WorldInfo entry : entries) {
            // Only visible world names go into the set, so hidden worlds never block a character.
            if (!entry.getHidden()) {
                takenNames.add(entry.getName());
            }
        }
        Array<PaymentTypeInfo.CharacterInfo> available = new Array<PaymentTypeInfo.CharacterInfo>();
        for (PaymentTypeInfo.CharacterInfo world : session.getCharacters()) {
            if (isWorldAvailable(world, serverName, takenNames)) {
                available.add(world);
            }
        }
        return available;
    }

    private void showWarList(final ServerMessage.WarStatus warStatus, ServerMessage.WorldsResponse worldStatus) {
        // Out of sync in either reply hands off to the shared out-of-sync dialog before anything
        // on this screen is touched.
        if (warStatus.getStatus() == ServerMessage.WarStatus.Status.OUT_OF_SYNC || worldStatus.getStatus() == ServerMessage.WorldsResponse.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "GlobalWar");
        Skin skin = assets.getSkin();
        // Replies go into the base screen's dialog, not the join wait dialog in this class's own
        // field; clearing it removes the wait label added by fillContent.
        Table table = super.dialog.getUpdatedContentTable();
        table.clearChildren();
        // Any other non-successful status in either reply collapses into one generic wine-tinted
        // error.
        if (warStatus.getStatus() != ServerMessage.WarStatus.Status.SUCCESSFUL || worldStatus.getStatus() != ServerMessage.WorldsResponse.Status.SUCCESSFUL) {
            Actor otherErrorLabel = ActorWrapper.wrap(new Label(strings.get("otherError"), skin, "small"));
            otherErrorLabel.setName("otherErrorLabel");
            table.add(ActorTint.tintWine((Label) otherErrorLabel)).prefWidth(302).row();
            return;
        }
        final Array<PaymentTypeInfo.CharacterInfo> worlds = collectAvailableWorlds(warStatus.getServerName(), worldStatus.getWorldsList());
        if (worlds.isEmpty()) {
            Actor noPlayersLabel = ActorWrapper.wrap(new Label(strings.get("noPlayers"), skin, "small"));
            noPlayersLabel.setName("noPlayersLabel");
            table.add(noPlayersLabel).prefWidth(302).row();
        } else {
            buildWarList(warStatus, worlds, table, strings);
        }
    }

    /**
     * Writes into the wait dialog opened by startJoin, so showJoinWaitDialog has to run before
     * this reply arrives.
     */
    private void showJoinResult(final ServerMessage.JoinResult result, final PaymentTypeInfo.CharacterInfo world) {
        if (result.getStatus() == ServerMessage.JoinResult.Status.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        final boolean failed = result.getStatus() != ServerMessage.JoinResult.Status.SUCCESSFUL;
        if (!failed) {
            // On success the server's updated character replaces the old one in the session before
            // any text is built.
            replaceWorld(world, result.getWorld());
        }
        LocalizedStrings strings = new LocalizedStrings(assets, "JoinGlobalWarDialog");
        Skin skin = assets.getSkin();
        String messageText;
        // Only the ten-minute offline rule has its own message; every other failure shares
        // unknownError.
        switch (result.getStatus()) {
            case SUCCESSFUL:
                messageText = strings.get("success");
                break;
            case MUST_STAY_OFFLINE_FOR_TEN_MINUTES:
                messageText = strings.get("mustStayOfflineForTenMinutes");
                break;
            default:
                messageText = strings.get("unknownError");
                break;
        }
        // The failed flag is passed to tintConditional so failure text can be tinted apart from
        // success.
        Actor messageLabel = ActorTint.tintConditional(failed, ActorWrapper.wrap(new Label(messageText, skin, "small")));
        messageLabel.setName("messageLabel");
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        Table table = dialog.getUpdatedContentTable();
        table.clearChildren();
        table.add(messageLabel).prefWidth(302).row();
        table.add(closeButton).padTop(4).row();
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // A failure only closes the wait dialog and leaves the war list usable; success
                // moves on to the character list screen.
                if (failed) {
                    dialog.hide();
                } else {
                    setNextScreen(CharacterListScreen.class);
                }
            }
        });
    }

    private void buildWarList(final ServerMessage.WarStatus warStatus, Array<PaymentTypeInfo.CharacterInfo> worlds, Table table, LocalizedStrings strings) {
        // Sorting happens before rows are built so that row i in the icons array matches item i in
        // the list.
        worlds.sort((world1, world2) -> compareWorldNames(world1, world2));
        Skin skin = assets.getSkin();
        Label serverAtWarLabel = new Label(strings.get("serverAtWar"), skin, "small");
        Actor serverLabel = ActorTint.tintIvory(new Label(warStatus.getServerName(), skin));
        serverLabel.setName("serverLabel");
        Label playersLabel = new Label(strings.get("players"), skin, "small");
        Array<WidgetGroup> rows = new Array<WidgetGroup>();
        for (PaymentTypeInfo.CharacterInfo world : worlds) {
            rows.add(buildWarRow(world, strings));
        }
        // An empty string per item leaves each entry showing only its row from buildWarRow.
        final SelectableList<PaymentTypeInfo.CharacterInfo> list = new SelectableList<PaymentTypeInfo.CharacterInfo>(skin) {
            @Override
            public String toString(PaymentTypeInfo.CharacterInfo world) {
                return "";
            }
        };
        list.setName("characterList");
        list.setItems(worlds);
        list.setIcons(rows);
        // The session's selected character is preselected when there is one; -1 means no
        // selection.
        if (session.getSelectedIndex() != -1) {
            list.setSelected(session.getCharacters().get(session.getSelectedIndex()));
        }
        ActionButton joinWarButton = ButtonFactory.makeBigButton(strings.get("joinWar"), skin);
        joinWarButton.setName("joinWarButton");
        ActionButton leaveWarButton = ButtonFactory.makeBigButton(strings.get("leaveWar"), skin);
        leaveWarButton.setName("leaveWarButton");
        // The container holds whichever of the two buttons fits the selection, so only one of them
        // is placed at a time.
        final Container<ActionButton> buttonHolder = new Container<ActionButton>();
        ScrollPanel scroll = new ScrollPanel(list, skin);
        Table listTable = new Table();
        listTable.add(serverAtWarLabel).row();
        listTable.add(serverLabel).row();
        listTable.add(new Separator(skin)).growX().pad(10).row();
        listTable.add(playersLabel).row();
        listTable.add(scroll).prefWidth(302).prefHeight(180).row();
        listTable.add(buttonHolder).padTop(4).row();
        Table hintTable = new Table();
        hintTable.add(ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("hint"), skin, "small")))).prefWidth(302).row();
        table.add(listTable).top();
        table.add(new Separator(skin)).pad(10).growY();
        table.add(hintTable).top();
        // Each selection change swaps the button to match the newly selected character's war
        // state.
        list.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor selectedActor) {
                updateJoinButtons(list.getSelected(), buttonHolder, joinWarButton, leaveWarButton);
            }
        });
        joinWarButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Join sends the name of the server at war taken from the status reply.
                startJoin(list.getSelected(), warStatus.getServerName());
            }
        });
        // An empty server name leaves the war.
        leaveWarButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                startJoin(list.getSelected(), "");
            }
        });
        // setSelected ran before the listener was added, so this call places the right button for
        // the starting selection.
        updateJoinButtons(list.getSelected(), buttonHolder, joinWarButton, leaveWarButton);
    }

    private void startJoin(PaymentTypeInfo.CharacterInfo world, final String serverName) {
        // The wait dialog is created before the request goes out, because showJoinResult draws
        // into it.
        showJoinWaitDialog();
        sendJoinWar(world, serverName);
    }

    private static int compareWorldNames(PaymentTypeInfo.CharacterInfo world1, PaymentTypeInfo.CharacterInfo world2) {
        // Case-insensitive, so for example alpha sorts before Bravo instead of after it.
        return world1.getName().compareToIgnoreCase(world2.getName());
    }

    /**
     * Second step: the war status is held in the closure and paired with the world list reply.
     */
    private void onWarStatus(final ServerMessage.WarStatus warStatus) {
        byte[] encryptedToken = client.getSecurity().getCodec().encrypt(session.getLoginKey().toByteArray());
        client.send(ClientMessage.newBuilder()
                .setListWorlds(ServerMessage.ListWorldsRequest.newBuilder()
                        .setToken(ByteString.copyFrom(encryptedToken))
                        .setMode(1)
                )
                .build());
        errorTracker.addWatcher(
                new StateTracker.Watcher(ServerMessage.Response.Type.LIST_WORLDS) {
                    @Override
                    protected void onChange(ServerMessage.Response resp) {
                        // The close control, hidden by fillContent during loading, is shown again
                        // once both replies are in, whatever their status.
                        setCloseVisible(true);
                        showWarList(warStatus, resp.getWorldsResponse());
                    }
                });
    }

    private void showJoinWaitDialog() {
        LocalizedStrings strings = new LocalizedStrings(assets, "JoinGlobalWarDialog");
        Skin skin = assets.getSkin();
        // A new dialog replaces the field on every join or leave click and is shown on
        // backgroundStage.
        this.dialog = new AppDialog(strings.get("title"), skin);
        this.dialog.setName("joinGlobalWarDialog");
        this.dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
        this.dialog.show(backgroundStage);
    }

    private void replaceWorld(PaymentTypeInfo.CharacterInfo oldWorld, PaymentTypeInfo.CharacterInfo newWorld) {
        // The server's version goes in at the old character's index, found by indexOf, keeping the
        // list order; the old character's name is then stored as the last selected player.
        int worldIndex = session.getCharacters().indexOf(oldWorld);
        session.getCharacters().set(worldIndex, newWorld);
        settings.setLastSelectedPlayer(oldWorld.getName());
    }

    private void updateJoinButtons(PaymentTypeInfo.CharacterInfo joinedWorld, Container<ActionButton> buttonHolder, ActionButton joinWarButton, ActionButton leaveWarButton) {
        // An empty war message means the character is not at war, so join is offered; otherwise
        // leave.
        if (joinedWorld.getGlobalWarMessage().isEmpty()) {
            buttonHolder.setActor(joinWarButton);
        } else {
            buttonHolder.setActor(leaveWarButton);
        }
    }

    @Override
    String getTitle() {
        // Uses the same GlobalWar string bundle as the list content.
        LocalizedStrings strings = new LocalizedStrings(assets, "GlobalWar");
        return strings.get("title");
    }

    @Override
    void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "GlobalWar");
        Skin skin = assets.getSkin();
        // Shows a wait label, then starts the request chain; setCloseVisible(false) keeps the
        // close control hidden until onWarStatus's reply shows it again.
        table.add(new Label(strings.get("pleaseWait"), skin, "small"));
        requestGlobalWar();
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AccountActionsPanel.class;
    }

    @Override
    Image createIcon() {
        // The icon texture is taken from assets by path and wrapped in a new Image on each call.
        Texture icon = assets.get("image/account_actions/join_global_war.png", Texture.class);
        return new Image(icon);
    }
}
