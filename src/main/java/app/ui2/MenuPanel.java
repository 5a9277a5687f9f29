package app.ui2;

import app.context.GameContext;
import app.panel.BasePanel;
import app.screen.InventoryPanel;
import app.ui.IconNotifier;
import app.ui.TutorialStates;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The column of menu icons for a view that may hold only some of the windows, such as the view of
 * a watched world: an icon stands for each window that the context holds, and none for a missing
 * one; without an inventory window, the inventory icon shows the watched character's
 * ({@link InventoryPanel}).
 */
public class MenuPanel extends app.ui2.BasePanel {
    private final IconNotifier buttonFactory;
    private Table rootTable;

    public MenuPanel(GameContext context, Stage stage, Stage secondaryStage) {
        super(context, stage, secondaryStage);
        buttonFactory = new IconNotifier(assets, worldData, eventBus, playerData);
    }

    @Override
    protected Actor createActor() {
        Table menuButtonsTable = new Table();
        menuButtonsTable.defaults().size(68);
        menuButtonsTable.setName("mainTable");
        BasePanel inventory = context.getWindows().getInventory();
        addIcon(menuButtonsTable, "inventory", inventory != null ? inventory : new InventoryPanel(context),
                ButtonId.INVENTORY_BUTTON_ID);
        addIcon(menuButtonsTable, "containers", context.getWindows().getContainers(), ButtonId.CONTAINERS_BUTTON_ID);
        menuButtonsTable.add().growY().row();
        addIcon(menuButtonsTable, "misc", context.getWindows().getMisc(), ButtonId.MISC_BUTTON_ID);

        rootTable = new Table();
        rootTable.setName("table");
        rootTable.add(menuButtonsTable).pad(8).width(68).growY().row();
        return rootTable;
    }

    private void addIcon(Table table, String key, BasePanel window, ButtonId button) {
        if (window != null) {
            table.add(buttonFactory.createIcon(key, window, button)).row();
        }
    }

    /**
     * Hides the column during tutorial steps and brings the icons' badges up to date.
     */
    public void refreshButtons() {
        rootTable.setVisible(!TutorialStates.isInTutorialStep(playerData.getPanelMode()));
        buttonFactory.refreshAll();
    }
}
