/*
 * Shows or hides a non-modal dialog with a reconnect button on a Stage, following the network
 * connection state. updateDialog shows the dialog while ActionQueue.isConnected() returns true and
 * hides it otherwise. The dialog field doubles as a guard: a dialog still on a stage is not built
 * again, and a new one is built on the next show once it has left the stage.
 */
package app.core;

import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import app.net.ActionQueue;
import app.world.GameWorld;
import app.proto.ServerProto;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class IdleConnectionDialog {

    private final ActionQueue network;
    private final GameWorld player;
    private final Assets context;
    private final Stage stage;
    private AppDialog dialog;

    public void updateDialog() {
        if (network.isConnected()) {
            showDialog();
        } else {
            hideDialog();
        }
    }

    /**
     * Does nothing if no dialog has been built yet; otherwise hide is called even if the dialog is
     * already gone from the stage.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    private void showDialog() {
        // A dialog that still has a stage is showing, so repeated updates do not stack dialogs.
        if (dialog != null && dialog.getStage() != null) {
            return;
        }

        LocalizedStrings localizedStrings = new LocalizedStrings(context, "IdleConnection");
        Skin skin = context.getSkin();

        dialog = new AppDialog(localizedStrings.get("title"), skin, "semiTransparentNoStageBackground");
        // Non-modal so input still reaches the game behind it, and kept inside the stage bounds.
        dialog.setModal(false);
        dialog.setKeepWithinStage(true);
        Actor label = ActorWrapper.wrap(new Label(localizedStrings.get("label"), skin, "small"));
        Actor button = ButtonFactory.makeBigButton(localizedStrings.get("reconnect"), skin);
        button.setName("reconnectButton");
        Table contentTable = dialog.getContentTable();
        contentTable.add(label).prefWidth(302.0f).row();
        contentTable.add(button).padTop(4).row();

        button.addListener(new ClickListener() {
           @Override
           public void clicked(InputEvent event, float x, float y) {
               // The click only switches the world to forced reconnect mode; the dialog stays
               // until a later updateDialog hides it.
               player.setReconnectMode(ServerProto.Notice.Code.FORCE_RECONNECT);
           }
        });

        dialog.show(stage);
    }

    public IdleConnectionDialog(ActionQueue network, GameWorld player, Assets context, Stage stage) {
        this.network = network;
        this.player = player;
        this.context = context;
        this.stage = stage;
    }

}
