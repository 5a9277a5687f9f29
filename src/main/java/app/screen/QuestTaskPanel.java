/*
 * Drives the panel for one item-collection quest task, chosen by its id. The panel shows the quest
 * text, an icon with the total count held across backpack and storage, and buttons to deliver
 * items or get the task. onUpdate rebuilds the icon and button states only when the quest or
 * backpack watchers report a change. Delivering sends an item action for one matching stack, with
 * its count capped to what the task still needs, and records it as the game's pending item action.
 * Requesting the task sends a start request and keeps it pending until its success callback clears
 * it.
 */
package app.screen;

import app.data.MapChangeModule;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.IntMap;

import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.proto.ItemPlacements;
import app.proto.OutfitRequest;

import app.client.InventoryOps;
import app.client.ItemText;
import app.client.TaskRules;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;

import app.core.ItemStackFactory;
import app.core.ItemWidgetOptions;

import app.proto.ItemCounts;

import app.property.watch.PropertyWatchers;

import app.entity.ActiveMount;
import app.model.Notification;

import app.util.LocalizedStrings;

public class QuestTaskPanel extends BasePanel {

    /**
     * Used as the key into both the quest definitions and the scene map.
     */
    private final int taskId;

    private Container<Actor> itemContainer;
    private TextButton deliverButton;
    private TextButton getTaskButton;

    private final PropertyWatchers watchers;
    private final Assets ui = assets;
    private final GameSettings settings = preferences;
    private final GameContext content = context;


    QuestTaskPanel(GameContext ctx, int taskId) {
        super(ctx);
        this.taskId = taskId;
        // Tracks quests and backpack; onUpdate skips refreshing while updateAll reports no change.
        this.watchers = new PropertyWatchers(game,
            PropertyWatchers.PropertyKind.QUESTS,
            PropertyWatchers.PropertyKind.BACKPACK);
    }

    // Prefers a matching stored stack and falls back to the backpack.
    private void onDeliverClicked() {
        ActionMessages.ItemAction.Builder builder = ActionMessages.ItemAction.newBuilder();
        ItemProto.ItemStack s = findMatchingItem(game.getStorage());
        if (s != null) {
            builder.setStoreItem(s);
            // Passes the nested stack builder so deliverItems can change the count inside the
            // message being built.
            deliverItems(builder, builder.getStoreItemBuilder());
        } else {
            s = findMatchingItem(game.getBackpack());
            // When neither storage nor the backpack holds a matching stack, the click does
            // nothing.
            if (s != null) {
                builder.setBackpackItem(s);
                deliverItems(builder, builder.getBackpackItemBuilder());
            }
        }
    }

    private void deliverItems(ActionMessages.ItemAction.Builder builder, ItemProto.ItemStack.Builder stackBuilder) {
        // Only one item action may be in flight; a second click while one is pending shows an
        // error instead.
        if (game.getPendingItemAction() != null) {
            LocalizedStrings strings = new LocalizedStrings(ui, "Status");
            Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return;
        }
        MapChangeModule.MapChangeCollection task = content.getData().definitions().getQuests().get(taskId);
        // Assumes the scene map entry for this task is an InventoryEntry, whose state holds the
        // items already collected.
        ItemPlacements.MapChange.InventoryEntry inv = (ItemPlacements.MapChange.InventoryEntry) game.getSceneMap().get(task.getId());
        ItemCounts.InventoryCounter c = inv.getState();
        // Deliver no more than the task still needs.
        int missing = task.getCollectObjective().getCount() - c.getItemsCount();
        // With an objective of 10 and 7 collected, missing is 3, so a stack of 5 is sent with
        // count 3 and a stack of 2 keeps count 2.
        stackBuilder.setCount(Integer.min(stackBuilder.getCount(), missing));
        connection.send(ClientMessage.ActionMessage.newBuilder()
            .setClientRequest(ActionMessages.ClientRequest.newBuilder()
                .setItemAction(builder.setTaskId(task.getId())))
            .build());
        // Recorded after sending; while it is set, later delivers are refused by the check above.
        game.setPendingItemAction(builder.build());
    }

    /**
     * Returns the first stack whose item id matches the task's collect item, in the map's value
     * order, or null.
     */
    private ItemProto.ItemStack findMatchingItem(IntMap<ItemProto.ItemStack> items) {
        MapChangeModule.MapChangeCollection task = content.getData().definitions().getQuests().get(taskId);
        int accTypeId = task.getCollectObjective().getItemId();
        for (ItemProto.ItemStack s : items.values()) {
            if (s.getItemId() == accTypeId) {
                return s;
            }
        }
        return null;
    }

    private void requestTask() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Status");
        // Only one task request may be pending at a time.
        if (game.getPendingTask().getRequest() != null) {
            Notification notification = new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return;
        }
        MapChangeModule.MapChangeCollection task = content.getData().definitions().getQuests().get(taskId);
        ActiveMount mount = game.getActiveMount();
        // Both conditions must hold to refuse, so a player who is not eligible is never blocked by
        // the ad-point cost.
        if (TaskRules.isEligibleWithTask(game.getPlayer(), mount) && game.getAdPoints() < task.getAdPoints()) {
            Notification notification = new Notification(strings.get("notEnoughAdPointsToResetTask"), Notification.NotificationType.ERROR);
            game.showNotification(notification);
            return;
        }
        long mountId = game.getActiveMount().getId();
        OutfitRequest.TaskRequest r = OutfitRequest.TaskRequest.newBuilder()
            .setMountId(mountId)
            .setTaskId(taskId)
            .build();
        connection.send(ClientMessage.ActionMessage.newBuilder()
            .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setStartTask(r))
            .build());
        // Marked pending only after the message is sent, which blocks repeat requests until the
        // success callback runs.
        game.getPendingTask().setRequest(r);
        // Its success ends it.
        game.getPendingTask().setOnSuccess(() -> game.getPendingTask().setRequest(null));
    }

    private void refreshItemStack(int itemTypeId, int totalQuantity) {
        // A new icon widget is built each refresh, showing the combined backpack and storage
        // count.
        Stack itemIcon = ItemStackFactory.createItemStack(
            ItemProto.ItemStack.newBuilder()
                .setCount(totalQuantity)
                .setItemId(itemTypeId)
                .build(),
            settings,
            ui,
            content,
            new ItemWidgetOptions()
                .setShowCount(true)
                .setShowCount(true)
                .setShowBadge(true)
                .setShowBadge(true));
        itemContainer.setActor(itemIcon);
    }

    private void refreshButtons() {
        MapChangeModule.MapChangeCollection task = content.getData().definitions().getQuests().get(taskId);
        int itemTypeId     = task.getCollectObjective().getItemId();
        int carryQuantity  = InventoryOps.countItemsOfType(itemTypeId, game.getBackpack().values());
        int storeQuantity  = InventoryOps.countItemsOfType(itemTypeId, game.getStorage().values());
        // Both locations count because delivery can take items from storage or from the backpack.
        int totalQuantity  = carryQuantity+storeQuantity;
        refreshItemStack(itemTypeId, totalQuantity);

        ItemPlacements.MapChange.InventoryEntry task2 = (ItemPlacements.MapChange.InventoryEntry) game.getSceneMap().get(taskId);
        // Deliver needs at least one item and an unfinished task, while get-task needs a completed
        // one. So at most one button is enabled, and both are disabled when nothing is held and
        // the task is unfinished.
        boolean canDeliver = totalQuantity > 0 && !task2.getState().getCompleted();
        boolean canGetTask = task2.getState().getCompleted();

        deliverButton.setDisabled(!canDeliver);
        getTaskButton.setDisabled(!canGetTask);
    }

    @Override protected Actor createContent() {
        Skin s = ui.getSkin();
        LocalizedStrings strings = new LocalizedStrings(ui, "QuickItemTaskNpc");
        MapChangeModule.MapChangeCollection task = content.getData().definitions().getQuests().get(taskId);
        Label questLabel = new Label(ItemText.localize(settings.getLanguage(), task.getText()), s, "small");
        questLabel.setName("questLabel");
        // Left empty here; refreshItemStack fills it when onUpdate first sees a change.
        itemContainer = new Container<>();
        itemContainer.setName("itemStackContainer");
        deliverButton = ButtonFactory.makeBigButton(strings.get("deliver"), s);
        deliverButton.setName("deliverButton");
        getTaskButton = ButtonFactory.makeBigButton(strings.get("getTask"), s);
        getTaskButton.setName("getTaskButton");

        Table layout = new Table();
        layout.add(questLabel).row();
        layout.add(itemContainer).row();
        layout.add(new Separator(s)).pad(10).growX().row();
        layout.add(deliverButton).row();
        layout.add(getTaskButton).padTop(4).row();

        deliverButton.addListener(new ActionClickListener() {
            @Override public void onClick() {
                onDeliverClicked();
            }
        });

        getTaskButton.addListener(new ActionClickListener() {
            @Override public void onClick() {
                requestTask();
            }
        });

        return layout;
    }

    @Override protected void onUpdate() {
        if (!watchers.updateAll()) return;
        refreshButtons();
    }

    @Override protected String getTitle() { return new LocalizedStrings(ui, "QuickItemTaskNpc").get("title"); }

    @Override public Image getIcon() { return new Image(ui.getSkin().getRegion("icon_npc")); }
}
