/*
 * Builds the credits dialog: localized headings tinted ivory, each followed by plain name lines,
 * then a thank-you image. Everything is stacked in an inner table that is wrapped in a ScrollPanel
 * of preferred size 302 by 300, so a list taller than the panel scrolls. Leaving the screen goes
 * to MoreScreen.
 */
package app.screens;

import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.ActorTint;

import app.stages.StageConfig;

import app.ui3.RegionImage;

import app.assets.Assets;

public class CreditsScreen extends DialogScreenPanel {

	public CreditsScreen
			(Assets assets, StageConfig back, ScreenContext base) {

		super(assets, back, base);
	}

	/**
	 * Name lines use the skin's default label style without a tint, which sets them apart from the
	 * ivory headings; every row shares the 302 preferred width.
	 */
	private void addCreditLine(Table content, String name) {
		content.add(ActorWrapper.wrap(new Label(name, this.assets.getSkin())))
				.prefWidth(302).row();
	}

	@Override
	String getTitle() {
		return new LocalizedStrings(this.assets, "Credits").get("title");
	}

	@Override
	void fillContent(Table content) {
		LocalizedStrings strings = new LocalizedStrings(this.assets, "Credits");
		Skin skin = this.assets.getSkin();

		Label voicePtLabel = ActorTint.tintIvory(new Label(strings.get("voicesPt"), skin));
		Label libgdxLabel = ActorTint.tintIvory(new Label("libGDX:", skin));
		Label musicLabel = ActorTint.tintIvory(new Label(strings.get("music"), skin));

		Table table = new Table();
		table.add(ActorWrapper.wrap(voicePtLabel)).prefWidth(302).row();
		addCreditLine(table, "Rafael Moreira");
		// Headings after the first get 4 units of top padding to separate them from the previous
		// group.
		table.add(ActorWrapper.wrap(musicLabel)).prefWidth(302).padTop(4).row();
		addCreditLine(table, "Dance Music - beatfox");
		addCreditLine(table, "Misty Mountains - SoundCrafter");
		addCreditLine(table, "Wasteland Showdown - Daniel Reyes");
		table.add(ActorWrapper.wrap(libgdxLabel)).prefWidth(302).padTop(4).row();
		addCreditLine(table, strings.get("libgdx"));
		table.add(new RegionImage(skin.getRegions("thank_you"))).padTop(4).row();
		// An empty cell that grows vertically takes up any spare height, keeping the rows at the
		// top when the list is shorter than the panel.
		table.add().growY();

		ScrollPanel panel = new ScrollPanel(table, skin);
		content.add(panel).prefWidth(302).prefHeight(300);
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
