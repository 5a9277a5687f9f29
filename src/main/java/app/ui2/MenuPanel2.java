/*
 * Builds the main menu column: four icon buttons, each made by an IconNotifier and tied to a
 * window or tab from the context, stacked top to bottom as inventory, containers, shop, then misc.
 * An empty growing cell sits before the misc button, so that button is pushed to the bottom of the
 * column. refresh hides the whole column while the player is in a tutorial step and has the
 * notifier refresh every icon it created.
 */
package app.ui2;

import app.context.GameContext;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import app.screen.ShopMenuTab;
import app.ui.IconNotifier;
import app.ui.TutorialStates;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class MenuPanel2 extends BasePanel {
    private Table rootTable;

    private final IconNotifier buttonFactory;

    public MenuPanel2(GameContext context, Stage worldStage, Stage uiStage) {
        super(context, worldStage, uiStage);
        buttonFactory = new IconNotifier(assets, worldData, eventBus, playerData);
    }

    @Override
    protected Actor createActor() {
        Table menuButtonsTable = new Table();
        // Every cell defaults to 68 by 68; the outer cell at creation of rootTable uses the same
        // width, so the column fits the buttons exactly.
        menuButtonsTable.defaults().size(68);
        menuButtonsTable.setName("mainTable");

        Actor inventoryButton = buttonFactory.createIcon(
                "inventory",
                context.getWindows().getInventory(),
                ButtonId.INVENTORY_BUTTON_ID);

        Actor shopButton = buttonFactory.createIcon(
                "shop",
                new ShopMenuTab(context),
                ButtonId.SHOP_BUTTON_ID);

        Actor containersButton = buttonFactory.createIcon(
                "containers",
                context.getWindows().getContainers(),
                ButtonId.CONTAINERS_BUTTON_ID);

        Actor settingsButton = buttonFactory.createIcon(
                "misc",
                context.getWindows().getMisc(),
                ButtonId.MISC_BUTTON_ID);

        menuButtonsTable.add(inventoryButton).row();
        menuButtonsTable.add(containersButton).row();
        menuButtonsTable.add(shopButton).row();
        // Empty cell that takes all spare height, pushing the settings button to the bottom.
        menuButtonsTable.add().growY().row();
        menuButtonsTable.add(settingsButton).row();

        rootTable = new Table();
        rootTable.setName("table");
        rootTable.add(menuButtonsTable).pad(8).width(68).growY().row();

        return rootTable;
    }

    public void openMisc() {
        context.getEventBus().open(context.getWindows().getMisc());
    }

    /**
     * Needs createActor to have run first, since rootTable is only assigned there.
     */
    public void refresh() {
        boolean isInTutorial = TutorialStates.isInTutorialStep(playerData.getPanelMode());
        rootTable.setVisible(!isInTutorial);

        buttonFactory.refreshAll();
    }
}
