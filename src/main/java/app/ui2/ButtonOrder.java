/*
 * Holds the actor for each button id and places those actors into two tables. One is a fixed table
 * with the inventory button. The other is a scrolling table with one button per row. layoutButtons
 * does the first placement, and rebuildTable later re-sorts the scrolling table by the static
 * buttonOrder so that a newly shown button takes its ordered slot.
 */
package app.ui2;

import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class ButtonOrder {
    /**
     * A button's position in this list is its sort key in compareButtons.
     */
    private static final Array<ButtonId> buttonOrder = Array.with(
            ButtonId.MISC_BUTTON_ID, ButtonId.STATUS_BUTTON_ID,
            ButtonId.SPELL_BUTTON_ID, ButtonId.QUEST_BUTTON_ID,
            ButtonId.STORYLINE_BUTTON_ID, ButtonId.CONTAINERS_BUTTON_ID
    );
    private final ObjectMap<ButtonId, Actor> buttonMap = new ObjectMap<>();

    /**
     * Subtracts the two positions. Ids absent from buttonOrder get -1 and sort ahead of every
     * listed id. For example, MISC (0) against SPELL (2) gives -2, so MISC comes first.
     */
    private static int compareButtons(ButtonId first, ButtonId second) {
        Array<ButtonId> order = buttonOrder;
        int firstIndex = order.indexOf(first, true);
        int secondIndex = order.indexOf(second, true);
        return firstIndex - secondIndex;
    }

    /**
     * Gathers the ids whose actor is currently a child of scrollTable and adds tile. It sorts
     * them, then clears the table and re-adds each actor on its own row.
     */
    public void rebuildTable(Table scrollTable, ButtonId tile) {
        Array<ButtonId> ids = new Array<>();
        for (ObjectMap.Entry<ButtonId, Actor> entry : buttonMap.entries()) {
            if (entry.value.getParent() != scrollTable) {
                continue;
            }
            ids.add(entry.key);
        }
        ids.add(tile);
        // keep the buttons in the fixed display order
        ids.sort((first, second) -> {
            return compareButtons(first, second);
        });

        scrollTable.clearChildren();
        for (ButtonId id : ids) {
            scrollTable.add(buttonMap.get(id)).row();
        }
    }

    /**
     * Returns the field itself, so the entries callers put here are the ones this class lays out.
     */
    public ObjectMap<ButtonId, Actor> getButtons() {
        return buttonMap;
    }

    public void layoutButtons(Table scrollTable, Table alwaysTable) {
        alwaysTable.clearChildren();
        alwaysTable.add(buttonMap.get(ButtonId.INVENTORY_BUTTON_ID));
        scrollTable.add(buttonMap.get(ButtonId.MISC_BUTTON_ID)).row();
        scrollTable.add(buttonMap.get(ButtonId.STATUS_BUTTON_ID)).row();
        scrollTable.add(buttonMap.get(ButtonId.QUEST_BUTTON_ID)).row();
        scrollTable.add(buttonMap.get(ButtonId.SPELL_BUTTON_ID)).row();
        scrollTable.add(buttonMap.get(ButtonId.STORYLINE_BUTTON_ID)).row();
        scrollTable.add(buttonMap.get(ButtonId.CONTAINERS_BUTTON_ID)).row();
    }
}
