/*
 * Fills a typewriter label with a dialogue line: the author and the text get the player's name
 * substituted, the text is typed out over a duration chosen per language, and a non-empty author
 * is shown as a highlighted prefix.
 */
package app.ui;

import app.client.GameSettings;
import app.client.TypewriterHelper;
import app.client.TypewriterPresets;
import app.client.TypewriterText;
import app.ui3.TypewriterLabel;
import app.world.GameWorld;
import com.badlogic.gdx.utils.StringBuilder;
import app.data.GameDataProto.Dialogue.DialogueLine;

public class RewardLabelUpdater{
    private final GameWorld player;
    private final GameSettings settings;

    public RewardLabelUpdater(GameWorld player, GameSettings settings) {
        this.player = player;
        this.settings = settings;
    }

    /**
     * Picks the typing time by the current language's enum ordinal; an ordinal past the end of the
     * list gives 0.
     */
    private int getTierValue(DialogueLine type) {
        int languageIndex = settings.getLanguage().ordinal();
        return languageIndex < type.getTypingTimeCount() ?
                type.getTypingTime(languageIndex) : 0;
    }

    private TypewriterText createTierIcon(DialogueLine type, String text) {
        TypewriterText label = TypewriterPresets.forLanguage(settings.getLanguage());
        // Divides the stored value by 1000 to get seconds, e.g. 1500 becomes 1.5.
        TypewriterHelper.startTyping(label, text, getTierValue(type) / 1000f);
        return label;
    }

    public void updateTooltip(TypewriterLabel label, DialogueLine type) {
        final String AUTHOR_LABEL = PlayerNameReplacer.replacePlayerName(type.getAuthor(), player, settings);
        String contentLabel = PlayerNameReplacer.replacePlayerName(type.getText(), player, settings);
        label.setTypewriter(createTierIcon(type, contentLabel));

        if (!AUTHOR_LABEL.isEmpty()) {
            // The author sits between the [hltd] colour tag and the [] reset, so the following ":
            // " and the content keep the previous colour.
            label.setPrefixedText(new StringBuilder().append("[hltd]").append(AUTHOR_LABEL).append("[]: "), contentLabel);
        } else label.setText(contentLabel);
    }
}
