/*
 * When the auto-swap setting is on, casts one fixed spell on the target chosen through the world's
 * target timer, once per pending selection. Each tick reads the pending target id and clears it.
 * SpellCaster then validates the cast and, if there is no error, performs it.
 */
package app.core;

import app.state.CooldownTimer;
import app.client.GameSettings;
import app.data.GameData;
import app.context.GameContext;
import app.entity.Entity;
import app.net.ActionQueue;
import app.assets.Assets;
import app.data.GameDataProto.SpellInfo;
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
        if (!world.isAutoSwapPlayers()) {
            return;
        }

        CooldownTimer selection = hero.getTargetTimer();
        Entity target = hero.getEntities().get(selection.getPendingId());

        if (target == null) {
            return;
        }

        // The pending id is cleared before the cast check, so a target whose cast is refused is
        // not retried on later ticks.
        selection.setPendingId(-1L);
        GameData.Definitions data = attackService.getDefinitions();
        // Looks up the spell definition stored under key 81 in the session definitions.
        SpellInfo spell = data.getSpells().get(81);

        if (attackRunner.getCastError(spell) != null) {
            return;
        }

        attackRunner.performCast(spell, target.getId());
    }

}
