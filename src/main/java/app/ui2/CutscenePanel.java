package app.ui2;

import app.context.GameContext;
import app.timing.FrameClock;
import app.ui.CharacterPortrait;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The passage from the menus into the world: the menus' animated backdrop goes on where they left
 * it, over the map, and fades out.
 */
public class CutscenePanel extends BasePanel {
    private static final float FADE_SECONDS = 1.5f;

    private final FrameClock clock;
    private Table root;

    public CutscenePanel(GameContext context, Stage stage, Stage secondaryStage, FrameClock clock) {
        super(context, stage, secondaryStage);
        this.clock = clock;
    }

    @Override
    protected Actor createActor() {
        root = new Table();
        root.setName("cutsceneTable");
        root.setTouchable(Touchable.disabled);
        root.add(new CharacterPortrait(assets, worldData, clock)).grow();
        root.addAction(Actions.fadeOut(FADE_SECONDS));
        return root;
    }

    /**
     * Drops the backdrop once it has faded out.
     */
    public void update() {
        if (root.isVisible() && root.getColor().a == 0f) {
            root.setVisible(false);
            root.clearChildren();
        }
    }
}
