/*
 * Builds an item's details into a DetailsTable in a fixed order: a title row of an optional icon
 * and the localized name, then five stat rows. ValueLabelFactory computes the stat values from the
 * record and the stack, using the tier and comparison held by the options. Each call to build adds
 * its rows again, so calling it twice on one table repeats them.
 */
package ui.details;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.ItemText;
import app.data.ItemDefs.ItemRecord;
import app.proto.ItemProto.ItemStack;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * Fills a details table with the rows of one item stack: its icon and name, then one row for each
 * stat that has a value shown.
 */
public class WorldData {
    private final DetailsTable<?> table;
    private final ItemStack item;
    private final ItemRecord record;
    private final Assets assets;
    private final GameSettings settings;
    /**
     * Holds the two atlases searched for the icon, the tier and the comparison used for the
     * values.
     */
    private final WorldDataBuilder options;

    public WorldData(DetailsTable<?> table, ItemStack item, ItemRecord record, Assets assets, GameSettings settings,
                     WorldDataBuilder options) {
        this.table = table;
        this.item = item;
        this.record = record;
        this.assets = assets;
        this.settings = settings;
        this.options = options;
    }

    public void build() {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ItemDetails");
        Table title = new Table();
        // A missing icon leaves the title with the name alone.
        TextureRegion icon = findIcon();
        if (icon != null) {
            // The icon is drawn 34 by 34 with a 4 pixel gap before the name.
            title.add(new Image(icon)).size(34).padRight(4);
        }
        Label name = new Label(ItemText.localize(settings.getLanguage(), record.getName()), skin, "small");
        name.setName("nameLabel");
        // The name expands to fill the rest of the title row, aligned left.
        title.add(name).left().expandX();
        table.addFullRow(title);

        // Every value below is computed with this one factory, so the tier and the comparison
        // apply to all rows alike.
        ValueLabelFactory values = new ValueLabelFactory(options.getDiff(), options.getTier());
        // The rows keep this order: armor, attack, magic, bless, backpack slots.
        addRow("armor", values.armorValues(record, item), strings, skin);
        addRow("attack", values.attackValues(record, item), strings, skin);
        addRow("magic", values.magicValues(record, item), strings, skin);
        addRow("bless", values.blessValues(record, item), strings, skin);
        addRow("backpackSlots", values.backpackSlotValues(record, item), strings, skin);
    }

    /**
     * A row is added only when at least one of its values is shown.
     */
    private void addRow(String key, Array<StatValue> stats, LocalizedStrings strings, Skin skin) {
        Group row = StatValue.toGroup(stats, skin);
        // toGroup always returns a group, so an empty one is the sign that nothing is shown.
        if (row.getChildren().size > 0) {
            table.addRow(new Label(strings.get(key), skin, "small"), row);
        }
    }

    private TextureRegion findIcon() {
        // Icons are found by the record's id as text; for example, id 1203 looks up region "1203".
        String key = String.valueOf(record.getId());
        // An unset primary atlas counts the same as a region that isn't found.
        TextureRegion region = options.getPrimaryAtlas() == null ? null : options.getPrimaryAtlas().findRegion(key);
        // The secondary atlas is searched only when the primary gave nothing; if neither has the
        // region, the result is null.
        if (region == null && options.getSecondaryAtlas() != null) {
            region = options.getSecondaryAtlas().findRegion(key);
        }
        return region;
    }
}
