/*
 * Checks, on each tryAutoAttack call from the attack panel's refresh, the player's level, edit
 * mode and target timer, then scans the world's entity map for a monster near the player. A match
 * applies GlowEffect to the container given at construction.
 */
package app.hotkey;

import app.ui.GlowEffect;

import app.entity.Entity;

import app.world.GameWorld;

import app.client.GameSettings;
import app.client.TileGeometry;


import app.assets.Assets;

import app.ui3.ZoomContainer;

// Highlights the attack button once for low-level players who have no target while a monster is near.
public class AutoAttackController {
   private final GameWorld player;
   private final Assets assets;
   private final GameSettings settings;
   private final ZoomContainer<?> container;
   /**
    * Set on the first glow and never cleared, so each instance glows at most once.
    */
   private boolean attacked;

   public AutoAttackController(GameWorld player, Assets assets, GameSettings settings, ZoomContainer<?> container) {
      this.player = player;
      this.assets = assets;
      this.settings = settings;
      this.container = container;
   }

   private boolean hasMonsterNearby() {
      for (Entity entity : this.player.getEntities().values()) {
         // Removed entities are skipped; range 2 is measured by TileGeometry from the player's
         // position to the entity's cell.
         if (!entity.isRemoved() && entity.getKind() == Entity.Kind.MONSTER && TileGeometry.isWithinRange(this.player.getPosition(), entity.getCell(), 2)) {
            return true;
         }
      }

      return false;
   }

   public void tryAutoAttack() {
      if (!this.attacked && this.player.getPlayer().getLevel() <= 10 && !this.player.isEditMode()) {
         // A target id of -1 counts as having no target.
         boolean hasTarget = this.player.getTargetTimer().getTargetId() != -1L;
         if (!hasTarget && this.hasMonsterNearby()) {
            this.attacked = true;
            GlowEffect.applyGlow(this.container, this.assets, this.settings);
         }

      }
   }
}
