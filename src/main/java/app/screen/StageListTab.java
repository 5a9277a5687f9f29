package app.screen;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.client.ConditionEvaluator;
import app.client.ItemText;

import app.ui3.AnimatedSlider;
import app.ui3.ListSelectionListener;
import app.widgets.SelectableList;

import app.panel.BasePanel;
import app.context.GameContext;

import app.data.Tiles;

/**
 * The list of story stages collected so far, newest first.
 */
public class StageListTab extends BasePanel {
    /** The current story progress bar. */
    private AnimatedSlider progressBar;

    /** The label showing progress percentage. */
    private Label progressLabel;

    /** The list of stages shown to the player. */
    private SelectableList<String> stageList;

    /** The list of stages. */
    private Array<Tiles.QuestDefinition.QuestStage> stages;

    /** The listener that will be notified when a stage is selected. */
    private final StageSelectionListener listener;

    /**
     * Creates a new story review tab.
     */
    public StageListTab(GameContext ctx, StageSelectionListener listener) {
        super(ctx);
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "Stages").get("title");
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings loc = new LocalizedStrings(assets, "Stages");
        Skin skin = assets.getSkin();
        progressBar = new AnimatedSlider(skin);
        progressBar.setName("progressBar");
        progressLabel = new Label("", skin, "small");
        progressLabel.setName("progressLabel");
        stageList = new SelectableList<>(skin);
        stageList.setName("stageList");
        refreshProgress();
        loadStages();

        stageList.addListener(new ListSelectionListener<String>(stageList) {
            @Override
            public void onSelected(String inner, int index) {
                // Passes the chosen stage to the listener, then closes this tab.
                StageListTab.this.listener.onStageSelected(stages.get(index));
                windows.close(StageListTab.this);
            }
        });

        Table progress = new Table();
        progress.add(new Label(loc.get("progress"), skin, "small"));
        progress.add(wrapWithLabel(progressBar, progressLabel)).growX();
        ScrollPanel listPanel = new ScrollPanel(stageList, skin, "semiTransparent");
        Table panel = new Table();
        panel.add(progress).growX().row();
        panel.add(listPanel).prefWidth(755).prefHeight(385).row();
        return panel;
    }

    /**
     * The completion value is a percentage. The slider takes a fraction, so 45 becomes 0.45 on the
     * bar and "45%" on the label.
     */
    private void refreshProgress() {
        int completion = ConditionEvaluator.percentComplete(getCurrentStoryline(), game);
        progressBar.setValue(completion / 100f);
        progressLabel.setText(completion + "%");
    }

    /**
     * Finished stages are skipped. The list holds every not-finished stage up to and including the
     * first one that is not gated out. Numbers come from stages.size at the time each stage is
     * added, so they run 1, 2, 3 in storyline order.
     */
    private void loadStages() {
        LocalizedStrings loc = new LocalizedStrings(assets, "Stages");
        Array<String> items = new Array<>();
        Array<Array<Image>> icons = new Array<>();
        stages = new Array<>();

        // Collect stages until the first one that is not gated out.
        for (Tiles.QuestDefinition.QuestStage stage : getCurrentStoryline().getStageList()) {
            if (ConditionEvaluator.isDone(stage, game)) {
                continue;
            }

            stages.add(stage);
            String stageName = ItemText.localize(preferences.getLanguage(), stage.getTitle());
            items.add(Formatter.format(loc.get("stageTitle"), stages.size, stageName));
            boolean gated = ConditionEvaluator.isGatedOut(stage, game);
            icons.add(getStageIcons(gated));

            if (!gated) {
                break;
            }
        }

        // Show the newest stage first.
        items.reverse();
        icons.reverse();
        stages.reverse();
        stageList.setItems(items);
        stageList.setSelectedIndex(-1);
        stageList.setIconRows(icons);
    }

    private Tiles.QuestDefinition getCurrentStoryline() {
        return context.getData().definitions().getStorylines().get(1);
    }

    /**
     * The Stack draws the label on top of the bar. The negative top padding moves the label up 2
     * units.
     */
    private Stack wrapWithLabel(AnimatedSlider bar, Label label) {
        Table labelHolder = new Table();
        labelHolder.add(label).center().padTop(-2).padBottom(2);
        return new Stack(bar, labelHolder);
    }

    private Array<Image> getStageIcons(boolean gated) {
        Skin skin = assets.getSkin();
        Array<Image> icons = new Array<>();
        icons.add(new Image(skin.getRegion("icon_storyline")));
        icons.add(new Image(skin.getRegion("icon_state_" + (gated ? "complete" : "pending"))));
        return icons;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_storyline"));
    }

    /**
     * Interface that should be implemented by classes that want to be notified when a story stage
     * is selected from the list.
     */
    interface StageSelectionListener {
        /**
         * Called when a story stage is selected from the list.
         *
         * @param stage the selected stage.
         */
        void onStageSelected(Tiles.QuestDefinition.QuestStage stage);
    }
}
