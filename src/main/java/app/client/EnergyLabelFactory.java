/*
 * Builds a right-aligned UI row that names an item's energy mode, followed by the matching HUD
 * icon in parentheses for every mode except NONE. The text comes from the label loader and the
 * icon region name from energyOf, so any non-NONE mode that energyOf does not map makes create
 * throw.
 */
package app.client;

import app.assets.AssetCatalog;
import app.proto.ItemProto.ItemDefinition.ItemMode;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class EnergyLabelFactory {

    public static Table create(ItemMode energy, ProtoTypeLabelLoader labels, Skin skin, AssetCatalog assets) {
        Label primary = new Label(labels.getLabel(energy), skin, "small");
        primary.setName("energyLabel");

        Table row = new Table();
        row.add(primary).expandX().right();

        if (energy != ItemMode.NONE) {
            row.add(new Label(" (", skin, "small"));
            row.add(new Image(assets.findRegion(energyOf(energy).getLowerName())));
            row.add(new Label(")", skin, "small"));
        }
        return row;
    }

    public static HudOverlay energyOf(ItemMode energy) {
        return switch (energy) {
            case DARK -> HudOverlay.ENERGY_DARK;
            case LIGHT -> HudOverlay.ENERGY_LIGHT;
            case NATURE -> HudOverlay.ENERGY_NATURE;
            // Reached by any mode other than DARK, LIGHT and NATURE, including NONE, which create
            // never passes here.
            default -> throw new IllegalStateException("Unsupported energy: " + energy);
        };
    }
}
