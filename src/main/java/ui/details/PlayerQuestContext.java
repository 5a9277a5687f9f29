/*
 * Adapts a GameWorld to QuestContext. Level, premium status and the quest line (the hero's
 * vocation) are read from the world's player on every call. Global war counts as active while the
 * world's effects map contains the GLOBAL_WAR combat kind.
 */
package ui.details;

import app.world.GameWorld;

import game.hero.HeroProto;

import app.combat.CombatModel;

public class PlayerQuestContext implements QuestContext {
    private final GameWorld player;

    @Override
    public int getLevel() {
        return this.player.getPlayer().getLevel();
    }

    @Override
    public HeroProto.Hero.HeroClass getActiveQuestLine() {
        return this.player.getPlayer().getVocation();
    }

    @Override
    public boolean isPremium() {
        return this.player.getPlayer().isPremium();
    }

    @Override
    public boolean isGlobalWarActive() {
        return this.player.getEffects().containsKey(CombatModel.CombatInfo.CombatKind.GLOBAL_WAR);
    }

    public PlayerQuestContext(GameWorld player) {
        this.player = player;
    }
}
