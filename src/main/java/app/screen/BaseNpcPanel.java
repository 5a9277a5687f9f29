package app.screen;

import app.client.ActorTint;
import app.client.ItemText;
import app.client.RequirementEvaluator;
import app.ui.PlayerNameReplacer;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.data.GameDataProto.NpcDefinition;
import app.data.GameDataProto.NpcDefinition.NpcStage;
import app.data.GameDataProto.NpcDefinition.NpcStage.StageChoice;
import app.entity.ActiveMount;
import app.data.GameDataProto.LocalizedText;
import app.util.Clock;
import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Random;

import app.panel.BasePanel;
import app.context.GameContext;

/**
 * Base dialog panel for NPC interactions.
 * 
 */
public abstract class BaseNpcPanel extends BasePanel {
    /**
     * Passed to the requirement checks.
     */
    private final Clock dialogState = new Clock();
    
    /**
     * Random source for the requirement checks.
     */
    private final Random random = new Random();
    
    /**
     * Label for displaying the NPC's speech/dialogue.
     */
    private Label speechLabel;
    
    /**
     * Last known stage, so we can notice changes.
     */
    private int lastStage;
    
    
    /**
     * @param e the content area in which this panel is shown.
     */
    BaseNpcPanel(final GameContext e) {
        super(e);
    }
    
    /**
     * Selects the text for an NPC stage: the one of the first choice whose
     * requirement is met, else the stage's default.
     * 
     * @param stage a stage containing choices
     * @return the selected text, or the stage's default
     */
    private LocalizedText pickRewardFor(final NpcStage stage) {
        // The first choice whose requirement is met wins, so the order of choices decides which
        // text is shown. A stage with no choices falls through to the default.
        for(int n = 0; n < stage.getChoicesCount(); ++n) {
            final StageChoice choice = stage.getChoices(n);
            if(RequirementEvaluator.evaluate(choice.getCondition(), game, dialogState, random)) return choice.getText();
        }
        
        return stage.getDefaultText();
    }
    
    /**
     * Gets the text for the NPC's current stage.
     * 
     * @return the text of the current stage, or an empty one if no stage matches
     */
    private LocalizedText findCurrentReward() {
    	final ActiveMount npcState = game.getActiveMount();
        
        // Find the current stage
        for(final NpcStage currentStage : npcState.getDefinition().getStagesList()) {
            // Stages are matched by id, not by their position in the list.
            if(currentStage.getId() != npcState.getStage()) continue;
            
            return pickRewardFor(currentStage);
        }
        
        // If no stage has the current stage id, the text is empty and nothing is thrown.
        return LocalizedText.getDefaultInstance();
    }
    
    /**
     * Updates the speech text for the current NPC stage.
     */
    private void updateSpeech() {
        final LocalizedText reward = findCurrentReward();
        final String text = PlayerNameReplacer.replacePlayerName(reward, game, preferences);
        speechLabel.setText(text);
    }
    
    @Override
    protected void onHide() {
        game.setMount(null);
    }
    
    @Override
    protected Actor createContent() {
        final Skin skin = assets.getSkin();
        final NpcDefinition npcInfo = game.getActiveMount().getDefinition();
        final String name = ItemText.localize(preferences.getLanguage(), npcInfo.getName());
        final Label nameLabel = new Label(name + ":", skin, "small");
        nameLabel.setName("nameLabel");
        
        speechLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label("", skin, "small")));
        speechLabel.setName("speechLabel");
        // The dialog always opens at stage 0. lastStage also starts at 0, so onUpdate does not
        // rebuild the speech until the stage actually moves.
        game.getActiveMount().setStage(0);
        updateSpeech();
        
        final Table result = new Table();
        result.add(nameLabel).row();
        result.add(speechLabel).fillX().row();
        result.add(createBody()).growY();
        
        return result;
    }
    
    @Override
    protected void onUpdate() {
        // The panel closes itself once there is no active mount or a PVP battle starts. This check
        // runs before activeMount() is dereferenced below.
        if(game.getActiveMount() == null || game.getEffects().containsKey(CombatKind.PVP_BATTLE)) {
            windows.close(this);
            return;
        }
        
        final int stage = game.getActiveMount().getStage();
        
        // The requirement checks, including the random ones, run again only when the stage
        // changes, not on every frame.
        if(lastStage != stage) {
            lastStage = stage;
            updateSpeech();
        }
        
        // This is called on every update, whether or not the stage changed.
        onStageChanged();
    }
    
    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_npc"));
    }
    
    
    abstract Actor createBody();
    
    abstract void onStageChanged();
}
