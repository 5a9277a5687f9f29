package app.options;

import adhost.InterstitialAd;
import adhost.RewardedAd;

import app.assets.Assets;
import app.client.GameSettings;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * The sound and music volume sliders. A moved slider writes its volume to the settings and has the
 * host apply it at once; the sound volume also goes to the ads.
 */
public class ExtraPanel {
    private final TabListener listener;
    private final Assets assets;
    private final RewardedAd rewardedAd;
    private final InterstitialAd interstitialAd;
    private final GameSettings settings;
    private Table content;
    private Slider soundVolume;
    private Slider musicVolume;

    public ExtraPanel(TabListener listener, Assets assets, RewardedAd rewardedAd, InterstitialAd interstitialAd,
            GameSettings settings) {
        this.listener = listener;
        this.assets = assets;
        this.rewardedAd = rewardedAd;
        this.interstitialAd = interstitialAd;
        this.settings = settings;
    }

    /**
     * Builds the content anew, with the sliders at the stored volumes.
     */
    public Actor build() {
        LocalizedStrings strings = new LocalizedStrings(assets, "ExtraPanel");
        Skin skin = assets.getSkin();
        // Range 0 to 1 in steps of 0.05, the volume as a fraction of the loudest.
        soundVolume = new Slider(0f, 1f, 0.05f, false, skin, "defaultHorizontal");
        soundVolume.setName("soundVolumeSlider");
        soundVolume.setValue(settings.getSoundVolume());
        musicVolume = new Slider(0f, 1f, 0.05f, false, skin, "defaultHorizontal");
        musicVolume.setName("musicVolumeSlider");
        musicVolume.setValue(settings.getMusicVolume());

        content = new Table();
        content.add(new Label(strings.get("soundVolume"), skin, "small")).row();
        content.add(soundVolume).width(302f).row();
        content.add(new Label(strings.get("musicVolume"), skin, "small")).padTop(4f).row();
        content.add(musicVolume).width(302f).row();

        // Added after the start values are set, so building the content saves nothing.
        soundVolume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (soundVolume.getValue() != settings.getSoundVolume()) {
                    settings.setSoundVolume(soundVolume.getValue());
                    rewardedAd.setVolume(soundVolume.getValue());
                    interstitialAd.setVolume(soundVolume.getValue());
                    listener.save();
                }
            }
        });
        musicVolume.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (musicVolume.getValue() != settings.getMusicVolume()) {
                    settings.setMusicVolume(musicVolume.getValue());
                    listener.save();
                }
            }
        });
        return content;
    }

    /**
     * The content, built on the first call.
     */
    public Actor getContent() {
        if (content == null) {
            build();
        }
        return content;
    }

    /**
     * Moves the sliders to the stored volumes when these were changed elsewhere.
     */
    public void refresh() {
        if (content == null) {
            return;
        }
        soundVolume.setValue(settings.getSoundVolume());
        musicVolume.setValue(settings.getMusicVolume());
    }

    /**
     * Runs when the host is hidden: the host shows itself anew with the settings chosen here.
     */
    public void onHide() {
        listener.onBack();
    }
}
