/*
 * Advances the player through the stages of one storyline definition, granting the rewards tied to
 * each stage and queueing a message when a new stage opens. start runs processAllStages, which
 * calls advanceStage until it can go no further, then commits the player's weights and strips
 * queued storyline messages. Progress lives in stageIndex. Three sets record which start, gate and
 * item rewards were already granted, so repeated passes do not grant them twice. The definition is
 * always read from storyline entry 1.
 */
package app.core;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.context.GameContext;
import app.data.Tiles;
import app.messages.QueuedAction;
import app.messages.MessageEntry;
import app.client.ConditionEvaluator;
import app.client.GameSettings;
import app.client.ItemText;
import app.world.GameWorld;
import app.assets.Assets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class StorylineStageManager {

    //-----------Fields------------
    private final Assets context;
    private final GameWorld player;
    private final GameSettings world;
    private final GameContext game;
    private final Clock clock;
    /**
     * One generator per manager, passed to ConditionEvaluator.collectOutcomes whenever outcomes
     * are gathered.
     */
    private final Random random;
    /**
     * Stages whose start reward was granted; kept for the manager's lifetime so repeated passes
     * over an unfinished stage grant it only once.
     */
    private final ObjectSet<Tiles.QuestDefinition.QuestStage> grantedStageRewards;
    /**
     * Stages whose gate reward was granted, kept the same way.
     */
    private final ObjectSet<Tiles.QuestDefinition.QuestStage> grantedSecondaryRewards;
    /**
     * Requirements whose item reward was granted, matched per requirement rather than per stage.
     */
    private final ObjectSet<Tiles.QuestDefinition.QuestRequirement> grantedItemRewards;
    /**
     * Scratch list refilled for every stage by grantStageItems; its contents matter only during
     * that call.
     */
    private final Array<Tiles.QuestDefinition.QuestRequirement> pendingItemRewards;
    /**
     * Index of the current stage, starting at 0; it equals the stage count once the storyline is
     * finished.
     */
    private int stageIndex;

    //-----------Properties------------
    public StorylineStageManager(
            Assets context,
            GameWorld player,
            GameSettings world,
            GameContext game) {

        this(context, player, world, game, new Clock());
    }

    //--------Public-----------
    public void start() {
        // Order matters: rewards added during processing are committed in one step, and storyline
        // messages are removed last, which also removes any that moveToNextStage queued during
        // this pass.
        processAllStages();
        this.player.getWeights().commit();
        removeStorylineStages();
    }

    /**
     * Последовательно обрабатывает этапы сюжетной линии, пока удаётся
     * продвинуться к следующему.
     */
    public void processAllStages() {
        // Each true result raises stageIndex by one and a false result ends the loop, so it runs
        // at most the stage count plus one times.
        while (advanceStage()) {
            // Продвигаемся, пока этапы завершаются
        }
    }

    //-------Package---------
    StorylineStageManager(
            Assets context,
            GameWorld player,
            GameSettings world,
            GameContext game,
            Clock clock) {

        this.context = context;
        this.player = player;
        this.world = world;
        this.game = game;
        this.clock = clock;
        this.random = new Random();
        this.grantedStageRewards = new ObjectSet<>();
        this.grantedSecondaryRewards = new ObjectSet<>();
        this.grantedItemRewards = new ObjectSet<>();
        this.pendingItemRewards = new Array<>();
    }

    //----------------------------------------------------------
    //  Удаляем записи о сюжетных этапах
    //----------------------------------------------------------
    //----------Private------------
    private void removeStorylineStages() {
        Iterator<QueuedAction> iterator =
                this.player.getQueuedActions().iterator();
        while (iterator.hasNext()) {
            QueuedAction action = iterator.next();
            if (action.getKind() == QueuedAction.Kind.STORYLINE_STAGE) {
                // Удаляем из очереди только записи о сюжетных этапах
                iterator.remove();
            }
        }
    }

    //----------------------------------------------------------
    //  Переводим на след. этап, проверяя условия.
    //  Зачисляем призы при необходимости
    //----------------------------------------------------------
    private boolean advanceStage() {
        Tiles.QuestDefinition definition =
                (Tiles.QuestDefinition) this.game.getDefinitions().getStorylines().get(
                        1
                );
        List<Tiles.QuestDefinition.QuestStage> stages = definition.getStageList();

        // Past the last stage there is nothing to do, which is what ends processAllStages.
        if (this.stageIndex == stages.size()) {
            return false;
        }

        Tiles.QuestDefinition.QuestStage stage = stages.get(this.stageIndex);
        // A completed stage is passed without granting its start, item or gate rewards.
        if (ConditionEvaluator.isDone(stage, this.player)) {
            moveToNextStage();
            return true;
        }

        // A start reward id of 0 means the stage has no start reward.
        if (stage.getStartRewardId() != 0 && !this.grantedStageRewards.contains(stage)) {
            // Если еще не наградили игрока
            this.grantedStageRewards.add(stage);
            this.player.getWeights().add(
                    stage.getStartRewardId()
            );
        }

        // Items are checked each time an unfinished stage is visited; grantedItemRewards keeps
        // each requirement from paying out twice.
        grantStageItems(stage);

        // A gated-out stage grants its gate reward once and is then passed like a completed one.
        if (ConditionEvaluator.isGatedOut(stage, this.player)) {
            if (stage.getGateRewardId() != 0
                    && !this.grantedSecondaryRewards.contains(stage)) {
                // Если еще не наградили игрока
                this.grantedSecondaryRewards.add(stage);
                this.player.getWeights().add(
                        stage.getGateRewardId()
                );
            }

            moveToNextStage();
            return true;
        }

        // The stage is neither done nor gated out, so processing stops here until a later pass.
        return false;
    }

    /**
     * Собирает результаты этапа в pendingItemRewards
     */
    private boolean isStageReady(Tiles.QuestDefinition.QuestStage stage) {
        // Returns the result of collectOutcomes and leaves its outcomes in pendingItemRewards for
        // grantStageItems to read.
        return ConditionEvaluator.collectOutcomes(
                stage,
                this.player,
                this.clock,
                this.random,
                this.pendingItemRewards
        );
    }

    /**
     * Переходим на след. этап
     */
    private void moveToNextStage() {
        // The index is raised before the bounds check, so reaching the end leaves stageIndex equal
        // to the stage count, which advanceStage treats as finished.
        this.stageIndex += 1;
        Tiles.QuestDefinition definition =
                this.game.getDefinitions().getStorylines().get(1);
        List<Tiles.QuestDefinition.QuestStage> stages = definition.getStageList();

        if (this.stageIndex == stages.size()) {
            return;
        }

        Tiles.QuestDefinition.QuestStage stage = stages.get(this.stageIndex);
        // A stage that is already complete gets no message, because the next advanceStage call
        // passes it at once.
        if (!ConditionEvaluator.isDone(stage, this.player)) {
            addStorylineDialog(stage, definition);
        }
    }

    /**
     * Зачисляем игроку все предметы
     */
    private void grantStageItems(Tiles.QuestDefinition.QuestStage stage) {
        // Cleared first so outcomes from the previous stage cannot be granted for this one.
        this.pendingItemRewards.clear();

        if (!isStageReady(stage)) {
            return;
        }
        for (Tiles.QuestDefinition.QuestRequirement result : this.pendingItemRewards) {
            // A reward id of 0 means the requirement carries no reward.
            if (result.getRewardId() == 0) {
                continue;
            }
            if (this.grantedItemRewards.contains(result)) {
                continue;
            }

            this.grantedItemRewards.add(result);
            this.player.getWeights().add(result.getRewardId());
        }
    }

    /**
     * Добавляем новое действие в диалоги, мол получен сюжетный этап
     */
    private void addStorylineDialog(
            Tiles.QuestDefinition.QuestStage stage,
            Tiles.QuestDefinition definition) {

        LocalizedStrings strings = new LocalizedStrings(this.context, "StorylineDialogue");
        String name = ItemText.localize(this.world.getLanguage(), stage.getTitle());
        // The number put into the title comes from ConditionEvaluator.indexOfEntry for this stage
        // and player.
        int distance = ConditionEvaluator.indexOfEntry(
                definition,
                stage,
                this.player
        );
        String text = Formatter.format(
                strings.get("titleTemplate"), distance, name);
        MessageEntry indicator = new MessageEntry(
                text,
                null,
                "icon_storyline",
                "icon_new"
        );
        // The STORYLINE_STAGE kind is what removeStorylineStages matches when it clears these
        // messages.
        QueuedAction storylineMessage = new QueuedAction(
                strings.get("newStage"),
                QueuedAction.Kind.STORYLINE_STAGE,
                Array.with(indicator)
        );
        this.player.getQueuedActions().add(storylineMessage);
    }

}
