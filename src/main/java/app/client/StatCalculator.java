package app.client;

import app.entity.Entity;
import app.entity.Monster;
import app.entity.Pet;
import app.entity.PlayerProfile;
import game.hero.HeroProto.Hero.HeroClass;

/**
 * Maximum health and mana: a character's follow from its level and vocation; monsters and pets
 * carry their own.
 */
public class StatCalculator {

    /**
     * 100 at level 1, then the vocation's gain for every further level.
     */
    public static int maxHealth(int level, HeroClass vocation) {
        return 100 + (Math.max(1, level) - 1) * healthGain(vocation);
    }

    /**
     * 50 at level 1, then the vocation's gain for every further level.
     */
    public static int maxMana(int level, HeroClass vocation) {
        return 50 + (Math.max(1, level) - 1) * manaGain(vocation);
    }

    public static int getMaxHealth(Entity entity) {
        if (entity instanceof PlayerProfile) {
            PlayerProfile player = (PlayerProfile) entity;
            return maxHealth(player.getLevel(), player.getVocation());
        }
        if (entity instanceof Monster) {
            return ((Monster) entity).getMaxHealth();
        }
        if (entity instanceof Pet) {
            return ((Pet) entity).getMaxHealth();
        }
        return entity.getHealth();
    }

    private static int healthGain(HeroClass vocation) {
        if (vocation == null) {
            return 5;
        }
        switch (vocation) {
        case WARRIOR:
        case BERSERKER:
            return 15;
        case HUNTER:
            return 10;
        case MAGE:
        case ALCHEMIST:
            return 5;
        default:
            return 5;
        }
    }

    private static int manaGain(HeroClass vocation) {
        if (vocation == null) {
            return 5;
        }
        switch (vocation) {
        case MAGE:
        case ALCHEMIST:
            return 30;
        case HUNTER:
            return 15;
        case WARRIOR:
        case BERSERKER:
            return 5;
        default:
            return 5;
        }
    }
}
