package app.client;

import app.data.GameDataProto.SpellInfo;
import game.hero.HeroProto.Hero.HeroClass;

/**
 * Which vocations may learn a spell.
 */
public class SpellFilter {

    /**
     * True when the spell lists the vocation; a spell that lists none is open to every vocation.
     */
    public static boolean matchesVocation(SpellInfo spell, HeroClass vocation) {
        return spell.getVocationsCount() == 0 || spell.getVocationsList().contains(vocation.getNumber());
    }
}
