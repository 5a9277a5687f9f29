/*
 * Builds the experience bonus percentage text from a base of 100 plus 30 for each of two active
 * boosts, scaled by a multiplier chosen from the player's level.
 */
package app.battle;

import app.world.GameWorld;

import app.proto.BoostProtocol;
import app.proto.CaptchaProto;

import app.state.ServerState;

import app.util.Formatter;

public class ExperienceBonusText {
   /**
    * Keeps the multiplier of the last entry whose required level the player meets, defaulting to
    * 1; with entries in ascending level order, that is the highest tier reached.
    */
   private static int getExperienceMultiplier(GameWorld world) {
      int multiplier = 1;
      for(CaptchaProto.BonusTable.Entry entry : world.getBonusTable().getEntriesList()) {
         if(world.getPlayer().getLevel() >= entry.getRequiredLevel()) {
            multiplier = entry.getMultiplier();
         }
      }
   
      return multiplier;
   }

   public static String buildBonusPercentText(GameWorld world) {
      String percentBonus = "%s%%";
      int multiplier = getExperienceMultiplier(world);
      int itemBonus = 0;
      int typeBonus = 0;
      ServerState guild = world.getServerState();
      BoostProtocol.BoostType typeBoost = BoostProtocol.BoostType.EXPERIENCE_30_PERCENT;
      if(guild.getItemBonuses().containsKey(BoostProtocol.PlayerBoost.BoostKey.EXPERIENCE_30_PERCENT)) {
         itemBonus = 30;
      }
   
      if(guild.getTypeBonuses().containsKey(typeBoost)) {
         typeBonus = 30;
      }
   
      // Example: both boosts active and multiplier 2 give (100 + 30 + 30) × 2 = 320; the
      // multiplication is done in long.
      int percent = 100 + itemBonus + typeBonus;
      return Formatter.format(percentBonus, Formatter.formatNumber(((long)percent) * multiplier));
   }
}
