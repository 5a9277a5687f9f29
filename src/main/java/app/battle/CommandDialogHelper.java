/*
 * Builds and shows one non-modal dialog holding a caller's actor, with a close icon in the title
 * row and an execute button. The latest dialog is kept in a field. Each new showCommandDialog call
 * hides the previous dialog first, and hideDialog closes the current one from outside; before the
 * first show there is nothing to hide.
 */
package app.battle;

import app.assets.Assets;
import app.util.LocalizedStrings;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.IconButtonFactory;
import app.widgets.IconButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class CommandDialogHelper {
    private final Assets context;
    private AppDialog dialog;

    public CommandDialogHelper(Assets context) {
        this.context = context;
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void showCommandDialog(Actor mapComponent, Stage component, String title, Runnable postRunnable) {
        // Hides the dialog from an earlier call before the field is replaced, so at most one stays
        // on screen.
        hideDialog();
        LocalizedStrings tempLocalizedStrings = new LocalizedStrings(context, "CommandDialog");
        Skin tempSkin = context.getSkin();
        IconButton closeButton = IconButtonFactory.create(context, "button_close");
        closeButton.setName("closeButton");
        ActionButton postButton = ButtonFactory.makeBigButton(tempLocalizedStrings.get("execute"), tempSkin);
        postButton.setName("executeTextButton");
        dialog = new AppDialog(title, tempSkin, "semiTransparentNoStageBackground");
        dialog.setTitleParts(null, dialog.getTitleLabel(), closeButton);
        dialog.getContentTable().add(mapComponent);
        dialog.button(postButton);
        // Non-modal, so actors behind the dialog keep getting input while it is open.
        dialog.setModal(false);
        dialog.show(component);

        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dialog.hide();
                // Returning false leaves the touch unclaimed, so other listeners still receive it.
                return false;
            }
        });

        postButton.addListener(new ActionClickListener(){
            @Override
            public void onClick() {
                // Runs the caller's action on each click; this listener itself does not close the
                // dialog.
                postRunnable.run();
            }
        });
    }

}
