/*
 * Routes each server sync message to a handler that updates the shared GameWorld session, shows
 * localized notifications or queues actions for later display. Many handlers answer a request the
 * client stored earlier in the session, such as a pending friend, ignore request, mail, purchase,
 * help request or task; they read that request, clear it, then show an error and return, or apply
 * the change the request described. Report updates are merged into the report state held by the
 * session's bestiary. A RewardTimer owned by this handler takes in time, points and tier changes
 * from gold gains, stat updates, rewarded streams and task results.
 */
package app.sync2;

import app.entity.Entity;
import app.state.EnumNames;
import app.model.Notification;
import app.entity.PlayerProfile;
import app.messages.QueuedAction;

import app.client.ButtonBindings;
import app.client.Fees;
import app.client.InventoryOps;
import app.client.ProtoTypeLabelLoader;

import app.world.GameWorld;

import app.world.GameContext;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.proto.Storage.Bags.BagSlot;
import app.proto.BoostProtocol;
import app.proto.ItemProto.ItemStack;
import app.proto.ModerationPackets.ModerationResult;
import app.proto.Premium;
import proto.SyncProto.ButtonBindingUpdate;
import app.proto.CaptchaProto.CaptchaRequest;
import proto.SyncProto.ChannelSet;
import proto.SyncProto.CounterUpdate;
import proto.SyncProto.FastPassPurchase;
import app.proto.CaptchaProto.FriendEntry;
import proto.SyncProto.FriendAddResult;
import app.proto.CaptchaProto.FriendList;
import proto.SyncProto.GoldGain;
import app.proto.CaptchaProto.MailAction;
import proto.SyncProto.MailResult;
import proto.SyncProto.MailResult.MailSendResult;
import proto.SyncProto.MailResult.MailStatus;
import app.proto.CaptchaProto.OutfitPurchaseRequest;
import app.proto.CaptchaProto.IgnoreRequest;
import app.proto.CaptchaProto.RemoveFriendRequest;
import app.proto.CaptchaProto.UnignoreRequest;
import proto.SyncProto.PlayerAddResult;
import proto.SyncProto.PositionChanged;
import proto.SyncProto.ProfileUpdate;
import proto.SyncProto.Quest;
import proto.SyncProto.RefreshAll;
import proto.SyncProto.RemoveFriendResult;
import proto.SyncProto.ReportUpdate;
import proto.SyncProto.ReportUpdate.ReportStateReceived;
import proto.SyncProto.ReportUpdate.ReportVoteUpdate;
import proto.SyncProto.ReportVote;
import app.proto.CaptchaProto.HelpRequest;
import proto.SyncProto.ReputationJobResult;
import proto.SyncProto.RewardedStream;
import proto.SyncProto.ShutdownNotice;
import proto.SyncProto.StatUpdate;
import proto.SyncProto.SyncError;
import proto.SyncProto.SyncMessage;
import app.proto.OutfitRequest.TaskRequest;
import proto.SyncProto.TaskResult;
import proto.SyncProto.TaskState;
import proto.SyncProto.UnblockPlayerResult;
import proto.SyncProto.XpUpdate;

import game.hero.ButtonIds.EffectKind;
import game.hero.ButtonIds.ButtonIdGroup;

import app.state.PendingState;
import app.state.ReportsState;

import com.badlogic.gdx.utils.Array;

import java.util.List;

public class ServerMessageHandler {
    private final GameWorld session;
    private final LocalizedStrings strings;
    /**
     * Built once in the constructor; only this handler holds the reference, and it feeds gold
     * gains, stat points, rewarded streams and task tiers into it.
     */
    private final RewardTimer rewardTimer;

    /**
     * The label loader and game context are not kept as fields; they are only passed on to the
     * RewardTimer.
     */
    public ServerMessageHandler(GameWorld session, LocalizedStrings strings, ProtoTypeLabelLoader protoTypeLabelLoader, GameContext gameContext) {
        this.session = session;
        this.strings = strings;
        this.rewardTimer = new RewardTimer(strings, protoTypeLabelLoader, session, gameContext);
    }

    /**
     * Checks the message's parts in a fixed order and handles only the first one present, so a
     * message carrying several parts gets just one handler. A message with none of these parts is
     * ignored. Online-player counts are the one kind written straight to the social state here,
     * without a dedicated handler.
     */
    public void handleMessage(SyncMessage message) {
        if (message.hasXpUpdate())
            handleXpUpdate(message.getXpUpdate());
        else if (message.hasProfileUpdate())
            handleProfileUpdate(message.getProfileUpdate());
        else if (message.hasLogoutError())
            handleLogoutError();
        else if (message.hasShutdownNotice())
            handleShutdownNotice(message.getShutdownNotice());
        else if (message.hasButtonBindingUpdate())
            handleButtonBindings(message.getButtonBindingUpdate());
        else if (message.hasFriendListUpdate())
            handleFriendListUpdate(message.getFriendListUpdate());
        else if (message.hasFriendAddResult())
            handleFriendAddResult(message.getFriendAddResult());
        else if (message.hasRemoveFriendResult())
            handleRemoveFriendResult(message.getRemoveFriendResult());
        else if (message.hasCaptchaRequest())
            handleInfoUpdate(message.getCaptchaRequest());
        else if (message.hasModerationResult())
            handleModerationResult(message.getModerationResult());
        else if (message.hasReportUpdate())
            handleReportUpdate(message.getReportUpdate());
        else if (message.hasMailResult())
            handleMailResult(message.getMailResult());
        else if (message.hasUnblockPlayerResult())
            handleUnblockPlayerResult(message.getUnblockPlayerResult());
        else if (message.hasPlayerAddResult())
            handlePlayerAddResult(message.getPlayerAddResult());
        else if (message.hasRefreshAll())
            handleRefreshAll(message.getRefreshAll());
        else if (message.hasRewardedStream())
            handleRewardedStream(message.getRewardedStream());
        else if (message.hasFastPassPurchase())
            handleFastPassPurchase(message.getFastPassPurchase());
        else if (message.hasSyncError())
            handleSyncError(message.getSyncError());
        else if (message.hasGoldGain())
            handleGoldGain(message.getGoldGain());
        else if (message.hasReputationJobResult())
            handleReputationJobResult(message.getReputationJobResult());
        else if (message.hasMatchStatus())
            handleMatchStatus(message.getMatchStatus());
        else if (message.hasPositionChanged())
            handlePositionChanged(message.getPositionChanged());
        else if (message.hasGlobalWarStarted())
            handleGlobalWarStarted();
        else if (message.hasGlobalWarEnded())
            handleGlobalWarEnded();
        else if (message.hasStatUpdate())
            handleStatUpdate(message.getStatUpdate());
        else if (message.hasChannelSet())
            handleChannelSet(message.getChannelSet());
        else if (message.hasCounterUpdate())
            handleCounterUpdate(message.getCounterUpdate());
        else if (message.hasTaskResult())
            handleTaskResult(message.getTaskResult());
        else if (message.hasOnlinePlayers())
            session.getSocial().setOnlinePlayers(message.getOnlinePlayers());
    }

    /**
     * The pending removal is read and then cleared before the code is checked, so a failed removal
     * also drops the pending request.
     */
    private void handleRemoveFriendResult(RemoveFriendResult removeFriendResult) {
        final RemoveFriendRequest pendingFriend = session.getPendingFriend();
        session.setPendingFriend(null);
        if (removeFriendResult.getCode() == RemoveFriendResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }

        // Rebuilds the list without every entry whose name equals the pending friend's name. For
        // example, if the list is [P, Q, P] and P was removed, the new list is [Q].
        List<FriendEntry> list = session.getFriendList().getFriendsList();
        Array<FriendEntry> updated = new Array<>(list.size());
        for (FriendEntry friend : list) {
            if (!friend.getName().equals(pendingFriend.getName()))
                updated.add(friend);
        }
        FriendList friendList = FriendList.newBuilder().addAllFriends(updated).build();
        session.setFriendList(friendList);
    }

    /**
     * Blocked players are stored as EnumNames.key of their name, the same key
     * handlePlayerAddResult adds, so an unblock removes exactly what an ignore added.
     */
    private void handleUnblockPlayerResult(UnblockPlayerResult unblockPlayerResult) {
        final UnignoreRequest pendingPlayer = session.getPendingPlayer();
        session.setPendingPlayer(null);
        if (unblockPlayerResult.getCode() == UnblockPlayerResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }

        session.getSocial().getBlockedKeys().remove(EnumNames.key(pendingPlayer.getName()));
    }

    /**
     * Handles only the first report part present, in the order listed; an update with none of them
     * changes nothing.
     */
    private void handleReportUpdate(ReportUpdate reportUpdate) {
        if (reportUpdate.hasReportStateReceived())
            handleReportStateReceived(reportUpdate.getReportStateReceived());
        else if (reportUpdate.hasReportSubmitted())
            handleReportSubmitted(reportUpdate.getReportSubmitted());
        else if (reportUpdate.hasCaseCleared())
            handleCaseCleared(reportUpdate.getCaseCleared());
        else if (reportUpdate.hasVoteUpdate())
            handleReportVoteUpdate(reportUpdate.getVoteUpdate());
        else if (reportUpdate.hasCaseStatusSet())
            handleCaseStatusSet(reportUpdate.getCaseStatusSet());
    }


    /**
     * This handler, handleCaseStatusSet and handleReportSubmitted each clear a pending bestiary
     * value by passing null, whatever the result code, so the client stops waiting even on
     * failure.
     */
    private void handleCaseCleared(ReportUpdate.CaseCleared caseCleared) {
        session.getBestiary().clearCaseCleared(null);
        if (caseCleared.getCode() == ReportUpdate.CaseCleared.ErrorCode.OTHER_ERROR)
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
    }

    private void handleCaseStatusSet(ReportUpdate.CaseStatusSet caseStatusSet) {
        session.getBestiary().clearCaseStatus(null);
        if (caseStatusSet.getCode() == ReportUpdate.CaseStatusSet.ErrorCode.OTHER_ERROR)
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
    }

    /**
     * Only OTHER_ERROR shows an error notification; ALREADY_REPORTED shows an ordinary notice, and
     * any other code shows nothing.
     */
    private void handleReportSubmitted(ReportUpdate.ReportSubmitted reportSubmitted) {
        session.getBestiary().clearReportSubmitted(null);
        if (reportSubmitted.getCode() == ReportUpdate.ReportSubmitted.ErrorCode.OTHER_ERROR)
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
        else if (reportSubmitted.getCode() == ReportUpdate.ReportSubmitted.ErrorCode.ALREADY_REPORTED)
            session.showNotification(new Notification(strings.get("alreadyReported")));
    }

    private void handleReportStateReceived(ReportUpdate.ReportStateReceived reportStateReceived) {
        session.getBestiary().applyReportState(reportStateReceived);
    }

    /**
     * Starts from a copy of the current report state, or an empty one, so the bestiary's stored
     * state is replaced only by the final applyReportState call.
     */
    private void handleReportVoteUpdate(ReportUpdate.ReportVoteUpdate reportVoteUpdate) {
        ReportStateReceived.Builder reportStateBuilder = getCurrentReport().toBuilder();
        ReportVote reward = findOrCreateReward(reportVoteUpdate, reportStateBuilder);
        // The vote returned is either an element of the builder's list or was just appended to it,
        // so indexOf finds a valid position.
        final int index = reportStateBuilder.getRewardList().indexOf(reward);
        // A removed vote moves to the front with its removed flag set. For example, removing C
        // from [A, B, C] gives [C(removed), A, B]. Any other update keeps the vote in place and
        // changes only its vote value.
        if (reportVoteUpdate.getRemoved()) {
            reportStateBuilder.removeReward(index);
            reportStateBuilder.addReward(0, reward.toBuilder().setRemoved(true));
        } else {
            reportStateBuilder.setReward(index, reward.toBuilder().setVote(reportVoteUpdate.getVote()));
        }
        ReportsState bestiary = session.getBestiary();

        bestiary.applyReportState(reportStateBuilder.build());
        // When the bestiary is active but showing a different report, earlier REPORT notices are
        // cancelled before a new one is queued, so at most one REPORT notice from this path waits
        // in the queue.
        if (bestiary.isActive()) {
            if (bestiary.getActiveVotes() != reportVoteUpdate.getReportId()) {
                final QueuedAction.Kind kind = QueuedAction.Kind.REPORT;
                ActionQueue.cancelKind(kind, session);
                ActionQueue.enqueue(new QueuedAction(strings.get("newReport"), kind), session);
            }
        }
    }

    /**
     * The stored help request is cleared before the code check; on success its task id is what
     * gets credited with job progress.
     */
    private void handleReputationJobResult(ReputationJobResult reputationJobResult) {
        final HelpRequest pendingJob = session.getHelpRequest();
        session.setHelpRequest(null);
        if (reputationJobResult.getCode() == ReputationJobResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }

        session.showNotification(new Notification(strings.get("reputationJobQuestHelp")));
        session.getReputation().addJobProgress(pendingJob.getTaskId());
    }

    /**
     * STREAM_START only queues a camera notice; every other status counts as a finished stream and
     * grants time.
     */
    private void handleRewardedStream(RewardedStream rewardedStream) {
        if (rewardedStream.getStatus() == RewardedStream.Kind.STREAM_START)
            ActionQueue.enqueue(new QueuedAction(strings.get("streamStart"), QueuedAction.Kind.CAMERA), session);
        else {
            session.showNotification(new Notification(strings.get("rewardedStream")));
            // The same duration extends and shifts the clock and is added to the reward timer,
            // narrowed to int for the timer.
            long duration = 10;
            ClockSync.extend(session, duration);
            ClockSync.shift(session, duration);
            rewardTimer.addTime((int) duration);
        }
    }

    private void handleCounterUpdate(CounterUpdate counterUpdate) {
        session.applyCounter(counterUpdate.getValue());
    }

    /**
     * The reset runs before the delta is added, so a message with reset set and a delta of 5
     * leaves freshly reset weights plus 5. A zero delta skips the add.
     */
    private void handleRefreshAll(RefreshAll refreshAll) {
        if (refreshAll.getReset())
            session.getWeights().reset();
        int delta = refreshAll.getWeightDelta();
        if (delta != 0)
            session.getWeights().add(delta);
    }

    /**
     * Only the SHUTTING_DOWN kind acts; the remaining seconds are formatted into the localized
     * text and queued with no kind.
     */
    private void handleShutdownNotice(ShutdownNotice shutdownNotice) {
        if (shutdownNotice.getKind() == ShutdownNotice.Kind.SHUTTING_DOWN) {
            int seconds = shutdownNotice.getSecondsLeft();
            String notice = Formatter.format(strings.get("shuttingDown"), seconds);
            ActionQueue.enqueue(new QueuedAction(notice), session);
        }
    }

    private void handleChannelSet(ChannelSet channelSet) {
        session.setDifficulty(channelSet.getDifficulty());
    }

    /**
     * Passes the button id and its action straight to ButtonBindings, which binds them in the
     * session.
     */
    private void handleButtonBindings(ButtonBindingUpdate buttonBindingUpdate) {
        ButtonIdGroup.ButtonId id = buttonBindingUpdate.getButtonId();
        EffectKind.ButtonAction action = buttonBindingUpdate.getAction();
        ButtonBindings.addButtonActions(session, id, action);
    }

    /**
     * Returns the first friend, in the current list's order, who is online now and was listed
     * offline in the saved list. For example, saved [P offline, Q online] and current [P online, Q
     * online] gives P. With no saved list it returns null, so the first list received never
     * triggers a notice.
     */
    private FriendEntry findNewlyOnlineFriend(FriendList saved, FriendList current) {
        if (saved == null)
            return null;

        for (FriendEntry friend : current.getFriendsList()) {
            if (!friend.getOnline()) continue;
            for (FriendEntry old : saved.getFriendsList())
                if (old.getName().equals(friend.getName()) && !old.getOnline())
                    return friend;
        }
        return null;
    }

    /**
     * Matches a vote by its id against the update's report id. When none matches, a new vote is
     * built from the update's reporter, reason and category, appended to the builder and returned.
     */
    private ReportVote findOrCreateReward(ReportVoteUpdate reportVoteUpdate, ReportStateReceived.Builder builder) {
        for (ReportVote vote : builder.getRewardList()) {
            if (vote.getId() == reportVoteUpdate.getReportId())
                return vote;
        }
        ReportVote vote = ReportVote.newBuilder()
                .setId(reportVoteUpdate.getReportId())
                .setReporter(reportVoteUpdate.getReporter())
                .setReason(reportVoteUpdate.getReason())
                .setCategory(reportVoteUpdate.getCategory())
                .build();
        builder.addReward(vote);
        return vote;
    }

    /**
     * Falls back to the default instance so callers can always build on a non-null state.
     */
    private ReportStateReceived getCurrentReport() {
        final ReportStateReceived reportState = session.getBestiary().getReportState();
        return reportState == null ? ReportStateReceived.getDefaultInstance() : reportState;
    }

    /**
     * Only OTHER_ERROR and OFFLINE_OR_DOES_NOT_EXIST stop the update; any other code is taken as
     * success.
     */
    private void handleFriendAddResult(FriendAddResult friendAddResult) {
        // The pending friend request is cleared on every outcome, before the result code is examined.
        session.setPendingFriendRequest(null);
        if (friendAddResult.getCode() == FriendAddResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }
        if (friendAddResult.getCode() == FriendAddResult.ErrorCode.OFFLINE_OR_DOES_NOT_EXIST) {
            session.showNotification(new Notification(strings.get("friendNotOnline"), Notification.NotificationType.ERROR));
            return;
        }

        // Drops any existing entry with the same name before appending, so adding a friend twice
        // leaves one entry, placed at the end. The new entry is marked online, since the offline
        // case has already returned.
        List<FriendEntry> friendList = session.getFriendList().getFriendsList();
        Array<FriendEntry> updated = new Array<>(friendList.size());
        for (FriendEntry friend : friendList) {
            if (!friend.getName().equals(friendAddResult.getName()))
                updated.add(friend);
        }

        updated.add(FriendEntry.newBuilder()
                .setName(friendAddResult.getName())
                .setLevel(friendAddResult.getLevel())
                .setOnline(true)
                .build());
        FriendList friendList1 = FriendList.newBuilder().addAllFriends(updated).build();
        session.setFriendList(friendList1);
    }

    /**
     * The ignore request is cleared on every outcome; only success adds its name to the blocked
     * keys.
     */
    private void handlePlayerAddResult(PlayerAddResult playerAddResult) {
        final IgnoreRequest pendingAdd = session.getPendingIgnoreRequest();
        session.setPendingIgnoreRequest(null);
        if (playerAddResult.getCode() == PlayerAddResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }
        if (playerAddResult.getCode() == PlayerAddResult.ErrorCode.OFFLINE_OR_DOES_NOT_EXIST) {
            session.showNotification(new Notification(strings.get("playerOffline"), Notification.NotificationType.ERROR));
            return;
        }
        session.getSocial().getBlockedKeys().add(EnumNames.key(pendingAdd.getName()));
    }

    /**
     * The clock shifts by every amount, including zero or negative ones, while the reward timer
     * gets only positive amounts. For example, an amount of -20 shifts the clock by -20 and leaves
     * the timer unchanged.
     */
    private void handleGoldGain(GoldGain goldGain) {
        int amount = goldGain.getAmount();
        ClockSync.shift(session, amount);
        if (amount > 0)
            rewardTimer.addTime(amount);
    }

    private void handleMatchStatus(Quest matchStatus) {
        final long id = matchStatus.getEntityId();
        // A missing rank becomes -1. Only ranked statuses are recorded, but the entity's rank is
        // set in both cases, so an unranked status resets it to -1.
        final int rank = matchStatus.hasRank() ? matchStatus.getRank() : -1;
        if (rank != -1) {
            Array<Quest> matches = session.getRecentMatches();
            // Keep the recent match list bounded
            if (matches.size >= 100) matches.clear();
            matches.add(matchStatus);
        }
        // Statuses for entities the session does not know are recorded but otherwise ignored;
        // known entities are treated as PlayerProfile.
        final Entity entity = session.getEntities().get(id);
        if (entity == null)
            return;
        ((PlayerProfile) entity).setRank(rank);
    }

    /**
     * The success callback is captured before both callbacks are cleared, so it can still run
     * after the pending task no longer holds it.
     */
    private void handleTaskResult(TaskResult taskResult) {
        final PendingState spawner = session.getPendingTask();
        final TaskRequest submission = spawner.getRequest();
        final Runnable onSuccess = spawner.getCallback();
        spawner.setOnSuccess(null);
        spawner.setOnFailure(null);
        if (taskResult.getCode() == TaskResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }
        // Runs the callback before any tier change below, so it sees the old tier.
        onSuccess.run();
        final TaskState.Progress progress = spawner.getProgress();
        // When the stored progress is complete, the reputation tier falls back to DEFAULT. The
        // tier from the original request is then written into the progress, the pending task and
        // the reward timer.
        if (progress.getComplete())
            session.getReputation().setTier(Premium.Tier.PremiumState.DEFAULT);
        final Premium.Tier.PremiumState newTier = submission.getTier();
        spawner.setProgress(progress.toBuilder().setTier(newTier).build());
        spawner.setTier(newTier);
        rewardTimer.applyTier(newTier);
    }

    private void handleInfoUpdate(CaptchaRequest captchaRequest) {
        session.setOverlay(captchaRequest);
    }

    private void handleXpUpdate(XpUpdate xpUpdate) {
        session.addXp(xpUpdate.getAmount());
    }

    /**
     * Only OTHER_ERROR produces a notification; other codes pass silently.
     */
    private void handleSyncError(SyncError syncError) {
        if (syncError.getCode() == SyncError.ErrorCode.OTHER_ERROR)
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
    }

    /**
     * The pending purchase request is read from the session's weather value and cleared there
     * before the result code is checked.
     */
    private void handleFastPassPurchase(FastPassPurchase fastPassPurchase) {
        final OutfitPurchaseRequest purchaseRequest = session.getWeather();
        session.setWeather(null);
        if (fastPassPurchase.getCode() == FastPassPurchase.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }

        // A discount mismatch is handed to DiscountSync and returns before anything is granted or
        // charged, and without the success notice.
        if (fastPassPurchase.getCode() == FastPassPurchase.ErrorCode.DISCOUNT_MISMATCH) {
            DiscountSync.reconcile(session, strings);
            return;
        }
        // Grants only the first kind set on the request, in this order. If none is set, nothing is
        // granted or charged, yet the success notice is still shown.
        if (purchaseRequest.hasOutfitId())
            buyOutfitFastPass(purchaseRequest);
        else if (purchaseRequest.hasPetType())
            buyPetFastPass(purchaseRequest);
        else if (purchaseRequest.hasItem())
            handleItemFastPass(purchaseRequest, fastPassPurchase);
        else if (purchaseRequest.hasMountId())
            buyMountFastPass(purchaseRequest);
        else if (purchaseRequest.hasAddonId())
            buyAddonFastPass(purchaseRequest);

        session.showNotification(new Notification(strings.get("fastPassBought")));
    }

    private void handleProfileUpdate(ProfileUpdate profileUpdate) {
        session.setRules(profileUpdate);
    }

    private void handlePositionChanged(PositionChanged positionChanged) {
        // Stores the duration under the boost key for the given number. Protobuf's forNumber
        // returns null for a number the enum lacks, so such an id is stored under a null key.
        session.getBoosts().getKeyTimers().put(BoostProtocol.PlayerBoost.BoostKey.forNumber(positionChanged.getBoostId()), positionChanged.getDuration());
    }

    private void handleGlobalWarEnded() {
        ActionQueue.enqueue(new QueuedAction(strings.get("globalWarEnded"), QueuedAction.Kind.GLOBAL_WAR), session);
    }

    private void handleStatUpdate(StatUpdate statUpdate) {
        rewardTimer.addPoints(statUpdate.getPoints());
    }

    private void handleGlobalWarStarted() {
        ActionQueue.enqueue(new QueuedAction(strings.get("globalWarStarted"), QueuedAction.Kind.GLOBAL_WAR), session);
    }

    /**
     * Pets are keyed by type id, so buying a type already owned replaces its slot with a fresh
     * one.
     */
    private void buyPetFastPass(OutfitPurchaseRequest fastPassPurchase) {
        final int petId = fastPassPurchase.getPetType();
        session.getPets().put(petId, BagSlot.newBuilder().setTypeId(petId).build());
        session.getWallet().spendCoins(fastPassPurchase.getPrice(), "buy_pet_fast_pass");
    }

    private void buyMountFastPass(OutfitPurchaseRequest fastPassPurchase) {
        final int mountId = fastPassPurchase.getMountId();
        session.getOwnedItems().getMountIds().add(mountId);
        session.getWallet().spendCoins(fastPassPurchase.getPrice(), "buy_mount_fast_pass");
    }

    private void buyOutfitFastPass(OutfitPurchaseRequest fastPassPurchase) {
        int outfitId = fastPassPurchase.getOutfitId();
        session.getOwnedItems().getOutfitIds().add(outfitId);
        session.getWallet().spendCoins(fastPassPurchase.getPrice(), "buy_outfit_fast_pass");
    }

    private void buyAddonFastPass(OutfitPurchaseRequest fastPassPurchase) {
        final int addonId = fastPassPurchase.getAddonId();
        session.getOwnedItems().getAddonIds().add(addonId);
        session.getWallet().spendCoins(fastPassPurchase.getPrice(), "buy_addon_fast_pass");
    }

    /**
     * The price comes from the client's request, but the items come from the server's reply, each
     * merged into the backpack with its own count.
     */
    private void handleItemFastPass(OutfitPurchaseRequest purchaseRequest, FastPassPurchase fastPassPurchase) {
        session.getWallet().spendCoins(purchaseRequest.getPrice(), "buy_item_fast_pass");
        for (ItemStack stack : fastPassPurchase.getItems().getItemList())
            InventoryOps.mergeItem(session.getBackpack(), stack, stack.getCount());
    }

    /**
     * The saved list is read before it is replaced, so the online check compares the old list with
     * the new one. On OTHER_ERROR the stored list is left unchanged.
     */
    private void handleFriendListUpdate(FriendList friendList) {
        if (friendList.getCode() == FriendList.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("updateFriendListFailed"), Notification.NotificationType.ERROR));
            return;
        }

        final FriendList saved = session.getFriendList();
        session.setFriendList(friendList);
        final FriendEntry friend = findNewlyOnlineFriend(saved, friendList);
        if (friend != null) {
            final String message = Formatter.format(strings.get("friendWentOnline"), friend.getName());
            session.showNotification(new Notification(message));
        }
    }

    /**
     * Along with the error, the tutorial state is cleared.
     */
    private void handleLogoutError() {
        session.showNotification(new Notification(strings.get("logoutError"), Notification.NotificationType.ERROR));
        session.setTutorial(null);
    }

    /**
     * Handles only the first part present, the send result before the status.
     */
    private void handleMailResult(MailResult mailResult) {
        if (mailResult.hasSendResult())
            handleMailSendResult(mailResult.getSendResult());
        else if (mailResult.hasStatus())
            handleMailStatus(mailResult.getStatus());
    }

    private void handleMailStatus(MailStatus status) {
        session.setMailState(status);
    }

    /**
     * The pending mail is cleared on every outcome. On any of the three error codes the draft is
     * kept and nothing is charged.
     */
    private void handleMailSendResult(MailSendResult mailSendResult) {
        final MailAction.Mail pendingMail = session.getPendingMail();
        session.setPendingMail(null);
        if (mailSendResult.getCode() == MailSendResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }
        if (mailSendResult.getCode() == MailSendResult.ErrorCode.TOO_MANY_MAILS) {
            session.showNotification(new Notification(strings.get("tooManyMails"), Notification.NotificationType.ERROR));
            return;
        }
        if (mailSendResult.getCode() == MailSendResult.ErrorCode.PLAYER_DOES_NOT_EXIST_OR_IS_NOT_ACCEPTING_MAIL) {
            session.showNotification(new Notification(strings.get("playerDoesNotExistOrIsNotAcceptingMail"), Notification.NotificationType.ERROR));
            return;
        }

        // The draft is cleared only after a successful send.
        session.setMailDraft(null);
        session.showNotification(new Notification(strings.get("mailSent")));
        // The balance drops by both the computed fee and the base fee. For example, with a base
        // fee of 50, a computed fee of 5 and a gold balance of 1000, the result is 945.
        final long fee = Fees.mailFee(pendingMail.getGold());
        final long gold = session.getGold();
        // The fee is computed from the gold attached to the mail, and both the fee and the
        // attached gold leave the balance; nothing here stops it going below zero.
        session.setGold(gold - fee - pendingMail.getGold());
        // Shop coins and every attached item stack are also removed, one removeItem call per
        // stack.
        session.getWallet().spendCoins(pendingMail.getShopCoins(), "send_mail");
        for (ItemStack stack : pendingMail.getItems().getItemList())
            InventoryOps.removeItem(session.getBackpack(), stack);
    }

    /**
     * An empty payload gives a plain success notice. Otherwise the payload is appended after a
     * space to the success text and also added to the moderation log.
     */
    private void handleModerationResult(ModerationResult moderationResult) {
        if (moderationResult.getCode() == ModerationResult.ErrorCode.OTHER_ERROR) {
            session.showNotification(new Notification(strings.get("syncError"), Notification.NotificationType.ERROR));
            return;
        }
        if (moderationResult.getCode() == ModerationResult.ErrorCode.INSUFFICIENT_PRIVILEDGES) {
            session.showNotification(new Notification(strings.get("insufficientPriviledges"), Notification.NotificationType.ERROR));
            return;
        }

        if (moderationResult.getPayload().isEmpty()) {
            session.showNotification(new Notification(strings.get("moderationSucceeded")));
            return;
        }
        final String payload = moderationResult.getPayload();
        session.showNotification(new Notification(strings.get("moderationWithPayloadSucceeded") + " " + payload));
        session.getModerationLog().add(payload);
    }
}
