/*
 * Reads minimum kill requirements from item data and counts bestiary entries whose kills reach
 * them.
 */
package app.client;

import app.data.MonsterData;
import app.proto.BoostProtocol.BestiaryData;
import app.proto.BoostProtocol.DropEntry;
import app.data.GameDataProto.MarketItem;

public class RequirementUtil
{
	public static int getMinimumSkill(MarketItem item)
	{
		var minimumRequirement = item.getRequirement();

		// A zero requirement falls back to 50.
		return minimumRequirement.getValue() == 0 ? 50 : minimumRequirement.getValue();
	}

	public static int countUnlockedEntries(BestiaryData bestiaryData, MonsterData data)
	{
		var unlocked = 0;

		for (DropEntry drop : bestiaryData.getEntriesList()) {
			var item = data.get(drop.getMonsterId());

			// Only boss entries are counted. An entry counts once its kills reach the minimum, for
			// example 50 kills for one with no set requirement.
			if (!item.getBoss()) {
				continue;
			}

			unlocked += meetsRequirement(item, drop.getKills()) ? 1 : 0;
		}

		return unlocked;
	}

    public static boolean meetsRequirement(MarketItem it, long kills) {
        return kills >= getMinimumSkill(it);
    }
}
