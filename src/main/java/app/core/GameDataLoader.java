/*
 * Builds the shared GameData once per holder. On the first call it pulls every definition file,
 * texture atlas and sound set from the Assets by path and type. It wires them into the
 * definitions, sprites, sounds and factories sections, then stores the result in the
 * MediaProvider. Later calls return the stored instance without touching Assets. The holder is
 * written only after every step has run, so an exception from any lookup leaves it empty and the
 * next call starts over.
 */
package app.core;

import app.audio.SoundLoader;

import app.cache.BadgeCache;

import app.client.IconLookup;

import app.data.GameData;
import app.media.MediaProvider;

import app.data.AddonData;
import app.data.AreaData;
import app.data.AuraData;
import app.data.BodyData;
import app.data.Bounds;
import app.data.CardData;
import app.data.QuestCatalog;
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
import app.data.SpellData;
import app.data.StarterPackData;
import app.data.StoryDialogueData;
import app.data.StorylineData;
import app.data.VehicleData;
import app.data.WorldData;

import app.factories.AnimationFactory;
import app.factories.DrawableFactory;
import app.factories.FontFactory;
import app.factories.ShaderFactory;

import app.music.MusicSet;

import app.assets.Assets;

import app.sound.WeatherSounds;

import app.assets.AssetCatalog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Loads game definitions, sprites, sounds and factories into the holder's GameData,
 * returning the already stored instance if there is one.
 */
public class GameDataLoader {

	public static GameData loadGameData(MediaProvider holder, Assets assets) {
		// Once the holder is set, this skips the whole load, so later changes to Assets do not
		// show up in the returned GameData.
		if (holder.get() != null) return holder.get();

		// Each definition is fetched by its path together with the class it is requested as. The
		// local names match the setters they feed below; for example, tiles.data is requested as
		// Bounds and passed to tiles().
		AddonData addonData = assets.get("data/addons.data", AddonData.class);
		AreaData areaData = assets.get("data/areas.data", AreaData.class);
		AuraData auraData = assets.get("data/auras.data", AuraData.class);
		BodyData bodyData = assets.get("data/bodys.data", BodyData.class);
		CardData cardData = assets.get("data/cards.data", CardData.class);
		CutsceneData cutsceneData = assets.get("data/cutscenes.data", CutsceneData.class);
		ExplosionData explosionData = assets.get("data/explosions.data", ExplosionData.class);
		Inventory inventory = assets.get("data/items.data", Inventory.class);
		MapData mapData = assets.get("data/maps.data", MapData.class);
		MonsterData monsterData = assets.get("data/monsters.data", MonsterData.class);
		MountData mountData = assets.get("data/mounts.data", MountData.class);
		NpcData npcData = assets.get("data/npcs.data", NpcData.class);
		OutfitData outfitData = assets.get("data/outfits.data", OutfitData.class);
		PetData petData = assets.get("data/pets.data", PetData.class);
		ProjectileData projectileData = assets.get("data/projectiles.data", ProjectileData.class);
		QuestCatalog quests = assets.get("data/quests.data", QuestCatalog.class);
		SpellData spellData = assets.get("data/spells.data", SpellData.class);
		StoryDialogueData storyData = assets.get("data/story_dialogues.data", StoryDialogueData.class);
		StorylineData storylineData = assets.get("data/storylines.data", StorylineData.class);
		Bounds tileData = assets.get("data/tiles.data", Bounds.class);
		VehicleData vehicleData = assets.get("data/vehicles.data", VehicleData.class);
		WorldData worldData = assets.get("data/worlds.data", WorldData.class);

		// Nine atlases are fetched. The three shared_ atlases are not tied to one sprite section;
		// they are split below by region-name prefixes.
		TextureAtlas effectsAtlas = assets.get("data/effects.atlas", TextureAtlas.class);
		TextureAtlas itemsAtlas = assets.get("data/items.atlas", TextureAtlas.class);
		TextureAtlas mapsAtlas = assets.get("data/maps.atlas", TextureAtlas.class);
		TextureAtlas spellsAtlas = assets.get("data/spells.atlas", TextureAtlas.class);
		TextureAtlas storyAtlas = assets.get("data/story_dialogues.atlas", TextureAtlas.class);
		TextureAtlas tilesAtlas = assets.get("data/tiles.atlas", TextureAtlas.class);
		TextureAtlas sharedCreaturesAtlas = assets.get("data/shared_creatures.atlas", TextureAtlas.class);
		TextureAtlas sharedPlayersAtlas = assets.get("data/shared_players.atlas", TextureAtlas.class);
		TextureAtlas sharedMiscsAtlas = assets.get("data/shared_miscs.atlas", TextureAtlas.class);

		// The new GameData is filled section by section and is not visible to other callers until
		// holder.set runs at the end.
		GameData gameData = new GameData();
		gameData.definitions()
				.addons(addonData).areas(areaData).auras(auraData).bodies(bodyData)
				.cards(cardData).cutscenes(cutsceneData).explosions(explosionData).items(inventory)
				.maps(mapData).monsters(monsterData).mounts(mountData).npcs(npcData)
				.outfits(outfitData).pets(petData).quests(quests).projectiles(projectileData)
				.spells(spellData).storyDialogues(storyData).storylines(storylineData).tiles(tileData)
				.vehicles(vehicleData).worlds(worldData);
		// Starter packs are looked up and assigned in their own statement on the same definitions
		// section, outside the chain above.
		gameData.definitions().starterPacks(assets.get("data/starter_packs.data", StarterPackData.class));

		// Guild badges come from a BadgeCache rather than an atlas. It is constructed with the
		// argument 16 and seeded with the default badge under the key default_guild_badge.
		BadgeCache guildBadgeDatas = new BadgeCache(16);
		guildBadgeDatas.put("default_guild_badge", IconLookup.getDefaultGuildBadge());

		// Catalogs built with a prefix are given a path inside a shared atlas; for example,
		// monsters and bosses both use shared_creatures, under monster/sprite/ and
		// monster/sprite_boss/ respectively. Catalogs without a prefix take a whole dedicated
		// atlas, such as items, maps or tiles.
		gameData.sprites()
				.auras(new AssetCatalog(sharedMiscsAtlas, "aura/sprite/"))
				.explosions(new AssetCatalog(sharedMiscsAtlas, "explosion/sprite/"))
				.extras(new AssetCatalog(sharedMiscsAtlas, "extra/sprite/"))
				.others(new AssetCatalog(sharedMiscsAtlas, "other/sprite/"))
				.flags(new AssetCatalog(sharedMiscsAtlas, "flag/sprite/"))
				.items(new AssetCatalog(itemsAtlas))
				.maps(new AssetCatalog(mapsAtlas))
				.minimapHints(new AssetCatalog(sharedMiscsAtlas, "minimap_hint/sprite/"))
				.monsters(new AssetCatalog(sharedCreaturesAtlas, "monster/sprite/"))
				.mounts(new AssetCatalog(sharedPlayersAtlas, "mount/sprite/"))
				.bosses(new AssetCatalog(sharedCreaturesAtlas, "monster/sprite_boss/"))
				.npcs(new AssetCatalog(sharedCreaturesAtlas, "npc/sprite/"))
				.npcActions(new AssetCatalog(sharedCreaturesAtlas, "npc/sprite_action/"))
				.outfits(new AssetCatalog(sharedPlayersAtlas, "outfit/sprite/"))
				.outfitsAttacking(new AssetCatalog(sharedPlayersAtlas, "outfit/sprite_attacking/"))
				.outfitsMounted(new AssetCatalog(sharedPlayersAtlas, "outfit/sprite_mounted/"))
				.pets(new AssetCatalog(sharedCreaturesAtlas, "pet/sprite/"))
				.projectiles(new AssetCatalog(sharedMiscsAtlas, "projectile/sprite/"))
				.spells(new AssetCatalog(spellsAtlas))
				.storyDialogues(new AssetCatalog(storyAtlas))
				.tiles(new AssetCatalog(tilesAtlas))
				.effects(new AssetCatalog(effectsAtlas))
				.weather(new AssetCatalog(sharedMiscsAtlas, "weather/sprite/"))
				.guildBadges(guildBadgeDatas)
				.emojis(new AssetCatalog(sharedMiscsAtlas, "emoji/sprite/"))
				.addons(new AssetCatalog(sharedPlayersAtlas, "addon/sprite/"))
				.addonsAttacking(new AssetCatalog(sharedPlayersAtlas, "addon/sprite_attacking/"))
				.addonsMounted(new AssetCatalog(sharedPlayersAtlas, "addon/sprite_mounted/"))
				.bodies(new AssetCatalog(sharedPlayersAtlas, "body/sprite/"))
				.bodiesAttacking(new AssetCatalog(sharedPlayersAtlas, "body/sprite_attacking/"))
				.bodiesMounted(new AssetCatalog(sharedPlayersAtlas, "body/sprite_mounted/"))
				.vehicles(new AssetCatalog(sharedCreaturesAtlas, "vehicle/sprite/"));

		// Six sound sets are fetched directly as WeatherSounds objects, whatever their category.
		// Extras and music come from SoundLoader helpers that are handed the same Assets.
		WeatherSounds projectileSounds = assets.get("data/sound/projectile/sounds", WeatherSounds.class);
		WeatherSounds explosionSounds = assets.get("data/sound/explosion/sounds", WeatherSounds.class);
		WeatherSounds itemSounds = assets.get("data/sound/item/sounds", WeatherSounds.class);
		WeatherSounds tileSounds = assets.get("data/sound/tile/sounds", WeatherSounds.class);
		WeatherSounds weatherSounds = assets.get("data/sound/weather/sounds", WeatherSounds.class);
		WeatherSounds npcSounds = assets.get("data/sound/npc/sounds", WeatherSounds.class);
		WeatherSounds extraSounds = SoundLoader.loadExtraSounds(assets);
		MusicSet musics = SoundLoader.loadMusics(assets);
		gameData.sounds()
				.projectiles(projectileSounds)
				.explosions(explosionSounds)
				.extras(extraSounds)
				.weather(weatherSounds)
				.items(itemSounds)
				.tiles(tileSounds)
				.npcs(npcSounds)
				.musics(musics);

		// Each factory is constructed with the same Assets instance used for the lookups above.
		gameData.factories().drawables(new DrawableFactory(assets))
				.shaders(new ShaderFactory(assets))
				.animations(new AnimationFactory(assets))
				.fonts(new FontFactory(assets));

		// Storing before returning makes every later call take the early return at the top and get
		// this same instance.
		holder.set(gameData);
		return gameData;
	}
}
