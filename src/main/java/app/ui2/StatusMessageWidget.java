/*
 * Shows the player's current notification as a panel holding a label and an optional button, and
 * animates its arrival according to its type. update compares the live notification with the last
 * one shown. When it changes, update stops all running animations, then either fades the panel out
 * for null or rebuilds the label and button and fades the panel in. createActor must run before
 * update because update uses the label and table it creates.
 */
package app.ui2;

import app.context.GameContext;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.util.Colors2;
import app.ui.TouchUtil;
import app.widgets.ActorWrapper;
import app.ui3.ActionClickListener;
import app.ui3.ActionHelper;
import app.ui3.ButtonFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class StatusMessageWidget extends BasePanel {

    private Label statusLabel;
    private Table mainTable;
    /**
     * Compared by reference in update to detect a new notification.
     */
    private Notification currentMessage;
    /**
     * Reused for each message to measure the wrapped text width that sizes the label cell.
     */
    private final GlyphLayout glyphLayout = new GlyphLayout();

    public StatusMessageWidget(GameContext context, Stage stage, Stage menuStage) {
        super(context, stage, menuStage);
    }

    /**
     * Adds no button when the button text is empty, and a destructive-styled one for CRITICAL
     * notifications. The click clears the notification before running its action, so a
     * notification posted by that action is kept rather than overwritten by the clear.
     */
    private void addDismissButton() {
        Notification notification = playerData.getNotification();
        if (notification.getButtonText().isEmpty()) {
            return;
        }
        Skin skin = assets.getSkin();
        Actor button;
        if (notification.getType() == NotificationType.CRITICAL) {
            button = ButtonFactory.makeShortDestructiveButton(notification.getButtonText(), skin);
        } else {
            button = ButtonFactory.makeShortButton(notification.getButtonText(), skin);
        }
        button.setName("dismissButton");
        mainTable.add(button).padTop(4);
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                playerData.showNotification(null);
                notification.getAction().run();
            }
        });
    }

    private Action alertShakeAction() {
        return withRepaint(withShake(ActionHelper.tint(Colors2.ALERT, 0.5f)));
    }

    /**
     * Unlike the other two effects, this one uses Actions.color, which moves the label to the
     * error colour over 0.25 s and leaves it there until resetLabel.
     */
    private Action criticalFadeAction() {
        return withRepaint(withShake(Actions.color(Colors2.ERROR, 0.25f)));
    }

    private Action errorPulseAction() {
        return withRepaint(withShake(ActionHelper.tint(Colors2.ERROR, 0.5f)));
    }

    /**
     * Runs the colour effect in parallel with a shake, then queues a relayout so the label's
     * layout is updated after the animation.
     */
    private Action withShake(Action action) {
        return withRepaint(Actions.parallel(action, ActionHelper.shake(0.5f, 4, 5.0f)));
    }

    private Action withRepaint(Action action) {
        return Actions.sequence(action, Actions.run(() -> relayout()));
    }

    private void relayout() {
        statusLabel.invalidateHierarchy();
    }

    /**
     * Clears leftover actions and colour, so an ERROR or CRITICAL tint does not carry over to the
     * next message.
     */
    private void resetLabel() {
        statusLabel.clearActions();
        statusLabel.setColor(Color.WHITE);
        statusLabel.invalidateHierarchy();
    }

    private void setMessageText(String message) {
        statusLabel.setText(message);
        statusLabel.validate();
        BitmapFont font = statusLabel.getStyle().font;
        // Text wraps at 800 px. Example: a message measuring 300 px gets a 316 px cell, and longer
        // text wraps, keeping the cell near 816 px.
        glyphLayout.setText(font, message, Color.WHITE, 100 * 8f, Align.center, true);
        // Removes the previous label and button before re-adding, since the button is appended
        // afterwards by addDismissButton.
        mainTable.clearChildren();
        mainTable.add(statusLabel).width(glyphLayout.width + 16).row();
    }

    @Override
    protected Actor createActor() {
        Skin skin = assets.getSkin();
        statusLabel = ActorWrapper.wrap(TouchUtil.disableTouch(new Label("", skin, "small")));
        statusLabel.setName("statusLabel");
        mainTable = new Table(skin).pad(8f);
        mainTable.setName("mainTable");
        mainTable.setBackground("panel");
        mainTable.setVisible(false);
        return mainTable;
    }

    public void update() {
        Notification notification = playerData.getNotification();
        if (currentMessage == notification) {
            return;
        }
        currentMessage = notification;
        // Cancels any fade in progress, so a pending fade-out from a cleared notification cannot
        // hide the new one.
        mainTable.clearActions();
        resetLabel();
        if (notification == null) {
            // Fades out and only then hides, so the panel stays visible during the 0.25 s fade.
            mainTable.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.visible(false)));
            return;
        }
        setMessageText(notification.getMessage());
        addDismissButton();

        mainTable.setVisible(true);
        mainTable.addAction(Actions.fadeIn(0.25f));
        // Other types get only the fade-in, with no label effect.
        if (notification.getType() == NotificationType.ERROR) {
            statusLabel.addAction(errorPulseAction());
        } else if (notification.getType() == NotificationType.ALERT) {
            statusLabel.addAction(alertShakeAction());
        } else if (notification.getType() == NotificationType.CRITICAL) {
            statusLabel.addAction(criticalFadeAction());
        }
    }
}
