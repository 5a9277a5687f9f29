/*
 * Compares the estimated value of what a player gives with what they receive, and warns when the
 * given side is worth more than ten times the received side. The warning is a critical
 * notification whose button pushes the player's timer 30 seconds ahead. While the clock reads
 * earlier than that timer, every check passes. A true result lets the transaction proceed.
 */
package app.battle;

import app.client.ItemValues;
import app.client.RarityMath;

import app.world.GameWorld;

import java.util.concurrent.TimeUnit;

import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.assets.Assets;

import app.data.ItemDefs;

import app.context.GameContext;

import app.data.Inventory;

import app.model.Notification;
import app.model.Notification.NotificationType;

import app.proto.ItemProto;

public class LowValueTransactionDetector {
   private static final long COOLDOWN_MILLIS = TimeUnit.SECONDS.toMillis(30);

   private final Assets status;
   private final GameWorld player;
   private final GameContext context;
   private final Clock clock;

   /**
    * Base value, plus attribute upgrade cost and rarity points for items with extra value, times
    * the stack count. Example: base 100, upgrade 20, rarity 5 and count 3 give 375.
    */
   private long estimateItemValue(ItemProto.ItemStack source) {
      Inventory inventory = context.getData().definitions().getItems();
      ItemDefs.ItemRecord def = inventory.get(source.getItemId());
   
      long value = def.getBaseValue();
   
      if(def.hasExtraValue()) {
         long upgradeValue = ItemValues.totalAttributeCost(source);
         long randomValue = RarityMath.getTotalPoints(def, source.getAttributes().getStats().getPoints());
   
         value += upgradeValue + randomValue;
      }
   
      value *= source.getCount();
   
      return value;
   }

   private long estimateTransactionValue(RewardBuilder item) {
      // getLevel() is added unweighted, and each unit of getGold() counts as 50,000.
      long totalValue = item.getLevel() + (50_000L * item.getGold());
   
      for(ItemProto.ItemStack itemEntry : item.getItems()) {
         totalValue += estimateItemValue(itemEntry);
      }
   
      return totalValue;
   }

   private void resetCooldown(long origin) {
      player.setTimer(origin);
   }

   public LowValueTransactionDetector(Assets status, GameWorld player, GameContext context) {
      this.status = status;
      this.player = player;
      this.context = context;
   
      this.clock = new Clock();
   }

   public boolean isLowValueTransaction(RewardBuilder sourceItems, RewardBuilder targetItems) {
      long origin = clock.now();
   
      // Inside the suppression window set by the notification button, checks are skipped.
      if(origin < player.getTimer()) {
         return true;
      }
   
      long sourceValue = estimateTransactionValue(sourceItems);
      long targetValue = estimateTransactionValue(targetItems);
   
      // Example: giving 1,000,001 for 100,000 fails, since 100,000 × 10 = 1,000,000; giving
      // exactly 1,000,000 passes.
      if(sourceValue <= targetValue * 10) {
         return true;
      }
   
      LocalizedStrings error = new LocalizedStrings(status, "Status");
   
      String message = Formatter.format(error.get("lowValueTransactionTemplate"), Formatter.formatNumber(targetValue), Formatter.formatNumber(sourceValue));
   
      long cooldownSec = TimeUnit.MILLISECONDS.toSeconds(COOLDOWN_MILLIS);
      String buttonText = Formatter.format(error.get("disableLowValueTransactionDetectorTemplate"), cooldownSec);
   
      // The end is computed now rather than when the button is pressed, so the 30 seconds count
      // from this check.
      long cooldownEnd = origin + COOLDOWN_MILLIS;
   
      LowValueTransactionDetector detector = this;
   
      player.showNotification(new Notification(message, NotificationType.CRITICAL, buttonText, () -> detector.resetCooldown(cooldownEnd)));
   
      return false;
   }
}
