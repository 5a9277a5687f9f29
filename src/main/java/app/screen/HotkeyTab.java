/*
 * Builds a panel where the player picks a key for one hotkey binding and submits it. createContent
 * fills a key field, adds it when the hotkeys-keys setting is on, adds a payload label when the
 * binding has a target, and adds a set button below. Clicking the button copies the binding with
 * the field's current key and passes that builder to ItemAddHelper.addItemToInventory along with
 * game, windows and this panel. keyField is assigned only in createContent, so applyHotkey depends
 * on createContent having run first.
 */
package app.screen;

import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import proto.HotkeyData.HotkeyBinding;

import app.battle.ItemAddHelper;

import app.client.KeyBindingSets;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.KeyField;

import app.panel.BasePanel;
import app.context.GameContext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class HotkeyTab extends BasePanel {
    /**
     * Set once at construction and never modified here; applyHotkey works on a toBuilder copy.
     */
    private final HotkeyBinding hotkey;
    private KeyField keyField;
    /**
     * Alias of the inherited preferences, read for the key choices and for the hotkeys-keys
     * toggle.
     */
    private final app.client.GameSettings locale = preferences;

    HotkeyTab(GameContext context, HotkeyBinding binding) {
        super(context);
        this.hotkey = binding;
    }

    private void applyHotkey() {
        // Only the builder copy gets the new key; the stored binding keeps its old one.
        HotkeyBinding.Builder newHotkey = hotkey.toBuilder()
            .setKey(keyField.currentKey());
        ItemAddHelper.addItemToInventory(newHotkey, game, windows, this);
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Hotkey");
        Skin skin = assets.getSkin();
        // The field is kept in a member so applyHotkey can read the chosen key later.
        keyField = new KeyField(assets, KeyBindingSets.collectKeys(game, locale));
        keyField.setName("keyField");
        Actor setButton = ButtonFactory.makeBigButton(strings.get("set"), skin);
        setButton.setName("setButton");
        String text = strings.get("payloadHotkey");
        Label payloadLabel = new Label(text, skin, "small");
        Actor actor = ActorWrapper.wrap(payloadLabel);
        actor.setName("payloadHotkeyLabel");
        HotkeyBinding.TargetCase payloadKind = hotkey.getTargetCase();
        // TARGET_NOT_SET means the binding's target is empty, so the payload label is not added.
        boolean known = payloadKind != HotkeyBinding.TargetCase.TARGET_NOT_SET;
        Table table = new Table();
        // When this setting is off, the key field is built but not shown, and applyHotkey still
        // reads its current key.
        if (locale.isHotkeysKeysEnabled()) {
            table.add(keyField)
                .padBottom(4F)
                .prefWidth(295F + 7F)
                .row();
        }
        if (known) {
            table.add(actor)
                .prefWidth(295F + 7F)
                .padBottom(4F)
                .row();
        }
        table.add(setButton);
        ActionClickListener listener = new ActionClickListener() {
            @Override
            public void onClick() {
                applyHotkey();
            }
        };
        setButton.addListener(listener);
        return table;
    }

    @Override
    protected String getKey() {
        return "hotkey";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Hotkey");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        TextureRegion region = assets.getSkin().getRegion("icon_hotkey");
        return new Image(region);
    }
}
