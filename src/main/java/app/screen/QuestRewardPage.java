package app.screen;

import app.widgets.ScrollPanel;
import app.widgets.SelectableList;
import app.data.MapChangeModule.MapChangeCollection;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.client.ItemText;
import app.ui3.ListSelectionListener;
import app.property.watch.PropertyWatchers;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import app.context.GameContext;
import app.panel.BasePanel;
import app.client.BattleChecks;

/**
 * Panel that shows all available quest rewards to the client.
 * 
 */
public class QuestRewardPage extends BasePanel {
    /**
     * List of quests to claim a reward for.
     */
    private SelectableList<String> questList;
    
    /**
     * Quests that have rewards that can be claimed.
     */
    private Array<MapChangeCollection> quests;
    
    /**
     * The claim page opened last.
     */
    private ClaimRewardPage claimPage;

    /**
     * Watches the quests for changes.
     */
    private final PropertyWatchers questTracker;
    private final GameContext contentArea = context;
    
    
    /**
     * @param e the content area in which this page is shown.
     */
    public QuestRewardPage(final GameContext e) {
        super(e);
        questTracker = new PropertyWatchers(game, PropertyWatchers.PropertyKind.QUESTS);
    }
    
    /**
     * Adds the quest with id {@code instructor} if its entry is complete and
     * unclaimed and the quest has rewards.
     * 
     * @param vector the list to add to.
     * @param instructor the quest id
     */
    private void addIfCompleted(final Array<MapChangeCollection> vector, final int instructor, final InventoryEntry entry) {
        // Only entries that are complete and not yet claimed qualify.
        if(entry.getState().getCompleted() && !entry.getRewardCollected()) {
            final MapChangeCollection instructorChain = context.getData().definitions().getQuests().get(instructor);
            // Quests with no rewards are left out, so the claim page never opens with an empty
            // list.
            if(instructorChain.getRewards().getEntriesCount() > 0) vector.add(instructorChain);
        }
    }
    
    /**
     * Updates the list of quests.
     */
    private void reloadQuests() {
        quests = new Array<>();
        
        for(final IntMap.Entry<InventoryEntry> entry : game.getSceneMap().entries()) {
            addIfCompleted(quests, entry.key, entry.value);
        }
        
        // The quests are sorted before the titles are built, so list index i is the same quest as
        // quests.get(i), which openQuest relies on.
        quests.sort((quest1, quest2) -> compareByTitle(quest1, quest2));
        final Array<String> items = new Array<>();
        
        for(final MapChangeCollection quest : quests) {
            items.add(questTitle(quest));
        }
        
        questList.setItems(items);
        // Clearing the selection lets the same quest be chosen again and trigger the listener.
        questList.setSelectedIndex(-1);
    }
    
    /**
     * @return localized title of {@code quest}
     */
    private String questTitle(final MapChangeCollection quest) {
        return ItemText.localize(preferences.getLanguage(), quest.getName());
    }
    
    /**
     * Compares the title of {@code quest1} to the title of {@code quest2}.
     * 
     * @return an int &lt; 0 if {@code quest1} is less than {@code quest2},
     *     0 if they are equal, and &gt; 0 if greater.
     */
    private int compareByTitle(final MapChangeCollection quest1, final MapChangeCollection quest2) {
        return questTitle(quest1).compareTo(questTitle(quest2));
    }
    
    /**
     * Opens the claim page for the quest entry at {@code idx} in the list.
     */
    private void openQuest(final int idx) {
        final LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        
        // A reward cannot be claimed during a battle. The user gets an error notification instead.
        if(BattleChecks.isInBattle(game.getEffects())) {
            context.getWorld().showNotification(new Notification(strings.get("notPossible"), NotificationType.ERROR));
            return;
        }
        
        final MapChangeCollection quest = quests.get(idx);
        claimPage = new ClaimRewardPage(contentArea, quest);
        windows.show(claimPage);
    }
    
    /**
     * @return actor shown by {@link BasePanel}
     */
    @Override
    protected Actor createContent() {
        final Skin skin = assets.getSkin();
        questList = new SelectableList<>(skin);
        questList.setName("questList");
        final ScrollPanel listScroller = new ScrollPanel(questList, skin, "semiTransparent");
        final Table table = new Table();
        table.add(listScroller).prefWidth(604).height(300).row();
        
        questList.addListener(new ListSelectionListener<String>(questList) {
            @Override
            public void onSelected(final String value, final int index) {
                openQuest(index);
            }
        });
        
        return table;
    }
    
    @Override
    protected String getKey() {
        return "rewards";
    }
    
    @Override
    protected String getTitle() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "Reward");
        return strings.get("title");
    }
    
    @Override
    protected boolean needsRebuild() {
        // Any open claim page is updated on every refresh, even if nothing changed.
        if(claimPage != null) claimPage.update();
        
        // If nothing changed, there is nothing to update
        if(!questTracker.updateAll()) return false;
        final int oldSize = questList.getItems().size;
        reloadQuests();
        final int newSize = questList.getItems().size;
        // This reports true only when the list grew, for example from 2 to 3. A shrinking or
        // unchanged list returns false.
        return newSize > oldSize;
    }
    
    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_reward"));
    }
}
