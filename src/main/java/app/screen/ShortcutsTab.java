/*
 * A tab that lists every ShortcutAction with a key field, split across two columns under a
 * keyboard-only hint. Each key is saved to GameSettings as soon as its field changes. The set of
 * keys offered to the fields is collected once per content build, from the game and the settings,
 * and all fields share it.
 */
package app.screen;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.client.KeyBindingSets;
import app.client.ShortcutAction;
import app.util.LocalizedStrings;
import app.ui3.IconHintFactory;
import app.ui3.KeyField;
import app.ui3.Separator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.IntSet;

public class ShortcutsTab extends BasePanel {
    private final GameSettings settings = preferences;

    public ShortcutsTab(GameContext _context) {
        super(_context);
    }

    /**
     * The field starts with the stored key for its action and writes its key code back on every
     * change; the field's name is built from the action's name.
     */
    private KeyField createShortcutField(final ShortcutAction action, IntSet availableKeys) {
        final KeyField field = new KeyField(assets, availableKeys, settings.getShortcutKey(action));
        field.setName(action.getName() + "ShortcutKeyField");
        field.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settings.setShortcutKey(action, field.getKeyCode());
            }
        });
        return field;
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Shortcuts");
        Skin skin = assets.getSkin();
        Label keyboardOnlyText = new Label(strings.get("keyboardOnly"), skin, "small");
        // The hint wraps its label at a width of 604.
        Actor keyboardOnlyInfo = IconHintFactory.createIconHint(skin, keyboardOnlyText, 604f);

        IntSet keys = KeyBindingSets.collectKeys(game, settings);

        // Shortcuts alternate between the left and right column.
        Table leftShortcutList = new Table();
        Table rightShortcutList = new Table();
        for (ShortcutAction action : ShortcutAction.values()) {
            Table currentTable;
            // Even ordinals go to the left column and odd ones to the right. With 7 actions, for
            // example, ordinals 0, 2, 4 and 6 give four rows on the left and 1, 3 and 5 give three
            // on the right.
            if ((action.ordinal() % 2) == 0) {
                currentTable = leftShortcutList;
            } else {
                currentTable = rightShortcutList;
            }
            currentTable.add(new Label(strings.get(action.getName()), skin)).left().padRight(4f).padTop(4f);
            currentTable.add(createShortcutField(action, keys)).prefWidth(211.4f).padTop(4f).row();
        }

        Table main = new Table();
        // The hint spans all three columns below it: the left list, the separator and the right
        // list.
        main.add(keyboardOnlyInfo).growX().colspan(3).row();
        main.add(leftShortcutList).top();
        main.add(new Separator(skin)).pad(10f).growY();
        main.add(rightShortcutList).top();
        return main;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "Shortcuts").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_misc"));
    }
}
