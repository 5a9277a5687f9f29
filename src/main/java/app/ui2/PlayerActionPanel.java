/*
 * Builds and updates the row of context buttons for the current target: inspect, trade, party,
 * leave party, use-under, follow, peaceful mode and target-players, plus a chat button when the
 * chat window is a ChatPage. createActor creates every button inside its own Container and wires
 * its click handler. update, which needs createActor to have run first, recomputes from playerData
 * and worldData which buttons the containers hold, syncs toggle states and refreshes any open
 * dialog. Click handlers read the target ids in playerData's target timer, change local state in
 * playerData and send the matching ActionMessage through the context's ActionQueue.
 */
package app.ui2;

import app.context.GameContext;

import app.entity.Entity;
import app.model.Notification;
import app.entity.PlayerProfile;

import app.combat.CombatModel.CombatInfo;

import app.proto.Body.Cell2;

import app.net.ActionQueue;

import app.proto.ClientMessage;
import app.proto.ClientMessage.ActionMessage;
import app.message.PartyMessages.PartyJoinRequest;
import app.message.PartyMessages.PartyLeaveRequest;
import app.message.PartyMessages.PartyMessage;
import app.proto.CaptchaProto.GameSettings;
import app.proto.CaptchaProto.SettingsPatch;
import app.proto.CaptchaProto.SettingsUpdate;
import app.proto.EventRequest.TargetUpdate;
import app.proto.EventRequest.TargetUpdateList;

import app.client.BattleChecks;
import app.client.PacketListener;
import app.client.TileGeometry;

import app.state.PartyState;
import app.state.TradeContext;

import app.util.Language;
import app.util.LocalizedStrings;

import app.widgets.IconButton;

import proto.ControlState.ControlMode;

import app.battle.ItemInfoBuilder;
import app.battle.NumberedText;

import app.screen.ChatPage;
import app.screen.PlayerInfoPanel;
import app.screen.TradeAcceptWindow;
import app.screen.TradeScreen;
import app.screen.TradeOfferWindow;
import app.screen.TradeWaitScreen;

import app.ui.FollowModeHelper;
import app.ui.IconNotifier;
import app.ui.WarRestrictions;

import app.ui3.AppDialog;
import app.ui3.ActionClickListener;
import app.ui3.ConfirmDialogs;
import app.ui3.IconButtonFactory;
import app.ui3.ToggleButton;

import app.world.GameWorld;
import app.world.PanelMode;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class PlayerActionPanel extends BasePanel {
    private Table actionTable;
    private Table rootTable;

    /**
     * Last trade window opened; kept so update can refresh it on each call.
     */
    private TradeScreen tradeWindow;
    /**
     * Last inspect panel opened; kept so update can refresh it on each call.
     */
    private PlayerInfoPanel inspectWindow;
    /**
     * Leave-party confirmation dialog, reused by leaveParty and hidden by update once the party
     * has no members.
     */
    private AppDialog leavePartyDialog;

    /**
     * Queue that receives the outgoing ActionMessages built by the click handlers.
     */
    private final ActionQueue eventBus2;

    private final IconNotifier buttonFactory;
    private final NotificationPanel chatWidget;

    private IconButton playerButton;
    private IconButton tradeButton;
    private IconButton partyButton;
    private IconButton leavePartyButton;
    private IconButton useUnderButton;

    private ToggleButton followButton;
    private ToggleButton peacefulModeButton;
    private ToggleButton targetPlayersButton;

    /**
     * Each container holds its button while update decides it should show, and null otherwise; the
     * containers, not the buttons, are the table cells.
     */
    private Container<IconButton> playerContainer;
    private Container<IconButton> tradeContainer;
    private Container<IconButton> partyContainer;
    private Container<IconButton> leavePartyContainer;
    private Container<IconButton> useUnderContainer;
    private Container<ToggleButton> followContainer;
    private Container<ToggleButton> peacefulContainer;
    private Container<ToggleButton> targetContainer;

    public PlayerActionPanel(GameContext context, Stage worldStage, Stage uiStage) {
        super(context, worldStage, uiStage);
        this.eventBus2 = context.getActionQueue();
        this.buttonFactory = new IconNotifier(assets, worldData, eventBus, playerData);
        this.chatWidget = new NotificationPanel(context);
    }

    /**
     * Opens an inspect panel for the selected (hostile) target, not the friendly one. The cast
     * relies on update showing the player button only while that target is a PlayerProfile; if the
     * entity is gone, the lookup gives null and the click does nothing.
     */
    private void openInspectWindow() {
        PlayerProfile player = (PlayerProfile) playerData.getEntities().get(playerData.getTargetTimer().getTargetId());
        if (player == null) {
            return;
        }
        ItemInfoBuilder infoBuilder = ItemInfoBuilder.fromInventoryItem(player);
        inspectWindow = new PlayerInfoPanel(context, infoBuilder);
        eventBus.show(inspectWindow);
    }

    /**
     * Swaps the container's content only on change, so repeated update calls with the same button
     * skip setActor and pack; passing null empties the container.
     */
    private <A extends Actor> void setContainerActor(Container<A> container, A targetActor) {
        if (container.getActor() == targetActor) {
            return;
        }
        container.setActor(targetActor);
        container.pack();
    }

    /**
     * Opens one of three trade windows for the selected target, unless the target is gone or
     * WarRestrictions forbids the trade. The cast relies on the trade button being shown only
     * while the selected target is a player.
     */
    private void openTrade() {
        Entity selectedEntity = playerData.getEntities().get(playerData.getTargetTimer().getTargetId());
        if (selectedEntity == null) {
            return;
        }

        if (WarRestrictions.checkCannotTrade((PlayerProfile) selectedEntity, playerData, assets)) {
            return;
        }

        // The display name is always taken in English.
        NumberedText entityInfo = new NumberedText(selectedEntity.getId(), selectedEntity.getDisplayName(Language.ENGLISH));
        tradeWindow = createTradeWindow(entityInfo);
        eventBus.show(tradeWindow);
    }

    /**
     * The follow button's state is used as an ordinal into FollowMode; update sets that state from
     * the current follow mode's ordinal, which keeps the two aligned.
     */
    private void cycleStatusMode() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        FollowModeHelper.applyFollowMode(GameWorld.FollowMode.values()[followButton.getState()],
                playerData,
                strings);
    }

    private void togglePeacefulMode() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        GameSettings currentSettings = playerData.getSettings();
        boolean isPeaceful = currentSettings.getPeacefulMode();
        // The notification is picked from the old value, so turning peaceful mode off shows
        // peacefulModeDisabled.
        boolean newMode = !isPeaceful;
        playerData.showNotification(new Notification(strings.get(isPeaceful
                        ? "peacefulModeDisabled"
                        : "peacefulModeEnabled")));
        // Local settings are replaced before sending, and the patch carries the whole new
        // GameSettings, not just the changed flag.
        GameSettings newSettings = currentSettings.toBuilder().setPeacefulMode(newMode).build();
        playerData.setSettings(newSettings);
        eventBus2.send(
                ActionMessage.newBuilder()
                        .setSettingsUpdate(SettingsUpdate.newBuilder()
                                .setSettingsPatch(SettingsPatch.newBuilder().setSettings(newSettings)))
                        .build());
    }

    private void toggleTargetPlayers() {
        // Flipping the mode also drops both the hostile and the friendly target, so nothing
        // selected under the old mode is kept under the new one.
        playerData.setTargetingPlayers(!playerData.isTargetingPlayers());
        playerData.getTargetTimer().setTargetId(-1L);
        playerData.getTargetTimer().setFriendlyTargetId(-1L);

        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        playerData.showNotification(new Notification(strings.get(playerData.isTargetingPlayers()
                        ? "targetPlayersOn"
                        : "targetPlayersOff")));
    }

    /**
     * This method only ever turns actionTable on, and only when no panel mode is active; its
     * starting visibility is set in createActor. The root table follows the hidden flag on every
     * call.
     */
    private void updateVisibility() {
        if (playerData.getPanelMode() == PanelMode.NONE) {
            actionTable.setVisible(true);
        }
        rootTable.setVisible(!playerData.isHidden());
    }

    /**
     * Allowed only with a selected target and no target update still pending; otherwise an error
     * notification is shown.
     */
    private void startUseUnder() {
        Entity target = playerData.getEntities().get(playerData.getTargetTimer().getTargetId());
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");

        if (target != null && playerData.getTargetUpdate() == null) {
            Cell2 itemCell = target.getCell();

            TargetUpdate targetUpdate = TargetUpdate.newBuilder().setCell(itemCell).build();

            eventBus2.send(
                    ActionMessage.newBuilder()
                            .setTargetUpdateList(TargetUpdateList.newBuilder().setTargetUpdate(targetUpdate))
                            .build());
            // Storing the update marks it as pending, which blocks a second request from this
            // method while it stays set; the action descriptor for that cell is taken from the
            // tile entries.
            playerData.setTargetUpdate(targetUpdate);
            playerData.setActionDescriptor(playerData.getTileEntries().get(itemCell));
        } else {
            playerData.showNotification(new Notification(
                    strings.get("notPossible"), Notification.NotificationType.ERROR));
        }
    }

    /**
     * Asks for confirmation; confirming runs requestPartyInvite, which sends the leave request.
     * The returned dialog is stored so update can hide it once the party is empty.
     */
    private void leaveParty() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Social");
        leavePartyDialog = ConfirmDialogs.replaceConfirmText(
                leavePartyDialog, secondaryStage, assets,
                strings.get("confirmLeaveParty"), this::requestPartyInvite);
    }

    private void createParty() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        PartyState partyState = playerData.getParty();
        // A positive combat timer on the local player counts as being in a fight here.
        boolean isInPvpBattle = playerData.getPlayer().getCombatTimer() > 0;

        // A pending join request blocks another one: the first click sends and stores a request,
        // and a second click while it is still set only shows notPossible.
        if (partyState.getJoinRequest() != null || isInPvpBattle) {
            playerData.showNotification(
                    new Notification(
                            strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        PartyJoinRequest partyInvite = PartyJoinRequest.getDefaultInstance();
        eventBus2.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setPartyMessage(PartyMessage.newBuilder().setJoinRequest(partyInvite))
                        .build());
        // Recorded after sending, so later clicks see the pending request.
        partyState.setJoinRequest(partyInvite);
    }

    /**
     * Picks the window from the trade state, keyed by the target's id. No outgoing offer gives an
     * offer window; an outgoing offer with a matching incoming one gives an accept window; an
     * outgoing offer alone gives a waiting screen. Example: outgoing holds id 42 and incoming does
     * not, so a TradeWaitScreen is returned.
     */
    private TradeScreen createTradeWindow(NumberedText playerInfo) {
        TradeContext tradeState2 = playerData.getTradeContext();
        if (!tradeState2.getOutgoing().containsKey(playerInfo.getNumber())) {
            return new TradeOfferWindow(context, playerInfo);
        }
        if (tradeState2.getIncoming().containsKey(playerInfo.getNumber())) {
            return new TradeAcceptWindow(context, playerInfo);
        }
        return new TradeWaitScreen(context, playerInfo);
    }

    /**
     * Checks the hostile target id against the entities currently known.
     */
    private boolean hasSelectedEntity() {
        Entity target = playerData.getEntities().get(playerData.getTargetTimer().getTargetId());
        return target != null;
    }

    /**
     * Same check for the friendly target id.
     */
    private boolean hasOtherEntity() {
        Entity target = playerData.getEntities().get(playerData.getTargetTimer().getFriendlyTargetId());
        return target != null;
    }

    /**
     * True only when the selected target is a PlayerProfile; a missing entity gives false, since
     * instanceof fails on null.
     */
    private boolean isSelectedPlayer() {
        Entity it = playerData.getEntities().get(playerData.getTargetTimer().getTargetId());
        return it instanceof PlayerProfile;
    }

    private boolean isOtherPlayer() {
        Entity it = playerData.getEntities().get(playerData.getTargetTimer().getFriendlyTargetId());
        return it instanceof PlayerProfile;
    }

    /**
     * Gates the trade button: the selected target must exist and be within range 2 of the player's
     * position, as measured by TileGeometry.
     */
    private boolean canUseItemOn() {
        Entity target = playerData.getEntities().get(playerData.getTargetTimer().getTargetId());
        return target != null
                && TileGeometry.isWithinRange(
                playerData.getPosition(), target.getCell(), 2);
    }

    /**
     * Scans every known entity except the local player for a player whose combat info has the
     * PVP_BATTLE condition, and stops at the first match.
     */
    private boolean hasPvpBattle() {
        for (Entity it : playerData.getEntities().values()) {
            if (it.getId() != playerData.getPlayerId()
                    && it instanceof PlayerProfile
                    && BattleChecks.hasCondition(((PlayerProfile) it).getCombatInfo(),
                    CombatInfo.CombatKind.PVP_BATTLE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like hasPvpBattle, but any other player with a positive combat timer counts.
     */
    private boolean hasEngagedPlayer() {
        for (Entity it : playerData.getEntities().values()) {
            if (it.getId() != playerData.getPlayerId()
                    && it instanceof PlayerProfile
                    && ((PlayerProfile) it).getCombatTimer() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a PartyLeaveRequest unless one is already pending, then records it so repeats are
     * refused.
     */
    private void requestPartyInvite() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        PartyState partyState = playerData.getParty();
        if (partyState.getLeaveRequest() != null) {
            playerData.showNotification(new Notification(
                    strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        PartyLeaveRequest partyRequest = PartyLeaveRequest.getDefaultInstance();
        eventBus2.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setPartyMessage(PartyMessage.newBuilder().setLeaveRequest(partyRequest))
                        .build());
        partyState.setLeaveRequest(partyRequest);
    }

    /**
     * Each call first refreshes the notifier icons, the chat widget and the table visibility, then
     * derives which buttons to show from the current target and settings.
     */
    public void update() {
        buttonFactory.refreshAll();
        chatWidget.refresh();
        updateVisibility();

        int playerLevel = playerData.getPlayer().getLevel();
        boolean hasSelected = hasSelectedEntity();
        boolean hasOther = hasOtherEntity();
        boolean isSelectedPlayer = isSelectedPlayer();
        boolean isOtherPlayer = isOtherPlayer();
        boolean canUseItemOn = canUseItemOn();
        boolean notInParty = playerData.getParty().getMemberIds().isEmpty();
        // Level thresholds: 10 for the player button, and 20 for the peaceful-mode case that
        // depends on a friendly player target. Example: at level 15 with a player selected, the
        // inspect button shows, but the level part of the peaceful rule does not hold.
        boolean isHighEnough = playerLevel >= 20;
        boolean isInPeacefulMode = playerData.getSettings().getPeacefulMode();

        // The party button shows only outside a party, and then for a selected player or when any
        // other player has a running combat timer.
        boolean showPartyButton = notInParty && (isSelectedPlayer || hasEngagedPlayer());
        boolean showTradeButton = isSelectedPlayer && canUseItemOn;
        boolean showFollowButton = hasSelected || hasOther;
        // Example: in peaceful mode at level 25 with a friendly player target, the button shows;
        // in peaceful mode below level 20, it shows only if some other player is in a PvP battle.
        // Outside peaceful mode it always shows.
        boolean showPeacefulModeButton =
                (isHighEnough && isOtherPlayer) || !isInPeacefulMode || hasPvpBattle();
        boolean showPlayerButton = isSelectedPlayer && playerLevel >= 10;
        boolean showTargetPlayers = isSelectedPlayer || isOtherPlayer;
        boolean isNoMode = worldData.getTouchpadType() == ControlMode.NONE
                && !worldData.isLockMonsterTarget();
        // Shown whenever targeting players is off, so it can be switched on; once it is on, the
        // button stays only while a player is targeted and neither a touchpad mode nor a monster
        // lock is active.
        boolean showTargetPlayersButton = !playerData.isTargetingPlayers()
                || (showTargetPlayers && isNoMode);

        setContainerActor(targetContainer, showTargetPlayersButton ? targetPlayersButton : null);
        setContainerActor(playerContainer, showPlayerButton ? playerButton : null);
        setContainerActor(tradeContainer, showTradeButton ? tradeButton : null);
        setContainerActor(partyContainer, showPartyButton ? partyButton : null);
        setContainerActor(leavePartyContainer, !notInParty ? leavePartyButton : null);
        setContainerActor(useUnderContainer, hasSelected ? useUnderButton : null);
        setContainerActor(followContainer, showFollowButton ? followButton : null);
        setContainerActor(peacefulContainer, showPeacefulModeButton ? peacefulModeButton : null);

        followButton.setState(playerData.getFollowMode().ordinal());
        peacefulModeButton.setState(isInPeacefulMode ? 1 : 0);
        // Visibility is set apart from the container, so with a touchpad mode or monster lock
        // active the button can sit in its container yet stay invisible.
        targetPlayersButton.setVisible(worldData.getTouchpadType() == ControlMode.NONE
                && !worldData.isLockMonsterTarget());

        // here are dialogs
        if (notInParty && leavePartyDialog != null) {
            // Once the party has no members, a leave confirmation that is still open is closed.
            leavePartyDialog.hide();
        }

        // Only the most recently opened trade and inspect windows are refreshed.
        if (tradeWindow != null) {
            tradeWindow.update();
        }

        if (inspectWindow != null) {
            inspectWindow.update();
        }
    }

    @Override
    protected Actor createActor() {
        Skin skin = assets.getSkin();
        PacketListener handler = context.getWindows().getChat();

        // The chat button is added only when the chat window is a ChatPage; otherwise the row has
        // no chat entry.
        Actor chatActor = null;
        if (handler instanceof ChatPage) {
            chatActor = chatWidget.buildWithActor(
                    buttonFactory.createIcon(
                            "chat",
                            (ChatPage) handler,
                            ButtonId.CHAT_BUTTON_ID));
        }

        playerButton = IconButtonFactory.create(assets, "icon_player_big");
        playerButton.setName("playerButton");
        tradeButton = IconButtonFactory.create(assets, "icon_trade_big");
        tradeButton.setName("tradeButton");
        partyButton = IconButtonFactory.create(assets, "icon_party_big");
        partyButton.setName("partyButton");
        leavePartyButton = IconButtonFactory.create(assets, "icon_leave_party_big");
        leavePartyButton.setName("leavePartyButton");
        useUnderButton = IconButtonFactory.create(assets, "icon_use_under_big");
        useUnderButton.setName("useUnderButton");

        followButton = new ToggleButton(skin, "icon_follow_disabled",
                "icon_follow_target", "icon_follow_friend");
        followButton.setName("followButton");
        peacefulModeButton = new ToggleButton(skin, "icon_peaceful_mode_off",
                "icon_peaceful_mode_on");
        peacefulModeButton.setName("peacefulModeButton");
        targetPlayersButton = new ToggleButton(skin, "icon_target_players_off",
                "icon_target_players_on");
        // Only this toggle gets its initial state here; the others are first set by update.
        targetPlayersButton.setState(playerData.isTargetingPlayers() ? 1 : 0);
        targetPlayersButton.setName("targetPlayersButton");

        playerContainer = new Container<>();
        tradeContainer = new Container<>();
        partyContainer = new Container<>();
        leavePartyContainer = new Container<>();
        useUnderContainer = new Container<>();
        followContainer = new Container<>();
        peacefulContainer = new Container<>();
        targetContainer = new Container<>();

        // Each container keeps its place in this order for the life of the panel; update only
        // changes what is inside it.
        actionTable = new Table();
        actionTable.setName("mainTable");
        actionTable.pad(8);
        actionTable.add(tradeContainer);
        actionTable.add(followContainer);
        actionTable.add(peacefulContainer);
        actionTable.add(playerContainer);
        actionTable.add(partyContainer);
        actionTable.add(leavePartyContainer);
        actionTable.add(useUnderContainer);
        actionTable.add(targetContainer);

        if (chatActor != null) {
            actionTable.add(chatActor);
        }

        // Starts visible only when no panel mode is set; updateVisibility can later turn it on.
        actionTable.setVisible(playerData.getPanelMode() == PanelMode.NONE);

        rootTable = new Table();
        rootTable.add(actionTable);

        playerButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        openInspectWindow();
                    }
                });
        tradeButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        openTrade();
                    }
                });
        partyButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        createParty();
                    }
                });
        leavePartyButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        leaveParty();
                    }
                });
        useUnderButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        startUseUnder();
                    }
                });
        followButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        cycleStatusMode();
                    }
                });
        peacefulModeButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        togglePeacefulMode();
                    }
                });
        targetPlayersButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        toggleTargetPlayers();
                    }
                });

        return rootTable;
    }
}
