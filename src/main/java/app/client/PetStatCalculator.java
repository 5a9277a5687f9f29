package app.client;

import app.data.PetCatalog.PetDefinition;

public class PetStatCalculator {

    /**
     * A pet's max health: its base health, its health per level for every level above the first,
     * and the bonus held in its bag slot.
     */
    public static int calculate(PetDefinition pet, int level, int bonus) {
        return pet.getHealthBase() + pet.getHealthPerLevel() * (Math.max(1, level) - 1) + bonus;
    }
}
