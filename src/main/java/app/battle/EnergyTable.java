/*
 * Shows the player's energy as a vertical column of slot icons. build must run first: it creates
 * the table, attaches a details tooltip listener and fills the column with empty slots, one fewer
 * than the number of Placement.Slot values. refresh then reads the same table field, clears its
 * cells and rebuilds them from an ElementBalance of the current world.
 */
package app.battle;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.HudOverlay;
import app.context.GameContext;
import app.equipment.Equipment.Placement;
import ui.details.DetailsRefreshKt;
import ui.details.PlayerEnergyDetails;
import app.ui.ElementBalance;
import app.widgets.DetailsTooltip;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class EnergyTable {
    private final GameWorld state;
    private final GameContext assets;
    private final Assets context;
    private final GameSettings lookup;
    private Table table;

    public EnergyTable(GameWorld state, GameContext assets, Assets context, GameSettings lookup) {
        this.state = state;
        this.assets = assets;
        this.context = context;
        this.lookup = lookup;
    }

    private Stack createEnergyIcon(HudOverlay energy) {
        Stack stack = new Stack();
        stack.add(new Image(this.context.getSkin().getRegion("energy_slot")));
        // A null energy leaves just the empty slot frame; otherwise the energy's lower name picks
        // the overlay region.
        if (energy != null) {
            stack.add(new Image(this.assets.getData().sprites().getOthers().findRegion(energy.getLowerName())));
        }
        return stack;
    }

    private ElementBalance createEnergySupplier() throws Exception {
        return new ElementBalance(this.state);
    }

    private void addEnergyCells(HudOverlay energy, int numberToAdd) {
        for (int i = 0; i < numberToAdd; ++i) {
            Stack cell = this.createEnergyIcon(energy);
            // Each cell ends its row, so the cells stack vertically.
            this.table.add(cell).padBottom(1.0f).row();
        }
    }

    public Table build() {
        this.table = new Table();
        this.table.setName("energyTable");
        this.table.setTouchable(Touchable.enabled);

        // The details get a supplier instead of a balance, so a fresh ElementBalance is built each
        // time the supplier is called.
        PlayerEnergyDetails details = new PlayerEnergyDetails(this.state, this.context, this.assets.getData(), this.lookup, ()-> this.createEnergySupplier());
        DetailsTooltip detailsRefreshAction = DetailsRefreshKt.createDefaultAction(details);

        this.table.addListener(detailsRefreshAction);

        addEnergyCells(null, Placement.Slot.values().length - 1);

        return this.table;
    }


    public void refresh() {
        // clearChildren removes only the cells; the tooltip listener added in build stays on the
        // table.
        this.table.clearChildren();

        ElementBalance balance = new ElementBalance(this.state);

        // The order from top to bottom is light, dark and nature, then open slots.
        addEnergyCells(HudOverlay.ENERGY_LIGHT, balance.getLightCount());
        addEnergyCells(HudOverlay.ENERGY_DARK, balance.getDarkCount());
        addEnergyCells(HudOverlay.ENERGY_NATURE, balance.getNatureCount());
        addEnergyCells(null, balance.getOpenCount());
    }
}
