package app.battle;

import com.badlogic.gdx.utils.Array;

import app.client.GameSettings;

import app.ui.GestureHints;

import app.items.ItemPanel;
import app.items.ItemSlot;

import app.assets.Assets;

public class ItemPickupHelper {
   /**
    * Shows the hold hint on the first cell only, and only when it holds an item. An empty panel
    * does nothing.
    */
   static public void pickUpFirstItem(ItemPanel listener, Assets status, GameSettings settings) {
      Array<ItemSlot> cells = listener.getItems();
      if(cells.isEmpty()) {
         return;
      }
   
      ItemSlot slot = cells.get(0);
      if(slot.getItem() != null) {
         GestureHints.showHoldHint(slot.getActor(), status, settings);
      }
   }
}
