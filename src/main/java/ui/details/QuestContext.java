/*
 * Player facts that QuestDetailsView reads to compute rewards and build rows.
 */
package ui.details;

import game.hero.HeroProto;

public interface QuestContext {
    int getLevel();

    HeroProto.Hero.HeroClass getActiveQuestLine();

    boolean isPremium();

    boolean isGlobalWarActive();
}
