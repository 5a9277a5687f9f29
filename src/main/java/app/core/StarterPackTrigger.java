/*
 * Opens the starter pack dialog once the player meets its conditions and no other screen is on top
 * of the event bus. After that, each update call passes on to the stored dialog's update.
 */
package app.core;

import app.combat.CombatModel;
import app.screen.DailyRewardScreen2;
import app.world.GameWorld;
import app.context.GameContext;

/**
 * StarterPackTrigger — показывает стартовый пакет, когда игрок удовлетворяет условиям
 * и другое окно не открыто.
 */
public class StarterPackTrigger {

    //----------Fields------------
    private final GameContext session;

    /**
     * Once set it stays set, which keeps isEligible from passing again for this instance.
     */
    private DailyRewardScreen2 starterDialog;

    //--------Properties----------
    public StarterPackTrigger(GameContext session) {
        this.session = session;
    }

    //-begin-------------------------------------------------------------------------
    //  Предлагаем игроку получить стартовый пакет.
    //-------------------------------------------------------------------------
    //----------Public------------
    public void update() {
        if (this.starterDialog != null) {
            this.starterDialog.update();
        }

        if(isEligible()) {
            showStarterDialog();
        }
    }

    //----------Private-----------
    private boolean isEligible() {
        GameWorld world = this.session.getWorld();
        // Conditions: nothing on top of the event bus, no dialog built yet, daily reward not
        // collected, level 10 or higher, at least 3 days played, and an active PROTECTION_ZONE
        // effect.
        return this.session.getEventBus().getTop() == null
                && this.starterDialog == null
                && !world.getDailyReward().getCollected()
                && world.getPlayer().getLevel() >= 10
                && world.getDailyReward().getDaysPlayed() >= 3f
                && world.getEffects().containsKey(CombatModel.CombatInfo.CombatKind.PROTECTION_ZONE);
    }

    private void showStarterDialog() {
        this.starterDialog = new DailyRewardScreen2(this.session);
        // The dialog is stored before this check, so a dialog with no rewards is never shown and
        // is not rebuilt on later calls.
        if (!this.starterDialog.hasRewards()) {
            return;
        }

        this.session.getEventBus().show(this.starterDialog);
    }
}
