/*
 * Decides whether a rewarded-ad offer may be shown. Fixed gates come first: an ad host must be
 * present, ad points must be at most 100 and the player must be eligible. Past those, either an
 * active mount whose task has a cooldown opens the offer at once, or a TRAINING or PROTECTION_ZONE
 * effect does so once 10 seconds pass without the watched positions changing.
 */
package app.ui;

import app.client.TaskRules;
import app.property.watch.PropertyWatchers;
import app.world.GameWorld;
import com.badlogic.gdx.utils.ObjectMap;

import adhost.AdHost;
import app.util.Clock;
import app.entity.ActiveMount;
import app.entity.FlaggedEntry;
import app.combat.CombatModel.CombatInfo;

import java.util.concurrent.TimeUnit;

public class AdOfferCheck {
    final static long COOLDOWN_MILLIS = TimeUnit.SECONDS.toMillis(10L);

    private final GameWorld context;
    private final AdHost ads;
    private final PropertyWatchers locator;
    private final Clock clock;

    private long lastCheck;

    public AdOfferCheck(GameWorld context, AdHost ads) {
        this(context, ads, new Clock());
    }

    AdOfferCheck(GameWorld context, AdHost ads, Clock clock) {
        this.context = context;
        this.ads = ads;
        this.clock = clock;
        locator = new PropertyWatchers(context, PropertyWatchers.PropertyKind.POSITION).refreshAll();
        // Starting the timer at construction means the effect route cannot open during the first
        // 10 seconds.
        lastCheck = clock.now();
    }

    public boolean isOfferAvailable() {
        if (ads == null) return false;
        if (context.getAdPoints() > 100 || !TaskRules.isEligible(context.getPlayer()))
            return false;

        long now = clock.now();
        // Any reported change restarts the window. For example, created at t=0 with a TRAINING
        // effect and no changes, a call at 9999 ms is false and one at 10000 ms is true.
        if (locator.updateAll()) lastCheck = now;

        ObjectMap<CombatInfo.CombatKind, FlaggedEntry> entries = context.getEffects();
        boolean isKnightAvailable =
                entries.containsKey(CombatInfo.CombatKind.TRAINING) ||
                entries.containsKey(CombatInfo.CombatKind.PROTECTION_ZONE);

        ActiveMount active = context.getActiveMount();
        // A task with a cooldown on the NPC in dialogue, as in TaskRules.isEligibleWithTask.
        return (active != null && active.getDefinition().getTask().hasCooldown()) ||
               (now - lastCheck >= COOLDOWN_MILLIS && isKnightAvailable);
    }
}
