/*
 * Orders login reward records for display, using the player's daily reward state from GameWorld,
 * which is read anew on each comparison.
 */
package app.battle;

import app.data.ItemDefs.ItemRecord;
import app.proto.PlayerStateHolder.DailyRewardState;
import app.world.GameWorld;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public class RewardComparator {
    private final GameWorld state;

    public RewardComparator(GameWorld gameWorld) {
        this.state = gameWorld;
    }

    /**
     * A negative result puts current first. The rules apply in turn: unclaimed before claimed
     * one-time rewards, reachable before unreachable, one-time before repeatable among reachable
     * ones, then by required points, with the id breaking ties.
     */
    private int compareRewards(ItemRecord currentRecord, ItemRecord candidateRecord) {
        // Claimable check
        boolean currentClaimable = currentRecord.getLoginReward().getClaimableOnce();
        boolean candidateClaimable = candidateRecord.getLoginReward().getClaimableOnce();
        int claimableCompare = Boolean.compare(currentClaimable, candidateClaimable);

        // Previously claimed one-time rewards
        DailyRewardState rewardState = state.getPlayerState().getDailyRewards();
        List<Integer> claimedItems = rewardState.getCollectedIdsList();
        boolean currentClaimed = currentClaimable && claimedItems.contains(currentRecord.getId());
        boolean candidateClaimed = candidateClaimable && claimedItems.contains(candidateRecord.getId());
        int claimedCompare = Boolean.compare(!currentClaimed, !candidateClaimed);

        // Reachable by day check
        int currentDay = rewardState.getLoginPoints();
        boolean currentReachable = currentDay >= currentRecord.getLoginReward().getRequiredPoints();
        boolean candidateReachable = currentDay >= candidateRecord.getLoginReward().getRequiredPoints();
        int reachableCompare = Boolean.compare(currentReachable, candidateReachable);

        // Required day numeric compare
        int currentReqDay = currentRecord.getLoginReward().getRequiredPoints();
        int candidateReqDay = candidateRecord.getLoginReward().getRequiredPoints();
        int dayCompare = Integer.compare(currentReqDay, candidateReqDay);

        // Backup compare by ID
        int currentId = currentRecord.getId();
        int candidateId = candidateRecord.getId();
        int idCompare = Integer.compare(currentId, candidateId);

        // Decision logic in order of priority:
        if (claimedCompare != 0) {
            // Boolean.compare ranks true above false, so negating puts the unclaimed (true) side
            // first.
            return -claimedCompare;
        }
        if (reachableCompare != 0) {
            return -reachableCompare;
        }

        // reachableCompare is 0 here, so currentReachable tells whether both rewards are
        // reachable.
        if (claimableCompare != 0 && currentReachable) {
            return -claimableCompare;
        }
        if (dayCompare == 0) {
            return idCompare;
        }

        // Reachable rewards go highest requirement first and unreachable ones lowest first. With 5
        // points and unclaimed repeatable rewards needing 3, 5, 7 and 9, the order is 5, 3, 7, 9.
        if (currentReachable) {
            return -dayCompare;
        }
        return dayCompare;
    }

    public void sortRewards(Array<ItemRecord> records) {
        // Array.sort sorts in place. The player state must not change during the sort, or the
        // comparisons disagree.
        records.sort((current, candidate) ->
            compareRewards(current, candidate)
        );
    }
}
