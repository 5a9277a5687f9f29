package app.tooltip;

import app.widgets.TooltipManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * Shows a details table as a tooltip on a long press of the actor it is added to. The loader fills
 * the table first and reports when it is ready; a failed load shows nothing.
 */
public class DetailsTapListener extends ActorGestureListener {
    private final Actor content;
    private final Loader loader;
    private Stage stage;

    public DetailsTapListener(Actor content, Loader loader) {
        this.content = content;
        this.loader = loader;
    }

    /**
     * Shows the tooltip on this stage instead of the pressed actor's.
     */
    public void attachTo(Stage stage) {
        this.stage = stage;
    }

    @Override
    public boolean longPress(Actor actor, float x, float y) {
        loader.load(() -> TooltipManager.show(content, actor, stage != null ? stage : actor.getStage(), 0));
        return true;
    }

    public interface Loader {
        void load(Tooltips.DataLoader ready);
    }
}
