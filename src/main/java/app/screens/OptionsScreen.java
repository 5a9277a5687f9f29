/*
 * Builds the options dialog from an ExtraPanel, a separator and an animated-background check box.
 * The ExtraPanel is given the rewarded and interstitial ad objects, the shared game settings and
 * this screen as its tab listener. render refreshes that panel every frame after the base drawing.
 * save pushes the current music volume into the stored preferences and the sound volume into the
 * skin's DefaultSkinStyle. onBack and the check box both request OptionsScreen again as the next
 * screen.
 */
package app.screens;

import app.options.TabListener;
import app.options.ExtraPanel;

import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.GameSettings;

import app.stages.StageConfig;

import app.skin.DefaultSkinStyle;

import app.scene.SettingsStore;

import app.ui3.CenteredCheckBox;
import app.ui3.ActionClickListener;
import app.ui3.Separator;
import app.assets.Assets;

public class OptionsScreen extends DialogScreenPanel implements TabListener {

	private final GameSettings settings;
	private final SettingsStore preferences;
	private final ExtraPanel optionsPanel;

	public OptionsScreen
			(Assets assets, StageConfig back, ScreenContext base) {

		super(assets, back, base);
		this.settings  = base.getRenderer();
		this.preferences = base.getConfig();
		this.optionsPanel = new ExtraPanel
				(this, assets, base.getSettings().getAdNetwork().getRewarded(),
						base.getSettings().getAdNetwork().getInterstitial(),
						this.settings);
	}

	@Override
	String getTitle() {
		return new LocalizedStrings(this.assets, "Options").get("title");
	}

	@Override
	public void save() {
		this.preferences.setMusicVolume(this.settings.getMusicVolume());
		this.assets.getSkin().get(DefaultSkinStyle.class)
				.setVolume(this.settings.getSoundVolume());
	}

	@Override
	public void onBack() {
		setNextScreen(OptionsScreen.class);
	}

	@Override
	public void render() {
		super.render();
		this.optionsPanel.refresh();
	}

	@Override
	void fillContent(Table content) {
		LocalizedStrings strings = new LocalizedStrings(this.assets, "Options");
		Skin skin = this.assets.getSkin();

		CenteredCheckBox animatedBackgroundCheckBox =
				new CenteredCheckBox(strings.get("animatedBackground"), skin);
		animatedBackgroundCheckBox.setName("animatedBackgroundCheckBox");
		// The box starts from the stored setting. Its click handler writes the new state to the
		// settings before asking for the screen switch, so anything built for the next screen sees
		// the updated value.
		animatedBackgroundCheckBox.setChecked(this.settings.isAnimatedBackground());
		animatedBackgroundCheckBox.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				settings.setAnimatedBackground(animatedBackgroundCheckBox.isChecked());
				setNextScreen(OptionsScreen.class);
			}
		});

		content.add(this.optionsPanel.build()).row();
		content.add(new Separator(skin)).pad(10).growX().row();
		content.add(animatedBackgroundCheckBox).row();
	}

	@Override
	Class<? extends BaseScreen> getNextScreen2() {
		return MoreScreen.class;
	}

	@Override
	Image createIcon() {
		return null;
	}
}
