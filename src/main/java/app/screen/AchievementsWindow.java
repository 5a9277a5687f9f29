/*
 * Shows a table of progress rows, one for each tracked category, where each row has an icon, a
 * localized caption and a "count/max" value. The maximums are computed once in the constructor
 * from the game context through ProgressCounter. The current counts are recomputed in
 * needsRebuild, and only when one of the watched properties reports a change through
 * PropertyWatchers.updateAll. onShow asks the server for boost info, but only when the server
 * state holds neither bestiary data nor a pending request. The value labels are assigned only in
 * createContent, so needsRebuild must not reach its setText calls before the content has been
 * built.
 */
package app.screen;

import app.battle.ProgressCounter;
import app.property.watch.PropertyWatchers;
import app.property.watch.PropertyWatchers.PropertyKind;
import app.ui3.Separator;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.StringBuilder;

import app.proto.BoostProtocol;
import app.proto.ClientMessage;

import app.state.ServerState;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;

/**
 * Window that displays your character's achievement progress.
 */
public class AchievementsWindow extends BasePanel {
    /**
     * Value labels for each row. They start as "0" in createContent and are overwritten in
     * needsRebuild with text from formatCount.
     */
    private Label achievementsLabel;
    private Label questsLabel;
    private Label tasksLabel;
    private Label petsLabel;
    private Label evolvedPetsLabel;
    private Label mountsLabel;
    private Label outfitsLabel;
    private Label addonsLabel;
    private Label cardsLabel;
    private Label bestiaryLabel;
    private Label bosstiaryLabel;
    private Label cosmeticsLabel;
    /**
     * Upper bounds shown after the slash. Each is paired in needsRebuild with the label of the
     * same name, and none is recomputed while this panel exists.
     */
    private final int maxAchievements;
    private final int maxQuests;
    private final int maxTasks;
    private final int maxPets;
    private final int maxEvolvedPets;
    private final int maxMounts;
    private final int maxCards;
    private final int maxOutfits;
    private final int maxAddons;
    private final int maxBestiary;
    private final int maxBosstiary;
    private final int maxCosmetics;

    /**
     * Watches eleven property kinds. updateAll returning false lets needsRebuild skip all of its
     * counting work.
     */
    private final PropertyWatchers statFlags;
    private final Assets resources = assets;
    private final GameContext gameData = context;
    /**
     * Shared buffer for formatCount. Each call clears it, so a returned value is only good until
     * the next call, and needsRebuild hands each result straight to setText before formatting the
     * next one.
     */
    private final StringBuilder countText = new StringBuilder();

    public AchievementsWindow(GameContext gameContext) {
        super(gameContext);
        statFlags = new PropertyWatchers(game,
                PropertyKind.MOUNT_COUNT,
                PropertyKind.OUTFITS,
                PropertyKind.PET_COUNT,
                PropertyKind.QUESTS,
                PropertyKind.CARD_COUNT,
                PropertyKind.BESTIARY,
                PropertyKind.ADDON_COUNT,
                PropertyKind.LIGHT_COLORS,
                PropertyKind.NAME_COLORS,
                PropertyKind.PET_NAME_COLORS,
                PropertyKind.AURAS
        );
        maxAchievements = ProgressCounter.countAllAchievements(gameData);
        maxQuests = ProgressCounter.countLockedMonsters(gameData);
        maxTasks = ProgressCounter.countUnlockedMonsters(gameData);
        maxPets = ProgressCounter.countTitles(gameData);
        maxEvolvedPets = ProgressCounter.countStatuses(gameData);
        maxMounts = ProgressCounter.countActiveLoyalty(gameData);
        maxCards = ProgressCounter.countLocations(gameData);
        maxOutfits = ProgressCounter.countPrestigeRanks(gameData);
        maxAddons = ProgressCounter.countAchievementsDone(gameData);
        maxBestiary = ProgressCounter.countBasicItems(gameData);
        maxBosstiary = ProgressCounter.countSpecialItems(gameData);
        maxCosmetics = ProgressCounter.countOptionalSlots(gameData);
    }

    /**
     * Adds three cells and ends the row. The icon cell is fixed to the region width, the caption
     * expands to take the spare width, and the value is right-aligned at a preferred width of
     * 188.75. The region name is "icon_" plus iconName, for example "quest" gives "icon_quest".
     */
    private void addStatRow(String iconName, String label, Label valueLabel, Table table) {
        TextureRegion icon = resources.getSkin().getRegion("icon_" + iconName);
        table.add(new Image(icon)).left().padRight(4).width(icon.getRegionWidth());
        table.add(new Label(label, resources.getSkin(),
                "small")).left().padRight(2).expandX().fillX();
        table.add(ActorWrapper.wrap(valueLabel, 16)).right().prefWidth(188.75f).row();
    }

    /**
     * A negative count is shown as "?" while the maximum is always formatted. For example (-1, 50)
     * gives "?/50" and (3, 50) gives "3/50", with the digits laid out by Formatter.formatNumber.
     */
    private StringBuilder formatCount(int count, int max) {
        countText.clear();
        String countString = count < 0 ? "?" : Formatter.formatNumber(count).toString();
        return countText.append(countString).append('/')
                .append(Formatter.formatNumber(max));
    }

    @Override
    protected void onShow() {
        ServerState status = game.getServerState();
        // Sends the request only when no bestiary data has arrived and nothing is already pending,
        // so opening the window repeatedly does not queue duplicate requests.
        if (status.getBestiary() == null && status.getPendingRequest() == null) {
            BoostProtocol.BoostInfo statRequest = BoostProtocol.BoostInfo.getDefaultInstance();
            connection.send(ClientMessage.ActionMessage.newBuilder()
                    .setBoostCommand(BoostProtocol.BoostCommand.newBuilder()
                            .setInfo(statRequest)
                    ).build());
            // Records the sent request as pending, so the next onShow skips sending until the
            // server state changes.
            status.setPendingRequest(statRequest);
        }
    }

    @Override
    protected Actor createContent() {
        // Builds the labels and then the rows. The names given with setName let each label be
        // looked up in the actor tree.
        LocalizedStrings strs = new LocalizedStrings(resources, "Achievements");
        Skin skin = resources.getSkin();
        achievementsLabel = new Label("0", skin,
                "small");
        achievementsLabel.setName("achievementsLabel");
        questsLabel = new Label("0", skin,
                "small");
        questsLabel.setName("questsLabel");
        tasksLabel = new Label("0", skin,
                "small");
        tasksLabel.setName("tasksLabel");
        petsLabel = new Label("0", skin,
                "small");
        petsLabel.setName("petsLabel");
        evolvedPetsLabel = new Label("0", skin,
                "small");
        evolvedPetsLabel.setName("evolvedPetsLabel");
        mountsLabel = new Label("0", skin,
                "small");
        mountsLabel.setName("mountsLabel");
        cardsLabel = new Label("0", skin,
                "small");
        cardsLabel.setName("cardsLabel");
        outfitsLabel = new Label("0", skin,
                "small");
        outfitsLabel.setName("outfitsLabel");
        addonsLabel = new Label("0", skin,
                "small");
        addonsLabel.setName("addonsLabel");
        bestiaryLabel = new Label("0", skin,
                "small");
        bestiaryLabel.setName("bestiaryLabel");
        bosstiaryLabel = new Label("0", skin,
                "small");
        bosstiaryLabel.setName("bosstiaryLabel");
        cosmeticsLabel = new Label("0", skin,
                "small");
        cosmeticsLabel.setName("cosmeticsLabel");
        Table table = new Table();
        addStatRow("achievements", strs.get("achievements"), achievementsLabel, table);
        // The separator spans all three columns and sits only after the first row, setting the
        // achievements total apart from the category rows.
        table.add(new Separator(skin)).pad(10).growX().colspan(3).row();
        addStatRow("quest", strs.get("quests"), questsLabel, table);
        addStatRow("task", strs.get("tasks"), tasksLabel, table);
        addStatRow("pet", strs.get("pets"), petsLabel, table);
        addStatRow("evolved_pet", strs.get("evolvedPets"), evolvedPetsLabel, table);
        addStatRow("mount", strs.get("mounts"), mountsLabel, table);
        addStatRow("card", strs.get("cards"), cardsLabel, table);
        addStatRow("outfit", strs.get("outfits"), outfitsLabel, table);
        addStatRow("clothing", strs.get("addons"), addonsLabel, table);
        addStatRow("bestiary", strs.get("bestiary"), bestiaryLabel, table);
        addStatRow("bosstiary", strs.get("bosstiary"), bosstiaryLabel, table);
        addStatRow("player_cosmetic", strs.get("cosmetics"), cosmeticsLabel, table);
        return table;
    }

    @Override
    protected String getKey() {
        return "achievements";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(resources, "Achievements");
        return strings.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // Returns false, with no recounting, when none of the watched properties changed.
        // Otherwise it refreshes every label and returns true.
        if (!statFlags.updateAll()) return false;
        // Each current count is written next to its stored maximum, in the same order as the rows
        // built in createContent.
        int progress = ProgressCounter.countProgressTotal(game, gameData);
        achievementsLabel.setText(formatCount(progress, maxAchievements));
        int questProgress = ProgressCounter.countNormalBosses(game, gameData);
        questsLabel.setText(formatCount(questProgress, maxQuests));
        int taskProgress = ProgressCounter.countSpecialBosses(game, gameData);
        tasksLabel.setText(formatCount(taskProgress, maxTasks));
        int petsProgress = ProgressCounter.countItems(game);
        petsLabel.setText(formatCount(petsProgress, maxPets));
        int evolvedPetsProgress = ProgressCounter.countEquippedItems(game);
        evolvedPetsLabel.setText(formatCount(evolvedPetsProgress, maxEvolvedPets));
        int mountProgress = ProgressCounter.countUnlockedSkills(game, gameData);
        mountsLabel.setText(formatCount(mountProgress, maxMounts));
        int cardsProgress = ProgressCounter.countInventoryBags(game, gameData);
        cardsLabel.setText(formatCount(cardsProgress, maxCards));
        int outfitsProgress = ProgressCounter.countUnlockedRecipes(game, gameData);
        outfitsLabel.setText(formatCount(outfitsProgress, maxOutfits));
        int addonsProgress = ProgressCounter.countActiveBuffs(game, gameData);
        addonsLabel.setText(formatCount(addonsProgress, maxAddons));
        int bestiaryProgress = ProgressCounter.countQualifyingDrops(game, gameData);
        bestiaryLabel.setText(formatCount(bestiaryProgress, maxBestiary));
        int bosstiaryProgress = ProgressCounter.countUsableOffers(game, gameData);
        bosstiaryLabel.setText(formatCount(bosstiaryProgress, maxBosstiary));
        int cosmeticsProgress = ProgressCounter.countStorageSlots(game);
        cosmeticsLabel.setText(formatCount(cosmeticsProgress, maxCosmetics));
        return true;
    }

    @Override
    public Image getIcon() {
        // Builds a new Image on every call, so callers may add the result to their own layout.
        return new Image(resources.getSkin().getRegion("icon_achievements"));
    }
}
