/*
 * Builds one watcher per requested kind, in argument order, each holding its own snapshot of a
 * single piece of world state. refreshAll runs every update once and ignores the results, so
 * calling it first makes the next updateAll report only changes made afterwards. updateAll runs
 * every watcher on each call and returns whether any of them reported a change. Duplicate kinds
 * give independent watchers that both report the same change.
 */
package app.property.watch;

import app.world.GameWorld;
import com.badlogic.gdx.utils.Array;

public class PropertyWatchers {
    private final Array<PropertyWatcher> watchers = new Array<>();

    /**
     * An empty kinds list leaves the array empty, so updateAll always returns false.
     */
    public PropertyWatchers(GameWorld game, PropertyKind... kinds) {
        for (var k : kinds) {
            watchers.add(create(k, game));
        }
    }

    private PropertyWatcher create(PropertyKind k, GameWorld game) {
        // A null kind makes this switch throw NullPointerException.
        return switch (k) {
            case POSITION -> new PositionWatcher(game);
            case QUESTS -> new QuestsWatcher(game);
            case LEVEL -> new LevelWatcher(game);
            case PLAYER_MARKET_ENTRIES -> new PlayerMarketEntriesWatcher(game);
            case BACKPACK -> new BackpackWatcher(game);
            case PASSIVE_EXHAUSTION -> new PassiveExhaustionWatcher(game);
            case AGGRESIVE_EXHAUSTION -> new AggressiveExhaustionWatcher(game);
            case GOLD -> new GoldWatcher(game);
            case SPELLS -> new SpellsWatcher(game);
            case SHOP_COINS -> new ShopCoinsWatcher(game);
            case OUTFITS -> new OutfitsWatcher(game);
            case PET_COUNT -> new PetCountWatcher(game);
            case MOUNT_COUNT -> new MountCountWatcher(game);
            case REPUTATION_COINS -> new ReputationCoinsWatcher(game);
            case SERVER_BOOST_CONTRIBUTIONS -> new ServerBoostWatcher(game);
            case NPC_GOLD_EXHAUSTION -> new NpcGoldExhaustionWatcher(game);
            case EXPERIENCE -> new ExperienceWatcher(game);
            case ENERGY -> new EnergyWatcher(game);
            case PLAYER_OUTFIT -> new PlayerOutfitWatcher(game);
            case CARD_COUNT -> new CardCountWatcher(game);
            case MAP_EVENTS -> new MapEventsWatcher(game);
            case BESTIARY -> new BestiaryWatcher(game);
            case BESTIARY_MONSTER -> new BestiaryMonsterWatcher(game);
            case ADDON_COUNT -> new AddonCountWatcher(game);
            case SALES -> new SalesWatcher(game);
            case HOUSES -> new HousesWatcher(game);
            case HOUSE_DETAILS -> new HouseDetailsWatcher(game);
            case HOUSE_OWNERSHIP -> new HouseOwnershipWatcher(game);
            case LAST_SELECTED_ADDONS -> new LastSelectedAddonsWatcher(game);
            case MAP_CHANGES -> new MapChangesWatcher(game);
            case AURAS -> new AurasWatcher(game);
            case LIGHT_COLORS -> new LightColorsWatcher(game);
            case NAME_COLORS -> new NameColorsWatcher(game);
            case PET_NAME_COLORS -> new PetNameColorsWatcher(game);
            case PREY -> new PreyWatcher(game);
            case PLAYER_BOOSTS -> new PlayerBoostsWatcher(game);
            case PREMIUM -> new PremiumWatcher(game);
            case DAILY_REWARD -> new DailyRewardWatcher(game);
            // Every current PropertyKind has a case, so this branch is reached only by a constant
            // added without a matching watcher.
            default -> throw new IllegalStateException("Unknown property: " + k);
        };
    }

    public PropertyWatchers refreshAll() {
        // Results are discarded; this only brings each snapshot up to date. It returns this so it
        // can be chained after the constructor.
        watchers.forEach(w -> w.update());
        return this;
    }
    public boolean updateAll() {
        var result = false;
        for (PropertyWatcher w : watchers) {
            // The non-short-circuit |= makes every watcher update even after one has reported,
            // keeping all snapshots current; for example false, true, false yields true and all
            // three run.
            result |= w.update();
        }
        return result;
    }


    /**
     * The order of these constants has no effect here; watchers follow the order of the kinds
     * passed to the constructor.
     */
    public enum PropertyKind {
        POSITION,
        QUESTS,
        LEVEL,
        PLAYER_MARKET_ENTRIES,
        BACKPACK,
        PASSIVE_EXHAUSTION,
        AGGRESIVE_EXHAUSTION,
        GOLD,
        SPELLS,
        SHOP_COINS,
        OUTFITS,
        PET_COUNT,
        MOUNT_COUNT,
        REPUTATION_COINS,
        SERVER_BOOST_CONTRIBUTIONS,
        NPC_GOLD_EXHAUSTION,
        EXPERIENCE,
        ENERGY,
        PLAYER_OUTFIT, CARD_COUNT, MAP_EVENTS, BESTIARY, BESTIARY_MONSTER,
        ADDON_COUNT, SALES, HOUSES, HOUSE_DETAILS, HOUSE_OWNERSHIP,
        LAST_SELECTED_ADDONS, MAP_CHANGES, AURAS, LIGHT_COLORS, NAME_COLORS,
        PET_NAME_COLORS, PREY, PREMIUM, PLAYER_BOOSTS, DAILY_REWARD,
    }
}
