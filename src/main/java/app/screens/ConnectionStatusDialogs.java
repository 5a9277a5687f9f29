/*
 * Builds modal status dialogs for connection problems on a screen. Server notice codes, client
 * notice codes and a fixed out-of-sync case become localized strings from the ConnectionStatus
 * bundle. Exceptions are mapped to error keys by type, and an update button is added for one of
 * those types. Every path ends in showStatusDialog, which shows an AppDialog on the screen's
 * background stage and, once a button result arrives, moves the screen to the given next screen.
 * The message-only dialogs always lead to EntranceScreen.
 */
package app.screens;

import app.ui3.ActionButton;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ActionClickListener;

import app.proto.ServerProto.Notice;

import app.messages.GameMessages;

import app.connection.RequestTimeoutException;
import app.connection.CorruptedConnectionException;
import app.connection.InvalidFingerprintException;
import app.connection.NoHostException;
import app.connection.OldVersionException;
import app.connection.ServerUpdatingException;
import app.connection.UnavailableException;

import app.util.BoostNames;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.client.ActorTint;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class ConnectionStatusDialogs {

    /**
     * Notice codes shown through the untinted showMessage layout; any other code goes through
     * showWrappedMessage, which adds ActorTint.tintWine.
     */
    private static final Set<Notice.Code> logoutErrors = new HashSet<>(Collections.singletonList(Notice.Code.LOGOUT));
    /**
     * Same role as logoutErrors, for the client-side GameMessages notice codes.
     */
    private static final Set<GameMessages.Notice.Code> logoutStatuses = new HashSet<>(Collections.singletonList(GameMessages.Notice.Code.LOGOUT));

    /**
     * The text comes from the key that BoostNames.keyOf derives from the code's protocol number,
     * so each code needs a matching entry in the ConnectionStatus strings.
     */
    static void showConnectionStatus(BaseScreen screen, Assets assets, Notice.Code statusType) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ConnectionStatus");
        String key = BoostNames.keyOf(statusType.getNumber());
        String message = strings.get(key);
        if (logoutErrors.contains(statusType))
            showMessage(screen, assets, message);
        else
            showWrappedMessage(screen, assets, message);
    }

    /**
     * Mirrors showConnectionStatus for client notice codes; only the code type and the set checked
     * differ.
     */
    static void showClientStatus(BaseScreen screen, Assets assets, GameMessages.Notice.Code statusType) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ConnectionStatus");
        String key = BoostNames.keyOf(statusType.getNumber());
        String message = strings.get(key);
        if (logoutStatuses.contains(statusType))
            showMessage(screen, assets, message);
        else
            showWrappedMessage(screen, assets, message);
    }

    static void showOutOfSync(BaseScreen screen, Assets assets) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ConnectionStatus");
        showWrappedMessage(screen, assets, strings.get("outOfSync"));
    }

    private static void showStatusDialog(BaseScreen screen, Class<? extends BaseScreen> nextScreen,
                                         Assets assets, Actor messageActor) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ConnectionStatus");
        Skin skin = assets.getSkin();
        // result is overridden so that closing through any dialog button also sets the screen's
        // next screen; super.result runs first so the dialog's own handling still happens.
        AppDialog dialog = new AppDialog(strings.get("title"), skin) {
            @Override
            protected void result(Object object) {
                super.result(object);
                screen.setNextScreen(nextScreen);
            }
        };
        dialog.setName("connectionStatusDialog");
        Table table = dialog.getContentTable();
        table.add(messageActor);
        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");
        dialog.button(closeButton);
        // The dialog goes on the background stage of the screen passed in, not on a stage owned
        // here.
        dialog.show(screen.getBackgroundStage());
    }

    /**
     * Tinted layout used for every non-logout notice and for out-of-sync; the label sits in a
     * table cell with preferred width 302, like the other dialog content.
     */
    private static void showWrappedMessage(BaseScreen screen, Assets assets, String message) {
        Skin skin = assets.getSkin();
        Label label = ActorTint.tintWine(new Label(message, skin, "small"));
        label = ActorWrapper.wrap(label);
        label.setName("messageLabel");
        Table content = new Table();
        content.add(label).prefWidth(302);
        showStatusDialog(screen, EntranceScreen.class, assets, content);
    }

    /**
     * Same layout as showWrappedMessage but without the ActorTint call, used for the logout codes.
     */
    private static void showMessage(BaseScreen screen, Assets assets, String message) {
        Skin skin = assets.getSkin();
        Label label = new Label(message, skin, "small");
        Actor wrapped = ActorWrapper.wrap(label);
        wrapped.setName("messageLabel");
        Table content = new Table();
        content.add(wrapped).prefWidth(302);
        showStatusDialog(screen, EntranceScreen.class, assets, content);
    }

    /**
     * Unlike the message helpers, the caller chooses which screen to move to once the dialog
     * closes.
     */
    static void showErrorDialog(
        BaseScreen screen,
        Class<? extends BaseScreen> nextScreen,
        Assets assets,
        Exception ex
    ) {
        showStatusDialog(screen, nextScreen, assets, buildErrorTable(assets, ex));
    }

    /**
     * Returns null for any exception that is not an OldVersionException, so callers must check for
     * null before adding the button to a layout.
     */
    private static ActionButton createUpdateButton(
        Assets assets,
        LocalizedStrings strings,
        Exception ex
    ) {
        if (!(ex instanceof OldVersionException)) return null;
        ActionButton updateButton = ButtonFactory.makeBigSensitiveButton(strings.get("update"), assets.getSkin());
        updateButton.setName("actOnErrorButton");
        updateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Opens the download location through libGDX's Net interface when the button is
                // clicked.
                Gdx.net.openURI("https://game.example#download");
            }
        });
        return updateButton;
    }

    /**
     * Public so other screens can embed the same error layout: a tinted label under the key from
     * errorKeyFor, plus a second row with the update button only when the exception is an
     * OldVersionException.
     */
    public static Table buildErrorTable(Assets assets, Exception ex) {
        LocalizedStrings strings = new LocalizedStrings(assets, "ConnectionStatus");
        String message = localizedError(strings, ex);
        Label label = ActorTint.tintWine(new Label(message, assets.getSkin(), "small"));
        label.setName("connectionErrorLabel");
        ActionButton updateButton = createUpdateButton(assets, strings, ex);
        Table table = new Table();
        table.add(ActorWrapper.wrap(label)).prefWidth(302).row();
        // With no button the table holds only the label row; padTop(4) spaces the button below the
        // message.
        if (updateButton != null) table.add(updateButton).padTop(4).row();
        return table;
    }

    /**
     * Checks run top to bottom and the first matching type wins, so an exception that is an
     * instance of several listed classes gets the earliest key; anything unmatched, including
     * null, falls back to unknownError.
     */
    private static String errorKeyFor(Exception ex) {
        if (ex instanceof UnavailableException) return "unavailableError";
        if (ex instanceof OldVersionException) return "oldVersionError";
        if (ex instanceof ServerUpdatingException) return "serverUpdatingError";
        if (ex instanceof InvalidFingerprintException) return "invalidFingerprintError";
        if (ex instanceof RequestTimeoutException) return "timeoutError";
        if (ex instanceof CorruptedConnectionException) return "corruptedConnectionError";
        if (ex instanceof NoHostException) return "noHostFoundError";
        return "unknownError";
    }

    private static String localizedError(LocalizedStrings strings, Exception ex) {
        return strings.get(errorKeyFor(ex));
    }
}
