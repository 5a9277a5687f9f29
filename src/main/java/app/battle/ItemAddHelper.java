/*
 * Adds a hotkey binding, positioned by PopupLayout against the pane's stage, to the player's
 * HotkeyState and marks it for refresh. It then closes all panels if any panel mode is active, or
 * else shows the given panel when it is a HotkeyTab.
 */
package app.battle;

import app.ui.PopupLayout;

import app.world.GameWorld;

import app.world.PanelMode;

import app.screen.HotkeyTab;

import app.state.HotkeyState;

import app.panel.BasePanel;
import core.EventBus;

import proto.HotkeyData.HotkeyBinding;

public class ItemAddHelper {
   public static void addItemToInventory(HotkeyBinding.Builder builder, GameWorld player, EventBus pane, BasePanel panel) {
      HotkeyBinding binding = PopupLayout.layoutTopLeft(builder, pane.getStage()).build();
      HotkeyState input = player.getRules();
      input.getBindings().add(binding);
      input.setRefreshPending(true);
   
      if(player.getPanelMode() != PanelMode.NONE) {
         pane.closeAll();
      }
      else if(panel instanceof HotkeyTab){
         pane.show(panel);
      }
   }

   public static void addItem(HotkeyBinding action, GameWorld player, EventBus pane, BasePanel panel) {
      addItemToInventory(action.toBuilder(), player, pane, panel);
   }
}
