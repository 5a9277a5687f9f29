package ui.details;

import app.entity.PlayerProfile;
import app.spell.SpellData;

/**
 * Holds a spell definition and the player's profile entry. The profile may be null.
 */
public class SpellPair {
    private final PlayerProfile spell;
    private final SpellData.SpellEntry spellData;

    public SpellPair(PlayerProfile spell, SpellData.SpellEntry spellData) {
        this.spell = spell;
        this.spellData = spellData;
    }

    public PlayerProfile getSpell() {
        return this.spell;
    }

    public SpellData.SpellEntry getSpellData() {
        return this.spellData;
    }
}
