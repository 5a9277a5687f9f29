/*
 * Builds a scene2d Table that lists announcements, one row per item in iteration order. Each row
 * holds a typing label, an optional button and a separator. The label shows a colored timestamp
 * prefix and the localized text. The button opens a form link found in that text. No state is
 * kept, so each buildTable call builds a new table from scratch.
 */
package app.core;

import app.assets.FontSetup;
import app.assets.AssetCatalog;
import app.util.DateFormatter;
import app.client.ItemText;
import app.proto.AnnouncementProto.AnnouncementType;
import app.assets.Assets;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.util.Clock;
import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.widgets.ActorWrapper;
import app.widgets.TextraLabels;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TypingLabel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnouncementsTable {

    /**
     * Each piece ends its own table row, and the button row appears only when createFormButton
     * returned one. The URL is searched for in the label's stored text, which also contains the
     * time prefix and its color markup.
     */
    private static void addAnnouncementRow(AnnouncementType announcement, Language language, Clock clock,
                                           Assets assets, AssetCatalog catalog, Table table) {
        Skin skin = assets.getSkin();
        TypingLabel label = createAnnouncementLabel(announcement, language, clock, assets, catalog);
        ActionButton button = createFormButton(label.storedText, assets);

        table.add(label).growX().row();

        if (button != null) {
            table.add(button).left().padTop(4f).row();
        }

        table.add(new Separator(skin)).pad(10f).growX().row();
    }

    /**
     * Returns the first case-insensitive match, or an empty string when there is none. isFormLink
     * rejects the empty string. The pattern is compiled again on every call.
     */
    private static String extractUrl(String text) {
        Matcher matcher = Pattern.compile(URL_PATTERN, Pattern.CASE_INSENSITIVE).matcher(text);

        return matcher.find() ? text.substring(matcher.start(0), matcher.end(0)) : "";
    }

    private static TypingLabel createAnnouncementLabel(AnnouncementType announcement, Language language, Clock clock,
                                                       Assets assets, AssetCatalog catalog) {
        String message = ItemText.localize(language, announcement.getTexts());
        // createdAt is in seconds and is converted to milliseconds before formatting in the
        // clock's time zone, so 1000 becomes 1000000 ms.
        String timeStr = DateFormatter.format(java.util.concurrent.TimeUnit.SECONDS.toMillis(announcement.getCreatedAt()), clock.getTimeZone());
        // Textra color markup: the timestamp is drawn in this color, and [] restores the previous
        // color before the " - ".
        String format = "[#fff000]%s[] - ";
        String prefix = Formatter.format(format, timeStr);

        Font font = FontSetup.ensureFonts(assets, catalog).getFont("skinSmall");
        TypingLabel label = TextraLabels.createTypingLabel(prefix + message, font);

        label.setName("announcementLabel");
        // Shows the whole text at once instead of revealing it character by character.
        label.skipToTheEnd();

        return ActorWrapper.wrap(label, 8);
    }

    public static Table buildTable(Iterable<AnnouncementType> announcements, Language language, Clock clock,
                                   Assets assets, AssetCatalog catalog) {
        Table table = new Table();

        for (AnnouncementType announcement : announcements) {
            addAnnouncementRow(announcement, language, clock, assets, catalog, table);
        }

        // This empty cell takes the leftover height, which keeps the rows packed at the top.
        table.add().growY();
        return table;
    }

    private static ActionButton createFormButton(String rawMessage, Assets assets) {
        String tempUrl = extractUrl(rawMessage);

        // Returning null tells addAnnouncementRow to leave out the button row.
        if (!isFormLink(tempUrl)) {
            return null;
        }

        LocalizedStrings strings = new LocalizedStrings(assets, "AnnouncementsTable");
        Skin skin = assets.getSkin();
        ActionButton button = ButtonFactory.makeBigSensitiveButton(strings.get("answerSurvey"), skin);
        button.setName("formButton");

        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // The listener captures tempUrl, so each button opens the URL found in its own
                // announcement.
                Platform.openUrl(tempUrl);
            }
        });

        return button;
    }

    /**
     * Accepts two fixed form-address prefixes, or any text that contains the short form-link host
     * anywhere. An empty string fails all three checks.
     */
    private static boolean isFormLink(String url) {
        return url.startsWith("https://docs.google.com/forms/") ||
                url.startsWith("https://forms.google.com/") ||
                url.contains("forms.gle");
    }

    private static final String URL_PATTERN =
            "((https?):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
}
