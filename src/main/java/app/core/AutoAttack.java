package app.core;

import app.actions.TargetSelection;
import app.client.GameSettings;
import app.context.DataRegistry;
import app.context.GameContext;
import app.entity.Entity;
import app.net.ActionQueue;
import app.assets.Assets;
import app.spells.Spells.Spell;
import app.ui.SpellCaster;
import app.world.GameWorld;

public class AutoAttack {

    private final GameWorld hero;
    private final GameContext attackService;
    private final GameSettings world;
    private final SpellCaster attackRunner;

    public AutoAttack(Assets assets, GameWorld hero, GameContext attackService,
                      ActionQueue queue, GameSettings world) {
        this.hero = hero;
        this.attackService = attackService;
        this.world = world;
        this.attackRunner = new SpellCaster(assets, hero, queue, world);
    }

    public void tick() {
        // Acts only while auto swap is enabled in the settings.
        if (!world.isAutoSwapPlayers()) {
            return;
        }

        TargetSelection selection = hero.getTargetTimer();
        Entity target = selection.getTarget();

        if (target == null) {
            return;
        }

        // The target is cleared before the cast checks, so a selection is consumed even when the
        // cast is refused.
        selection.setTarget(null);
        DataRegistry data = attackService.getData();
        Spell spell = data.getSpells().get(81);

        // A non-null cast error means spell 81 cannot be cast now. The tick then does nothing
        // more.
        if (attackRunner.getCastError(spell) != null) {
            return;
        }

        attackRunner.performCast(spell, target.getId());
    }

}
