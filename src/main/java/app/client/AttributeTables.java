/*
 * Builds scene2d tables of small icons that summarise an item's upgrades, basic stats and break
 * state, drawing every image from the given Skin by region name. Both public builders create a
 * table named "attributesTable" and append one icon per positive upgrade or stat through addIcon,
 * in a fixed order: armor, magic, attack, bless, health, mana. The item-stack builder may also add
 * one energy status icon, whose region name energyRegionName assembles in a single static
 * StringBuilder. Because that builder is shared and cleared on each call, calls must not
 * interleave across threads.
 */
package app.client;

import app.data.ItemDefs.ItemRecord;
import proto.HotkeyData.HotkeyBinding;
import app.proto.ItemProto.ItemAttributes;
import app.proto.ItemProto.ItemStack;
import app.proto.ItemProto.ItemDefinition;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.Locale;

public class AttributeTables {

    /**
     * Reused by energyRegionName on every call; it is cleared before use, and toString returns the
     * finished name.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder();

    /**
     * The first icon in an empty table gets no left padding; each later icon gets -8, so adjacent
     * icons overlap slightly.
     */
    private static void addIcon(Table table, Image icon) {
        int left = 0;
        if (!table.getCells().isEmpty()) {
            left = -8;
        }
        table.add(icon).padLeft(left);
    }

    private static void addStatusIcon(ItemAttributes attributes, ItemRecord item, Table table, Skin skin) {
        // A broken item shows only the "broken" icon even if a break time is set; otherwise any
        // nonzero break time shows "will_break", and neither condition adds nothing.
        if (attributes.getBroken()) {
            addIcon(table, new Image(skin.getRegion(energyRegionName(item, "broken"))));
        } else if (attributes.getBreakTime() != 0L) {
            addIcon(table, new Image(skin.getRegion(energyRegionName(item, "will_break"))));
        }
    }

    /**
     * With no attributes on the binding, the named but empty table is returned, so callers always
     * get a table.
     */
    public static Table buildAttributesTable(HotkeyBinding button, Skin skin) {
        Table attributes = new Table();
        attributes.setName("attributesTable");
        if (!button.hasAttributes()) {
            return attributes;
        }
        ItemAttributes.Upgrades upgrades = button.getAttributes().getUpgrades();
        if (upgrades.getArmor() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_armor_simplified")));
        }
        if (upgrades.getMagic() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_magic_simplified")));
        }
        if (upgrades.getAttack() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_attack_simplified")));
        }
        if (upgrades.getBless() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_bless_simplified")));
        }
        ItemAttributes.BasicStats basic = button.getAttributes().getBasicStats();
        if (basic.getHealth() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_health_simplified")));
        }
        if (basic.getMana() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_mana_simplified")));
        }
        return attributes;
    }

    /**
     * Unlike the binding version, this assumes the stack's attributes are present and reads them
     * directly.
     */
    public static Table buildItemAttributesTable(ItemStack itemStack, ItemRecord item, Skin skin) {
        Table attributes = new Table();
        attributes.setName("attributesTable");
        ItemAttributes itemAttributes = itemStack.getAttributes();
        ItemAttributes.Upgrades upgrades = itemAttributes.getUpgrades();
        if (upgrades.getArmor() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_armor_simplified")));
        }
        if (upgrades.getMagic() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_magic_simplified")));
        }
        if (upgrades.getAttack() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_attack_simplified")));
        }
        if (upgrades.getBless() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_bless_simplified")));
        }
        ItemAttributes.BasicStats basic = itemAttributes.getBasicStats();
        if (basic.getHealth() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_health_simplified")));
        }
        if (basic.getMana() > 0) {
            addIcon(attributes, new Image(skin.getRegion("upgrade_mana_simplified")));
        }
        // Items whose mode is NONE get no status icon, since the region name is derived from the
        // mode.
        if (item.getDefinition().getMode() != ItemDefinition.ItemMode.NONE) {
            addStatusIcon(itemAttributes, item, attributes, skin);
        }
        return attributes;
    }

    /**
     * The mode's enum name is lower-cased with Locale.ROOT, so a mode named ABC with status
     * "broken" yields "energy_abc_broken" whatever the device locale.
     */
    private static String energyRegionName(ItemRecord item, String status) {
        String energyType = item.getDefinition().getMode().name().toLowerCase(Locale.ROOT);
        sharedBuilder.clear();
        sharedBuilder.append("energy_")
            .append(energyType)
            .append('_')
            .append(status);
        return sharedBuilder.toString();
    }

}
