/*
 * Shows a non-modal dialog for a captcha request held as the game world's overlay, and sends the
 * player's answer back through the action queue. show() takes the pending request and clears the
 * overlay, so each request builds at most one dialog. Title, text and button label come from the
 * request when it has them, and otherwise from the "Captcha" localized strings. The button passes
 * its answer to onSubmit, which hides the dialog and then sends the answer as a settings update.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.util.Language;
import app.util.LocalizedStrings;
import app.client.GameSettings;
import app.client.ActorTint;
import app.client.ItemText;
import app.widgets.ActorWrapper;
import app.net.ActionQueue;
import app.proto.CaptchaProto.CaptchaAnswer;
import app.proto.CaptchaProto.CaptchaRequest;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.assets.Assets;
import app.ui3.ActionButton;
import app.ui3.GestureRecordingButton;
import app.ui3.AppDialog;
import app.world.GameWorld;

public class CaptchaDialog {

    private final GameWorld session;
    private final ActionQueue connection;
    private final Assets assets;
    private final GameSettings context;
    private final Stage stage;
    /**
     * The most recently built dialog; it stays null until show() first finds a pending request.
     */
    private AppDialog dialog;

    public CaptchaDialog(GameWorld session, ActionQueue connection, Assets assets, GameSettings context, Stage stage) {
        this.session = session;
        this.connection = connection;
        this.assets = assets;
        this.context = context;
        this.stage = stage;
    }

    private void onSubmit(CaptchaAnswer answer) {
        dialog.hide();
        sendAnswer(answer);
    }

    private void sendAnswer(CaptchaAnswer answer) {
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                        .setCaptchaAnswer(answer))
                .build());
    }

    /**
     * An existing dialog is brought to front even when no request is pending, and in that case
     * nothing else happens. When a request is pending, the old dialog is hidden and a new one
     * replaces it.
     */
    public void show() {
        if (dialog != null) {
            dialog.toFront();
        }

        CaptchaRequest request = session.getOverlay();
        if (request == null) {
            return;
        }

        // Clearing the overlay here means a later call without a new request only brings the
        // current dialog to front instead of building it again.
        session.setOverlay(null);

        if (dialog != null) {
            dialog.hide();
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "Captcha");

        Skin skin = assets.getSkin();

        Language language = context.getLanguage();
        // Each request field is optional and is localized for the current language; an absent
        // field falls back to a fixed string under the matching key.
        String title = request.hasTitle()
                ? ItemText.localize(language, request.getTitle())
                : strings.get("title");
        String text = request.hasText()
                ? ItemText.localize(language, request.getText())
                : strings.get("text");
        String buttonText = request.hasLabel()
                ? ItemText.localize(language, request.getLabel())
                : strings.get("label");

        dialog = new AppDialog(title, skin, "semiTransparentNoStageBackground");
        // Not modal, so the rest of the stage keeps taking input while the captcha is open;
        // keepWithinStage stops the window from leaving the visible stage.
        dialog.setModal(false);
        dialog.setKeepWithinStage(true);

        Label label = ActorWrapper.wrap(new Label(text, skin, "small"));

        ActionButton button = new GestureRecordingButton(buttonText, skin, this::onSubmit);
        button.setName("button");
        ActorTint.tintIvory(button.getLabel());

        Table contentTable = dialog.getContentTable();
        // The cell's preferred width of 302 sets the content width, and the button goes on its own
        // row 4 pixels below the text.
        contentTable.add(label).prefWidth(302).row();
        contentTable.add(button).padTop(4).row();

        dialog.show(stage);
    }
}
