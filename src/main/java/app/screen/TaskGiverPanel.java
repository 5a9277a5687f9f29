/*
 * Shows the tasks offered by the active mount's definition as a grid of cards, six per row, and
 * starts a task when its card is clicked. refreshTasks looks up each task id, sorts them with
 * compareTasks and clears the table. When the mount allows resets and has no cooldown, it first
 * adds a highlighted card for the task remembered in BadgeState. It then adds one card per task
 * through addTaskCard, and padTasks fills the rest of the grid. onStageChanged rebuilds the grid
 * whenever the watched level or quest properties report a change. sendTaskRequest checks level,
 * any pending action and ad points, then sends the request and marks it as pending.
 */
package app.screen;

import app.util.Colors2;
import app.util.Clock;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.IconButton;
import app.widgets.ScrollPanel;

import app.entity.ActiveMount;
import app.model.Notification;
import app.entity.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.OutfitRequest;

import app.client.TaskRules;
import app.client.ItemText;
import app.client.ActorTint;
import app.client.GameConstants;
import app.client.AnimationFrames;

import app.ui3.ActionClickListener;
import app.ui3.AnimatedImageWidget;
import app.ui3.IconButtonFactory;
import app.ui3.IconHintFactory;

import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;

import app.client.ServerInfo;

import app.data.MapChangeModule.MapChangeCollection;
import app.session.BadgeState;
import app.proto.Upgrades;
import app.property.watch.PropertyWatchers;

public class TaskGiverPanel extends BaseNpcPanel {
   private Table tasksTable;
   private QuestTaskPanel activeTaskDialog;
   /**
    * Watches the player's level and quests; its updateAll result decides when the grid is rebuilt.
    */
   private final PropertyWatchers taskFilter;
   /**
    * The clock passed to TaskRules.isTaskExpired when deciding whether a card is shown.
    */
   private final Clock taskLock;
   /**
    * Server information read from the asset named "server" and used to compute task cooldowns.
    */
   private final ServerInfo serverConnection;
   private final GameContext resources = context;
   private final GameContext dialogContext = context;
   private final GameSettings settings = preferences;
   private final ActionQueue client = connection;

   public TaskGiverPanel(GameContext context) {
      super(context);
      this.taskFilter = new PropertyWatchers(this.game, PropertyWatchers.PropertyKind.LEVEL,
            PropertyWatchers.PropertyKind.QUESTS);
      this.taskLock = new Clock();
      this.serverConnection = this.assets.<ServerInfo>get("server", ServerInfo.class);
   }

   /**
    * Ordinary cards are white and send a start request when clicked.
    */
   private void addTask(MapChangeCollection taskState, LocalizedStrings strings) {
      this.addTaskCard(taskState, Color.WHITE, strings, () -> {
         this.onTaskSelected(taskState);
      });
   }

   private void addTaskCard(MapChangeCollection taskState, Color color, LocalizedStrings strings, Runnable action) {
      // The cooldown comes from the mount's task definition together with the server information.
      final int cooldown = TaskRules.computeCooldown(this.game.getActiveMount().getDefinition().getTask(),
            this.serverConnection);
      // A card is added only when isTaskExpired holds; otherwise the task is left out of the grid
      // entirely.
      if (TaskRules.isTaskExpired(taskState.getId(), cooldown, this.game, this.taskLock)) {
         // Tasks above the player's level are shown greyed out.
         boolean locked = taskState.getRequiredLevel() > this.game.getPlayer().getLevel();
         Skin uiSkin = this.assets.getSkin();
         TextureRegion targetImage = this.getTaskRegion(taskState);
         // The label is the localized task name with its required level in brackets, e.g. "Name
         // (12)".
         String name = Formatter.format("%s (%s)",
               new Object[] { ItemText.localize(this.settings.getLanguage(), taskState.getName()),
                     taskState.getRequiredLevel() });
         // Kill tasks animate with monster icons and all other tasks with item icons.
         final Array<TextureRegion> icons = this.getTaskIcons(taskState);
         AnimatedImageWidget animatedImage = new AnimatedImageWidget(this.assets.getSkin());
         animatedImage.setFrames(icons);
         animatedImage.getImage().setColor(locked ? GameConstants.gray : Color.WHITE);
         IconButton imageButton = IconButtonFactory.create(targetImage, uiSkin);
         imageButton.setName("targetImageButton");
         imageButton.getImage().setColor(locked ? GameConstants.gray : Color.WHITE);
         // The button and the animated image each carry the same action, so a click on either one
         // starts it.
         imageButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
               action.run();
            }
         });
         animatedImage.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
               action.run();
            }
         });
         Actor taskName = ActorWrapper.wrap(new Label(name, uiSkin, "small"));
         taskName.setColor(color);
         String taskAdText = Formatter.format(strings.get("adsTemplate"),
               new Object[] { Integer.valueOf(taskState.getAdPoints()) });
         Label taskAdLabel = ActorTint.<Label>tintIvory(new Label(taskAdText, uiSkin, "tiny"));
         taskAdLabel.setName("adPointsLabel");
         Table taskTable = new Table();
         taskTable.setName("taskTable");
         Stack stack = this.createStack(animatedImage, imageButton);
         taskTable.add(stack).prefSize(96.0F).row();
         taskTable.add(taskName).prefWidth(128.0F).row();
         // The ad-points cost is shown only when the player and mount are eligible, matching the
         // ad-points check in sendTaskRequest.
         if (TaskRules.isEligibleWithTask(this.game.getPlayer(), this.game.getActiveMount())) {
            taskTable.add(taskAdLabel).row();
         }

         this.tasksTable.add(taskTable).top();
         // A new row starts after every sixth cell, e.g. the sixth card ends the first row and the
         // twelfth ends the second.
         if (this.tasksTable.getCells().size % 6 == 0) {
            this.tasksTable.row();
         }

      }
   }

   private void padTasks() {
      // Fill up the last row to six cells before the growing filler cells.
      for (; this.tasksTable.getCells().size % 6 != 0; this.tasksTable.add()) {
         ;
      }

      // These filler cells take up the spare width and height, so the cards stay packed at the top
      // left of the scroll pane. Example: 8 cards get 4 empty cells to reach 12; with no cards no
      // padding is added.
      this.tasksTable.add().growX();
      this.tasksTable.row();
      this.tasksTable.add().growY();
   }

   /**
    * Unlocked tasks come first, then higher required level first, then localized name in
    * alphabetical order. Example: at level 10, tasks needing 5, 8 and 15 sort as 8, 5, 15.
    */
   private int compareTasks(MapChangeCollection a, MapChangeCollection b) {
      int level = this.game.getPlayer().getLevel();
      boolean aUnlocked = a.getRequiredLevel() <= level;
      boolean bUnlocked = b.getRequiredLevel() <= level;
      // Boolean.compare ranks true above false, so negating it puts unlocked tasks before locked
      // ones.
      int cmp0 = -Boolean.compare(aUnlocked, bUnlocked);
      if (cmp0 != 0) {
         return cmp0;
      } else {
         int cmp1 = -Integer.compare(a.getRequiredLevel(), b.getRequiredLevel());
         if (cmp1 != 0) {
            return cmp1;
         } else {
            Language language = this.settings.getLanguage();
            return ItemText.localize(language, a.getName())
                  .compareTo(ItemText.localize(language, b.getName()));
         }
      }
   }

   private Array<TextureRegion> getTaskIcons(MapChangeCollection taskSpec) {
      return taskSpec.hasKillObjective() ? this.assets.getSkin().getRegions("icon_quest_monster")
            : this.assets.getSkin().getRegions("icon_quest_item");
   }

   private TextureRegion getMonsterRegion(int monsterId) {
      // Finds the monster's sprite sheet number, uses it as a string key into the monster sprites,
      // and takes a preview frame from the result.
      return AnimationFrames.getPreviewRegion(new Array<>(this.resources.getData().sprites().getMonsters()
            .lookup(String.valueOf(this.resources.getData().definitions().getMonsters().get(monsterId).getSpriteSheet()))));
   }

   private TextureRegion getTaskRegion(MapChangeCollection taskSpec) {
      if (taskSpec.hasKillObjective()) {
         int idx = taskSpec.getKillObjective().getMonsterId();
         return this.getMonsterRegion(idx);
      } else {
         // Item sprites are looked up by the item id written as a string.
         return this.resources.getData().sprites().getItems().findRegion(String.valueOf(taskSpec.getCollectObjective().getItemId()));
      }
   }

   private void sendTaskRequest(MapChangeCollection taskSpec) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "Status");
      PlayerProfile profile = this.game.getPlayer();
      int level = profile.getLevel();
      // The checks run in order and each failure shows its own error: level too low, another
      // action pending, then too few ad points.
      if (taskSpec.getRequiredLevel() > level) {
         this.game.showNotification(new Notification(strings.get("cannotStartTaskYet"),
               Notification.NotificationType.ERROR));
      } else if (this.game.getPendingAction() != null) {
         this.game.showNotification(new Notification(strings.get("notPossible"),
               Notification.NotificationType.ERROR));
      } else {
         ActiveMount mount = this.game.getActiveMount();
         // Ad points are checked only when the player and mount are eligible for ads.
         if (TaskRules.isEligibleWithTask(profile, mount)) {
            if (this.game.getAdPoints() < taskSpec.getAdPoints()) {
               this.game.showNotification(new Notification(strings.get("notEnoughAdPointsToResetTask"),
                     Notification.NotificationType.ERROR));
               return;
            }
         }

         long mountId = mount.getId();
         // A task is remembered with its mount only when both the mount's task rules and the task
         // itself allow resets; addActiveTask reads this record back.
         if (mount.getDefinition().getTask().getCanReset() && taskSpec.getResettable()) {
            BadgeState state = this.game.getBadgeState();
            state.setTaskId(taskSpec.getId());
            state.setOwner(mountId);
         }

         OutfitRequest.TaskRequest requestObj = OutfitRequest.TaskRequest.newBuilder().setMountId(mountId)
               .setTaskId(taskSpec.getId()).build();
         this.client.send(ClientMessage.ActionMessage.newBuilder()
               .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setStartTask(requestObj)).build());
         // The request is recorded as pending, which is what the pending-action checks can see
         // until it clears.
         this.game.getPendingTask().setRequest(requestObj);
         // Its success ends the pending request, so that another task may be asked for.
         this.game.getPendingTask().setOnSuccess(() -> this.game.getPendingTask().setRequest(null));
      }
   }

   private Stack createStack(AnimatedImageWidget animatedImage, IconButton imageButton) {
      // Each actor sits in its own table inside the stack; the button table is added last and so
      // lies on top.
      Table imageTable = new Table();
      imageTable.add(animatedImage);
      Table buttonTable = new Table();
      buttonTable.add(imageButton);
      Stack stack = new Stack(new Actor[] { imageTable, buttonTable });
      return stack;
   }

   private void onTaskSelected(MapChangeCollection taskSpec) {
      this.sendTaskRequest(taskSpec);
   }

   private void onTaskPreviewed(int taskId) {
      this.showTaskDialog(taskId);
   }

   private void addActiveTask(LocalizedStrings strings) {
      BadgeState badgeState = this.game.getBadgeState();
      int taskId = badgeState.getTaskId();
      // A task id of -1 means no task is remembered.
      if (taskId != -1) {
         long mountId = this.game.getActiveMount().getId();
         // The remembered task is shown only to the mount that started it, highlighted, and a
         // click opens its details instead of sending a new request. It still passes through the
         // expiry check in addTaskCard.
         if (badgeState.getOwner() == mountId) {
            this.addTaskCard(this.resources.getData().definitions().getQuests().get(taskId),
                  Colors2.HIGHLIGHT, strings, () -> {
                     this.onTaskPreviewed(taskId);
                  });
         }
      }

   }

   private void showTaskDialog(int taskId) {
      this.activeTaskDialog = new QuestTaskPanel(this.dialogContext, taskId);
      this.windows.show(this.activeTaskDialog);
   }

   private void refreshTasks() {
      Upgrades.Task taskState = this.game.getActiveMount().getDefinition().getTask();
      Array<MapChangeCollection> tasks = new Array<>();

      for (int taskId : taskState.getTaskIdsList()) {
         tasks.add(this.resources.getData().definitions().getQuests().get(taskId));
      }

      // Sorting happens before the table is cleared, so the grid is rebuilt in sorted order.
      tasks.sort((a, b) -> {
         return this.compareTasks(a, b);
      });
      // Old cards are removed so that a rebuild does not add them a second time.
      this.tasksTable.clearChildren();
      LocalizedStrings strings = new LocalizedStrings(this.assets, "TaskNpc");
      // The remembered task goes first, and only when resets are allowed and the cooldown is zero.
      if (taskState.getCanReset() && TaskRules.computeCooldown(taskState, this.serverConnection) == 0) {
         this.addActiveTask(strings);
      }

      for (MapChangeCollection task : tasks) {
         this.addTask(task, strings);
      }

      this.padTasks();
      // Lays the table out at once, so the scroll pane sees the new size straight away.
      this.tasksTable.invalidate();
      this.tasksTable.validate();
   }

   @Override
   Actor createBody() {
      // Starts out empty; refreshTasks fills it when the watched properties report a change.
      this.tasksTable = new Table();
      this.tasksTable.setName("tasksTable");
      LocalizedStrings strings = new LocalizedStrings(this.assets, "TaskNpc");
      Skin skin = this.assets.getSkin();
      ScrollPanel tasksScrollPane = new ScrollPanel(this.tasksTable, skin, "semiTransparent");
      Label watchAdsLabel = new Label(strings.get("watchAds"), skin, "small");
      watchAdsLabel.setName("watchAdsLabel");
      Actor watchAdsHint = IconHintFactory.createIconHint(skin, watchAdsLabel, 755.0F);
      Table bodyTable = new Table();
      bodyTable.add(tasksScrollPane).prefWidth(755.0F).prefHeight(330.0F).row();
      // This eligibility check runs once, when the body is built.
      if (TaskRules.isEligibleWithTask(this.game.getPlayer(), this.game.getActiveMount())) {
         bodyTable.add(watchAdsHint).padTop(4.0F).row();
      }

      return bodyTable;
   }

   @Override
   void onStageChanged() {
      // Keeps an open task dialog updated before the grid is checked for changes.
      if (this.activeTaskDialog != null) {
         this.activeTaskDialog.update();
      }

      if (this.taskFilter.updateAll()) {
         this.refreshTasks();
      }

   }

   @Override
   protected String getKey() {
      return "task_giver";
   }

   @Override
   protected String getTitle() {
      return (new LocalizedStrings(this.assets, "TaskNpc")).get("title");
   }
}
