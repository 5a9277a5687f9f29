package app.inventory;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.ValueSupplier;
import app.context.GameContext;
import app.proto.ItemProto.ItemStack;
import app.world.GameWorld;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Keeps item panels in step with the containers they show. A panel is rebuilt only when its
 * container's items changed since the last update, or when the caller forces it.
 */
public class BackpackUpdater {

    private final Assets assets;
    private final ObjectMap<ItemPanel, IntMap<ItemStack>> shown = new ObjectMap<>();

    public BackpackUpdater(Assets assets, GameContext context, GameWorld game, GameSettings settings) {
        this.assets = assets;
    }

    /**
     * Rebuilds the panel from the items when they changed or force is set, with no slot marked.
     *
     * @return whether the panel was rebuilt
     */
    public boolean update(IntMap<ItemStack> items, ItemPanel panel,
                          ValueSupplier<IntMap<TextureRegion>> backgrounds, boolean force) {
        return update(items, panel, IntIntMap::new, backgrounds, force);
    }

    /**
     * Rebuilds the panel from the items when they changed or force is set. The states and
     * backgrounds are read only when the panel is rebuilt.
     *
     * @return whether the panel was rebuilt
     */
    public boolean update(IntMap<ItemStack> items, ItemPanel panel, ValueSupplier<IntIntMap> states,
                          ValueSupplier<IntMap<TextureRegion>> backgrounds, boolean force) {
        IntMap<ItemStack> last = shown.get(panel);
        if (!force && last != null && last.equals(items)) {
            return false;
        }
        shown.put(panel, new IntMap<>(items));
        IntSet excludedIds = getExcludedIds(items.values());
        IntSet disabled = new IntSet();
        for (IntMap.Entry<ItemStack> entry : items.entries()) {
            if (excludedIds.contains(entry.value.getItemId())) {
                disabled.add(entry.key);
            }
        }
        panel.populate(items, disabled, new IntMap<>(), states.get(), backgrounds.get());
        return true;
    }

    /**
     * The ids of items that panels show greyed out. None, unless a subclass says otherwise.
     */
    protected IntSet getExcludedIds(Iterable<ItemStack> stacks) {
        return new IntSet();
    }

    /**
     * The skin's "equipment" regions, one per equipment slot, by slot index.
     */
    public IntMap<TextureRegion> getEquipmentTextures() {
        IntMap<TextureRegion> textures = new IntMap<>();
        Array<TextureRegion> regions = assets.getSkin().getRegions("equipment");
        for (int index = 0; index < regions.size; index++) {
            textures.put(index, regions.get(index));
        }
        return textures;
    }

    /**
     * Backpack, loot and bank slots all have the plain background.
     */
    public IntMap<TextureRegion> getBackpackTextures() {
        return new IntMap<>();
    }
}
