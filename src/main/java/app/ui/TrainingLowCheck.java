/*
 * Reports whether the training effect's remaining time is below the threshold. The result is false
 * whenever there is no ad host or no training effect.
 */
package app.ui;

import app.world.GameWorld;

import adhost.AdHost;
import app.entity.FlaggedEntry;
import app.combat.CombatModel.CombatInfo;

import java.util.concurrent.TimeUnit;

public class TrainingLowCheck {
    // Five and a half hours, in seconds.
    private final static int TRAINING_THRESHOLD_SECONDS = (int)(TimeUnit.HOURS.toSeconds(6L) - TimeUnit.MINUTES.toSeconds(30L));

    private final GameWorld context;
    private final AdHost ads;

    public TrainingLowCheck(GameWorld context, AdHost ads) {
        this.context = context;
        this.ads = ads;
    }

    public boolean isTrainingLow() {
        if (ads == null) return false;

        var entries = context.getEffects();
        FlaggedEntry training = entries.get(CombatInfo.CombatKind.TRAINING);
        // With the threshold at 19800 seconds, 19799 remaining counts as low and 19800 does not.
        return training != null && training.getRemainingSeconds() < TRAINING_THRESHOLD_SECONDS;
    }
}
