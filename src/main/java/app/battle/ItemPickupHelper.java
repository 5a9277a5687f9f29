/*
 * Shows a hold-gesture hint on the first slot of an item panel when that slot holds an item; an
 * empty slot list does nothing.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;

import app.client.GameSettings;

import app.ui.GestureHints;

import app.inventory.ItemPanel;
import app.inventory.ItemSlot;

import app.assets.Assets;

public class ItemPickupHelper {
   static public void pickUpFirstItem(ItemPanel listener, Assets status, GameSettings settings) {
      Array<ItemSlot> cells = listener.getSlots();
      if(cells.isEmpty()) {
         return;
      }
   
      ItemSlot slot = cells.get(0);
      if(slot.getItem() != null) {
         GestureHints.showHoldHint(slot.getActor(), status, settings);
      }
   }
}
