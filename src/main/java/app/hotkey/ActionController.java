/*
 * Opens the layout-option panels for hotkey slots, hotkey groups, the attack button, the
 * friend-target button and the touchpad, and keeps the world's edit mode in step with which window
 * is on top. Each open method builds a fresh panel, stores it in its field and passes it to
 * setAction. tick first recomputes edit mode, then closes every stored panel if edit mode ended up
 * off, then calls update on every stored panel.
 */
package app.hotkey;

import app.world.GameWorld;

import app.screen.HotkeyOptionsPanel;
import app.screen.HotkeyGroupTab;
import app.screen.AttackButtonTab;
import app.screen.TargetFriendOptionsPanel;
import app.screen.TouchpadSettingsPanel;
import app.screen.MiscTab;

import app.panel.BasePanel;
import app.context.GameContext;
import core.EventBus;

public class ActionController {
   private final GameContext game;
   /**
    * Each of these five fields holds the panel last built by its matching open method; nothing
    * here resets them to null, so a panel closed by tick keeps receiving update calls.
    */
   private HotkeyOptionsPanel walkAction;
   private HotkeyGroupTab attackAction;
   private AttackButtonTab castAction;
   private TargetFriendOptionsPanel talkAction;
   private TouchpadSettingsPanel restAction;

   public ActionController(GameContext game) {
      this.game = game;
   }

   /**
    * True only when the stage is wider than tall; it decides whether a panel is stacked over the
    * misc tab and whether updateActiveAction recomputes edit mode at all.
    */
   private boolean canAct() {
      // A portrait stage is the compact layout.
      return this.game.getStage().getWidth() > this.game.getStage().getHeight();
   }

   private void setAction(BasePanel action) {
      EventBus windowManager = this.game.getEventBus();
      MiscTab moreAction = this.game.getWindows().getMisc();
      // In landscape the misc tab is opened first unless it is already on top, and the panel is
      // then shown over it; in portrait the panel is opened on its own and the misc tab is not
      // touched.
      if (windowManager.getTop() != moreAction && this.canAct()) {
         windowManager.open(moreAction);
      }

      if (this.canAct()) {
         windowManager.show(action);
      } else {
         windowManager.open(action);
      }

   }

   // Edit mode stays on only while one of the layout windows is the current window.
   private void updateActiveAction() {
      GameWorld game = this.game.getWorld();
      EventBus windowManager = this.game.getEventBus();
      // Being grounded takes priority: it turns edit mode off and closes every window, in either
      // orientation.
      if (game.isGrounded() && game.isEditMode()) {
         game.setEditMode(false);
         windowManager.closeAll();
      } else {
         // In portrait the current edit mode is left unchanged.
         if (!this.canAct()) {
            return;
         }

         BasePanel currentAction = windowManager.getTop();
         boolean replaceWalk = this.walkAction != null && currentAction == this.walkAction;
         boolean replaceAttack = this.attackAction != null && currentAction == this.attackAction;
         boolean replaceCastAttack = this.castAction != null && currentAction == this.castAction;
         boolean replaceTalk = this.talkAction != null && currentAction == this.talkAction;
         boolean replaceRest = this.restAction != null && currentAction == this.restAction;
         // Example: with the touchpad settings panel on top, replaceRest is true and edit mode
         // stays on; any window other than the misc tab or a stored panel turns it off.
         boolean isActing = currentAction == this.game.getWindows().getMisc() || replaceWalk || replaceAttack || replaceCastAttack || replaceTalk || replaceRest;
         game.setEditMode(isActing);
      }

   }

   public void openHotkeyOptions(HotkeySlot slot, HotkeyOptionsPanel.HotkeyCallbacks callbacks) {
      this.walkAction = new HotkeyOptionsPanel(this.game, slot, callbacks);
      this.setAction(this.walkAction);
   }

   public void openHotkeyGroup(HotkeyStore store, HotkeyGroupTab.HotkeyGroupListener listener) {
      this.attackAction = new HotkeyGroupTab(this.game, store, listener);
      this.setAction(this.attackAction);
   }

   public void openAttackButtonOptions(AttackButtonTab.AttackSizeListener listener) {
      this.castAction = new AttackButtonTab(this.game, listener);
      this.setAction(this.castAction);
   }

   public void openFriendTargetOptions(TargetFriendOptionsPanel.SizeListener listener) {
      this.talkAction = new TargetFriendOptionsPanel(this.game, listener);
      this.setAction(this.talkAction);
   }

   public void openTouchpadSettings() {
      this.restAction = new TouchpadSettingsPanel(this.game);
      this.setAction(this.restAction);
   }

   public void tick() {
      this.updateActiveAction();
      GameWorld game = this.game.getWorld();
      EventBus windowManager = this.game.getEventBus();
      // These closes run only after the recompute has switched edit mode off, so leaving edit mode
      // dismisses whichever option panels are still open.
      if (!game.isEditMode() && this.walkAction != null) {
         windowManager.close(this.walkAction);
      }

      if (!game.isEditMode() && this.attackAction != null) {
         windowManager.close(this.attackAction);
      }

      if (!game.isEditMode() && this.castAction != null) {
         windowManager.close(this.castAction);
      }

      if (!game.isEditMode() && this.talkAction != null) {
         windowManager.close(this.talkAction);
      }

      if (!game.isEditMode() && this.restAction != null) {
         windowManager.close(this.restAction);
      }

      if (this.walkAction != null) {
         this.walkAction.update();
      }

      if (this.attackAction != null) {
         this.attackAction.update();
      }

      if (this.castAction != null) {
         this.castAction.update();
      }

      if (this.talkAction != null) {
         this.talkAction.update();
      }

      if (this.restAction != null) {
         this.restAction.update();
      }

   }
}
