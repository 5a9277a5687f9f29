/*
 * Builds two parallel arrays, localized names and preview widgets, for every enabled pet, mount,
 * addon, outfit and card whose required premium tier is at or below the given threshold.
 * buildLists fills them in a fixed order (pets, mounts, addons, outfits, cards), so index i of the
 * names array matches index i of the widgets array. The arrays are never cleared, so a second call
 * to buildLists appends a second copy. The scales must be set before that call.
 */
package app.core;

import app.assets.AssetCatalog;

import app.data.GameData;

import app.data.ItemDefs.ItemRecord;

import app.data.PetCatalog.PetDefinition;

import app.proto.PetData.MountTemplate;
import app.data.ItemCatalog.AchievementDef;
import app.outfits.MountData.MonsterDef;

import app.data.CardTypes.Card;

import app.util.Language;

import app.proto.AppearanceData.AppearanceSpec;
import app.proto.Premium.Tier.PremiumState;

import app.client.AnimationFrames;
import app.client.GameSettings;
import app.client.ItemKeys;
import app.client.ItemText;
import app.client.OutfitFactory;

import app.ui.CreatureImageBuilder;
import app.ui.OutfitRenderer;

import game.hero.HeroProto.Hero.HeroClass;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

public class ItemListBuilder {

    private final GameData context;
    private final GameSettings settings;
    /**
     * The highest premium tier whose content is included.
     */
    private final PremiumState threshold;
    private final Array<String> names;
    private final Array<WidgetGroup> widgets;
    /**
     * Default scales are 0.5 for mounts and 1.0 for outfits and addons; they are read only when
     * buildLists creates its renderers.
     */
    private float mountScale;
    private float outfitScale;

    public ItemListBuilder(GameData context, GameSettings settings, PremiumState threshold) {
        this.context = context;
        this.settings = settings;
        this.threshold = threshold;
        names = new Array<>();
        widgets = new Array<>();
        mountScale = 0.5f;
        outfitScale = 1.0f;
    }

    /**
     * Compares the enum numbers: a threshold numbered 2 accepts tiers 0, 1 and 2 and rejects tier
     * 3.
     */
    private boolean isAtLeastTier(PremiumState tier) {
        return threshold.getNumber() >= tier.getNumber();
    }

    /**
     * Returns the builder's own array, so changes made by the caller affect later reads.
     */
    public Array<WidgetGroup> getWidgets() {
        return widgets;
    }

    public Array<String> getNames() {
        return names;
    }

    public ItemListBuilder setMountScale(float mountScale) {
        this.mountScale = mountScale;
        return this;
    }

    public ItemListBuilder setOutfitScale(float outfitScale) {
        this.outfitScale = outfitScale;
        return this;
    }

    public void buildLists() {
        Language language = settings.getLanguage();
        boolean correctMissingPixels = settings.isCorrectMissingPixels();
        CreatureImageBuilder creatureBuilder = new CreatureImageBuilder(context, mountScale, correctMissingPixels);
        OutfitRenderer outfitRenderer = new OutfitRenderer(context, outfitScale, correctMissingPixels);
        AssetCatalog creatureAssets = context.sprites().getPets();
        AssetCatalog itemAssets = context.sprites().getItems();
        // Sprite id to sprite index map
        IntIntMap spriteIndexes = new IntIntMap();
        // Only items that have a sprite are mapped; if two items share a sprite id, the later
        // one's index wins.
        for (ItemRecord itemDef : context.definitions().getItems().getAll()) {
            if (itemDef.hasSprite()) {
                spriteIndexes.put(itemDef.getSprite().getId(), itemDef.getSpriteIndex());
            }
        }
        for (PetDefinition pet : context.definitions().getPets().getAll()) {
            // The same enabled-and-tier filter guards each of the five loops, so both arrays skip
            // the same entries.
            if (!pet.getEnabled() || !isAtLeastTier(pet.getRequiredTier())) {
                continue;
            }
            names.add(ItemText.localize(language, pet.getName()));
            // The pet preview is made from the frames stored under the key built from the pet's
            // sprite id.
            Image image = AnimationFrames.createPreviewImage(new Array<>(creatureAssets.lookup(ItemKeys.buildKey(pet.getSpriteId(), false))));
            widgets.add(new Stack(image));
        }
        for (MountTemplate mount : context.definitions().getMounts().getAll()) {
            if (!mount.getEnabled() || !isAtLeastTier(mount.getRequiredTier())) {
                continue;
            }
            names.add(ItemText.localize(language, mount.getName()));
            // Mount previews are always drawn for the WARRIOR class.
            widgets.add(creatureBuilder.buildWithState(mount, HeroClass.WARRIOR));
        }
        for (AchievementDef addonDef : context.definitions().getAddons().getAll()) {
            if (!addonDef.getEnabled() || !isAtLeastTier(addonDef.getRequiredTier())) {
                continue;
            }
            names.add(ItemText.localize(language, addonDef.getName()));
            AppearanceSpec appearance = OutfitFactory.buildSimpleOutfit(addonDef.getLookId());
            widgets.add(outfitRenderer.createOutfitStack(appearance));
        }
        for (MonsterDef monster : context.definitions().getOutfits().getAll()) {
            if (!monster.getEnabled() || !isAtLeastTier(monster.getRequiredTier())) {
                continue;
            }
            names.add(ItemText.localize(language, monster.getName()));
            // Outfits use an item outfit built from the look id, while addons above use a simple
            // outfit.
            AppearanceSpec appearance = OutfitFactory.buildItemOutfit(monster.getLookId());
            widgets.add(outfitRenderer.createOutfitStack(appearance));
        }
        for (Card card : context.definitions().getCards().getAll()) {
            if (!card.getEnabled() || !isAtLeastTier(card.getRequiredTier())) {
                continue;
            }
            names.add(ItemText.localize(language, card.getName()));
            // The card's sprite key is turned into an item sprite index. A key missing from the
            // map gives 0, so region "0" is requested.
            TextureRegion region = itemAssets.findRegion(String.valueOf(spriteIndexes.get(card.getSpriteKey(), 0)));
            widgets.add(new Stack(new Image(region)));
        }
    }
}
