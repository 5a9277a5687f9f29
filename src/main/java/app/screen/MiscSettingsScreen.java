/*
 * Shows two checkboxes, one for rewarded streams and one for raids, each set from the current game
 * settings. Toggling either builds a modified copy of the settings with toBuilder, stores it in
 * the game and sends the whole settings object to the server as a settings patch.
 */
package app.screen;

import app.ui3.CenteredCheckBox;
import app.ui3.IconHintFactory;
import app.ui3.Separator;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;

import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;
import app.net.ActionQueue;

/**
 * Settings for rewarded streams and raids.
 */
public class MiscSettingsScreen extends BasePanel {
    private final ActionQueue client = connection;

    /**
     * Creates the miscellaneous settings panel.
     *
     * @param game client state and systems
     */
    public MiscSettingsScreen(GameContext game) {
        super(game);
    }

    /**
     * Stores the new raids flag locally before sending, so saveSettings reads the updated
     * settings.
     */
    private void saveRaids(boolean enabled) {
        CaptchaProto.GameSettings settings = game.getSettings().toBuilder()
            .setRaidsEnabled(enabled)
            .build();
        game.setSettings(settings);
        saveSettings();
    }

    /**
     * Sends the full current settings, not only the changed field, so every toggle carries both
     * values.
     */
    private void saveSettings() {
        client.send(
            ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setSettingsPatch(
                    CaptchaProto.SettingsPatch.newBuilder().setSettings(game.getSettings())
                ))
                .build()
        );
    }

    /**
     * Settings keep a disabled flag, so the checkbox value is inverted. Example: checked (true)
     * stores rewardedStreamsDisabled as false.
     */
    private void saveRewardedStreams(boolean enabled) {
        CaptchaProto.GameSettings settings = game.getSettings().toBuilder()
            .setRewardedStreamsDisabled(!enabled)
            .build();
        game.setSettings(settings);
        saveSettings();
    }

    /**
     * Shows setting controls.
     *
     * @return settings content
     */
    @Override
    protected Actor createContent() {
        LocalizedStrings i18n = new LocalizedStrings(assets, "MiscSettings");
        Skin skin = assets.getSkin();
        final CenteredCheckBox rewardedStreamsCheck = new CenteredCheckBox(
            i18n.get("rewardedStreams"), skin
        );
        rewardedStreamsCheck.setName("rewardedStreamsCheckBox");
        // The check state is the inverse of the stored disabled flag, matching
        // saveRewardedStreams.
        rewardedStreamsCheck.setChecked(!game.getSettings().getRewardedStreamsDisabled());
        Label rewardedStreamsInfo = new Label(i18n.get("rewardedStreamsInfo"), skin, "small");
        final CenteredCheckBox raidCheck = new CenteredCheckBox(
            i18n.get("raids"), skin
        );
        raidCheck.setName("raidsCheckBox");
        raidCheck.setChecked(game.getSettings().getRaidsEnabled());

        Table content = new Table();
        content.add(rewardedStreamsCheck).row();
        content.add(IconHintFactory.createIconHint(skin, rewardedStreamsInfo, 604)).padTop(4).row();
        content.add(new Separator(skin)).pad(10).growX().row();
        content.add(raidCheck);

        // Each listener saves on every change event and reads the box's new state at that moment.
        rewardedStreamsCheck.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                saveRewardedStreams(rewardedStreamsCheck.isChecked());
            }
        });
        raidCheck.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                saveRaids(raidCheck.isChecked());
            }
        });
        return content;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "MiscSettings").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_misc"));
    }
}
