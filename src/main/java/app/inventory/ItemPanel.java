package app.inventory;

import app.assets.AssetCatalog;
import app.assets.Assets;
import app.client.GameSettings;
import app.client.ItemIconLookup;
import app.data.Inventory;
import app.proto.ItemProto.ItemStack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

/**
 * A grid of item slots. A tap selects a slot, holding a slot reports it as activated, and a drag
 * moves an item onto a slot of this panel or of a linked one. The panel only reports these; its
 * listener decides what they do.
 */
public class ItemPanel extends Table {

    private final PanelOptions options;
    private final AssetCatalog catalog;
    private final Inventory items;
    private final Assets assets;
    private final ItemDragListener listener;
    private final Array<ItemSlot> slots = new Array<>();
    private final IntSet selected = new IntSet();
    private final Array<ItemPanel> linked = new Array<>();
    private final DragAndDrop dragAndDrop = new DragAndDrop();
    private final Array<DragAndDrop.Target> targets = new Array<>();

    public ItemPanel(PanelOptions options, AssetCatalog catalog, Inventory items, Assets assets,
                     GameSettings settings, ItemDragListener listener) {
        this.options = options;
        this.catalog = catalog;
        this.items = items;
        this.assets = assets;
        this.listener = listener;
        populate(new IntMap<>(), new IntSet(), new IntMap<>(), new IntIntMap(), new IntMap<>());
    }

    /**
     * Rebuilds the slots. A selected slot stays selected while it still holds the same item.
     *
     * @param itemsBySlot the items, by slot index
     * @param disabled    slots shown greyed out, which cannot be selected, held or dragged
     * @param tints       colours that the items of some slots are drawn in
     * @param states      per slot, a non-zero state marks an item that a quest or task waits for
     * @param backgrounds slot backgrounds that replace the plain one
     */
    public void populate(IntMap<ItemStack> itemsBySlot, IntSet disabled, IntMap<Color> tints, IntIntMap states,
                         IntMap<TextureRegion> backgrounds) {
        int count = options.getSlotCount();
        for (IntMap.Entry<ItemStack> entry : itemsBySlot.entries()) {
            count = Math.max(count, entry.key + 1);
        }
        for (IntMap.Entry<TextureRegion> entry : backgrounds.entries()) {
            count = Math.max(count, entry.key + 1);
        }
        IntSet keep = new IntSet();
        IntSet.IntSetIterator previous = selected.iterator();
        while (previous.hasNext) {
            int index = previous.next();
            ItemStack before = index < slots.size ? slots.get(index).getItem() : null;
            ItemStack now = itemsBySlot.get(index);
            if (before != null && now != null && before.getItemId() == now.getItemId()
                    && before.getInstanceId() == now.getInstanceId() && !disabled.contains(index)) {
                keep.add(index);
            }
        }
        selected.clear();
        selected.addAll(keep);

        clearChildren();
        slots.clear();
        dragAndDrop.clear();
        targets.clear();
        float space = options.isCompact() ? 0 : 2;
        int columns = options.getColumns();
        if (options.getWidth() > 0) {
            columns = Math.max(1, (int) ((options.getWidth() - 2 * options.getPadding()) / (ItemSlot.SIZE + space)));
        }
        pad(options.getPadding());
        for (int index = 0; index < count; index++) {
            ItemSlot slot = new ItemSlot(this, index, itemsBySlot.get(index), !disabled.contains(index),
                    states.get(index, 0), tints.get(index), backgrounds.get(index), catalog, items, assets.getSkin());
            addSlotListeners(slot);
            slots.add(slot);
            add(slot).pad(space / 2);
            if ((index + 1) % columns == 0) {
                row();
            }
        }
        refresh();
    }

    private void addSlotListeners(ItemSlot slot) {
        slot.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                toggle(slot);
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if (slot.getItem() != null && slot.isEquipmentSlot()) {
                    listener.onItemActivated(slot);
                }
                return true;
            }
        });
        if (!options.isDraggable() || slot.getItem() == null || !slot.isEquipmentSlot()) {
            return;
        }
        dragAndDrop.addSource(new DragAndDrop.Source(slot) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                collectTargets();
                DragAndDrop.Payload payload = new DragAndDrop.Payload();
                payload.setObject(slot);
                Actor icon = ItemIconLookup.findItemIcon(catalog, slot.getItem());
                payload.setDragActor(icon);
                dragAndDrop.setDragActorPosition(icon.getWidth() / 2, -icon.getHeight() / 2);
                return payload;
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload,
                                 DragAndDrop.Target target) {
                listener.onSelectionChanged();
            }
        });
    }

    /**
     * The slots of this panel and of every linked panel take the drop.
     */
    private void collectTargets() {
        for (DragAndDrop.Target target : targets) {
            dragAndDrop.removeTarget(target);
        }
        targets.clear();
        addTargets(this);
        for (ItemPanel panel : linked) {
            addTargets(panel);
        }
    }

    private void addTargets(ItemPanel panel) {
        for (ItemSlot slot : panel.slots) {
            DragAndDrop.Target target = new DragAndDrop.Target(slot) {
                @Override
                public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y,
                                    int pointer) {
                    return slot.isEquipmentSlot() && payload.getObject() != slot;
                }

                @Override
                public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y,
                                 int pointer) {
                    listener.onDrop((ItemSlot) payload.getObject(), slot, panel);
                }
            };
            targets.add(target);
            dragAndDrop.addTarget(target);
        }
    }

    private void toggle(ItemSlot slot) {
        boolean wasSelected = selected.contains(slot.getSlotIndex());
        if (!options.isMultiSelect()) {
            selected.clear();
        }
        if (wasSelected) {
            selected.remove(slot.getSlotIndex());
        } else if (slot.getItem() != null && slot.isEquipmentSlot()) {
            selected.add(slot.getSlotIndex());
        }
        selectionChanged();
    }

    private void selectionChanged() {
        // One selection at a time across linked panels.
        if (selected.notEmpty()) {
            for (ItemPanel panel : linked) {
                panel.selected.clear();
                panel.refresh();
            }
        }
        refresh();
        listener.onSelectionChanged();
    }

    void setSelected(ItemSlot slot, boolean select) {
        if (select && slot.getItem() != null && slot.isEquipmentSlot()) {
            selected.add(slot.getSlotIndex());
        } else {
            selected.remove(slot.getSlotIndex());
        }
        refresh();
    }

    /**
     * Selects only the slot of this index, when it holds an item.
     */
    public void select(int slotIndex) {
        selected.clear();
        if (slotIndex < slots.size && slots.get(slotIndex).getItem() != null
                && slots.get(slotIndex).isEquipmentSlot()) {
            selected.add(slotIndex);
        }
        selectionChanged();
    }

    /**
     * Lets drags from this panel end on the other panel's slots.
     */
    public void linkTo(ItemPanel other) {
        if (!linked.contains(other, true)) {
            linked.add(other);
        }
    }

    /**
     * The lowest selected slot, or null.
     */
    public ItemSlot getSelectedSlot() {
        for (ItemSlot slot : slots) {
            if (selected.contains(slot.getSlotIndex())) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The selected slots in slot order.
     */
    public Array<ItemSlot> getSelectedSlots() {
        Array<ItemSlot> result = new Array<>();
        for (ItemSlot slot : slots) {
            if (selected.contains(slot.getSlotIndex())) {
                result.add(slot);
            }
        }
        return result;
    }

    /**
     * Every slot, empty or not, in slot order.
     */
    public Array<ItemSlot> getSlots() {
        return slots;
    }

    /**
     * Redraws the selection and the filter tint.
     */
    public void refresh() {
        Color filterTint = options.isFiltered() ? options.getHighlight() : null;
        for (ItemSlot slot : slots) {
            slot.showSelected(selected.contains(slot.getSlotIndex()), filterTint);
        }
    }
}
