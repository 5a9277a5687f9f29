/*
 * Holds a spell's static SpellInfo together with a PlayerProfile for SpellDetailsView. The profile
 * may be null, and then the view skips its level warning.
 */
package ui.details;

import app.entity.PlayerProfile;
import app.data.GameDataProto.SpellInfo;

public class SpellPair {
    private final PlayerProfile spell;
    private final SpellInfo spellData;

    public SpellPair(PlayerProfile spell, SpellInfo spellData) {
        this.spell = spell;
        this.spellData = spellData;
    }

    public PlayerProfile getSpell() {
        return this.spell;
    }

    public SpellInfo getSpellData() {
        return this.spellData;
    }
}
