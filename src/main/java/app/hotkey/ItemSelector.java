/*
 * Chooses which backpack stack to use for an item hotkey. findBestItem walks backpack slots 0 to
 * 169 and folds the matching stacks through pickBetter. pickBetter first prefers the larger
 * cooldown value and, on a tie, the better ownership rank. On a full tie the earlier stack is
 * kept.
 */
package app.hotkey;

import app.client.ItemProtoMapper;
import proto.HotkeyData.HotkeyBinding;
import app.proto.ItemProto.ItemStack;
import app.world.GameWorld;

/**
 * Класс для выбора конкретного предмета из стэка
 *
 */
public class ItemSelector
{
    private final GameWorld player;

    public ItemSelector(GameWorld player)
    {
        this.player = player;
    }

    /**
     * Returns null on equal values so pickBetter falls back to rank; for example, 300 beats 200.
     */
    private ItemStack pickByCooldown(ItemStack left, ItemStack right)
    {
        long leftCooldown = cooldownOf(left);
        long rightCooldown = cooldownOf(right);

        boolean pickLeft = leftCooldown > rightCooldown;
        if (pickLeft)
        {
            return left;
        }

        boolean pickRight = leftCooldown < rightCooldown;
        if (pickRight)
        {
            return right;
        }

        return null;
    }

    /**
     * A stack without a cooldown attribute scores Long.MAX_VALUE, so it beats any stack that has
     * one.
     */
    private long cooldownOf(ItemStack item)
    {
        boolean hasCooldown = item.getAttributes().hasCooldown();
        if (!hasCooldown)
        {
            return Long.MAX_VALUE;
        }

        long cooldown = item.getAttributes().getCooldown();
        return cooldown;
    }

    /**
     * Lower is better: 1 is owned by this player and unlocked, 2 has no owner, 3 is owned and
     * locked, and 4 is owned by someone else and unlocked.
     */
    private int rankOf(boolean hasCooldown, boolean active, boolean paused)
    {
        boolean usable = active && !paused;
        if (usable)
        {
            return 1;
        }
        if (!hasCooldown)
        {
            return 2;
        }
        return paused ? 3 : 4;
    }

    private ItemStack pickByRank(ItemStack left, ItemStack right)
    {
        // The values read are owner ids: non-zero counts as owned, and a match with the player id
        // counts as owned by this player.
        long leftCooldown = left.getAttributes().getOwnerId();
        boolean leftHasCooldown = (leftCooldown != 0);

        long playerCooldown = player.getPlayerId();
        boolean leftActive = (leftCooldown == playerCooldown);

        boolean leftPaused = left.getAttributes().getLocked();
        int leftRank = rankOf(leftHasCooldown, leftActive, leftPaused);

        long rightCooldown = right.getAttributes().getOwnerId();
        boolean rightHasCooldown = (rightCooldown != 0);

        long currentCooldown = player.getPlayerId();
        boolean rightActive = (rightCooldown == currentCooldown);

        boolean rightPaused = right.getAttributes().getLocked();
        int rightRank = rankOf(rightHasCooldown, rightActive, rightPaused);
        // Equal ranks keep left, which is the stack found earlier.
        return leftRank > rightRank ? right : left;
    }

    private ItemStack pickBetter(ItemStack currentBest, ItemStack candidate)
    {
        boolean missing = (currentBest == null);
        if (missing)
        {
            return candidate;
        }

        ItemStack replacement = pickByCooldown(currentBest, candidate);
        if (replacement != null)
        {
            return replacement;
        }

        replacement = pickByRank(currentBest, candidate);
        return replacement;
    }

    public ItemStack findBestItem(int itemId, HotkeyBinding.ItemVariant variant)
    {
        ItemStack best = null;
        int slot = 0;

        // Scans fixed slots 0 to 169. Empty or non-matching slots are skipped, and if none match,
        // the result is null.
        while (slot < 170)
        {
            ItemStack candidate = player.getBackpack().get(slot);
            boolean filled = (candidate != null);

            if (!filled || !ItemProtoMapper.matchesInstance(candidate, itemId, variant))
            {
                slot += 1;
                continue;
            }

            best = pickBetter(best, candidate);
            slot += 1;
        }

        return best;
    }
}
