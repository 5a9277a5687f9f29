/*
 * Turns a benefit type plus its BenefitData into three things: a display actor, an icon wrapped as
 * a WidgetGroup, and a localized description. For coin and premium kinds it also applies the grant
 * to an account's wallet. Each public method switches over BenefitType. The fixed kinds use
 * built-in amounts (500 coins, 31 days), while the custom kinds read the matching grant field of
 * BenefitData. Mount, addon and outfit images are drawn at scales set through chained setters,
 * which default to 0.5 and 1.0, so the setters must be called before actors are created. Names
 * come from the game data's definitions and are localized with the settings' language.
 */
package app.core;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.data.GameData;

import app.assets.Assets;

import app.session.CoinWallet;
import app.session.AccountSession;

import app.assets.AssetCatalog;

import app.proto.ItemProto.ItemStack;
import app.proto.BenefitTemplate.BenefitData;
import app.proto.BenefitTemplate.Kind.BenefitType;

import app.data.GameDataProto.LocalizedText;

import app.proto.PetData.MountTemplate;

import app.client.ActorTint;
import app.client.AnimationFrames;
import app.client.GameSettings;
import app.client.ItemText;
import app.client.OutfitFactory;
import app.client.RewardCalculator;

import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui.CreatureImageBuilder;
import app.ui.OutfitRenderer;
import app.ui.TileStackFactory;

import game.hero.HeroProto.Hero.HeroClass;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.StringBuilder;

public class BenefitActorFactory {

    private final Assets uiContext;
    /**
     * Supplies the display language and the missing-pixel correction flag passed to every
     * renderer.
     */
    private final GameSettings textProvider;
    private final GameData session;
    /**
     * Read only when premium days are granted, to compute the new expiry.
     */
    private final Clock clock;
    private float mountScale;
    private float outfitScale;

    public BenefitActorFactory(Assets uiContext, GameSettings textProvider, GameData session) {
        // Uses a fresh Clock; the package-private constructor lets another clock be supplied
        // instead.
        this(uiContext, textProvider, session, new Clock());
    }

    /**
     * The parameter named textProvider is the account session, not the field. Used for the
     * non-transferable share of COINS_CUSTOM, which goes through addCoins with a null second
     * argument.
     */
    private void grantReputation(AccountSession textProvider, int reputation) {
        textProvider.getWallet().addCoins(reputation, null);
    }

    private void grantPremiumDays(AccountSession textProvider, int days) {
        CoinWallet wallet = textProvider.getWallet();
        long currentExpiry = wallet.getPremiumExpiry();
        // RewardCalculator.computeExpiry gets the clock, the stored expiry and the day count, and
        // its result replaces the stored expiry.
        long newExpiry = RewardCalculator.computeExpiry(clock, currentExpiry, days);
        wallet.setPremiumExpiry(newExpiry);
    }

    private void grantShopCoins(AccountSession textProvider, int shopCoins) {
        // Used for TRANSFERABLE_COINS_500 and for the transferable share of COINS_CUSTOM.
        textProvider.getWallet().addTransferableCoins(shopCoins);
    }

    private Actor createAddonStack(int addonId) {
        boolean correctMissingPixels = textProvider.isCorrectMissingPixels();
        // A new OutfitRenderer is built on every call, so it picks up the current outfitScale and
        // pixel flag. Addons use a simple outfit, while createOutfitStack uses an item outfit.
        Actor image = new OutfitRenderer(session, outfitScale, correctMissingPixels).createOutfitStack(OutfitFactory.buildSimpleOutfit(addonId));
        // The actor names set by these builders let a parent find the actor through findActor.
        image.setName("addonStack");
        return image;
    }

    private Actor createAuraTable(int auraId) {
        Table table = new Table();
        // Aura tiles sit in a fixed 34 by 34 cell.
        table.add(TileStackFactory.createStack(auraId, session)).size(34);
        table.setName("auraTable");
        return table;
    }

    private Actor createCardStack(int cardId) {
        // Cards are shown as a one-count item stack with both count and badge options switched on.
        ItemStack item = ItemStack.newBuilder()
                .setItemId(cardId)
                .setCount(1)
                .build();
        ItemWidgetOptions options = new ItemWidgetOptions()
                .setShowCount(true)
                .setShowBadge(true);
        Actor image = ItemStackFactory.createItemStack(item, textProvider, uiContext, session, options);
        image.setName("cardItemStack");
        return image;
    }

    private Actor createInventoryItem(ItemStack item) {
        ItemWidgetOptions options = new ItemWidgetOptions()
                .setShowCount(true)
                .setShowBadge(true);
        Actor image = ItemStackFactory.createItemStack(item, textProvider, uiContext, session, options);
        image.setName("itemStack");
        return image;
    }

    private Actor createMountStack(int mountId) {
        MountTemplate mount = session.definitions().getMounts().get(mountId);
        // Mount previews are always drawn for the WARRIOR class.
        HeroClass heroClass = HeroClass.WARRIOR;
        boolean correctMissingPixels = textProvider.isCorrectMissingPixels();
        Actor image = new CreatureImageBuilder(session, mountScale, correctMissingPixels).buildWithState(mount, heroClass);
        image.setName("mountStack");
        return image;
    }

    private Actor createOutfitStack(int outfitId) {
        boolean correctMissingPixels = textProvider.isCorrectMissingPixels();
        Actor image = new OutfitRenderer(session, outfitScale, correctMissingPixels).createOutfitStack(OutfitFactory.buildItemOutfit(outfitId));
        image.setName("outfitStack");
        return image;
    }

    private Actor createPetImage(int petId) {
        AssetCatalog creatureAssets = session.sprites().getPets();
        // The pet's preview image is built from the catalog region for that pet id.
        Actor image = AnimationFrames.createPreviewImage(creatureAssets.getRegion(petId));
        image.setName("petImage");
        return image;
    }

    private Actor createPremiumDaysLabel(int value) {
        Skin skin = uiContext.getSkin();
        Actor label = new Label(getPremiumDaysText(value), skin, "small");
        label.setName("premiumDaysLabel");
        // The label comes back tinted ivory, in the "small" style.
        return ActorTint.tintIvory(label);
    }

    private Actor createReputationCoinsActor(int reputationCoins) {
        return CoinDisplayFactory.createCoinsActor(reputationCoins, uiContext, CoinType.REPUTATION_COINS);
    }

    private Actor createShopCoinsActor(int shopCoins) {
        return CoinDisplayFactory.createCoinsActor(shopCoins, uiContext, CoinType.SHOP_COINS);
    }

    /**
     * Adds a caption row and a coin row for each amount above zero. With 300 and 0 the table holds
     * two rows; with both at zero it is empty.
     */
    private Actor createCoinsBenefitTable(int transferableShopCoins, int nonTransferableShopCoins) {
        LocalizedStrings strings = new LocalizedStrings(uiContext, "BenefitActor");
        Skin skin = uiContext.getSkin();
        Table table = new Table();
        if (transferableShopCoins > 0) {
            table.add(new Label(strings.get("transferableShopCoins"), skin, "small")).row();
            table.add(createShopCoinsActor(transferableShopCoins)).row();
        }
        if (nonTransferableShopCoins > 0) {
            table.add(new Label(strings.get("nonTransferableShopCoins"), skin, "small")).row();
            table.add(createShopCoinsActor(nonTransferableShopCoins)).row();
        }
        return table;
    }

    /**
     * Chooses the icon shown by createBenefitWidget. Coin and premium kinds use skin regions, and
     * items and cards use the item-sprite region named by the decimal id, so item 42 looks up
     * "42". Any type not listed ends at the empty Actor.
     */
    private Actor createBenefitIcon(BenefitType benefit, BenefitData data) {
        switch (benefit) {
            case TRANSFERABLE_COINS_500:
            case COINS_CUSTOM:
                return new Image(uiContext.getSkin().getRegion("icon_kakele_coins"));
            case PREMIUM_DAYS_31:
            case PREMIUM_DAYS_CUSTOM:
                return new Image(uiContext.getSkin().getRegion("icon_buy_premium"));
            case ADD_ITEM_TO_BANK:
                ItemStack itemStack = data.getItemGrant().getValue();
                // Only the item id is used here; the stack's count does not appear in the icon.
                return new Image(session.sprites().getItems().findRegion(String.valueOf(itemStack.getItemId())));
            case ADD_MOUNT:
                return createMountStack(data.getMountGrant().getValue());
            case ADD_PET:
                return createPetImage(data.getPetGrant().getValue());
            case ADD_OUTFIT:
                return createOutfitStack(data.getOutfitGrant().getValue());
            case REPUTATION_COINS:
                return new Image(uiContext.getSkin().getRegion("icon_reputation_coins"));
            case ADD_ADDON:
                return createAddonStack(data.getAddonGrant().getValue());
            case ADD_CARD_TO_ALBUM:
                int cardId = data.getCardGrant().getValue();
                return new Image(session.sprites().getItems().findRegion(String.valueOf(cardId)));
            case ADD_AURA:
                return createAuraTable(data.getAuraGrant().getValue());
        }
        return new Actor();
    }

    private String getAddonName(int addonId) {
        LocalizedText nameKey = session.definitions().getAddons().get(addonId).getName();
        return ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getAuraName(int auraId) {
        LocalizedText nameKey = session.definitions().getAuras().get(auraId).getName();
        return ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getCardName(int cardId) {
        LocalizedText nameKey = session.definitions().getItems().get(cardId).getName();
        return ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getItemName(ItemStack itemStack) {
        LocalizedText nameKey = session.definitions().getItems().get(itemStack.getItemId()).getName();
        // Prefixes the count, so a stack of 3 is described as "3x " followed by the localized
        // name.
        return itemStack.getCount() + "x " + ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getMountName(int mountId) {
        LocalizedText nameKey = session.definitions().getMounts().get(mountId).getName();
        return ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getNonTransferableCoinsText(int nonTransferableShopCoins) {
        LocalizedStrings strings = new LocalizedStrings(uiContext, "BenefitActor");
        // The caption and the grouped number are joined by one space.
        return Formatter.format("%s %s", strings.get("nonTransferableShopCoins"), Formatter.formatNumber(nonTransferableShopCoins));
    }

    /**
     * Outfit names are read from the monster definitions, keyed by the outfit grant's id.
     */
    private String getOutfitName(int monsterId) {
        LocalizedText nameKey = session.definitions().getMonsters().get(monsterId).getName();
        return ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getPetName(int petId) {
        LocalizedText nameKey = session.definitions().getPets().get(petId).getName();
        return ItemText.localize(textProvider.getLanguage(), nameKey);
    }

    private String getPremiumDaysText(int days) {
        LocalizedStrings strings = new LocalizedStrings(uiContext, "BenefitActor");
        // The "premiumDays" string is itself the format pattern, and it receives the day count.
        return Formatter.format(strings.get("premiumDays"), days);
    }

    private String getReputationCoinsText(int reputationCoins) {
        LocalizedStrings strings = new LocalizedStrings(uiContext, "BenefitActor");
        return Formatter.format(strings.get("reputationCoins"), Formatter.formatNumber(reputationCoins));
    }

    /**
     * Joins the two parts with a space only when both are present. With 100 and 0 only the
     * transferable text is returned, and with both at zero the result is an empty string.
     */
    private String getCoinsText(int transferableShopCoins, int nonTransferableShopCoins) {
        StringBuilder text = new StringBuilder();
        if (transferableShopCoins > 0) {
            text.append(getTransferableCoinsText(transferableShopCoins));
        }
        if (nonTransferableShopCoins > 0) {
            if (!text.isEmpty()) {
                text.append(' ');
            }
            String nonTransferableShopCoinsText = getNonTransferableCoinsText(nonTransferableShopCoins);
            text.append(nonTransferableShopCoinsText);
        }
        return text.toString();
    }

    private String getTransferableCoinsText(int coins) {
        LocalizedStrings strings = new LocalizedStrings(uiContext, "BenefitActor");
        return Formatter.format("%s %s", strings.get("transferableShopCoins"), Formatter.formatNumber(coins));
    }

    /**
     * Icons that are already groups (Table, Stack) come back as they are; anything else, such as a
     * plain Image, is wrapped in a Stack so callers always get a layout group.
     */
    public WidgetGroup createBenefitWidget(BenefitType benefitType, BenefitData data) {
        Actor image = createBenefitIcon(benefitType, data);
        if (image instanceof WidgetGroup) {
            return (WidgetGroup) image;
        }
        return new Stack(image);
    }

    public BenefitActorFactory setMountScale(float mountScale) {
        this.mountScale = mountScale;
        return this;
    }

    public BenefitActorFactory setOutfitScale(float outfitScale) {
        this.outfitScale = outfitScale;
        return this;
    }

    /**
     * Only the coin and premium kinds change the account. Item, mount, pet, outfit, addon, card
     * and aura grants reach the default branch and do nothing here. The parameter session is the
     * account session, not the game-data field.
     */
    public void grantBenefit(BenefitType benefitType, BenefitData data, AccountSession session) {
        switch (benefitType) {
            case TRANSFERABLE_COINS_500:
                grantShopCoins(session, 500);
                break;
            case COINS_CUSTOM:
                // The two halves go to different wallet calls: transferable coins through
                // addTransferableCoins, non-transferable coins through addCoins.
                int transferCoins = data.getCoinsGrant().getTransferableCoins();
                int nontransferCoins = data.getCoinsGrant().getNonTransferableCoins();
                grantShopCoins(session, transferCoins);
                grantReputation(session, nontransferCoins);
                break;
            case PREMIUM_DAYS_31:
                grantPremiumDays(session, 31);
                break;
            case PREMIUM_DAYS_CUSTOM:
                grantPremiumDays(session, data.getPremiumDaysGrant().getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Unlike createBenefitIcon, this shows amounts for coins and a day-count label for premium,
     * and it shows items and cards as full item stacks with count and badge.
     */
    public Actor createBenefitActor(BenefitType benefitType, BenefitData data) {
        switch (benefitType) {
            case TRANSFERABLE_COINS_500:
                return createShopCoinsActor(500);
            case COINS_CUSTOM:
                int transferCoins = data.getCoinsGrant().getTransferableCoins();
                int nonTransferCoins = data.getCoinsGrant().getNonTransferableCoins();
                return createCoinsBenefitTable(transferCoins, nonTransferCoins);
            case PREMIUM_DAYS_31:
                return createPremiumDaysLabel(31);
            case PREMIUM_DAYS_CUSTOM:
                return createPremiumDaysLabel(data.getPremiumDaysGrant().getValue());
            case ADD_ITEM_TO_BANK:
                ItemStack itemStack = data.getItemGrant().getValue();
                return createInventoryItem(itemStack);
            case ADD_MOUNT:
                return createMountStack(data.getMountGrant().getValue());
            case ADD_PET:
                return createPetImage(data.getPetGrant().getValue());
            case ADD_OUTFIT:
                return createOutfitStack(data.getOutfitGrant().getValue());
            case REPUTATION_COINS:
                // Reputation shows the granted amount, whereas the icon path shows only the
                // reputation coin image.
                int reputationCoins = data.getReputationGrant().getValue();
                return createReputationCoinsActor(reputationCoins);
            case ADD_ADDON:
                return createAddonStack(data.getAddonGrant().getValue());
            case ADD_CARD_TO_ALBUM:
                return createCardStack(data.getCardGrant().getValue());
            case ADD_AURA:
                return createAuraTable(data.getAuraGrant().getValue());
        }
        // Reached by any type the switch does not list.
        return new Actor();
    }

    public String describeBenefit(BenefitType benefitType, BenefitData data) {
        switch (benefitType) {
            case TRANSFERABLE_COINS_500:
                return getTransferableCoinsText(500);
            case COINS_CUSTOM:
                int transferCoins = data.getCoinsGrant().getTransferableCoins();
                int nontransferCoins = data.getCoinsGrant().getNonTransferableCoins();
                return getCoinsText(transferCoins, nontransferCoins);
            case PREMIUM_DAYS_31:
                return getPremiumDaysText(31);
            case PREMIUM_DAYS_CUSTOM:
                return getPremiumDaysText(data.getPremiumDaysGrant().getValue());
            case ADD_ITEM_TO_BANK:
                return getItemName(data.getItemGrant().getValue());
            case ADD_MOUNT:
                return getMountName(data.getMountGrant().getValue());
            case ADD_PET:
                return getPetName(data.getPetGrant().getValue());
            case ADD_OUTFIT:
                return getOutfitName(data.getOutfitGrant().getValue());
            case REPUTATION_COINS:
                return getReputationCoinsText(data.getReputationGrant().getValue());
            case ADD_ADDON:
                return getAddonName(data.getAddonGrant().getValue());
            case ADD_CARD_TO_ALBUM:
                return getCardName(data.getCardGrant().getValue());
            case ADD_AURA:
                return getAuraName(data.getAuraGrant().getValue());
        }
        // Placeholder text for any type the switch does not list.
        return "?";
    }

    BenefitActorFactory(Assets uiContext, GameSettings textProvider, GameData session, Clock clock) {
        this.uiContext = uiContext;
        this.textProvider = textProvider;
        this.session = session;
        this.clock = clock;
        // Default scales: mounts at half size, outfits and addons at full size.
        mountScale = 0.5f;
        outfitScale = 1.0f;
    }
}
