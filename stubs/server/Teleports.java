// Stands in for the game world server's teleport items: a teleport scroll used from the backpack
// takes the character back to where it entered the world.
package server;

import app.data.ItemDefs.ItemRecord;
import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;

import java.io.IOException;

/**
 * Answers the use of a teleport item: the character goes to the map's entry, and the inventory
 * takes the item.
 */
public class Teleports {

    private final WorldMap map;
    private final InventoryService inventory;

    public Teleports(WorldMap map, InventoryService inventory) {
        this.map = map;
        this.inventory = inventory;
    }

    /**
     * @return false when the message is no use of a teleport item of the backpack, for another
     *         service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character == null || !message.hasClientRequest() || !message.getClientRequest().hasUseItem()) {
            return false;
        }
        ItemStack used = message.getClientRequest().getUseItem().getItem();
        ItemStack stack;
        synchronized (character.getItems()) {
            stack = character.getItems().getBackpack().get(used.getSlot());
        }
        if (stack == null || stack.getItemId() != used.getItemId()
                || InventoryService.definition(used.getItemId()).getCategory() != ItemRecord.ItemCategory.TELEPORT) {
            return false;
        }
        map.teleport(connection, app.proto.Body.Cell2.newBuilder().setX(WorldServer.SPAWN_X).setY(WorldServer.SPAWN_Y).build());
        return inventory.handle(connection, message);
    }
}
