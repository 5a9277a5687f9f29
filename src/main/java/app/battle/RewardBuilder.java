package app.battle;

import app.proto.ItemProto.ItemStack;
import com.badlogic.gdx.utils.Array;

/**
 * Fluent holder for level, gold and item stacks.
 * As LowValueTransactionDetector values them, level carries a gold total, counted one to one, and
 * gold a coin total, each coin worth 50,000.
 */
public class RewardBuilder {
    private long level;
    private final Array<ItemStack> items = new Array<ItemStack>();
    private long gold;

    /**
     * Appends to any earlier items rather than replacing them.
     */
    public RewardBuilder addItems(Iterable<ItemStack> iterator) {
        for (ItemStack stack : iterator) {
            this.items.add(stack);
        }
        return this;
    }

    public long getLevel() {
        return level;
    }

    /**
     * Returns the live array, so changes to it show up here.
     */
    public Array<ItemStack> getItems() {
        return items;
    }

    public long getGold() {
        return gold;
    }

    public RewardBuilder setLevel(long level) {
        this.level = level;
        return this;
    }

    public RewardBuilder setGold(long gold) {
        this.gold = gold;
        return this;
    }
}
