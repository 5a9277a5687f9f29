package app.screen;

import app.client.ActorTint;
import app.client.ItemNameResolver;
import app.client.RequirementEvaluator;
import app.ui.PlayerNameReplacer;
import app.combat.CombatModel.CombatInfo.CombatKind;
import npc.NpcProtos.NpcInfo;
import npc.NpcProtos.NpcInfo.NpcStage;
import npc.NpcProtos.NpcInfo.NpcStage.StageChoice;
import app.entity.ActiveMount;
import text.ItemNames.ItemName;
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
public abstract class NpcDialogPanel2 extends BasePanel {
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
    NpcDialogPanel2(final GameContext e) {
        super(e);
    }
    
    /**
     * Selects the text for an NPC stage: the one of the first choice whose
     * requirement is met, else the stage's default.
     * 
     * @param stage a stage containing choices
     * @return the selected text, or the stage's default
     */
    private ItemName pickRewardFor(final NpcStage stage) {
        // The first choice whose requirement is met wins, so the order of choices decides which
        // text is shown. A stage with no choices falls through to the default.
        for(int n = 0; n < stage.size(); ++n) {
            final StageChoice choice = stage.get(n);
            if(RequirementEvaluator.meets(choice.requirement(), context, dialogState, random)) return choice.reward();
        }
        
        return stage.defaultReward();
    }
    
    /**
     * Gets the text for the NPC's current stage.
     * 
     * @return the text of the current stage, or an empty one if no stage matches
     */
    private ItemName findCurrentReward() {
    	final ActiveMount npcState = context.activeMount();
        
        // Find the current stage
        for(final NpcStage currentStage : npcState.npc().stages()) {
            // Stages are matched by id, not by their position in the list.
            if(currentStage.id() != npcState.stage()) continue;
            
            return pickRewardFor(currentStage);
        }
        
        // If no stage has the current stage id, the text is empty and nothing is thrown.
        return ItemName.empty();
    }
    
    /**
     * Updates the speech text for the current NPC stage.
     */
    private void updateSpeech() {
        final ItemName reward = findCurrentReward();
        final String text = PlayerNameReplacer.replacePlayerName(reward, context, GameLocale);
        speechLabel.setText(text);
    }
    
    @Override
    protected void onHide() {
        context.setDialogNpc(null);
    }
    
    @Override
    protected Actor createContent() {
        final Skin skin = assets.skin();
        final NpcInfo npcInfo = context.activeMount().npc();
        final String name = ItemNameResolver.resolve(GameLocale.current(), npcInfo.name());
        final Label nameLabel = new Label(name + ":", skin, "small");
        nameLabel.setName("nameLabel");
        
        speechLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label("", skin, "small")));
        speechLabel.setName("speechLabel");
        // The dialog always opens at stage 0. lastStage also starts at 0, so onUpdate does not
        // rebuild the speech until the stage actually moves.
        context.activeMount().setStage(0);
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
        if(context.activeMount() == null || context.activeCombats().containsKey(CombatKind.PVP_BATTLE)) {
            navigator.pop(this);
            return;
        }
        
        final int stage = context.activeMount().stage();
        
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
        return new Image(assets.skin().getRegion("icon_npc"));
    }
    
    
    abstract Actor createBody();
    
    abstract void onStageChanged();
}
