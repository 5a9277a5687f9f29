package app.hotkey;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The layer of all hotkey slots. Each slot's button fills it and is centred, shifted by its own
 * padding, so moving a slot changes that padding.
 */
public class HotkeyStack extends Stack {

    public void add(HotkeySlot slot) {
        add(slot.getButton());
    }

    public void remove(HotkeySlot slot) {
        removeActor(slot.getButton());
    }

    /**
     * Moves the slot, kept inside the stack: a padding shifts the centred slot by half of it.
     */
    public void moveBy(HotkeySlot slot, float dx, float dy) {
        Table button = slot.getButton();
        float width = slot.getRoot().getWidth();
        float height = slot.getRoot().getHeight();
        float left = Math.max(width - getWidth(), Math.min(getWidth() - width, button.getPadLeft() + dx));
        float bottom = Math.max(height - getHeight(), Math.min(getHeight() - height, button.getPadBottom() + dy));
        button.padLeft(left).padBottom(bottom);
        button.invalidate();
    }

    /**
     * Snaps the slot to the grid of slot-sized cells.
     */
    public void commitMove(HotkeySlot slot) {
        Table button = slot.getButton();
        float width = Math.max(1, slot.getRoot().getWidth());
        float height = Math.max(1, slot.getRoot().getHeight());
        button.padLeft(Math.round(button.getPadLeft() / width) * width)
                .padBottom(Math.round(button.getPadBottom() / height) * height);
        button.invalidate();
    }
}
