/*
 * Base for screens that show a single titled dialog over a character backdrop. initialize builds
 * the backdrop and creates closeButton. It then creates the dialog titled by getTitle, lets the
 * subclass fill its content and sets the title row from createIcon, the title label and the close
 * button. Last, it shows the dialog and calls onShown. Subclasses supply the four abstract methods
 * and may call setCloseVisible from fillContent, since the close button exists by then.
 */
package app.screens;

import app.client.GameSettings;

import app.ui.CharacterPortrait;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.IconButtonFactory;

import app.timing.FrameClock;

import app.stages.StageConfig;

import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class DialogScreenPanel extends BaseScreen {
    private final FrameClock backdropAssets;
    private final GameSettings backdropStyle;
    protected ImageButton closeButton;
    protected AppDialog dialog;

    DialogScreenPanel(Assets assets, StageConfig screenContext, ScreenContext context) {
        super(assets, screenContext);
        this.backdropStyle = context.getRenderer();
        this.backdropAssets = context.getClock();
    }

    /**
     * Valid only once initialize has created closeButton.
     */
    protected void setCloseVisible(boolean closeVisible) {
        closeButton.setVisible(closeVisible);
    }

    /**
     * An empty hook that runs after the dialog is shown.
     */
    void onShown() {
    }

    @Override
    void initialize() {
        Stack content = new Stack();
        content.setFillParent(true);
        content.add(new CharacterPortrait(assets, backdropStyle, backdropAssets));
        backgroundStage.addActor(content);

        Skin skin = assets.getSkin();
        closeButton = IconButtonFactory.create(assets, "button_close");
        closeButton.setName("mainDialogCloseButton");
        dialog = new AppDialog(getTitle(), skin, "noStageBackground");
        // Runs after closeButton and dialog are assigned, so subclass code here can use both.
        fillContent(dialog.getContentTable());
        // createIcon is called here, after fillContent, and its result goes first in the title
        // row.
        dialog.setTitleParts(createIcon(), dialog.getTitleLabel(), closeButton);
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // getNextScreen2 is asked on click, so a subclass may answer from state that
                // changed after the screen was built.
                setNextScreen(getNextScreen2());
            }
        });

        dialog.show(backgroundStage);
        onShown();
    }

    abstract String getTitle();

    abstract void fillContent(Table contentTable);

    abstract Class<? extends BaseScreen> getNextScreen2();

    abstract Image createIcon();

}
