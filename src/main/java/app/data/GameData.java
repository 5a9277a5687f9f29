/*
 * Holds the loaded game content in four groups: data files, sprite catalogs, sounds and factories.
 * Each group is a mutable holder that is created with GameData and filled through its setters. The
 * holders themselves live as long as this instance, so their accessors never return null, but each
 * entry inside a holder stays null until its setter runs. The registry is the only derived value;
 * it is built lazily from the worlds entry and then cached. Several accessors are second names for
 * the same objects, so reading through either name gives the same instance.
 */
package app.data;

import app.assets.AssetCatalog;
import app.cache.BadgeCache;
import app.factories.AnimationFactory;
import app.factories.DrawableFactory;
import app.factories.FontFactory;
import app.factories.ShaderFactory;
import app.music.MusicSet;
import app.sound.WeatherSounds;
import data.DataRegistry;

/**
 * The game's data: the data files, the sprite catalogs, the sounds and the factories. Built
 * once after loading.
 */
public class GameData {

    /**
     * Created with GameData and never replaced. Both definitions() and getDataRegistry() return
     * this object, so entries filled through one are seen through the other.
     */
    private final Definitions definitions = new Definitions();

    /**
     * Never replaced. Both sprites() and getAssetRegistry() return this same object.
     */
    private final Sprites sprites = new Sprites();

    /**
     * Fixed for the life of this GameData, so a reference taken early still sees later calls to
     * its setters.
     */
    private final Sounds sounds = new Sounds();

    /**
     * Fixed like the other groups; only its four entries change.
     */
    private final Factories factories = new Factories();

    /**
     * Null until getRegistry() is first called. After that it holds the DataRegistry built from
     * the worlds present at that moment.
     */
    private DataRegistry registry;

    public Definitions definitions() {
        return definitions;
    }

    /**
     * The look-ups over the definitions, built the first time they are asked for, once the data
     * is loaded.
     */
    public DataRegistry getRegistry() {
        // The registry is built on the first call only. It receives whatever getWorlds() returns
        // at that time, which is null if worlds(...) has not been called. A later worlds(...) call
        // does not rebuild it.
        if (registry == null) {
            registry = new DataRegistry(definitions.getWorlds());
        }
        return registry;
    }

    public Sprites sprites() {
        return sprites;
    }

    public Sounds sounds() {
        return sounds;
    }

    public Factories factories() {
        return factories;
    }

    /**
     * The data files, as the preview builders read them.
     */
    public Definitions getDataRegistry() {
        // Returns the same object as definitions(), not a copy.
        return definitions;
    }

    /**
     * The worlds of data/worlds.data, with their map events and houses.
     */
    public WorldData getMapEvents() {
        // Reads through to the current entry on each call, so it follows the latest worlds(...)
        // call. getRegistry(), by contrast, is built only once.
        return definitions.getWorlds();
    }

    /**
     * The sprite catalogs, as the preview builders read them.
     */
    public Sprites getAssetRegistry() {
        // Returns the same object as sprites(), not a copy.
        return sprites;
    }

    /**
     * The data files. Each setter returns this, so calls can be chained.
     */
    public static class Definitions {

        /**
         * Each field stays null until its setter is called. The getters only return what was
         * stored and load nothing on demand.
         */
        private AddonData addons;
        private AreaData areas;
        private AuraData auras;
        private BodyData bodies;
        private CardData cards;
        private CutsceneData cutscenes;
        private ExplosionData explosions;
        private Inventory items;
        private MapData maps;
        private MonsterData monsters;
        private MountData mounts;
        private NpcData npcs;
        private OutfitData outfits;
        private PetData pets;
        private QuestCatalog quests;
        private ProjectileData projectiles;
        private SpellData spells;
        private StarterPackData starterPacks;
        private StoryDialogueData storyDialogues;
        private StorylineData storylines;
        /**
         * Kept as a Bounds, whose getTile(id) reads this same id map.
         */
        private Bounds tiles;
        private VehicleData vehicles;
        /**
         * This one entry feeds both getMapEvents() and the registry that getRegistry() builds on
         * first use.
         */
        private WorldData worlds;

        public AddonData getAddons() {
            return addons;
        }

        /**
         * Every setter in this class replaces any earlier value without a null check, so the last
         * call wins.
         */
        public Definitions addons(AddonData addons) {
            this.addons = addons;
            return this;
        }

        public AreaData getAreas() {
            return areas;
        }

        public Definitions areas(AreaData areas) {
            this.areas = areas;
            return this;
        }

        public AuraData getAuras() {
            return auras;
        }

        public Definitions auras(AuraData auras) {
            this.auras = auras;
            return this;
        }

        public BodyData getBodies() {
            return bodies;
        }

        public Definitions bodies(BodyData bodies) {
            this.bodies = bodies;
            return this;
        }

        public CardData getCards() {
            return cards;
        }

        public Definitions cards(CardData cards) {
            this.cards = cards;
            return this;
        }

        public CutsceneData getCutscenes() {
            return cutscenes;
        }

        public Definitions cutscenes(CutsceneData cutscenes) {
            this.cutscenes = cutscenes;
            return this;
        }

        public ExplosionData getExplosions() {
            return explosions;
        }

        public Definitions explosions(ExplosionData explosions) {
            this.explosions = explosions;
            return this;
        }

        public Inventory getItems() {
            return items;
        }

        public Definitions items(Inventory items) {
            this.items = items;
            return this;
        }

        public MapData getMaps() {
            return maps;
        }

        public Definitions maps(MapData maps) {
            this.maps = maps;
            return this;
        }

        public MonsterData getMonsters() {
            return monsters;
        }

        public Definitions monsters(MonsterData monsters) {
            this.monsters = monsters;
            return this;
        }

        public MountData getMounts() {
            return mounts;
        }

        public Definitions mounts(MountData mounts) {
            this.mounts = mounts;
            return this;
        }

        public NpcData getNpcs() {
            return npcs;
        }

        public Definitions npcs(NpcData npcs) {
            this.npcs = npcs;
            return this;
        }

        public OutfitData getOutfits() {
            return outfits;
        }

        public Definitions outfits(OutfitData outfits) {
            this.outfits = outfits;
            return this;
        }

        public PetData getPets() {
            return pets;
        }

        public Definitions pets(PetData pets) {
            this.pets = pets;
            return this;
        }

        public QuestCatalog getQuests() {
            return quests;
        }

        public Definitions quests(QuestCatalog quests) {
            this.quests = quests;
            return this;
        }

        public ProjectileData getProjectiles() {
            return projectiles;
        }

        public Definitions projectiles(ProjectileData projectiles) {
            this.projectiles = projectiles;
            return this;
        }

        public SpellData getSpells() {
            return spells;
        }

        public Definitions spells(SpellData spells) {
            this.spells = spells;
            return this;
        }

        public StarterPackData getStarterPacks() {
            return starterPacks;
        }

        public Definitions starterPacks(StarterPackData starterPacks) {
            this.starterPacks = starterPacks;
            return this;
        }

        public StoryDialogueData getStoryDialogues() {
            return storyDialogues;
        }

        public Definitions storyDialogues(StoryDialogueData storyDialogues) {
            this.storyDialogues = storyDialogues;
            return this;
        }

        public StorylineData getStorylines() {
            return storylines;
        }

        public Definitions storylines(StorylineData storylines) {
            this.storylines = storylines;
            return this;
        }

        public Bounds getTiles() {
            return tiles;
        }

        public Definitions tiles(Bounds tiles) {
            this.tiles = tiles;
            return this;
        }

        public VehicleData getVehicles() {
            return vehicles;
        }

        public Definitions vehicles(VehicleData vehicles) {
            this.vehicles = vehicles;
            return this;
        }

        public WorldData getWorlds() {
            return worlds;
        }

        public Definitions worlds(WorldData worlds) {
            this.worlds = worlds;
            return this;
        }

    }

    /**
     * The sprite catalogs. Each setter returns this, so calls can be chained.
     */
    public static class Sprites {

        /**
         * Every entry is an AssetCatalog except guildBadges, which is a BadgeCache. Each entry is
         * null until its setter runs.
         */
        private AssetCatalog auras;
        private AssetCatalog explosions;
        private AssetCatalog extras;
        private AssetCatalog others;
        private AssetCatalog flags;
        private AssetCatalog items;
        private AssetCatalog maps;
        private AssetCatalog minimapHints;
        private AssetCatalog monsters;
        private AssetCatalog mounts;
        /**
         * Bosses use a separate sheet. getTextureCatalog(true) returns this catalog instead of
         * monsters.
         */
        private AssetCatalog bosses;
        private AssetCatalog npcs;
        private AssetCatalog npcActions;
        /**
         * Read by getOutfits() and also by getStandingAttack(). The attacking and mounted variants
         * back getAttackStance() and getMountedAttack() in the same way.
         */
        private AssetCatalog outfits;
        private AssetCatalog outfitsAttacking;
        private AssetCatalog outfitsMounted;
        private AssetCatalog pets;
        private AssetCatalog projectiles;
        private AssetCatalog spells;
        private AssetCatalog storyDialogues;
        private AssetCatalog tiles;
        private AssetCatalog effects;
        private AssetCatalog weather;
        /**
         * This is the only entry that is not an AssetCatalog.
         */
        private BadgeCache guildBadges;
        private AssetCatalog emojis;
        /**
         * Read by getAddons() and by getMoving(). The attacking and mounted variants back
         * getAttackMoving() and getMountedMoving().
         */
        private AssetCatalog addons;
        private AssetCatalog addonsAttacking;
        private AssetCatalog addonsMounted;
        /**
         * Read by getBodies() and by getIdle(). The attacking and mounted variants back
         * getAttack() and getMountedIdle().
         */
        private AssetCatalog bodies;
        private AssetCatalog bodiesAttacking;
        private AssetCatalog bodiesMounted;
        private AssetCatalog vehicles;

        public AssetCatalog getAuras() {
            return auras;
        }

        /**
         * A later call replaces the catalog. The second-name getters further down read the same
         * fields, so they follow the change too.
         */
        public Sprites auras(AssetCatalog auras) {
            this.auras = auras;
            return this;
        }

        public AssetCatalog getExplosions() {
            return explosions;
        }

        public Sprites explosions(AssetCatalog explosions) {
            this.explosions = explosions;
            return this;
        }

        public AssetCatalog getExtras() {
            return extras;
        }

        public Sprites extras(AssetCatalog extras) {
            this.extras = extras;
            return this;
        }

        public AssetCatalog getOthers() {
            return others;
        }

        public Sprites others(AssetCatalog others) {
            this.others = others;
            return this;
        }

        public AssetCatalog getFlags() {
            return flags;
        }

        public Sprites flags(AssetCatalog flags) {
            this.flags = flags;
            return this;
        }

        public AssetCatalog getItems() {
            return items;
        }

        public Sprites items(AssetCatalog items) {
            this.items = items;
            return this;
        }

        public AssetCatalog getMaps() {
            return maps;
        }

        public Sprites maps(AssetCatalog maps) {
            this.maps = maps;
            return this;
        }

        public AssetCatalog getMinimapHints() {
            return minimapHints;
        }

        public Sprites minimapHints(AssetCatalog minimapHints) {
            this.minimapHints = minimapHints;
            return this;
        }

        public AssetCatalog getMonsters() {
            return monsters;
        }

        public Sprites monsters(AssetCatalog monsters) {
            this.monsters = monsters;
            return this;
        }

        public AssetCatalog getMounts() {
            return mounts;
        }

        public Sprites mounts(AssetCatalog mounts) {
            this.mounts = mounts;
            return this;
        }

        public AssetCatalog getBosses() {
            return bosses;
        }

        /**
         * The sprites of the monsters, or of the bosses, which are drawn from their own sheet.
         */
        public AssetCatalog getTextureCatalog(boolean boss) {
            // For example, getTextureCatalog(true) returns bosses and getTextureCatalog(false)
            // returns monsters. If the chosen catalog is unset, the result is null even when the
            // other one is set.
            return boss ? bosses : monsters;
        }

        public Sprites bosses(AssetCatalog bosses) {
            this.bosses = bosses;
            return this;
        }

        public AssetCatalog getNpcs() {
            return npcs;
        }

        public Sprites npcs(AssetCatalog npcs) {
            this.npcs = npcs;
            return this;
        }

        public AssetCatalog getNpcActions() {
            return npcActions;
        }

        public Sprites npcActions(AssetCatalog npcActions) {
            this.npcActions = npcActions;
            return this;
        }

        public AssetCatalog getOutfits() {
            return outfits;
        }

        public Sprites outfits(AssetCatalog outfits) {
            this.outfits = outfits;
            return this;
        }

        public AssetCatalog getOutfitsAttacking() {
            return outfitsAttacking;
        }

        public Sprites outfitsAttacking(AssetCatalog outfitsAttacking) {
            this.outfitsAttacking = outfitsAttacking;
            return this;
        }

        public AssetCatalog getOutfitsMounted() {
            return outfitsMounted;
        }

        public Sprites outfitsMounted(AssetCatalog outfitsMounted) {
            this.outfitsMounted = outfitsMounted;
            return this;
        }

        public AssetCatalog getPets() {
            return pets;
        }

        public Sprites pets(AssetCatalog pets) {
            this.pets = pets;
            return this;
        }

        public AssetCatalog getProjectiles() {
            return projectiles;
        }

        public Sprites projectiles(AssetCatalog projectiles) {
            this.projectiles = projectiles;
            return this;
        }

        public AssetCatalog getSpells() {
            return spells;
        }

        public Sprites spells(AssetCatalog spells) {
            this.spells = spells;
            return this;
        }

        public AssetCatalog getStoryDialogues() {
            return storyDialogues;
        }

        public Sprites storyDialogues(AssetCatalog storyDialogues) {
            this.storyDialogues = storyDialogues;
            return this;
        }

        public AssetCatalog getTiles() {
            return tiles;
        }

        public Sprites tiles(AssetCatalog tiles) {
            this.tiles = tiles;
            return this;
        }

        public AssetCatalog getEffects() {
            return effects;
        }

        public Sprites effects(AssetCatalog effects) {
            this.effects = effects;
            return this;
        }

        public AssetCatalog getWeather() {
            return weather;
        }

        public Sprites weather(AssetCatalog weather) {
            this.weather = weather;
            return this;
        }

        public BadgeCache getGuildBadges() {
            return guildBadges;
        }

        public Sprites guildBadges(BadgeCache guildBadges) {
            this.guildBadges = guildBadges;
            return this;
        }

        public AssetCatalog getEmojis() {
            return emojis;
        }

        public Sprites emojis(AssetCatalog emojis) {
            this.emojis = emojis;
            return this;
        }

        public AssetCatalog getAddons() {
            return addons;
        }

        public Sprites addons(AssetCatalog addons) {
            this.addons = addons;
            return this;
        }

        public AssetCatalog getAddonsAttacking() {
            return addonsAttacking;
        }

        public Sprites addonsAttacking(AssetCatalog addonsAttacking) {
            this.addonsAttacking = addonsAttacking;
            return this;
        }

        public AssetCatalog getAddonsMounted() {
            return addonsMounted;
        }

        public Sprites addonsMounted(AssetCatalog addonsMounted) {
            this.addonsMounted = addonsMounted;
            return this;
        }

        public AssetCatalog getBodies() {
            return bodies;
        }

        public Sprites bodies(AssetCatalog bodies) {
            this.bodies = bodies;
            return this;
        }

        public AssetCatalog getBodiesAttacking() {
            return bodiesAttacking;
        }

        public Sprites bodiesAttacking(AssetCatalog bodiesAttacking) {
            this.bodiesAttacking = bodiesAttacking;
            return this;
        }

        public AssetCatalog getBodiesMounted() {
            return bodiesMounted;
        }

        public Sprites bodiesMounted(AssetCatalog bodiesMounted) {
            this.bodiesMounted = bodiesMounted;
            return this;
        }

        public AssetCatalog getVehicles() {
            return vehicles;
        }

        public Sprites vehicles(AssetCatalog vehicles) {
            this.vehicles = vehicles;
            return this;
        }

        /*
         * The same sheets by the names AnimationSelector reads them under: the body sheets as
         * idle, the addon sheets as moving and the outfit sheets as attack.
         */

        public AssetCatalog getIdle() {
            // Returns the bodies field itself, so calling bodies(...) also changes what getIdle()
            // returns.
            return bodies;
        }

        /**
         * Returns the same field as getBodiesAttacking().
         */
        public AssetCatalog getAttack() {
            return bodiesAttacking;
        }

        /**
         * Returns the same field as getBodiesMounted().
         */
        public AssetCatalog getMountedIdle() {
            return bodiesMounted;
        }

        /**
         * Returns the addons field, so calling addons(...) changes both getAddons() and this
         * getter.
         */
        public AssetCatalog getMoving() {
            return addons;
        }

        /**
         * Returns the same field as getAddonsAttacking().
         */
        public AssetCatalog getAttackMoving() {
            return addonsAttacking;
        }

        /**
         * Returns the same field as getAddonsMounted().
         */
        public AssetCatalog getMountedMoving() {
            return addonsMounted;
        }

        /**
         * Returns the outfits field, so calling outfits(...) sets both getOutfits() and this
         * getter.
         */
        public AssetCatalog getStandingAttack() {
            return outfits;
        }

        /**
         * Returns the same field as getOutfitsAttacking().
         */
        public AssetCatalog getAttackStance() {
            return outfitsAttacking;
        }

        /**
         * Returns the same field as getOutfitsMounted().
         */
        public AssetCatalog getMountedAttack() {
            return outfitsMounted;
        }

    }

    /**
     * The sound sets and the music. Each setter returns this, so calls can be chained.
     */
    public static class Sounds {

        /**
         * Every sound set is typed WeatherSounds, whatever kind of sound it holds. Only musics has
         * a type of its own.
         */
        private WeatherSounds projectiles;
        private WeatherSounds explosions;
        private WeatherSounds extras;
        private WeatherSounds weather;
        private WeatherSounds items;
        private WeatherSounds tiles;
        private WeatherSounds npcs;
        /**
         * A MusicSet, unlike the sound sets above. It is null until musics(...) is called.
         */
        private MusicSet musics;

        public WeatherSounds getProjectiles() {
            return projectiles;
        }

        /**
         * Replaces any earlier set without a check, so the last call wins. The other setters here
         * behave the same way.
         */
        public Sounds projectiles(WeatherSounds projectiles) {
            this.projectiles = projectiles;
            return this;
        }

        public WeatherSounds getExplosions() {
            return explosions;
        }

        public Sounds explosions(WeatherSounds explosions) {
            this.explosions = explosions;
            return this;
        }

        public WeatherSounds getExtras() {
            return extras;
        }

        public Sounds extras(WeatherSounds extras) {
            this.extras = extras;
            return this;
        }

        public WeatherSounds getWeather() {
            return weather;
        }

        public Sounds weather(WeatherSounds weather) {
            this.weather = weather;
            return this;
        }

        public WeatherSounds getItems() {
            return items;
        }

        public Sounds items(WeatherSounds items) {
            this.items = items;
            return this;
        }

        public WeatherSounds getTiles() {
            return tiles;
        }

        public Sounds tiles(WeatherSounds tiles) {
            this.tiles = tiles;
            return this;
        }

        public WeatherSounds getNpcs() {
            return npcs;
        }

        public Sounds npcs(WeatherSounds npcs) {
            this.npcs = npcs;
            return this;
        }

        public MusicSet getMusics() {
            return musics;
        }

        public Sounds musics(MusicSet musics) {
            this.musics = musics;
            return this;
        }

    }

    /**
     * The factories that build from the assets. Each setter returns this, so calls can be chained.
     */
    public static class Factories {

        /**
         * The four factories are independent fields, and each is null until its setter runs.
         */
        private DrawableFactory drawables;
        private ShaderFactory shaders;
        private AnimationFactory animations;
        private FontFactory fonts;

        public DrawableFactory getDrawables() {
            return drawables;
        }

        /**
         * Replaces any earlier factory. The other factory setters behave the same way.
         */
        public Factories drawables(DrawableFactory drawables) {
            this.drawables = drawables;
            return this;
        }

        public ShaderFactory getShaders() {
            return shaders;
        }

        public Factories shaders(ShaderFactory shaders) {
            this.shaders = shaders;
            return this;
        }

        public AnimationFactory getAnimations() {
            return animations;
        }

        public Factories animations(AnimationFactory animations) {
            this.animations = animations;
            return this;
        }

        public FontFactory getFonts() {
            return fonts;
        }

        public Factories fonts(FontFactory fonts) {
            this.fonts = fonts;
            return this;
        }

    }

}
