/*
 * Fills a host details table with the rows for one market listing. build adds, in order: the
 * offer's name, the total count, the price per count, a gold or coin icon and the creation date.
 * If the listing carries an item, it then adds stat or upgrade rows and an "owned" note. Item
 * names and upgrade flags come from the item definitions in GameData, looked up by item id.
 */
package ui.details;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.GameSettings;
import app.client.ItemStackRules;
import app.client.ItemText;

import app.proto.ItemProto;
import app.proto.MarketMessages;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.assets.Assets;

import app.data.ItemDefs;

import app.data.GameData;

/**
 * Not a table itself. It only appends rows to the panel it was given, so several builders could
 * write into one panel.
 */
class MarketEntryDetails {
    private final DetailsTable<?> panel;
    private final Assets context;
    private final GameSettings resources;
    private final GameData gameData;
    /**
     * Supplies "now" for formatting the creation date. The package-private constructor lets a
     * different Clock be passed in.
     */
    private final Clock formatter;

    /**
     * Uses a new Clock. Note that this constructor takes the GameData and GameSettings arguments
     * in the opposite order from the full constructor below.
     */
    MarketEntryDetails(
        DetailsTable<?> panel, Assets context, GameData gameData,
        GameSettings resources
    ) {
        this(panel, context, resources, gameData, new Clock());
    }

    // Adds the titled row only when the group ended up with visible values.
    private void addRowGroup(
        String textKey, Array<StatValue> rows, Skin skin,
        LocalizedStrings strings
    ) {
        Group row = StatValue.toGroup(rows, skin);

        if (row.getChildren().size > 0)
            panel.addRow(new Label(strings.get(textKey), skin, "small"), row);
    }

    /**
     * Adds one titled row each for attack, armor, magic and bless upgrades. Each stat is its own
     * group, so addRowGroup drops exactly the ones whose group comes out empty, while the others
     * still appear.
     */
    private void addUpgradeRows(ItemProto.ItemStack stack) {
        var skin = context.getSkin();
        var strings = new LocalizedStrings(context, "MarketEntryDetails");
        var upgrades = stack.getAttributes().getUpgrades();
        var attack =
            new StatValue()
                .value(upgrades.getAttack())
                .name("upgradedAttackValueLabel");
        var armor =
            new StatValue()
                .value(upgrades.getArmor())
                .name("upgradedArmorValueLabel");
        var magic =
            new StatValue()
                .value(upgrades.getMagic())
                .name("upgradedMagicValueLabel");
        var bless =
            new StatValue()
                .value(upgrades.getBless())
                .name("blessValueLabel");

        addRowGroup(
            "upgradedAttack",
            Array.with(attack),
            skin, strings
        );
        addRowGroup(
            "upgradedArmor",
            Array.with(armor),
            skin, strings
        );
        addRowGroup(
            "upgradedMagic",
            Array.with(magic),
            skin, strings
        );
        addRowGroup(
            "bless",
            Array.with(bless),
            skin, strings
        );
    }

    /**
     * Same pattern as addUpgradeRows, but for the health and mana basic stats.
     */
    private void addStatRows(ItemProto.ItemStack stack) {
        var skin = context.getSkin();
        var strings = new LocalizedStrings(context, "MarketEntryDetails");
        var vitals = stack.getAttributes().getBasicStats();
        var health =
            new StatValue()
                .value(vitals.getHealth())
                .name("upgradedHealthValueLabel");
        var mana =
            new StatValue()
                .value(vitals.getMana())
                .name("upgradedManaValueLabel");

        addRowGroup(
            "upgradedHealth",
            Array.with(health),
            skin, strings
        );
        addRowGroup(
            "upgradedMana",
            Array.with(mana),
            skin, strings
        );
    }

    /**
     * A coin offer gets the fixed "shopCoin" text. Any other offer shows the localized name of the
     * item definition found by the stack's item id.
     */
    private String describePrice(
        MarketMessages.CurrencyStack price,
        LocalizedStrings strings
    ) {
        if (price.getCoinOffer())
            return strings.get("shopCoin");

        ItemProto.ItemStack item = price.getItem();
        ItemDefs.ItemRecord record =
            gameData.definitions().getItems().get(item.getItemId());

        return ItemText.localize(
            resources.getLanguage(), record.getName()
        );
    }

    /**
     * Rows are appended to the panel in the order they are built here, so moving a block changes
     * the on-screen order.
     */
    void build(MarketMessages.CurrencyStack price) {
        Skin skin = context.getSkin();
        LocalizedStrings strings = new LocalizedStrings(context, "MarketEntryDetails");
        Label priceLabel = new Label(describePrice(price, strings), skin, "small");
        priceLabel.setName("nameLabel");
        panel.addFullLabelRow(priceLabel);

        // The count comes from ItemStackRules.totalCount over the whole offer, not from the stack
        // field alone.
        Label countValue =
            new Label(
                Formatter.formatNumber(ItemStackRules.totalCount(price)),
                skin, "small"
            );
        countValue.setName("countLabel");
        panel.addLabelRow(
            new Label(strings.get("count"), skin, "small"),
            countValue
        );

        // A single flag picks both the price value and the icon, so they always match. For
        // example, an offer with a gold price of 500 shows "500" next to icon_gold. Without a gold
        // price, the coin price and the coin icon are used.
        boolean isGold =
            price.hasGoldPrice();
        long value =
            isGold ? price.getGoldPrice() : price.getCoinPrice();
        Label valueLabel =
            new Label(Formatter.formatNumber(value), skin, "small");
        valueLabel.setName("pricePerCountLabel");

        panel.addLabelRow(
            new Label(strings.get("pricePerCount"), skin, "small"),
            valueLabel
        );

        TextureRegion region = skin.getRegion(
            isGold ? "icon_gold" : "icon_kakele_coins"
        );
        Image image = new Image(region);
        // The icon sits in its own table with expandX().right(), which pushes it to the right edge
        // of the value column.
        Table rightTable = new Table();
        rightTable.add(image).expandX().right();

        panel.addRow(
            new Label(strings.get("coinType"), skin, "small"),
            rightTable
        );

        // The creation time is formatted relative to the current time from the clock.
        String formattedDate =
            DateFormatter.format(price.getCreatedAt(), formatter.now());
        Label createdLabel = new Label(formattedDate, skin, "small");
        createdLabel.setName("createdAtLabel");

        panel.addLabelRow(
            new Label(strings.get("createdAt"), skin, "small"),
            createdLabel
        );

        // Offers without an item stop here, after the five common rows.
        if (!price.hasItem())
            return;

        ItemProto.ItemStack stack = price.getItem();
        ItemDefs.ItemRecord record =
            gameData.definitions().getItems().get(stack.getItemId());

        // Vital upgrades win: an item flagged for both kinds shows only the health and mana rows.
        if (record.hasVitalUpgrades())
            addStatRows(stack);
        else if (record.hasAttackUpgrades())
            addUpgradeRows(stack);

        // The ivory "owned" note appears only when the stack's owned count is nonzero.
        if (stack.getAttributes().getOwnedCount() != 0) {
            Label owned =
                ActorTint.tintIvory(
                    new Label(strings.get("ownedItem"), skin, "small")
                );
            owned.setName("ownedItemLabel");
            panel.addFullLabelRow(owned);
        }
    }

    /**
     * Full constructor. It only stores its arguments; no rows are built until build is called.
     */
    MarketEntryDetails(
        DetailsTable<?> panel, Assets context, GameSettings resources,
        GameData gameData, Clock formatter
    ) {
        this.panel = panel;
        this.context = context;
        this.resources = resources;
        this.gameData = gameData;
        this.formatter = formatter;
    }
}
