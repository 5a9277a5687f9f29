/*
 * Gives a one-time glow to a hotkey slot that fits the moment during low levels: a healing item
 * when health is low, or an area spell when monsters crowd the player. update checks the level,
 * computes the health ratio and the adjacent monster count, then tests each slot through
 * shouldHighlight. Each hint fires at most once per instance, tracked by its flag, so only the
 * first qualifying slot in list order glows for it.
 */
package app.hotkey;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.StatCalculator;
import app.client.TileGeometry;
import proto.HotkeyData.HotkeyBinding;
import app.context.GameContext;
import app.data.Inventory;
import app.data.ItemDefs.ItemRecord;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.data.GameDataProto.SpellInfo;
import app.ui.GlowEffect;
import app.world.GameWorld;

import com.badlogic.gdx.utils.Array;

/**
 * Класс подсказок для хоткеев в начале игры
 *
 */
public class HotkeyHighlighter
{
    private final GameWorld gameState;
    private final GameContext assets;
    private final Assets context;
    private final GameSettings settings;
    /**
     * The same Array the controller edits; it is only read here.
     */
    private final Array<HotkeySlot> slots;

    /**
     * Set once the matching hint glows and never cleared, so each hint shows at most once per
     * instance.
     */
    private boolean shownLowResourceHint;
    private boolean shownCrowdHint;

    public HotkeyHighlighter(GameWorld gameState, GameContext assets, Assets context, GameSettings settings,
        Array<HotkeySlot> slots)
    {
        this.gameState = gameState;
        this.assets = assets;
        this.context = context;
        this.settings = settings;
        this.slots = slots;
    }

    /**
     * Counts only monster entities adjacent to the player's position; other kinds and distant
     * monsters are skipped.
     */
    private int countMonsters()
    {
        Iterable<Entity> entities = gameState.getEntities().values();
        int total = 0;
        for (Entity entity : entities)
        {
            boolean monster = entity.getKind() == Entity.Kind.MONSTER;
            if (!monster)
            {
                continue;
            }

            boolean adjacent = TileGeometry.isAdjacent(gameState.getPosition(), entity.getCell());
            if (adjacent)
            {
                total += 1;
            }
        }

        return total;
    }

    /**
     * ratio is the share of maximum health left. 40 of 100 gives 0.4, which qualifies. The player
     * must also be at least level 5 and the binding an item whose potion heals more than 0.
     */
    private boolean isLowResourceReady(HotkeyBinding binding, float ratio)
    {
        PlayerProfile runtime = gameState.getPlayer();
        int level = runtime.getLevel();
        boolean enoughLevel = level >= 5;

        // A ratio of exactly 0.5 still counts as low; 0.51 does not.
        boolean hasProgress = ratio > 0.5F;
        boolean lowHealth = !hasProgress;

        boolean item = binding.hasItemId();
        boolean ready = enoughLevel && lowHealth && item;
        if (!ready)
        {
            return false;
        }

        Inventory defs = assets.getData().definitions().getItems();
        int id = binding.getItemId();
        ItemRecord def = defs.get(id);
        int effect = def.getPotion().getHealAmount();
        boolean healing = effect > 0;
        return healing;
    }

    private boolean isMultiTargetReady(HotkeyBinding binding, int count)
    {
        // Needs 3 or more adjacent monsters and a spell binding whose definition has an area
        // effect.
        boolean enoughTargets = count >= 3;
        boolean spell = binding.hasSpellId();

        boolean ready = enoughTargets && spell;
        if (!ready)
        {
            return false;
        }

        int id = binding.getSpellId();
        SpellInfo def = assets.getData().definitions().getSpells().get(id);
        return def.getAreaEffect();
    }

    private boolean shouldHighlight(HotkeyBinding binding, float ratio, int count)
    {
        // Low health is tested first; if both hints could fire for one slot, only the low-resource
        // hint fires on this call.
        boolean lowResource = !shownLowResourceHint && isLowResourceReady(binding, ratio);
        if (lowResource)
        {
            shownLowResourceHint = true;
            return true;
        }

        boolean crowded = !shownCrowdHint && isMultiTargetReady(binding, count);
        if (crowded)
        {
            shownCrowdHint = true;
            return true;
        }

        return false;
    }

    private void highlightSlot(HotkeySlot slot, float ratio, int count)
    {
        HotkeyBinding binding = slot.getBinding();
        boolean highlight = shouldHighlight(binding, ratio, count);
        if (!highlight)
        {
            return;
        }

        GlowEffect.applyGlow(slot.getIcon(), context, settings);
    }

    public void update()
    {
        PlayerProfile runtime = gameState.getPlayer();
        int level = runtime.getLevel();

        // Above level 10 no hints are checked, so the low-resource hint applies only from level 5
        // to 10.
        boolean pastEarlyGame = level > 10;
        if (pastEarlyGame)
        {
            return;
        }

        PlayerProfile profile = gameState.getPlayer();
        int required = StatCalculator.maxHealth(profile.getLevel(), profile.getVocation());
        // 30 health of 120 maximum gives 0.25.
        float ratio = ((float) profile.getHealth() / required);

        // Computed once per call and shared by all slots.
        int nearby = countMonsters();
        for (HotkeySlot slot : slots)
        {
            highlightSlot(slot, ratio, nearby);
        }

    }

}
