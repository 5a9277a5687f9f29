/*
 * Registers the game's asset loaders and queues every asset the game needs; both are meant to run
 * on the same Assets instance. registerLoaders must come first. It maps each data type to its
 * loader, adds cloud-backed loaders that share one CloudResolver, and queues the server and
 * version files. queueAssets then queues, in order, the base assets, an optional cloud file, the
 * data files and the sound effect sets derived from them. After those come weather sounds,
 * atlases, particles, sounds, UI textures, fonts and a shader.
 */
package app.assets;

import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import app.client.DeathType;
import app.proto.AnimBindings.Anim;
import game.hero.HeroProto.Hero.HeroClass;
import app.names.NameList;
import app.names.NameListLoader;
import app.util.Language;
import app.audio.MusicLoader;
import app.audio.SoundCatalog;
import app.util.Platform;
import app.cloud.BundleLoader;
import app.cloud.CloudFileLoader;
import app.cloud.CloudTextureLoader;
import app.cloud.FontDataLoader;
import app.files.FileInfo;
import app.data.AddonData;
import app.data.AreaData;
import app.data.AuraData;
import app.data.BodyData;
import app.data.CardData;
import app.data.CutsceneData;
import app.data.ExplosionData;
import app.data.Inventory;
import app.data.MapData;
import app.data.MonsterData;
import app.data.MountData;
import app.data.NpcData;
import app.data.OutfitData;
import app.data.PetData;
import app.data.ProjectileData;
import app.data.QuestCatalog;
import app.data.SpellData;
import app.data.StarterPackData;
import app.data.StoryDialogueData;
import app.data.StorylineData;
import app.data.Bounds;
import app.data.VehicleData;
import app.data.WorldData;
import app.loaders.AddonLoader;
import app.loaders.AreaLoader;
import app.loaders.AuraLoader;
import app.loaders.BodyLoader;
import app.loaders.CardLoader;
import app.loaders.CutsceneLoader;
import app.loaders.ExplosionLoader;
import app.loaders.ItemLoader;
import app.loaders.MapLoader;
import app.loaders.MonsterLoader;
import app.loaders.MountLoader;
import app.loaders.NpcLoader;
import app.loaders.OutfitLoader;
import app.loaders.PetLoader;
import app.loaders.ProjectileLoader;
import app.loaders.QuestLoader;
import app.loaders.SpellLoader;
import app.loaders.StarterPackLoader;
import app.loaders.StoryDialogueLoader;
import app.loaders.StorylineLoader;
import app.loaders.TileLoader;
import app.loaders.VehicleLoader;
import app.loaders.WorldLoader;
import app.soundparams.ExplosionSoundParameters;
import app.soundparams.ItemSoundParameters;
import app.soundparams.NpcSoundParameters;
import app.soundparams.ProjectileSoundParameters;
import app.soundparams.TileSoundParameters;
import app.core.FontLoader;
import app.core.ParticleLoader;
import app.core.Preloader;
import app.ui.WeatherSoundPath;
import app.config.ClientVersion;
import app.client.ServerInfo;
import app.server.ServerInfoLoader;
import app.server.VersionInfoLoader;
import app.cdn.CloudPaths;
import app.cdn.CloudResolver;
import app.paths.AssetPaths;
import app.assetinfo.AssetInfo;
import app.music.CloudMusicLoader;
import app.sound.SoundEffectsLoader;
import app.sound.SoundParameters;
import app.sound.WeatherSoundLoader;
import app.effects.SoundEffects;
import app.sound.WeatherSounds;

public class GameAssets {

    /**
     * Each call returns a new parameter object, so every font gets its own copy. It points at
     * shared_miscs.atlas with the other/sprite/ prefix, the same atlas queueAssets also queues.
     */
    private static FontLoader.FontParameters fontParameters() {
        FontLoader.FontParameters parameters = new FontLoader.FontParameters();
        parameters.atlasName = "data/shared_miscs.atlas";
        parameters.spritePrefix = "other/sprite/";
        return parameters;
    }

    /**
     * Particle images are read from regions of shared_miscs.atlas whose names start with
     * particle/sprite/. A new object is made for every effect.
     */
    private static ParticleEffectLoader.ParticleEffectParameter particleParameters() {
        ParticleEffectLoader.ParticleEffectParameter parameters = new ParticleEffectLoader.ParticleEffectParameter();
        parameters.atlasFile = "data/shared_miscs.atlas";
        parameters.atlasPrefix = "particle/sprite/";
        return parameters;
    }

    /**
     * Same result as NearestTextureParams.nearestParameters; queueAssets uses both forms and they
     * give identical settings.
     */
    private static TextureLoader.TextureParameter textureParameters() {
        return NearestTextureParams.nearestParameters();
    }

    /**
     * Queues fileName as a TextFile with info when condition is true; when false, nothing is
     * queued and no error is raised.
     */
    private static void loadWhen(Assets assets, String fileName, FileInfo info, boolean condition) {
        if (condition) {
            assets.load(fileName, TextFile.class, info);
        }
    }

    /**
     * Queues two textures per action, sharing one parameter object. For example, "admin" gives
     * image/account_actions/admin.png and image/account_actions/admin_big.png.
     */
    private static void loadAccountActionImages(Assets assets, String actionName) {
        TextureLoader.TextureParameter parameters = textureParameters();
        assets.load("image/account_actions/" + actionName + ".png", Texture.class, parameters);
        assets.load("image/account_actions/" + actionName + "_big.png", Texture.class, parameters);
    }

    /**
     * Expects registerLoaders to have run on assets. loadCloudFile casts the TextFile loader to
     * CloudFileLoader, and every data type below needs its registered loader.
     */
    public static void queueAssets(Assets assets, Language language) {
        // Base assets come first; they are the set BaseAssets.isBaseLoaded checks, plus the
        // Preloader files.
        BaseAssets.loadBase(assets, language);
        loadCloudFile(assets);

        // Each .data file is paired with the type its loader is registered for in registerLoaders;
        // items.data loads as Inventory and tiles.data as Bounds.
        assets.load("data/addons.data", AddonData.class);
        assets.load("data/areas.data", AreaData.class);
        assets.load("data/auras.data", AuraData.class);
        assets.load("data/bodys.data", BodyData.class);
        assets.load("data/cards.data", CardData.class);
        assets.load("data/cutscenes.data", CutsceneData.class);
        assets.load("data/explosions.data", ExplosionData.class);
        assets.load("data/items.data", Inventory.class);
        assets.load("data/maps.data", MapData.class);
        assets.load("data/monsters.data", MonsterData.class);
        assets.load("data/mounts.data", MountData.class);
        assets.load("data/npcs.data", NpcData.class);
        assets.load("data/outfits.data", OutfitData.class);
        assets.load("data/pets.data", PetData.class);
        assets.load("data/projectiles.data", ProjectileData.class);
        assets.load("data/quests.data", QuestCatalog.class);
        assets.load("data/spells.data", SpellData.class);
        assets.load("data/starter_packs.data", StarterPackData.class);
        assets.load("data/story_dialogues.data", StoryDialogueData.class);
        assets.load("data/storylines.data", StorylineData.class);
        assets.load("data/tiles.data", Bounds.class);
        assets.load("data/vehicles.data", VehicleData.class);
        assets.load("data/worlds.data", WorldData.class);

        // names.txt is read as a NameList through NameListLoader.
        assets.load("other/names.txt", NameList.class);

        // Each sound effect set names one of the data files above as its source, together with
        // that file's type. The source strings and types must match the load calls above.
        assets.load("data/sound/projectile", SoundEffects.class,
            new SoundParameters()
                .source("data/projectiles.data")
                .type(ProjectileData.class)
                .parameters(new ProjectileSoundParameters())
        );
        assets.load("data/sound/explosion", SoundEffects.class,
            new SoundParameters()
                .source("data/explosions.data")
                .type(ExplosionData.class)
                .parameters(new ExplosionSoundParameters())
        );
        assets.load("data/sound/item", SoundEffects.class,
            new SoundParameters().source("data/items.data").type(Inventory.class).parameters(new ItemSoundParameters())
        );
        assets.load("data/sound/tile", SoundEffects.class,
            new SoundParameters().source("data/tiles.data").type(Bounds.class).parameters(new TileSoundParameters())
        );
        assets.load("data/sound/npc", SoundEffects.class,
            new SoundParameters().source("data/npcs.data").type(NpcData.class).parameters(new NpcSoundParameters())
        );

        loadWeatherSounds(assets);

        // shared_miscs.atlas is also the atlas named by fontParameters and particleParameters.
        assets.load("data/effects.atlas", TextureAtlas.class);
        assets.load("data/items.atlas", TextureAtlas.class);
        assets.load("data/maps.atlas", TextureAtlas.class);
        assets.load("data/shared_miscs.atlas", TextureAtlas.class);
        assets.load("data/shared_creatures.atlas", TextureAtlas.class);
        assets.load("data/shared_players.atlas", TextureAtlas.class);
        assets.load("data/spells.atlas", TextureAtlas.class);
        assets.load("data/story_dialogues.atlas", TextureAtlas.class);
        assets.load("data/tiles.atlas", TextureAtlas.class);

        // One effect per DeathType, numbered by ordinal. The constant at ordinal 2 loads
        // particles/particles_2.p, so reordering DeathType changes which file each death uses.
        for (DeathType deathType : DeathType.values()) {
            assets.load("particles/particles_" + deathType.ordinal() + ".p",
                ParticleEffect.class,
                particleParameters());
        }

        // Every path in every sound group, plus the effect and UI sound maps below, is queued as a
        // Sound. A path that appears in more than one map is queued once per appearance.
        for (Array<String> sounds : SoundCatalog.soundGroups().values()) {
            for (String path : sounds) {
                assets.load(path, Sound.class);
            }
        }

        for (String path : SoundCatalog.effectSounds().values()) {
            assets.load(path, Sound.class);
        }

        for (String path : SoundCatalog.uiSounds().values()) {
            assets.load(path, Sound.class);
        }

        assets.load("image/ui/company_logo.png", Texture.class, NearestTextureParams.nearestParameters());
        assets.load("image/ui/libgdx_logo.png", Texture.class, NearestTextureParams.nearestParameters());

        assets.load("image/ui/logo.png", Texture.class, textureParameters());
        assets.load("image/ui/menu.png", Texture.class, textureParameters());
        assets.load("image/ui/menu_overlay.png", Texture.class, textureParameters());

        assets.load("image/ui/south_america.png", Texture.class, textureParameters());
        assets.load("image/ui/north_america.png", Texture.class, textureParameters());
        assets.load("image/ui/europe.png", Texture.class, textureParameters());
        assets.load("image/ui/south_east_asia.png", Texture.class, textureParameters());

        assets.load("image/ui/optional_pvp.png", Texture.class, textureParameters());
        assets.load("image/ui/open_pvp.png", Texture.class, textureParameters());
        assets.load("image/ui/radial_progress.png", Texture.class, textureParameters());

        assets.load("image/social/discord.png", Texture.class, textureParameters());
        assets.load("image/social/facebook.png", Texture.class, textureParameters());
        assets.load("image/social/instagram.png", Texture.class, textureParameters());
        assets.load("image/social/mail.png", Texture.class, textureParameters());
        assets.load("image/social/website.png", Texture.class, textureParameters());

        assets.load("image/ui/unknown_card.png", Texture.class, textureParameters());

        loadCreatureTextures(assets);

        loadAccountActionImages(assets, "admin");
        loadAccountActionImages(assets, "buy_character");
        loadAccountActionImages(assets, "buy_coins");
        loadAccountActionImages(assets, "buy_premium");
        loadAccountActionImages(assets, "change_email");
        loadAccountActionImages(assets, "change_name");
        loadAccountActionImages(assets, "change_password");
        loadAccountActionImages(assets, "change_server");
        loadAccountActionImages(assets, "claim_coupon");
        loadAccountActionImages(assets, "create_character");
        loadAccountActionImages(assets, "delete_account");
        loadAccountActionImages(assets, "delete_character");
        loadAccountActionImages(assets, "discord");
        loadAccountActionImages(assets, "import_hotkeys");
        loadAccountActionImages(assets, "join_global_war");
        loadAccountActionImages(assets, "rankings");
        loadAccountActionImages(assets, "referrals");
        loadAccountActionImages(assets, "sell_character");
        loadAccountActionImages(assets, "set_one_time_password");
        loadAccountActionImages(assets, "twitch");
        loadAccountActionImages(assets, "undelete_character");

        // Both fonts read sprites through fontParameters; FontSetup.createFontFromAsset later
        // fetches them by these exact file names.
        assets.load("font/openSans21.fnt", BitmapFont.class, fontParameters());
        assets.load("font/openSans30.fnt", BitmapFont.class, fontParameters());

        loadShaders(assets);
    }

    /**
     * Derives the cloud file path from the asset info, then asks the resolver whether the file
     * exists before queueing it.
     */
    private static void loadCloudFile(Assets assets) {
        AssetInfo info = AssetPaths.infoFor(assets);
        String path = CloudPaths.pathFor(info);

        // The cast assumes the loader chosen for this path is the CloudFileLoader registered in
        // registerLoaders under the cloud suffix.
        CloudFileLoader loader = (CloudFileLoader) assets.getLoader(TextFile.class, path);
        // The FileInfo carries the same asset info to the loader when the file is queued.
        FileInfo fileInfo = new FileInfo().withAssetInfo(info);
        CloudResolver resolver = loader.getResolver();

        // The file is queued from the resolver's callback, only when it reports true
        resolver.resolve(info, exists -> loadWhen(assets, path, fileInfo, exists));
    }

    /**
     * The shader asset name is only a key; the program is built from the fragment and vertex files
     * named in the parameters.
     */
    private static void loadShaders(Assets assets) {
        ShaderProgramLoader.ShaderProgramParameter parameters = new ShaderProgramLoader.ShaderProgramParameter();
        parameters.fragmentFile = "shaders/colorful.frag";
        parameters.vertexFile = "shaders/colorful.vert";

        assets.load("shaders/colorful.shader", ShaderProgram.class, parameters);
    }

    /**
     * Queues every texture TextureCatalog lists for each hero class except UNKNOWN.
     */
    private static void loadCreatureTextures(Assets assets) {
        for (HeroClass heroClass : HeroClass.values()) {
            if (heroClass == HeroClass.UNKNOWN) {
                continue;
            }

            for (String texturePath : TextureCatalog.texturesFor(heroClass)) {
                // Each texture gets its own new default TextureParameter, with no filters set
                // here.
                assets.load(texturePath, Texture.class, new TextureLoader.TextureParameter());
            }
        }
    }

    /**
     * Builds one sound list per Anim value except NONE, keyed by the Anim's number. For example,
     * an Anim numbered 4 maps to a one-entry table whose list holds
     * WeatherSoundPath.pathFor("weather", 4).
     */
    private static void loadWeatherSounds(Assets assets) {
        IntMap<ObjectMap<String, Array<String>>> sounds = new IntMap<>();
        for (Anim anim : Anim.values()) {
            // NONE gets no entry, so looking up its number in the table finds nothing.
            if (anim == Anim.NONE) {
                continue;
            }

            Array<String> files = Array.with(WeatherSoundPath.pathFor("weather", anim.getNumber()));
            ObjectMap<String, Array<String>> animSounds = new ObjectMap<>();
            animSounds.put("", files);
            sounds.put(anim.getNumber(), animSounds);
        }

        // The prebuilt table reaches WeatherSoundLoader only through its parameters, wrapped in
        // SoundEffects.
        assets.load("data/sound/weather/sounds", WeatherSounds.class,
            new WeatherSoundLoader.Parameters(new SoundEffects(sounds)));
    }

    /**
     * Queues only the Preloader assets for the locale, unlike queueAssets, which also queues the
     * skin, the background and everything else.
     */
    public static void loadCore(Assets assets, Language language) {
        Preloader.preload(assets, language.getLocale());
    }

    /**
     * Must run before any load call that depends on these loaders. Packaged files resolve through
     * the internal resolver. Cloud-backed loaders read through the local resolver and share one
     * CloudResolver built from assets and a base address.
     */
    public static void registerLoaders(Assets assets) {
        InternalFileHandleResolver internalResolver = new InternalFileHandleResolver();
        LocalFileHandleResolver localResolver = new LocalFileHandleResolver();
        String baseAddress = "https://cdn.example";
        CloudResolver resolver = new CloudResolver(assets, baseAddress);

        // Texture and Music each have a plain loader plus a cloud loader registered under a longer
        // suffix, cloud.png or cloud.mp3; TextFile has only the cloud loader.
        assets.setLoader(Texture.class, new TextureLoader(internalResolver));
        assets.setLoader(Texture.class, "cloud.png", new CloudTextureLoader(localResolver, resolver));
        // TexturePair and PairList come from bundle and font data loaders that read local files.
        assets.setLoader(TexturePair.class, new BundleLoader(localResolver));
        assets.setLoader(PairList.class, new FontDataLoader(localResolver));
        assets.setLoader(ParticleEffect.class, new ParticleLoader(internalResolver));

        // One loader per data type queued in queueAssets; items use ItemLoader for Inventory and
        // tiles use TileLoader for Bounds.
        assets.setLoader(AddonData.class, new AddonLoader(internalResolver));
        assets.setLoader(AreaData.class, new AreaLoader(internalResolver));
        assets.setLoader(AuraData.class, new AuraLoader(internalResolver));
        assets.setLoader(BodyData.class, new BodyLoader(internalResolver));
        assets.setLoader(CardData.class, new CardLoader(internalResolver));
        assets.setLoader(CutsceneData.class, new CutsceneLoader(internalResolver));
        assets.setLoader(ExplosionData.class, new ExplosionLoader(internalResolver));
        assets.setLoader(Inventory.class, new ItemLoader(internalResolver));
        assets.setLoader(MapData.class, new MapLoader(internalResolver));
        assets.setLoader(MonsterData.class, new MonsterLoader(internalResolver));
        assets.setLoader(MountData.class, new MountLoader(internalResolver));
        assets.setLoader(NpcData.class, new NpcLoader(internalResolver));
        assets.setLoader(OutfitData.class, new OutfitLoader(internalResolver));
        assets.setLoader(PetData.class, new PetLoader(internalResolver));
        assets.setLoader(ProjectileData.class, new ProjectileLoader(internalResolver));
        assets.setLoader(QuestCatalog.class, new QuestLoader(internalResolver));
        assets.setLoader(SpellData.class, new SpellLoader(internalResolver));
        assets.setLoader(StarterPackData.class, new StarterPackLoader(internalResolver));
        assets.setLoader(StoryDialogueData.class, new StoryDialogueLoader(internalResolver));
        assets.setLoader(StorylineData.class, new StorylineLoader(internalResolver));
        assets.setLoader(Bounds.class, new TileLoader(internalResolver));
        assets.setLoader(VehicleData.class, new VehicleLoader(internalResolver));
        assets.setLoader(WorldData.class, new WorldLoader(internalResolver));

        assets.setLoader(ClientVersion.class, new VersionInfoLoader(internalResolver));
        assets.setLoader(ServerInfo.class, new ServerInfoLoader(internalResolver));

        assets.setLoader(NameList.class, new NameListLoader(internalResolver));
        // The SoundEffects sets queued in queueAssets go through this loader, and the weather
        // table goes through WeatherSoundLoader.
        assets.setLoader(SoundEffects.class, new SoundEffectsLoader(internalResolver));
        assets.setLoader(WeatherSounds.class, new WeatherSoundLoader(internalResolver));
        assets.setLoader(Music.class, ".mp3", new MusicLoader(internalResolver));
        assets.setLoader(Music.class, "cloud.mp3", new CloudMusicLoader(localResolver, resolver));

        // The TextFile suffix is cloud followed by Platform.suffix(), and loadCloudFile relies on
        // its path selecting this loader.
        String suffix = Platform.suffix();
        CloudFileLoader fileLoader = new CloudFileLoader(localResolver, resolver);
        assets.setLoader(TextFile.class, "cloud" + suffix, fileLoader);
        // BitmapFont files use FontLoader, which receives the FontParameters built in
        // fontParameters.
        assets.setLoader(BitmapFont.class, new FontLoader(internalResolver));

        // Queued here, right after their loaders are set, rather than in queueAssets.
        assets.load("server", ServerInfo.class);
        assets.load("version", ClientVersion.class);
    }

}
