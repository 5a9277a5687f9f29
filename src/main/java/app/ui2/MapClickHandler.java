/*
 * Turns map taps into game actions. onTouchUp maps the tap to a world point and a tile, then finds
 * an entity there. It routes to handleSelfTile for the player, interactWithPlayer for an
 * ActiveMount, selectEntity for other entities, or handleTileClick when nothing or only a
 * MarkerEntity is hit. Tile use tries, in order, useItem, a house tile action, a placed house
 * entry, a special tile, and finally buildAt. Targeting lives in the player's CooldownTimer as a
 * target id and a pending id, with -1 meaning none. Changes are sent through the action queue.
 */
package app.ui2;

import app.ui.Direction;
import app.client.InventoryOps;
import app.client.TileGeometry;
import app.client.VibrationHelper;
import app.client.VisibleCreatureFinder;
import app.screen.HouseEditorPanel;
import app.screen.HousePage;
import app.screen.MailPanel;
import app.screen.BaseNpcPanel;
import app.ui.ActionFactory;
import app.ui.ActionGuards;
import app.ui.LevelUtil;
import app.ui.TargetChecker;
import app.ui.TileLayerUpdater;
import app.ui.WarRestrictions;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.proto.ShopProto.ActionRequest;

import app.data.Bounds;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.MarkerEntity;
import app.entity.Monster;
import app.model.Notification;
import app.entity.PlayerProfile;
import app.entity.Pet;
import app.entity.TargetHit;

import app.model.Notification.NotificationType;

import app.combat.CombatModel.CombatInfo.CombatKind;

import app.proto.Body.Cell2;
import app.proto.TileData.ActionDescriptor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.HouseData;


import app.state.CooldownTimer;
import app.state.HoldState;
import app.state.HouseOwnership;
import app.state.WalkAction;

import java.util.Random;

import app.context.GameContext;

import game.render.CameraHolder;

import app.skin.DefaultSkinStyle;

import events.MapEventData.HouseEntry;
import events.MapEventData.MapEvent;
import events.MapEventData.MapEventCatalog;

public class MapClickHandler extends MapInputPanel {
    private final VibrationHelper refresher;
    /**
     * rng and random are only handed to ActionFactory when openNpcDialog builds a dialog.
     */
    private final Clock rng;
    private final Random random;
    private final TargetChecker tileFilter;
    private final VisibleCreatureFinder attackMap;
    private final TargetResolver useChecker;
    /**
     * Each field holds the most recent dialog of its kind, or null before the first one opens.
     * onReset closes whichever are set.
     */
    private BaseNpcPanel npcDialog;
    private HousePage tradeDialog;
    private HouseEditorPanel talkDialog;
    private MailPanel shopDialog;

    public MapClickHandler(GameContext context, Stage stage, Stage gestureTarget, CameraHolder camera, VibrationHelper refresher) {
        super(context, stage, gestureTarget, camera);
        this.refresher = refresher;
        rng = new Clock();
        random = new Random();
        tileFilter = new TargetChecker(playerData, worldData);
        attackMap = new VisibleCreatureFinder();
        useChecker = new TargetResolver(uiSkinData, playerData);
    }

    /**
     * Refuses while a hold lock is set, and shows lootIsFull when adjustIndex returns 0 for the
     * backpack. The lock is set before the message is sent, so a repeated call meets it at the
     * first check.
     */
    private void useItem(Cell2 cell) {
        LocalizedStrings ns = new LocalizedStrings(assets, "Status");
        HoldState holdState = playerData.getHoldState();
        if (holdState.getLock() != null) {
            playerData.showNotification(new Notification(ns.get("notPossible"), NotificationType.ERROR));
            return;
        }
        int slot = InventoryOps.adjustIndex(playerData.getBackpack(), InventoryOps.getMaxSlots(playerData));
        if (slot == 0) {
            playerData.showNotification(new Notification(ns.get("lootIsFull"), NotificationType.ERROR));
            return;
        }
        EventRequest.TileTarget lock = EventRequest.TileTarget.newBuilder().setCell(cell).build();
        holdState.setLock(lock);
        ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
                .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder().addTile(lock))
                .build();
        context.getActionQueue().send(message);
    }

    /**
     * Only cells adjacent to the player are searched. It returns the first house entry of the
     * current pool whose position equals the cell, otherwise null.
     */
    private HouseEntry findPlacedObject(Cell2 cell2) {
        if (!TileGeometry.isAdjacent(playerData.getPlayerPosition(), cell2)) {
            return null;
        }
        MapEventCatalog store = (MapEventCatalog) uiSkinData.definitions().getWorlds().get(playerData.getPool());
        for (HouseEntry event : store.getHousesList()) {
            if (event.getPosition().equals(cell2)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Per-cell counts for the current pool. handleTileAction reads this with a default of -1,
     * meaning the cell is absent.
     */
    private ObjectIntMap<Cell2> getTileCounts() {
        return uiSkinData.definitions().getWorlds().getCounts(playerData.getPool());
    }

    /**
     * Returns true when the world does not ignore pathfinder blocking and TileGeometry finds the
     * cell unreachable from the player. Reachability uses the hovered tile, the tile bounds and
     * the visible creatures. handleMapUse stores the result as the walk's autoWalk flag.
     */
    private boolean isMoveBlocked(Cell2 cell) {
        if (worldData.isIgnorePathFinderBlocking()) {
            return false;
        }
        ObjectMap<Cell2, Entity> creatureMap = attackMap.findVisibleCreatures(playerData);
        ActionDescriptor tile = hoverTarget.getTile();
        Bounds bounds = uiSkinData.definitions().getTiles();
        if (TileGeometry.isReachable(playerData.getPlayerPosition(), cell, tile, bounds, creatureMap)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false, letting useTile go on, in three cases: the cell is not adjacent, it has no
     * count, or the talk dialog is open in ORGANIZE mode. With the talk dialog open, the tile is
     * edited. Otherwise an action is sent when the selected tile has a count and the hovered
     * target has a flag; failing that, the talk dialog opens.
     */
    private boolean handleTileAction(Cell2 cell) {
        boolean hasDialog = hasActiveTalk();
        boolean nearby = TileGeometry.isAdjacent(playerData.getPlayerPosition(), cell);
        HouseOwnership ownership = playerData.getHouseOwnership();
        boolean ownershipMode = ownership.getMode() == HouseOwnership.Mode.ORGANIZE;
        ObjectIntMap<Cell2> countMap = getTileCounts();
        if ((hasDialog && ownershipMode) || !nearby || countMap.get(cell, -1) == -1) {
            return false;
        }
        if (hasDialog) {
            useTileOn(cell);
        } else {
            boolean hasItem = LevelUtil.hasAnyFlag(hoverTarget, uiSkinData.definitions().getTiles());
            if (playerData.getSelectedTile() != null && countMap.containsKey(playerData.getSelectedTile()) && hasItem) {
                sendAction();
            } else {
                openTalkDialog();
            }
        }
        return true;
    }

    /**
     * True when the cell is adjacent and any of the ground, border or mask layers is special.
     */
    private boolean hasSpecialTile(TargetHit hoverTarget2) {
        boolean nearby = TileGeometry.isAdjacent(playerData.getPlayerPosition(), hoverTarget2.getCell());
        if (!nearby) {
            return false;
        }
        ActionDescriptor tile = hoverTarget2.getTile();
        return isWalkableTile(tile.getGround())
                || isWalkableTile(tile.getBorder())
                || isWalkableTile(tile.getMask());
    }

    /**
     * Open means the dialog's actor has a stage; a non-null field alone is not enough.
     */
    private boolean hasActiveTalk() {
        app.panel.BasePanel panel = this.talkDialog;
        boolean hasDialog = panel != null && panel.getDialog().getStage() != null;
        return hasDialog;
    }

    /**
     * Layer index 0 is skipped before the tile lookup and always yields false.
     */
    private boolean isWalkableTile(int index) {
        return index != 0 && uiSkinData.definitions().getTiles().getTile(index).getFlags().getSpecial();
    }

    /**
     * True when 10 or more entities stand on the player's cell. For example, 9 gives false and 10
     * gives true.
     */
    private boolean isStacked() {
        int count = 0;
        for (Entity entity : playerData.getEntities().values()) {
            if (entity.getCell().equals(playerData.getPlayerPosition())) {
                count++;
            }
        }
        return count < 10 ? false: true;
    }

    private void openTalkDialog() {
        if (WarRestrictions.checkCannotAct(playerData, assets)) {
            return;
        }
        // The previous talk dialog is closed before the field is replaced.
        eventBus.close(talkDialog);
        this.talkDialog = new HouseEditorPanel(context);
        eventBus.open(this.talkDialog);
    }

    private void openContainerDialog(HouseEntry object) {
        this.tradeDialog = new HousePage(context, object);
        eventBus.open(this.tradeDialog);
    }

    private void openTrainDialog() {
        if (WarRestrictions.checkCannotAct(playerData, assets)) {
            return;
        }
        // The hovered cell becomes the selected tile before the MailPanel opens.
        playerData.setSelectedTile(hoverTarget.getCell());
        this.shopDialog = new MailPanel(context);
        eventBus.open(this.shopDialog);
    }

    /**
     * Closes the previous dialog and records the mount on the player data before opening the new
     * one.
     */
    private void openNpcDialog(ActiveMount mount) {
        eventBus.close(this.npcDialog);
        this.npcDialog = ActionFactory.createActionFor(mount, context, rng, random);
        playerData.setMount(mount);
        eventBus.open(this.npcDialog);
    }

    /**
     * Sends an ActionRequest carrying only the default action type, subject to ActionGuards.
     */
    private void sendAction() {
        ActionRequest actionRequest = ActionRequest.newBuilder()
                .setActionType(ActionRequest.ActionType.getDefaultInstance()).build();
        ActionGuards.performIfAllowed(actionRequest, playerData, assets);
    }

    /**
     * Checks run in order. More than 2 cells away shows tooFarAway, and an active PVP_BATTLE
     * effect shows cannotTalkOnPvp. A target in a PvP zone must also pass the war restriction
     * check; only then does the dialog open.
     */
    private void interactWithPlayer(ActiveMount playerClicked) {
        if (!TileGeometry.isWithinRange(playerData.getPlayerPosition(), playerClicked.getCell(), 2)) {
            LocalizedStrings ns = new LocalizedStrings(assets, "Status");
            playerData.showNotification(new Notification(ns.get("tooFarAway")));
            return;
        }
        if (playerData.getEffects().containsKey(CombatKind.PVP_BATTLE)) {
            LocalizedStrings ns = new LocalizedStrings(assets, "Status");
            playerData.showNotification(new Notification(ns.get("cannotTalkOnPvp"), NotificationType.ERROR));
            return;
        }
        if (playerClicked.getDefinition().getInPvpZone()) {
            if (WarRestrictions.checkCannotAct(playerData, assets)) {
                return;
            }
        }
        openNpcDialog(playerClicked);
    }

    /**
     * A tap on the current walk target uses the tile and ends the walk; any other tap replaces the
     * walk. For example, a tap on A starts a walk to A, a second tap on A calls useTile(A), and a
     * tap on B retargets the walk to B.
     */
    private void handleMapUse(Cell2 cell) {
        WalkAction walk = playerData.getWalkAction();
        if (walk != null && cell.equals(walk.getTarget())) {
            useTile(cell);
            playerData.setWalkAction(null);
            return;
        }
        playerData.setWalkAction(new WalkAction()
                .setTarget(cell)
                .setRange(10)
                .setStopOnHit(false)
                .setAllowDiagonal(false)
                .setAutoWalk(isMoveBlocked(cell))
        );
    }

    /**
     * Toggles the target. Tapping the current target sends -1 to clear it, and any other entity
     * becomes the target. The update is sent in both cases, and the stacked and PvP warnings show
     * only when a target is being set.
     */
    private void attackTarget(Entity entity) {
        CooldownTimer timer = playerData.getTargetTimer();
        long targetId = timer.getTargetId();
        long set = entity.getId() == targetId ? -1 : entity.getId();
        timer.setTargetId(set);
        ClientMessage.ActionMessage targetMessage = ClientMessage.ActionMessage.newBuilder()
                .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                        .setTargetUpdate(EventRequest.TargetUpdate.newBuilder().setTargetId(set))
                ).build();
        context.getActionQueue().send(targetMessage);
        if (set != -1 && isStacked()) {
            LocalizedStrings ns = new LocalizedStrings(assets, "Status");
            playerData.showNotification(new Notification(ns.get("attackingWhileStacked")));
        }
        if (entity.getKind() != Entity.Kind.MONSTER) {
            boolean active = set != -1;
            if (active) {
                // isPvpTarget casts anything that is neither a Monster nor a Pet to PlayerProfile.
                // The warning appears when the player is below level 20, the target is not
                // PvP-eligible, or the player's peaceful mode is on.
                boolean detailInfo = playerData.getPlayer().getLevel() < 20 || !isPvpTarget(entity);
                boolean enabling = playerData.getSettings().getPeacefulMode();
                if (detailInfo || enabling) {
                    LocalizedStrings ns = new LocalizedStrings(assets, "Status");
                    playerData.showNotification(new Notification(ns.get("notInPvpOrLowLevel")));
                }
            }
        }
    }

    /**
     * Toggles the pending id between this entity and -1.
     */
    private void handleHit(Entity entity) {
        CooldownTimer timer = playerData.getTargetTimer();
        timer.setPendingId(entity.getId() == timer.getPendingId() ? -1 : entity.getId());
    }

    /**
     * Tries each use in priority order and stops at the first that applies, with buildAt as the
     * fallback. A cell in the player's name map skips both the house entry dialog and the special
     * tile dialog.
     */
    private void useTile(Cell2 cell2) {
        if (useChecker.resolve(cell2, hoverTarget.getTile()) != null) {
            useItem(cell2);
            return;
        }
        if (handleTileAction(cell2)) {
            return;
        }
        boolean nameFor = playerData.getNameMap().containsKey(cell2);
        HouseEntry object = findPlacedObject(cell2);
        if (!nameFor && object != null) {
            openContainerDialog(object);
            return;
        }
        boolean isTile = hasSpecialTile(hoverTarget);
        if (!nameFor && isTile) {
            openTrainDialog();
            return;
        }
        buildAt(cell2);
    }

    /**
     * Entities that TargetChecker rejects are ignored. Monsters are targeted on the first tap, and
     * other entities go through handleTarget.
     */
    private void selectEntity(Entity entity) {
        if (!tileFilter.isTargetAttackable(entity.getId())) {
            return;
        }
        if (entity.getKind() == Entity.Kind.MONSTER) {
            attackTarget(entity);
        } else {
            handleTarget(entity);
        }
    }

    /**
     * Needs two taps to target a non-monster, and pending is read before handleHit toggles it.
     * With no pending id, a tap on entity 7 sets pending to 7. A second tap finds 7 pending,
     * clears pending and targets 7. A third tap sees 7 as the target, and attackTarget clears it.
     */
    private void handleTarget(Entity entity) {
        boolean pending = entity.getId() == playerData.getTargetTimer().getPendingId();
        if (entity.getId() == playerData.getTargetTimer().getTargetId()) {
            attackTarget(entity);
            return;
        }
        handleHit(entity);
        if (pending) {
            attackTarget(entity);
        }
    }

    private boolean isPvpTarget(Entity entity) {
        return entity instanceof Monster
                || entity instanceof Pet
                || ((PlayerProfile) entity).getLevel() >= 20;
    }

    /**
     * Resets the local target and sends the reset as a clear message rather than as a target
     * update.
     */
    private void clearTarget() {
        playerData.getTargetTimer().setTargetId(-1);
        EventRequest.TargetUpdateList resetTarget = EventRequest.TargetUpdateList.newBuilder()
                .setTargetUpdate(EventRequest.TargetUpdate.newBuilder().setTargetId(-1))
                .build();
        context.getActionQueue().send(ClientMessage.ActionMessage.newBuilder().setClear(resetTarget).build());
    }

    /**
     * Tapping yourself first clears the target when the world allows it. Otherwise it drops a
     * pending id, and failing both, it acts as a tile click on your own cell.
     */
    private void handleSelfTile(Cell2 cell) {
        CooldownTimer timer = playerData.getTargetTimer();
        if (timer.getTargetId() != -1 && worldData.isClickSelfClearsTarget()) {
            clearTarget();
        } else if (timer.getPendingId() != -1) {
            timer.setPendingId(-1L);
        } else {
            handleTileClick(cell);
        }
    }

    /**
     * Close means at most 10 columns and 5 rows from the player; for example, dx 11 is ignored.
     * The click-to-use setting decides whether a handled tap uses the tile at once or walks first.
     * The sound plays only for handled taps.
     */
    private void handleTileClick(Cell2 cell) {
        Cell2 position = playerData.getPlayerPosition();
        int dx = Math.abs(cell.getX() - position.getX());
        int dy = Math.abs(cell.getY() - position.getY());
        // only taps close to the player are handled
        if (dx > 10 || dy > 5) {
            return;
        }
        if (worldData.isClickToUseEnabled()) {
            useTile(cell);
        } else {
            handleMapUse(cell);
        }
        assets.getSkin().get(DefaultSkinStyle.class).playSound("map_use");
    }

    /**
     * Refuses while a target update is already recorded. Otherwise it sends one for the cell and
     * records both the update and the cell's tile entry.
     */
    private void buildAt(Cell2 cell2) {
        LocalizedStrings ns = new LocalizedStrings(assets, "Status");
        if (playerData.getTargetUpdate() != null) {
            playerData.showNotification(new Notification(ns.get("notPossible"), NotificationType.ERROR));
            return;
        }
        EventRequest.TargetUpdate update = EventRequest.TargetUpdate.newBuilder().setCell(cell2).build();
        context.getActionQueue().send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder().setTargetUpdate(update)).build());
        playerData.setTargetUpdate(update);
        playerData.setActionDescriptor(playerData.getTileEntries().get(cell2));
    }

    /**
     * Starts from the cell's tile entry, or the default instance if there is none. It sets the
     * layer to the build id in CONSTRUCT mode and to 0 in other modes, facing the stored
     * direction. If the result equals the default instance, the edit carries only the cell.
     */
    private void useTileOn(Cell2 cell2) {
        ActionDescriptor descriptor = playerData.getTileEntries().get(cell2);
        descriptor = descriptor == null ? ActionDescriptor.getDefaultInstance() : descriptor;
        HouseData.TileEdit.Builder setTile = HouseData.TileEdit.newBuilder().setCell(cell2);
        HouseOwnership ownership = playerData.getHouseOwnership();
        boolean ownershipMode = ownership.getMode() == HouseOwnership.Mode.CONSTRUCT;
        int buildIndex = ownershipMode ? ownership.getBuildId() : 0;
        descriptor = TileLayerUpdater.setLayer(descriptor, buildIndex, Direction.values()[ownership.getDirectionIndex()]);
        if (!descriptor.equals(ActionDescriptor.getDefaultInstance())) {
            setTile.setTile(descriptor);
        }
        context.getActionQueue().send(ClientMessage.ActionMessage.newBuilder().setHouseCommand(HouseData.HouseCommand.newBuilder().setEdit(setTile)).build());
    }

    @Override
    protected void onTouchDown(float x, float y) {
        super.onTouchDown(x, y);
        refresher.vibrateIfEnabled();
    }

    @Override
    protected void onTouchUp(float x, float y) {
        super.onTouchUp(x, y);
        // Taps are ignored while gestureTarget reports a stage.
        if (gestureTarget.getStage() != null) {
            return;
        }
        Vector2 world = toWorldPoint(x, y);
        Cell2 cell = toTileCoord(world);
        boolean hasSwitch = worldData.isTargetPets();
        // Whether pets can be hit depends on the world's target-pets setting.
        Entity clicked = inputRouter.findAtOrNearby(world.x, world.y, cell, hasSwitch);
        // A MarkerEntity is handled as if no entity was hit, so the tap falls through to
        // handleTileClick.
        if (clicked != null && !(clicked instanceof MarkerEntity)) {
            if (clicked.getId() == playerData.getPlayerId()) {
                handleSelfTile(cell);
            } else if (clicked instanceof ActiveMount) {
                interactWithPlayer((ActiveMount) clicked);
            } else {
                selectEntity(clicked);
            }
            return;
        }
        handleTileClick(cell);
    }

    /**
     * Closes each remembered dialog that is set; the fields keep their values.
     */
    @Override
    public void onReset() {
        app.panel.BasePanel panel = this.npcDialog;
        if (panel != null) {
            panel.close();
        }
        panel = this.tradeDialog;
        if (panel != null) {
            panel.close();
        }
        panel = this.talkDialog;
        if (panel != null) {
            panel.close();
        }
        panel = this.shopDialog;
        if (panel != null) {
            panel.close();
        }
    }
}
