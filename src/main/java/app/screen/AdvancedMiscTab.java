/*
 * A settings tab with two sliders for left and right padding, a choice of five hotkey slots, and
 * buttons that open the shortcuts, misc settings and more-options windows; an ExtraPanel sits
 * beside these controls behind a separator. Each control's listener writes straight to
 * GameSettings. Padding changes are also pushed to the context, and a hotkey change rebuilds the
 * live binding and group lists, so changes take effect while the tab is open. save() copies the
 * stored music and sound volumes to the settings store, the skin's default style and the music
 * player. onHide closes the cached more-options panel and passes the hide on to the extra panel.
 */
package app.screen;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import proto.HotkeyData.HotkeyBinding;
import proto.HotkeyData.HotkeyGroup;
import proto.HotkeyData.HotkeyProfile;
import app.state.HotkeyState;
import app.scene.SettingsStore;
import app.skin.DefaultSkinStyle;
import app.options.ExtraPanel;
import app.options.TabListener;
import app.util.LocalizedStrings;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.world.ViewState;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

public class AdvancedMiscTab extends BasePanel implements TabListener {
    /**
     * Field initializers run after the BasePanel constructor, so these two capture the preferences
     * and context it has already set up.
     */
    private final GameSettings settings = preferences;
    private final GameContext screen = context;
    private final SettingsStore settingsStore;
    private final ExtraPanel extraPanel;
    /**
     * Stays null until showMoreOptions first runs, then is reused; onHide relies on that null
     * check.
     */
    private MoreOptionsPanel infoPanel;

    AdvancedMiscTab(GameContext context) {
        super(context);
        settingsStore = context.getSettingsStore();
        // The extra panel gets this tab as its owner, along with the rewarded and interstitial ads
        // taken from the context.
        extraPanel = new ExtraPanel(this, assets, context.getAds().getRewarded(), context.getAds().getInterstitial(), settings);
    }

    private void showMiscSettings() {
        // A fresh MiscSettingsScreen is built on every click, unlike the cached more-options
        // panel; the local name shadows the screen field, hence this.screen.
        MiscSettingsScreen screen = new MiscSettingsScreen(this.screen);
        windows.show(screen);
    }

    private void showMoreOptions() {
        // Created lazily so that repeated clicks show the same panel instance instead of building
        // a new one each time.
        if (infoPanel == null) {
            infoPanel = new MoreOptionsPanel(screen);
        }
        windows.show(infoPanel);
    }

    private void showShortcuts() {
        ShortcutsTab screen = new ShortcutsTab(this.screen);
        windows.show(screen);
    }

    // Switches the active hotkey slot and reloads its bindings and groups.
    private void setHotkeysIndex(int index) {
        // The choice is persisted first. Both live lists are then emptied and refilled from the
        // chosen slot only, so bindings from the previous slot never mix with the new ones.
        settings.setHotkeysIndex(index);
        HotkeyState _hotkeys = game.getRules();
        _hotkeys.getBindings().clear();
        _hotkeys.getGroups().clear();
        // Profiles are looked up by the current player's name plus the index, so each character
        // has its own five slots.
        HotkeyProfile slot = settings.getHotkeySlot(context.getWorld().getPlayer().getName(), index);
        // addAll with a single argument appends that one entry; the resulting order follows the
        // profile's own lists.
        for (HotkeyBinding hk : slot.getBindingsList()) {
            _hotkeys.getBindings().addAll(hk);
        }
        for (HotkeyGroup gr : slot.getGroupsList()) {
            _hotkeys.getGroups().addAll(gr);
        }
    }

    private void setLeftPadding(float _value) {
        // Slider values run from 0 to 170 in steps of 5, so the int cast only drops a zero
        // fraction; for example 45.0 becomes 45 pixels, stored and applied to the context at once.
        settings.setLeftPaddingPx((int) _value);
        context.setLeftPadding((int) _value);
    }

    private void setRightPadding(float _value) {
        // Same handling as the left padding: the value is stored in settings and applied to the
        // context immediately.
        settings.setRightPaddingPx((int) _value);
        context.setRightPadding((int) _value);
    }

    @Override
    public void save() {
        // The music volume goes to the announcer and to the game's music, the sound volume to the
        // skin's default style.
        settingsStore.setMusicVolume(settings.getMusicVolume());
        assets.getSkin().get(DefaultSkinStyle.class).setVolume(settings.getSoundVolume());

        context.getMusic().setVolume(settings.getMusicVolume());
    }

    @Override
    public void onBack() {
        // Marks the view state as outdated when the user navigates back from this tab.
        context.setViewState(ViewState.VIEW_OUTDATED);
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings strings = new LocalizedStrings(assets, "AdvancedMisc");
        final Skin skin = assets.getSkin();
        // Both sliders run horizontally from 0 to 170 with a step of 5. The starting value comes
        // from the context's current padding, not from the stored setting.
        final Slider leftPadding = new Slider(0f, 170f, 5f, false, skin, "defaultHorizontal");
        leftPadding.setName("leftPaddingSlider");
        // The value is set here, before the listeners are attached later in this method, so
        // restoring it does not fire setLeftPadding.
        leftPadding.setValue(context.getLeftPadding());

        final Slider rightPadding = new Slider(0f, 170f, 5f, false, skin, "defaultHorizontal");
        rightPadding.setName("rightPaddingSlider");
        rightPadding.setValue(context.getRightPadding());

        Array<String> options = new Array<String>();
        // Five entries labelled 1 to 5. The select box index 0 to 4 is passed on as the slot
        // index, so choosing label 3 selects slot 2.
        for (int p = 0; p < 5; ++p) {
            options.add(Integer.toString(p + 1));
        }
        final SelectBox<String> hotkeys = new SelectBox<String>(skin);
        hotkeys.setName("hotkeysIndexSelectBox");
        hotkeys.setItems(options);
        // This is also done before the change listener exists, so showing the stored index does
        // not clear and reload the hotkeys.
        hotkeys.setSelectedIndex(settings.getHotkeysIndex());

        // Each button gets a name so it can be found by name in the actor tree.
        Actor shortcuts = ButtonFactory.makeBigSecondaryButton(strings.get("shortcuts"), skin);
        shortcuts.setName("shortcutsButton");

        Actor miscSettings = ButtonFactory.makeBigSecondaryButton(strings.get("miscSettings"), skin);
        miscSettings.setName("miscSettingsButton");

        Actor moreOptions = ButtonFactory.makeBigSecondaryButton(strings.get("more"), skin);
        moreOptions.setName("moreOptionsTextButton");

        // A single-column stack with each control on its own row; the rows after the first label
        // are spaced by 4 px.
        Table main = new Table();
        main.add(new Label(strings.get("leftRightPadding"), skin, "small")).row();
        main.add(leftPadding).growX().row();
        main.add(rightPadding).growX().padTop(4f).row();
        main.add(new Label(strings.get("hotkeysIndex"), skin, "small")).padTop(4f).row();
        main.add(hotkeys).width(302f).row();
        main.add(shortcuts).padTop(4f).row();
        main.add(miscSettings).padTop(4f).row();
        main.add(moreOptions).padTop(4f).row();

        leftPadding.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setLeftPadding(leftPadding.getValue());
            }
        });

        rightPadding.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setRightPadding(rightPadding.getValue());
            }
        });

        hotkeys.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setHotkeysIndex(hotkeys.getSelectedIndex());
            }
        });

        shortcuts.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showShortcuts();
            }
        });

        miscSettings.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showMiscSettings();
            }
        });

        moreOptions.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showMoreOptions();
            }
        });

        // Three columns: the controls aligned to the top, a separator stretched to the full height
        // with 10 px padding, and the extra panel aligned to the top.
        Table content = new Table();
        content.add(main).top();
        content.add(new Separator(skin)).expandY().fillY().pad(10f);
        content.add(extraPanel.getContent()).top();
        return content;
    }

    @Override
    protected void onHide() {
        // infoPanel exists only if the more-options window was opened at least once.
        if (infoPanel != null)
            infoPanel.close();
        extraPanel.onHide();
    }

    @Override
    protected String getTitle() {
        // The title comes from the same AdvancedMisc string bundle that createContent uses.
        return new LocalizedStrings(assets, "AdvancedMisc").get("title");
    }

    @Override
    public Image getIcon() {
        // Skin region icon_misc; ShortcutsTab uses the same icon.
        return new Image(assets.getSkin().getRegion("icon_misc"));
    }
}
