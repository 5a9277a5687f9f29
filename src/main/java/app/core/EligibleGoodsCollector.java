package app.core;

import com.badlogic.gdx.utils.IntMap;

import app.world.GameWorld;
import app.proto.PlayerStateHolder;
import app.data.ItemDefs;
import app.context.GameContext;

/**
 * EligibleGoodsCollector — вспомогательный класс для сбора ежедневных наград,
 * которые ещё может получить игрок.
 *
 * <p>Логика определения eligibility:
 * <ol>
 *   <li>У расписания награды выставлен флаг доступности</li>
 *   <li>Игрок ещё не получил эту награду (PlayerStateHolder.DailyRewardState)</li>
 *   <li>День награды не больше 7</li>
 * </ol></p>
 *
 * <p>Результат — IntMap&lt;ItemRecord&gt;, где ключ — день получения.</p>
 */
public class EligibleGoodsCollector {

    /**
     * Проверка eligibility для конкретного reward
     */
    private static boolean isEligible(
            ItemDefs.ItemRecord reward,
            GameWorld world) {

        PlayerStateHolder.DailyRewardState ledger =
                world.getDailyReward();
        ItemDefs.ItemRecord.LoginReward scenario = reward.getLoginReward();
        // The day limit is inclusive, so day 7 passes; the check sets no lower bound.
        return scenario.getClaimableOnce()
                && !ledger.getCollectedIdsList().contains(reward.getId())
                && scenario.getRequiredPoints() <= 7;
    }

    //-----------Public------------
    public static IntMap<ItemDefs.ItemRecord> collectEligible(
            GameWorld world,
            GameContext game) {

        // Empty when no reward is eligible.
        IntMap<ItemDefs.ItemRecord> result = new IntMap<>();
        for (ItemDefs.ItemRecord reward
                : game.getData().definitions().getItems().getAll()) {
            if (!isEligible(
                    reward,
                    world
            )) {
                continue;
            }

            // Keyed by day: when two eligible rewards share a day, the later one in iteration
            // order replaces the earlier.
            result.put(
                    reward.getLoginReward().getRequiredPoints(),
                    reward
            );
        }

        return result;
    }
}
