/*
 * Builds the side column of menu buttons. An always-visible table holds the inventory button, and
 * the shop button once it appears, above a scrollable, initially hidden stack of the other
 * buttons. IconNotifier creates each button bound to its window and tracks them as entries. update
 * refreshes those entries, inserts any button not yet on a stage, and shows the scroll stack only
 * while the event bus has a top window. createActor must run before update, because it creates the
 * tables, scroll pane and icon that update reads.
 */
package app.ui2;

import app.ui.TimeTracker;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.ObjectMap;

import app.screen.QuestScreen;
import app.screen.ShopMenuTab;
import app.screen.SpellTab;
import app.screen.StatusScreen;

import app.ui.IconNotifier;
import app.ui.WidgetBinding;

import app.ui3.RegionImage;

import app.widgets.ScrollPanel;

import app.context.GameContext;

import app.skin.DefaultSkinStyle;

import app.world.PanelMode;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

public class ContainerPanel extends BasePanel {
    private final ButtonOrder buttons = new ButtonOrder();
    private final TimeTracker context2;
    /**
     * Creates every button and keeps the bindings that updateAllButtons walks.
     */
    private final IconNotifier buttonFactory;
    private Table alwaysTable;
    private Table scrollTable;
    private ScrollPanel scrollPane;
    private RegionImage scrollIcon;
    private Table scrollActor;

    public ContainerPanel(GameContext context, Stage mapStage, Stage uiStage, TimeTracker context2) {
        super(context, mapStage, uiStage);
        this.context2 = context2;
        buttonFactory = new IconNotifier(assets, worldData, eventBus, playerData);
    }

    /**
     * Registers eight buttons in the shared map. SHOP is not placed by layoutButtons and only
     * reaches alwaysTable through updateButton.
     */
    private void createButtons() {
        ObjectMap<ButtonId, Actor> stackButtons = buttons.getButtons();
        stackButtons.put(ButtonId.STATUS_BUTTON_ID,
                buttonFactory.createIcon(
                        "status",
                        new StatusScreen(context, context2),
                        ButtonId.STATUS_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.INVENTORY_BUTTON_ID,
                buttonFactory.createIcon(
                        "inventory",
                        context.getWindows().getInventory(),
                        ButtonId.INVENTORY_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.SHOP_BUTTON_ID,
                buttonFactory.createIcon(
                        "shop",
                        new ShopMenuTab(context),
                        ButtonId.SHOP_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.MISC_BUTTON_ID,
                buttonFactory.createIcon(
                        "misc",
                        context.getWindows().getMisc(),
                        ButtonId.MISC_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.SPELL_BUTTON_ID,
                buttonFactory.createIcon(
                        "spell",
                        new SpellTab(context),
                        ButtonId.SPELL_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.QUEST_BUTTON_ID,
                buttonFactory.createIcon(
                        "quest",
                        new QuestScreen(context),
                        ButtonId.QUEST_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.STORYLINE_BUTTON_ID,
                buttonFactory.createIcon(
                        "storyline",
                        context.getWindows().getStoryline(),
                        ButtonId.STORYLINE_BUTTON_ID
                )
        );
        stackButtons.put(ButtonId.CONTAINERS_BUTTON_ID,
                buttonFactory.createIcon(
                        "containers",
                        context.getWindows().getContainers(),
                        ButtonId.CONTAINERS_BUTTON_ID
                )
        );
    }

    /**
     * The scroll column stacks the scroll pane over a hint icon kept at its preferred height, with
     * 4 pixels of padding above it.
     */
    private void createScrollArea() {
        scrollTable = new Table();
        scrollTable.setName("scrollTable");
        scrollPane = new ScrollPanel(scrollTable, assets.getSkin(), "transparent");
        scrollPane.setName("scrollPane");
        scrollIcon = new RegionImage(assets.getSkin().getRegions("icon_scroll"));
        scrollActor = new Table();
        scrollActor.setName("scrollActor");
        scrollActor.add(scrollPane).row();
        scrollActor.add(scrollIcon).height(scrollIcon.getPrefHeight()).padTop(4);
        scrollActor.add().growY();
    }

    /**
     * Skips the first layout while the panel mode is SELECTING_CLOTHING. It needs alwaysTable and
     * scrollTable to exist, since layoutButtons clears one and fills both.
     */
    private void refreshScroll() {
        PanelMode ownershipState = playerData.getPanelMode();
        if (ownershipState != PanelMode.SELECTING_CLOTHING) {
            buttons.layoutButtons(scrollTable, alwaysTable);
        }
    }

    /**
     * A widget that already has a stage is left alone. Any other id is inserted into the scroll
     * stack in display order. SHOP instead rebuilds alwaysTable with inventory above shop.
     */
    private void updateButton(WidgetBinding entry) {
        ObjectMap<ButtonId, Actor> stackButtons = buttons.getButtons();
        Actor button = entry.getWidget();
        if (button.getStage() != null) {
            return;
        }
        ButtonId id = entry.getStyle();
        if (id != ButtonId.SHOP_BUTTON_ID) {
            buttons.rebuildTable(scrollTable, entry.getStyle());
            return;
        }
        alwaysTable.clearChildren();
        alwaysTable.add(stackButtons.get(ButtonId.INVENTORY_BUTTON_ID)).row();
        alwaysTable.add(stackButtons.get(ButtonId.SHOP_BUTTON_ID));
    }

    /**
     * The mode is read again for each entry, and in any mode other than NONE no button is placed.
     */
    private void updateAllButtons() {
        for (WidgetBinding entry : buttonFactory.getEntries().values()) {
            if (playerData.getPanelMode() == PanelMode.NONE) {
                updateButton(entry);
            }
        }
    }

    @Override
    protected Actor createActor() {
        // Order matters here. The buttons and the scroll area must exist before refreshScroll, and
        // alwaysTable is assigned just before it because layoutButtons clears it.
        createButtons();
        createScrollArea();
        scrollActor.setVisible(false);
        this.alwaysTable = new Table();
        // Every cell of alwaysTable is 68 square, matching the 68 width its root cell gets.
        alwaysTable.defaults().size(68);
        alwaysTable.setName("alwaysVisibleTable");
        refreshScroll();
        Table root = new Table();
        root.add(alwaysTable).pad(8, 8, 0, 8).width(68).height(Value.prefHeight).row();
        root.add(scrollActor).growY().padBottom(80).row();
        return root;
    }

    /**
     * Asks the misc window to lay itself out again.
     */
    public void refreshMisc() {
        context.getWindows().getMisc().relayout();
    }

    public void update() {
        buttonFactory.refreshAll();
        updateAllButtons();
        app.panel.BasePanel activeWindow = eventBus.getTop();
        boolean windowActive = activeWindow != null;
        // Both flags compare the old visibility with the new one before setVisible runs. As a
        // result, the close sound and the scroll-into-view fire once per change rather than on
        // every call.
        boolean scrollHidden = scrollActor.isVisible() && !windowActive;
        boolean scrollShown = !scrollActor.isVisible() && windowActive;
        scrollActor.setVisible(windowActive);
        // The hint icon shows only while the pane reports vertical scrolling.
        scrollIcon.setVisible(scrollPane.isScrollY());
        if (scrollHidden) {
            assets.getSkin().get(DefaultSkinStyle.class).playSound("close_container");
        }
        if (scrollShown) {
            buttonFactory.scrollToVisible(scrollPane);
        }
    }
}
