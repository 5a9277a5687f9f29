/*
 * Localizes a text and replaces each per-language player placeholder in it with the current
 * player's name.
 */
package app.ui;

import app.client.LocalizedStrings;
import app.client.GameSettings;
import app.client.ItemText;
import app.world.GameWorld;
import app.data.GameDataProto.LocalizedText;
import app.util.Language;

import com.badlogic.gdx.utils.IntMap;

public class PlayerNameReplacer {

    /**
     * Keyed by Language ordinal, so reordering the Language enum changes the keys; this file reads
     * only the values.
     */
    static final IntMap<String> playerNameByLanguage =
            buildPlayerNameMap();

    private static IntMap<String> buildPlayerNameMap() {
        final var playerNameByLanguage = new IntMap<String>();
        playerNameByLanguage.put(Language.ENGLISH.ordinal(), "$player");
        playerNameByLanguage.put(Language.PORTUGUESE.ordinal(), "$jogador");
        playerNameByLanguage.put(Language.SPANISH.ordinal(), "$jugador");
        playerNameByLanguage.put(Language.POLISH.ordinal(), "$gracz");
        return playerNameByLanguage;
    }

    public static String replacePlayerName(
            final LocalizedText name,
            final GameWorld session,
            final GameSettings settings
    ) {
        final var language = settings.getLanguage();
        var playerName = session.getPlayer().getName();

        // In simplified mode the localized you-suffix is appended to the name before substitution.
        if (settings.isSimplifiedGame()) {
            playerName += ItemText.localize(language, LocalizedStrings.youSuffixText);
        }

        var itemName = ItemText.localize(settings.getLanguage(), name);

        // Every language's token is replaced, not only the current language's, so English text
        // containing $jogador is also substituted. replace is literal, unlike a regex replace.
        for (final var placeholder : playerNameByLanguage.values()) {
            itemName = itemName.replace(placeholder, playerName);
        }

        return itemName;
    }
}
