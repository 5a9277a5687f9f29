/*
 * Builds a toolbar of emoji, color and text-style buttons that insert markup tags into a text
 * field. Every choice goes through applyTag. It wraps a localized placeholder in an opening and a
 * closing tag, splices the result in at the cursor, gives the field keyboard focus again and
 * selects the placeholder so the next keystrokes replace it. Emoji insert only an opening tag,
 * with no placeholder and no closing tag.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

import app.assets.AssetCatalog;
import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.widgets.PopupPanel;
import app.ui3.ActionClickListener;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.DropDownFactory;
import app.ui3.EmojiTextFieldBinder;
import app.ui3.ToggleIconStack;
import app.assets.Assets;

public class TextStyleToolbar {

    /**
     * libGDX Color.toString gives eight hex digits in RRGGBBAA order, so the inserted tag has the
     * form [#rrggbbaa].
     */
    private static void applyColorTag(Color color, TextField input, LocalizedStrings locale) {

        applyTag(TextStyle.COLOR, color.toString(), input, locale);
    }

    private static void applyEmojiTag(final String emoji, final TextField input, final LocalizedStrings locale) {

        applyTag(TextStyle.EMOJI, emoji, input, locale);
    }

    private static void applyStyleTag(final TextStyle style, final TextField input, final LocalizedStrings locale) {

        applyTag(style, "", input, locale);
    }

    /**
     * Trace with text "hi", cursor 2, BOLD and a four-character placeholder: the field becomes
     * "hi[*]" plus the placeholder plus "[]". The cursor moves to 5 and the selection spans 5 to
     * 9. The field must be on a stage when this runs, since its stage is asked to focus it.
     */
    private static void applyTag(final TextStyle style, final String tag, final TextField input, final LocalizedStrings locale) {

        final String selectedText = getSelectedText(style, locale);
        final String openingTag = openingTag(style, tag);
        final String closingTag = closingTag(style);
        final String formattedText = openingTag + selectedText + closingTag;
        final int textPosition = input.getCursorPosition();
        final String text = insertAt(textPosition, formattedText, input.getText());

        input.setText(text);
        input.getStage().setKeyboardFocus(input);
        input.setCursorPosition(textPosition + openingTag.length());
        // Select the placeholder text between the tags so typing replaces it
        input.setSelection(textPosition + openingTag.length(), textPosition + openingTag.length() + selectedText.length());
    }

    public static Actor createToolbar(final TextField input, final Assets assets, final AssetCatalog assetCatalog) {

        final LocalizedStrings locale = new LocalizedStrings(assets, "StyleApplier");
        final Skin skin = assets.getSkin();
        final Actor emojiButton = new ToggleIconStack(assets, "emoji");
        emojiButton.setName("emojisButton");
        final ToggleIconStack toggleIconStack = new ToggleIconStack(assets, "colors");
        toggleIconStack.setName("colorsButton");
        final Actor textStyleButton = new ToggleIconStack(assets, "text_style");
        textStyleButton.setName("stylesButton");
        final Array<String> textStyleTitles = new Array<>();

        // COLOR and EMOJI are left out of the drop-down, so each entry's index equals the ordinal
        // of its style. onStyleSelected relies on this, which holds only while COLOR and EMOJI
        // stay last in the enum.
        for (final TextStyle style : TextStyle.values()) {

            if (style != TextStyle.COLOR && style != TextStyle.EMOJI) {

                final String s = style.name().toLowerCase(Locale.ROOT);

                textStyleTitles.add(locale.get(s));
            }
        }

        final Actor textStyleDropDown = DropDownFactory.attachDropDown(textStyleButton, textStyleTitles, skin, (selected, index) -> onStyleSelected(input, locale, selected, index));
        final PopupPanel colorPicker = new PopupPanel(color -> onColorSelected(input, locale, color), Colors2.PALETTE, assets, "semiTransparent");

        // Clicking the color button opens the palette popup anchored to that button; the chosen
        // color comes back through onColorSelected.
        toggleIconStack.addListener(new ActionClickListener() {
            @Override
            public void onClick() {

                colorPicker.show(toggleIconStack, null);
            }
        });
        EmojiTextFieldBinder.attachEmojiPicker(input, skin, assetCatalog, emojiButton, s -> onEmojiSelected(input, locale, s));

        return new ChainedHorizontalGroup()
                .withSpacing(2.0F)
                .addChild(emojiButton)
                .addChild(toggleIconStack)
                .addChild(textStyleDropDown);
    }

    private static String closingTag(final TextStyle style) {

        // Emoji tags stand alone; every other style is closed with "[]".
        return style == TextStyle.EMOJI ? "" : "[]";
    }

    private static String openingTag(final TextStyle style, final String tag) {

        switch (style) {
            case BOLD:
                return "[*]";
            case ITALIC:
                return "[/]";
            case SUPERSCRIPT:
                return "[^]";
            case MIDSCRIPT:
                return "[=]";
            case SUBSCRIPT:
                return "[.]";
            case UNDERLINE:
                return "[_]";
            case STRIKETHROUGH:
                return "[~]";
            case COLOR:
                return Formatter.format("[#%s]", tag);
            case EMOJI:
                return Formatter.format("[+%s]", tag);
            default:
                return "";
        }
    }

    private static String getSelectedText(final TextStyle style, final LocalizedStrings locale) {

        return style == TextStyle.EMOJI ? "" : locale.get("text");
    }

    /**
     * An empty field receives the inserted text whole, whatever the position. Otherwise position
     * must lie between 0 and the text length, or substring throws.
     */
    private static String insertAt(final int position, final CharSequence substring, final String string) {

        if (string.isEmpty()) {

            return substring.toString();
        }

        final String beforePosition = string.substring(0, position);
        final String afterPosition = string.substring(position);

        return beforePosition + substring + afterPosition;
    }

    private static void onStyleSelected(final TextField input, final LocalizedStrings locale, final String title, final int position) {

        // position is the drop-down index, used directly as the enum ordinal; see the filtering
        // loop in createToolbar.
        applyStyleTag(TextStyle.values()[position], input, locale);
    }

    private static boolean onColorSelected(final TextField input, final LocalizedStrings locale, final Color color) {

        applyColorTag(color, input, locale);

        // Always reports true back to the popup's callback.
        return true;
    }

    private static void onEmojiSelected(final TextField input, final LocalizedStrings locale, final String emoji) {

        applyEmojiTag(emoji, input, locale);
    }

    /**
     * Declaration order matters because drop-down indices are used as ordinals, so new inline
     * styles belong before COLOR.
     */
    private enum TextStyle {

        BOLD, ITALIC, SUPERSCRIPT, MIDSCRIPT, SUBSCRIPT, UNDERLINE, STRIKETHROUGH, COLOR, EMOJI
    }
}
