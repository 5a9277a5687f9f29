/*
 * Fills a details table for a quest from a QuestPair: the quest definition and the player's
 * progress entry, which is null for a quest that has not been started. fillContent adds rows in a
 * fixed order: name, stage description, recommended level, state, target icon, points, progress
 * and last completion, experience and gold, then outfit, addons, pets, mounts, auras, item
 * rewards, reputation and coins, and finally a note when experience scales with level. Optional
 * rows appear only when their value is non-empty, non-zero or positive. MapChangeFactory computes
 * the reward amounts from the QuestContext's level, premium and global-war facts, and dates are
 * formatted against the injected Clock.
 */
package ui.details;

import app.client.ActorTint;
import app.client.AnimationFrames;
import app.util.DateFormatter;
import app.client.ItemIconLookup;
import app.client.ItemText;
import app.client.MapChangeFactory;
import app.client.OutfitFactory;
import app.ui.CreatureImageBuilder;
import app.ui.InventoryGridBuilder;
import app.ui.OutfitRenderer;
import app.ui.QuestIcons;
import app.ui.TileStackFactory;
import app.proto.ItemPlacements;
import app.proto.AppearanceData.AppearanceSpec;
import app.util.Clock;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;
import app.data.GameData;
import app.data.MapChangeModule.MapChangeCollection;
import app.data.MapChangeModule.MapChangeCollection.MapChangeBatch;
import app.data.MonsterData;
import app.assets.AssetCatalog;
import app.proto.ItemCounts;
import app.assets.Assets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.client.GameSettings;

import java.util.List;
import java.util.concurrent.Callable;

public class QuestDetailsView extends DetailsTable<QuestPair> {
    private final GameData player;
    /**
     * Read during each fillContent, so the rows reflect the player facts current at that moment.
     */
    private final QuestContext questContext;
    /**
     * Supplies the current time that last-completion dates are formatted against.
     */
    private final Clock dateFormat;

    public QuestDetailsView(Assets labelFactory, GameData player, GameSettings applicationSettings, Callable<QuestPair> uiCallable, QuestContext questContext) {
        // Delegates to the six-argument constructor with a new Clock.
        this(labelFactory, player, applicationSettings, uiCallable, questContext, new Clock());
    }

    private void addStateRow(ItemPlacements.MapChange.InventoryEntry progressBook) {
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "QuestDetails");
        // A null entry gives notStarted; otherwise the completed flag picks completed or
        // inProgress. For example, a started but unfinished quest shows inProgress.
        String key = (progressBook == null) ? "notStarted" : (progressBook.getState().getCompleted()) ? "completed" : "inProgress";
        Label stateValueLabel = new Label(strings.get(key), skin, "small");
        stateValueLabel.setName("completeLabel");
        addLabelRow(new Label(strings.get("state"), skin, "small"), stateValueLabel);
    }

    private void addPointsRow(MapChangeCollection quest, ItemPlacements.MapChange.InventoryEntry progressBook) {
        // An unstarted quest has no points to show, so no row is added.
        if (progressBook == null)
            return;
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "QuestDetails");
        String text = MapChangeFactory.formatPoints(quest, progressBook);
        // MapChangeFactory returns an empty string when there is nothing to show, and that also
        // suppresses the row.
        if (!text.isEmpty()) {
            Label label = new Label(text, skin, "small");
            label.setName("pointsLabel");
            addLabelRow(new Label(strings.get("points"), skin, "small"), label);
        }
    }

    private void addProgressRows(MapChangeCollection quest, ItemPlacements.MapChange.InventoryEntry progressBook) {
        // Both the progress row and the last-completion row read the entry, so both are skipped
        // when it is null.
        if (progressBook == null)
            return;
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "QuestDetails");
        MonsterData killsProtoTypeLoader = this.player.definitions().getMonsters();
        // The progress text is built from the quest, the premium flag, the entry and the monster
        // definitions; an empty result hides the row.
        String text = MapChangeFactory.describeProgress(quest, this.questContext.isPremium(), progressBook, killsProtoTypeLoader);
        if (!text.isEmpty()) {
            Label progressValueLabel = new Label(text, skin, "small");
            progressValueLabel.setName("progressLabel");
            addLabelRow(new Label(strings.get("progress"), skin, "small"), progressValueLabel);
        }
        long lastCompletion = progressBook.getLastCompletion();
        // A zero timestamp is treated as having no completion and produces no row. Otherwise the
        // timestamp is formatted relative to the clock's current time.
        if (lastCompletion != 0) {
            String formattedDate = DateFormatter.formatDate(lastCompletion, this.dateFormat.now());
            Label lastCompletionValueLabel = new Label(formattedDate, skin, "small");
            lastCompletionValueLabel.setName("lastCompletionLabel");
            addLabelRow(new Label(strings.get("lastCompletion"), skin, "small"), lastCompletionValueLabel);
        }
    }

    private void addDescriptionRow(MapChangeCollection quest, ItemPlacements.MapChange.InventoryEntry progressBook) {
        // The progress entry may be null here; getStage picks the stage whose description is
        // shown.
        MapChangeBatch lines = MapChangeFactory.getStage(quest, progressBook);
        Language language = this.labelFactory.getLanguage();
        String text = ItemText.localize(language, lines.getDescription());
        // An empty localized description adds no row at all, not even an empty one.
        if (text.isEmpty())
            return;
        Label label = new Label(text, this.context.getSkin(), "small");
        // tintIvory returns the label, and that result is what gets named and added.
        label = ActorTint.tintIvory(label);
        label.setName("descriptionLabel");
        addFullLabelRow(label);
    }

    /**
     * Returns null instead of an empty table when the builder yields no tiles, which tells
     * fillContent to skip the addon row.
     */
    private Table buildAddonTable(List<Integer> addonIds) {
        InventoryGridBuilder itemTableBuilder = new InventoryGridBuilder(this.questContext.getActiveQuestLine(), this.labelFactory, this.player);
        // Tiles are collected first so emptiness can be checked before any Table is created.
        Array<Stack> addonTiles = new Array<>();
        for (Stack tile : itemTableBuilder.buildStacks(addonIds))
            addonTiles.add(tile);
        if (addonTiles.isEmpty())
            return null;
        Table addonTable = new Table();
        for (Actor addOn : addonTiles)
            addonTable.add(addOn);
        addonTable.right();
        return addonTable;
    }

    private Table buildAuraTable(List<Integer> auras) {
        Table auraTable = new Table();
        auraTable.setName("auraTable");
        for (Integer auraId : auras) {
            // Each aura becomes a 34 by 34 tile stack with a 2-pixel gap on its left.
            auraTable.add(TileStackFactory.createStack(auraId.intValue(), this.player)).size(34.0F).padLeft(2.0F);
        }
        // right() aligns the table's contents to the right edge, so a short row of icons sits
        // against the value side.
        auraTable.right();
        return auraTable;
    }

    private Table buildMountTable(List<Integer> mounts) {
        boolean usePremiumLoader = this.labelFactory.isCorrectMissingPixels();
        // The factor 0.53125 and the missing-pixel setting from the assets are passed to the image
        // builder unchanged.
        CreatureImageBuilder imageCreator = new CreatureImageBuilder(this.player, 0.53125F, usePremiumLoader);
        Table mountTable = new Table();
        mountTable.setName("mountTable");
        for (Integer mount : mounts) {
            // Each mount id is resolved through the mount definitions, and the image is built for
            // the player's active quest line.
            mountTable.add(imageCreator.buildWithState(this.player.definitions().getMounts().get(mount.intValue()), this.questContext.getActiveQuestLine())).padLeft(2.0F);
        }
        mountTable.right();
        return mountTable;
    }

    private Table buildOutfitTable(int outfitId) {
        // The preview is built from the outfit id alone; fillContent calls this only when the id
        // is non-zero.
        AppearanceSpec outfit = OutfitFactory.buildSimpleOutfit(outfitId);
        boolean usePremiumLoader = this.labelFactory.isCorrectMissingPixels();
        Stack sprite = (new OutfitRenderer(this.player, usePremiumLoader)).createOutfitStack(outfit);
        Table table = new Table();
        table.add(sprite);
        table.right();
        return table;
    }

    private Table buildPetTable(List<Integer> pets) {
        AssetCatalog spriteLoader = this.player.sprites().getPets();
        Table petTable = new Table();
        petTable.setName("petTable");
        for (Integer pet : pets) {
            // Each pet id is looked up as a region in the pets atlas and turned into a preview
            // image, spaced 2 pixels apart.
            petTable.add(AnimationFrames.createPreviewImage(spriteLoader.getRegion(pet.intValue()))).padLeft(2.0F);
        }
        petTable.right();
        return petTable;
    }

    private Table buildRewardTable(MapChangeCollection quest) {
        Table rewardTable = new Table();
        rewardTable.setName("rewardTable");
        AssetCatalog tileLabelLoader = this.player.sprites().getItems();
        Skin skin = this.context.getSkin();
        for (ItemCounts.RewardBundle.RewardEntry rewardItem : quest.getRewards().getEntriesList()) {
            // Each reward is a Stack with the item icon underneath and the formatted amount drawn
            // over it, for example an icon with "5" in its corner.
            Stack tile = new Stack();
            tile.add(ItemIconLookup.findIcon(tileLabelLoader, rewardItem.getItemId()));
            String itemCountText = Formatter.formatNumber(rewardItem.getAmount()).toString();
            Label label = new Label(itemCountText, skin, "small");
            tile.add(wrapInTable(label));
            rewardTable.add(tile);
        }
        rewardTable.right();
        return rewardTable;
    }

    // Places the actor in the bottom-right corner, slightly below the tile.
    private Table wrapInTable(Actor actor) {
        Table result = new Table();
        // expand() makes the cell fill the whole stack layer, which bottom() and right() need to
        // reach the corner; the -8 bottom padding moves the label below the edge.
        result.add(actor).expand().bottom().right().padBottom(-8.0F);
        return result;
    }

    @Override
    void fillContent(QuestPair questAndProgressBook) {
        Skin skin = this.context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(this.context, "QuestDetails");
        Language language = this.labelFactory.getLanguage();
        // Null for an unstarted quest; addStateRow, addPointsRow and addProgressRows each handle
        // null themselves.
        ItemPlacements.MapChange.InventoryEntry progressBook = questAndProgressBook.getQuestProgress();
        MapChangeCollection quest = questAndProgressBook.getQuest();
        String questName = ItemText.localize(language, quest.getName());
        Label nameValueLabel = new Label(questName, skin, "small");
        nameValueLabel.setName("nameLabel");
        addFullLabelRow(nameValueLabel);
        addDescriptionRow(quest, progressBook);
        String recommendationText = strings.get("recommendation");
        String levelText = Formatter.formatNumber(quest.getRecommendedLevel()).toString();
        // The formatted level is inserted into the localized recommendation pattern, so the
        // pattern decides the wording around the number.
        String levelFormatted = Formatter.format(recommendationText, levelText);
        Label levelValueLabel = new Label(levelFormatted, skin, "small");
        levelValueLabel.setName("levelLabel");
        addLabelRow(new Label(strings.get("level"), skin, "small"), levelValueLabel);
        addStateRow(progressBook);
        Actor targetImage = QuestIcons.questIcon(quest, this.player);
        // questIcon may return null, and then no target row is added; the icon is right-aligned in
        // a cell that expands horizontally.
        if (targetImage != null) {
            targetImage.setName("targetImage");
            Table targetTable = new Table();
            targetTable.add(targetImage).right().expandX();
            addRow(new Label(strings.get("target"), skin, "small"), targetTable);
        }
        addPointsRow(quest, progressBook);
        addProgressRows(quest, progressBook);
        MonsterData protoTypeLoader = this.player.definitions().getMonsters();
        int level = this.questContext.getLevel();
        boolean premiumAccount = this.questContext.isPremium();
        // Experience depends on level, premium status and global war; gold uses premium status but
        // not level. Both also take the progress entry and the monster definitions.
        long experience = MapChangeFactory.experienceFor(quest, level, premiumAccount, this.questContext.isGlobalWarActive(), progressBook, protoTypeLoader);
        long gold = MapChangeFactory.goldFor(quest, premiumAccount, progressBook, protoTypeLoader);
        // Only positive amounts get a row, so a quest with 0 experience shows only the gold row,
        // if any.
        if (experience > 0L) {
            String text = Formatter.formatNumber(experience).toString();
            Label expValueLabel = new Label(text, skin, "small");
            expValueLabel.setName("experienceLabel");
            addLabelRow(new Image(skin.getRegion("icon_experience")), expValueLabel);
        }
        if (gold > 0L) {
            String text = Formatter.formatNumber(gold).toString();
            Label goldValueLabel = new Label(text, skin, "small");
            goldValueLabel.setName("goldLabel");
            addLabelRow(new Image(skin.getRegion("icon_gold")), goldValueLabel);
        }
        int outfitId = quest.getOutfitId();
        if (outfitId != 0)
            addRow(new Label(strings.get("outfit"), skin, "small"), buildOutfitTable(outfitId));
        // Unlike pets, mounts and auras, which are checked by list count here, the addon row
        // relies on buildAddonTable returning null.
        Table addonTable = buildAddonTable(quest.getAddonsList());
        if (addonTable != null)
            addRow(new Label(strings.get("addon"), skin, "small"), addonTable);
        if (quest.getPetsCount() > 0)
            addRow(new Label(strings.get("pet"), skin, "small"), buildPetTable(quest.getPetsList()));
        if (quest.getMountsCount() > 0)
            addRow(new Label(strings.get("mount"), skin, "small"), buildMountTable(quest.getMountsList()));
        if (quest.getAurasCount() > 0)
            addRow(new Label(strings.get("aura"), skin, "small"), buildAuraTable(quest.getAurasList()));
        if (quest.getRewards().getEntriesCount() > 0)
            addRow(new Label(strings.get("items"), skin, "small"), buildRewardTable(quest));
        int reputation = quest.getReputation();
        int coins = quest.getCoins();
        // One combined row appears when either value is positive. Both numbers fill the
        // reputationCoins pattern, so reputation 50 with 0 coins still shows both values.
        if (reputation > 0 || coins > 0) {
            String reputationCoinsTexts = strings.get("reputationCoins");
            String reputationCoinsText = Formatter.format(reputationCoinsTexts, reputation, coins);
            Label reputationCoinsValueLabel = new Label(reputationCoinsText, skin, "small");
            reputationCoinsValueLabel.setName("reputationCoinsLabel");
            addLabelRow(new Image(skin.getRegion("icon_reputation_coins")), reputationCoinsValueLabel);
        }
        // Added last, tinted ivory, only when the quest's experience scales with level.
        if (quest.getExperienceScalesWithLevel()) {
            String text = strings.get("experienceScalesWithLevel");
            Label experienceScalesWithLevelLabel = new Label(text, skin, "small");
            experienceScalesWithLevelLabel.setName("experienceScalesWithLevelLabel");
            Label ivoryLabel = (Label)ActorTint.tintIvory((Actor)experienceScalesWithLevelLabel);
            addFullLabelRow(ivoryLabel);
        }
    }

    /**
     * Takes the Clock used as the current time for date rows; the five-argument constructor passes
     * a new Clock.
     */
    public QuestDetailsView(Assets labelFactory, GameData player, GameSettings applicationSettings, Callable<QuestPair> uiCallable, QuestContext questContext, Clock dateFormat) {
        super(labelFactory, applicationSettings, uiCallable);
        this.player = player;
        this.questContext = questContext;
        this.dateFormat = dateFormat;
    }
}
