/*
 * A chat table row that shows one chat line and builds its children only when it is first put on a
 * stage. The row holds the message label and, when the translator supplies one, a translated label
 * beneath it. A message with any moderation state other than UNKNOWN shows a wine-tinted error
 * text instead of its content. The translation flag is read only while the content is built, so it
 * must be set before the row reaches a stage.
 */
package app.battle;

import app.util.BoostNames;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.core.ChatLine;
import app.client.ActorTint;
import app.client.GameSettings;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TextraLabel;
import app.proto.ChatProto.Moderation;
import app.widgets.ActorWrapper;
import app.widgets.TextraLabels;
import app.assets.Assets;
import app.text.TextParser;
import app.text.TranslationDictionary;
import app.translation.TranslationProvider;

public class ChatMessageRow extends Table {
    private final ChatLine message;
    private final float width;
    private final Assets assets;
    private final GameSettings settings;
    private final Font font;
    private final TranslationProvider translator;
    private final TranslationDictionary dictionary;
    /**
     * Set only when the built message label contains markup; otherwise it stays null.
     */
    private String lastMessageText;
    /**
     * Passed to the translator once, in addContent, so later changes do not alter a row that is
     * already built.
     */
    private boolean translationEnabled;

    public ChatMessageRow(ChatLine message, float width, Assets assets, GameSettings settings, Font font, TranslationProvider translator, TranslationDictionary dictionary) {
        this.message = message;
        this.width = width;
        this.assets = assets;
        this.settings = settings;
        this.font = font;
        this.translator = translator;
        this.dictionary = dictionary;
    }

    private TextraLabel createErrorLabel(ChatLine message) {
        Moderation.ModerationState state = message.getModerationState();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChatMessage");
        // The moderation state selects the string key. For MUTED, the template is then filled with
        // the mute duration and reason.
        String text = strings.get(BoostNames.keyOf(state));
        if (state == Moderation.ModerationState.MUTED) {
            Moderation.MuteInfo info = message.getMuteInfo();
            text = Formatter.format(text, info.getDuration(), info.getReason());
        }
        TextraLabel column = ActorTint.tintWine(TextraLabels.create(text, font));
        column.setName("errorLabel");
        return column;
    }

    private TextraLabel createMessageLabel(ChatLine message) {
        // Any known moderation state replaces the message with the error label.
        if (message.getModerationState() != Moderation.ModerationState.UNKNOWN) {
            return createErrorLabel(message);
        }
        // The prefix from ChatFormatter, built for the user's language, is followed by the parsed
        // and tagged body.
        String text = ChatFormatter.formatMessage(message, settings.getLanguage()) + formatMessageText(message);
        TextraLabel messageColumn = TextraLabels.create(text, font);
        messageColumn.setName("messageLabel");
        if (TextraLabels.hasMarkup(messageColumn)) {
            lastMessageText = text;
        }
        return messageColumn;
    }

    private String formatMessageText(ChatLine message) {
        String text = message.getText();
        String translatedText = dictionary.lookup(text);
        // The dictionary's translation of the raw text is parsed together with the original, and
        // ChatFormatter then applies the sender's name tag to the result.
        return ChatFormatter.applyNameTag(message, TextParser.parse(text, translatedText, new Array<>()));
    }

    // Only create the row when the Table is actually shown
    private void addContent() {
        add(ActorWrapper.wrap(createMessageLabel(message), Align.left)). prefWidth(width).growX().row();

        // A null result means no translated row is added.
        Label labelColumn = translator.translate(message, translationEnabled);
        if (labelColumn != null) {
            labelColumn.setName("translatedLabel");
            add(ActorWrapper.wrap(labelColumn, Align.left)).prefWidth(width).growX().row();
        }
    }

    public void setTranslationEnabled(boolean translationEnabled) {
        this.translationEnabled = translationEnabled;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means removal and builds nothing. The empty-children check stops a row that
        // is re-added to a stage from building its content twice.
        if (stage != null && getChildren().isEmpty()) {
            addContent();
        }
    }
}
