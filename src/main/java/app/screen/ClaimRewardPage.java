/*
 * Lets the player pick one entry from a quest's reward collection and claim it. createContent
 * builds the list, and refresh fills it through addRewards, first with a level-based filter and
 * then, if that left nothing, with every entry. eligibleRewards holds the shown entries in row
 * order, so the list's selected index picks the entry directly. claimSelected maps that entry back
 * to its position in the full reward list, sends the claim to the server, applies it to the local
 * game state and closes the page. Entries the player cannot use are tinted, and the last usable
 * row is preselected.
 */
package app.screen;

import app.widgets.ScrollPanel;
import app.data.MapChangeModule.MapChangeCollection;
import app.entity.PlayerProfile;
import app.assets.AssetCatalog;
import app.data.ItemDefs.ItemRecord;
import app.proto.ItemCounts.RewardBundle.RewardEntry;
import app.proto.ActionMessages;
import app.proto.ActionMessages.ClientRequest;
import app.proto.ActionMessages.RewardClaim;
import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import app.data.CatalogMap;
import app.util.LocalizedStrings;
import rules.SlotChecks;
import app.client.ActorTint;
import app.client.ItemIconLookup;
import app.client.ItemText;
import app.ui.GestureHints;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;
import app.widgets.SelectableList;
import ui.details.RewardInitializer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;

/**
 * Page for the client to accept a reward from a completed quest.
 * 
 */
public class ClaimRewardPage extends BasePanel {
    /**
     * List of things available for reward.
     */
    private SelectableList<String> rewardList;
    
    /**
     * Reward choices shown in the list, in list order.
     */
    private Array<RewardEntry> eligibleRewards;

    /**
     * This page shows the reward for this quest.
     */
    private final MapChangeCollection reward;
    /**
     * Field initializers run after the superclass constructor, so this copies the inherited
     * preferences once they have been set there.
     */
    private final GameSettings GameLocale = preferences;
    
    
    /**
     * @param e the content area in which this page is shown.
     * @param quest the reward for this quest
     */
    public ClaimRewardPage(final GameContext e, final MapChangeCollection quest) {
        super(e);
        // Kept for the whole life of the page; claimSelected sends its id and the entry's position
        // in its reward list.
        reward = quest;
    }
        
    
    /**
     * Fills the list with the rewards; below level 20 only the usable ones,
     * unless none is usable.
     */
    private void refresh() {
        final PlayerProfile currentPlayer = game.getPlayer();
        // True when the player is below level 20, which is the case where unusable items are
        // filtered out.
        final boolean maxLevel = (currentPlayer.getLevel() < 20);
        final ItemFilter levelCheck = questItem -> acceptForLevel(maxLevel, questItem);
        addRewards(levelCheck);
        
        // This covers a reward made only of items the player cannot use. Without the fallback, the
        // list would be empty and nothing could be claimed. eligibleRewards is still empty at this
        // point, so the second pass starts from index 0.
        if(eligibleRewards.isEmpty()) {
            addRewards(item -> acceptAll(item));
        }
        
        // The supplier is called later, so the stack it builds reflects whatever row is selected
        // at that time rather than at attach time.
        RewardInitializer.attach(rewardList, game, assets, context, preferences, () -> buildRequest());
    }
    
    /**
     * Adds rewards.
     * 
     * @param filter which items to accept
     */
    private void addRewards(final ItemFilter filter) {
        final Array<String> itemTexts = new Array<>();
        final Array<Image> icons = new Array<>();
        final CatalogMap itemCatalog = context.getData().definitions().getItems();
        final AssetCatalog assets = context.getData().sprites().getItems();
        // Stays -1 when every shown entry is disabled, which leaves the list without a selection
        // and the confirm button disabled.
        int selection = -1;
        
        for(final RewardEntry entry : reward.getRewards().getEntriesList()) {
            final ItemRecord record = (ItemRecord) itemCatalog.get(entry.getItemId());
            if(!filter.accept(record)) continue;
            
            final boolean disabled = !canClaim(record);
            final String text = describeItem(record, entry.getAmount());
            itemTexts.add(text);
            final Image icon = ActorTint.tintConditional(disabled, ItemIconLookup.findIcon(assets, record.getId()));
            icons.add(icon);
            
            // Overwritten on each usable entry, so the last usable row wins. For example, with
            // usable, unusable, usable, the selection is index 2. The size is read before the add,
            // so it equals the new row's index.
            if(!disabled) selection = eligibleRewards.size;
            // Added in the same order as itemTexts, so list row i and eligibleRewards.get(i)
            // always describe the same entry.
            eligibleRewards.add(entry);
        }
        
        rewardList.setItems(itemTexts);
        rewardList.setIcons(icons);
        rewardList.setSelectedIndex(selection);
    }

    /**
     * @return whether {@code item} can be used by the player.
     */
    private boolean canClaim(final ItemRecord item) {
        final PlayerProfile profile = game.getPlayer();
        return SlotChecks.isUsable(item, profile.getLevel(), profile.getVocation());
    }
    
    /**
     * @return description for {@code item}
     */
    private String describeItem(final ItemRecord record, final int count) {
        final String name = ItemText.localize(preferences.getLanguage(), record.getName());
        // A count of 1 or less shows just the name; a count of 3 gives "3 " followed by the name.
        return (count > 1 ? count + " " : "") + name;
    }
    
    /**
     * Sends the claim for the selected reward and closes the page.
     */
    private void claimSelected() {
        final int index = rewardList.getSelectedIndex();
        final RewardEntry entry = eligibleRewards.get(index);
        // Converts the filtered row back to the entry's position in the unfiltered reward list,
        // which is the index put into the claim.
        final int offset = reward.getRewards().getEntriesList().indexOf(entry);
        
        final RewardClaim request = ActionMessages.RewardClaim.newBuilder()
            .setSourceId(reward.getId())
            .setIndex(offset)
            .build();
        
        final ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
            .setClientRequest(ClientRequest.newBuilder().setClaim(request))
            .build();
        
        connection.send(message);
        // Applies the same claim to the local game state right after sending it to the server.
        game.claimReward(request);
        windows.close(this);
    }
    
    /**
     * @return an {@link ItemStack} message for the selected item.
     */
    private ItemStack buildRequest() {
        final int index = rewardList.getSelectedIndex();
        final RewardEntry entry = eligibleRewards.get(index);
        
        return ItemStack.newBuilder()
            .setItemId(entry.getItemId())
            .setCount(entry.getAmount())
            .build();
    }
    
    /**
     * @return whether to show {@code questItem} in the list: always unless
     *        {@code maxLevel} is set, then only if the player can use it
     */
    private boolean acceptForLevel(final boolean maxLevel, final ItemRecord questItem) {
        // With maxLevel false (level 20 or above), every item passes; otherwise only items that
        // canClaim accepts.
        return !maxLevel || canClaim(questItem);
    }
    
    /**
     * The fallback filter used by refresh when the level filter accepted nothing.
     */
    private static boolean acceptAll(final ItemRecord questItem) {
        return true;
    }
    
    @Override
    protected void onShow() {
        final boolean maxLevel = game.getPlayer().getLevel() >= 20;
        // Below level 20 the close button is hidden.
        getCloseButton().setVisible(maxLevel);
        GestureHints.showHoldHint(rewardList, assets, GameLocale);
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "ClaimReward");
        final Skin skin = assets.getSkin();
        
        final Label hint = new Label(strings.get("choose"), skin, "small");
        rewardList = new SelectableList<>(skin);
        rewardList.setName("rewardList");
        // Must exist before refresh, because addRewards appends to it.
        eligibleRewards = new Array<>();
        refresh();
        
        final ActionButton okButton = ButtonFactory.makeBigButton(strings.get("confirm"), skin);
        okButton.setName("confirmButton");
        // Starts disabled only when addRewards found no usable entry to preselect.
        okButton.setDisabled(rewardList.getSelectedIndex() == -1);
        final ScrollPanel listScroller = new ScrollPanel(rewardList, skin, "semiTransparent");
        final Table table = new Table();
        table.add(IconHintFactory.createIconHint(skin, hint, 453)).row();
        table.add(listScroller).prefWidth(453).height(250).padTop(4).row();
        table.add(okButton).padTop(4);
        
        rewardList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Any change to the list enables confirming, since the list then has a row picked
                // for claimSelected to read.
                okButton.setDisabled(false);
            }
        });
        
        okButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                claimSelected();
            }
        });
        
        return table;
    }
    
    @Override
    protected String getKey() {
        return "claim_reward";
    }
    
    @Override
    protected String getTitle() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "ClaimReward");
        return strings.get("title");
    }
    
    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_reward"));
    }
    
    
    /**
     * Filter for reward items.
     * 
     */
    private interface ItemFilter {
        /**
         * Tests an item.
         * 
         * @return whether to accept {@code questItem}.
         */
        boolean accept(ItemRecord questItem);
    }
}
