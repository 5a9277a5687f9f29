/*
 * A connecting screen fed by a ChannelWriter connection. Each server event is either a world
 * update or a notice. An update is repacked into a WorldSnapshot and passed to enterWorld, which
 * leads to StatusScreen. A notice's code is turned into a screen change or a status dialog. No
 * reconnect is offered.
 */
package app.screens;

import app.session.AccountSession;
import app.stages.StageConfig;
import app.messages.GameMessages;
import app.net.ChannelWriter;
import app.proto.ServerProto.WorldSnapshot;
import app.assets.Assets;
import app.world.GameContextHolder;

public class GameSessionScreen extends ConnectingScreen {
    private final ChannelWriter game;
    private final AccountSession account2;
    private final GameContextHolder inventory;

    public GameSessionScreen(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
        game = component.getScreenFactory();
        account2 = component.getStore().get();
        inventory = component.getSaves();
    }

    /**
     * Only the fields listed here are carried from the update into the snapshot.
     */
    private void applyUpdate(GameMessages.Update update) {
        WorldSnapshot snapshot = WorldSnapshot.newBuilder()
                .setPlayerEntity(update.getPlayerEntity())
                .setLevel(update.getLevel())
                .setCameraBounds(update.getCameraBounds())
                .setInventory(update.getInventory())
                .setBags(update.getBags())
                .setSamples(update.getSamples())
                .setServerState(update.getServerState())
                .setRecipes(update.getRecipes())
                .setSessionConfig(update.getSessionConfig())
                .setCombat(update.getCombat())
                .setItems(update.getItems())
                .setAnimationConfig(update.getAnimationConfig())
                .setServerSettings(update.getServerSettings())
                .setIgnored(update.getIgnored())
                .setOtherItems(update.getOtherItems())
                .addAllAnimBindings(update.getAnimBindingsList())
                .setHouses(update.getHouses())
                .setHouseOwners(update.getHouseOwners())
                .setGameSettings(update.getGameSettings())
                .setMusicTrack(update.getMusicTrack())
                .build();
        // enterWorld stores the new GameContext in the shared holder, so the next line's
        // inventory.get() returns that context and marks its sync as completed.
        enterWorld(account2.getActiveCharacter(), snapshot);
        inventory.get().getSessionState().getSync().setCompleted(true);
    }

    /**
     * A null code returns false and polling goes on. LOGOUT leads to ConnectScreen, and any other
     * code shows a client status dialog. Every non-null code returns true, which stops all further
     * checks in render.
     */
    private boolean handleStateCode(GameMessages.Notice.Code code) {
        if (code == null) {
            return false;
        } else if (code == GameMessages.Notice.Code.LOGOUT) {
            setNextScreen(ConnectScreen.class);
            return true;
        } else {
            ConnectionStatusDialogs.showClientStatus(this, assets, code);
            return true;
        }
    }

    /**
     * An update returns false because enterWorld has already chosen the next screen. An event with
     * neither an update nor a notice is ignored.
     */
    private boolean handleEvent(GameMessages.ServerEvent message) {
        if (message.hasUpdate()) {
            applyUpdate(message.getUpdate());
        } else if (message.hasNotice()) {
            return handleStateCode(message.getNotice().getCode());
        }
        return false;
    }

    @Override
    protected boolean checkGameState() {
        // inventory.get() is non-null here, since render calls this only while the holder has a
        // context.
        return handleStateCode(inventory.get().getSessionState().getLobbyCode());
    }

    @Override
    protected boolean checkPendingEvent() {
        GameMessages.ServerEvent message = game.getConnection().poll();
        if (message != null) {
            return handleEvent(message);
        }
        return false;
    }

    @Override
    protected void reconnect() {
    }

    @Override
    protected boolean canReconnect() {
        // Keeps the reconnect button out of the error dialog.
        return false;
    }

    @Override
    protected Class<? extends BaseScreen> getNextScreen3() {
        return StatusScreen.class;
    }

    @Override
    protected Exception getError() {
        return game.getConnection().getError();
    }

    @Override
    protected int getErrorCode() {
        // Passed to CameraBinder.bind as zero.
        return 0;
    }
}
