/*
 * Builds an ItemPanel for one of the player's containers and wires its listener. Drops and
 * selection changes go straight to the BackpackListener, while a held slot becomes a split order
 * from a TransactionBuilder. That order is queued on the connection and also handed to the
 * GameWorld, and createScrollPanel wraps the finished panel.
 */
package app.inventory;

import app.assets.Assets;
import app.battle.TransactionBuilder;
import app.client.GameSettings;
import app.client.InventorySlot;
import app.context.GameContext;
import app.net.ActionQueue;
import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.widgets.ScrollPanel;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Panels over the player's backpack or loot. Holding a stack in one splits it: the larger half
 * moves to the first free slot of the same container.
 */
public class ItemPanels {

    /**
     * Uses default PanelOptions: eight columns, dragging on, one selection at a time and no
     * minimum slot count.
     */
    public static ItemPanelGroup createBackpackGroup(GameWorld game, ActionQueue connection, GameContext context,
                                                     Assets assets, GameSettings settings, BackpackListener listener) {
        return createBackpackGroup(game, connection, context, assets, settings, listener, new PanelOptions());
    }

    public static ItemPanelGroup createBackpackGroup(GameWorld game, ActionQueue connection, GameContext context,
                                                     Assets assets, GameSettings settings, BackpackListener listener,
                                                     PanelOptions options) {
        return createGroup(InventorySlot.BACKPACK, game, connection, context, assets, settings, listener, options);
    }

    /**
     * Loot panels always get default PanelOptions, so they are draggable, single-select and eight
     * columns wide.
     */
    public static ItemPanelGroup createLootGroup(GameWorld game, ActionQueue connection, GameContext context,
                                                 Assets assets, GameSettings settings, BackpackListener listener) {
        return createGroup(InventorySlot.LOOT, game, connection, context, assets, settings, listener,
                new PanelOptions());
    }

    private static ItemPanelGroup createGroup(InventorySlot container, GameWorld game, ActionQueue connection,
                                              GameContext context, Assets assets, GameSettings settings,
                                              BackpackListener listener, PanelOptions options) {
        // Each group gets its own builder, which counts as blocked whenever the world has a
        // pending trade.
        TransactionBuilder transfers = new TransactionBuilder(assets, game, context) {
            @Override
            protected boolean isBlocked() {
                return game.getPendingTrade() != null;
            }
        };
        ItemDragListener splitting = new ItemDragListener() {
            @Override
            public void onDrop(ItemSlot source, ItemSlot target, ItemPanel targetPanel) {
                listener.onDrop(source, target, targetPanel);
            }

            @Override
            public void onSelectionChanged() {
                listener.onSelectionChanged();
            }

            // ItemPanel calls this only for a held slot that holds an item and is enabled, so
            // slot.getItem() is not null here.
            @Override
            public void onItemActivated(ItemSlot slot) {
                ItemProto.TradeOrder order = transfers.buildSplitTransaction(slot.getItem(), container);
                // A null order means the builder made no split, and then nothing is sent.
                if (order == null) {
                    return;
                }
                // From and to are the same container, so the split only rearranges items inside
                // it.
                ActionMessages.TradeTransfer transfer = ActionMessages.TradeTransfer.newBuilder()
                        .setOrder(order)
                        .setFrom(container.toProto())
                        .setTo(container.toProto())
                        .build();
                connection.send(ClientMessage.ActionMessage.newBuilder()
                        .setClientRequest(ActionMessages.ClientRequest.newBuilder().setTrade(transfer))
                        .build());
                // After the request is queued, the same transfer also goes to the world.
                game.sendTrade(transfer);
            }
        };
        ItemPanel panel = new ItemPanel(options, context.getData().sprites().getItems(),
                context.getData().definitions().getItems(), assets, settings, splitting);
        return new ItemPanelGroup(panel);
    }

    /**
     * The group's panel in a scroll pane that scrolls only vertically.
     */
    public static ScrollPanel createScrollPanel(ItemPanelGroup group, Skin skin) {
        ScrollPanel scroll = new ScrollPanel(group.getPanel(), skin);
        // The first argument turns off horizontal scrolling and the second leaves vertical
        // scrolling on.
        scroll.setScrollingDisabled(true, false);
        // Scroll bars stay visible instead of fading out.
        scroll.setFadeScrollBars(false);
        return scroll;
    }
}
