/*
 * Builds two horizontal rows of link buttons: a row of icon-only social buttons and a row of
 * labelled buttons. When clicked, each button opens its fixed address through Platform.openUrl and
 * then records an analytics event carrying the button's name, and the event name tells which row
 * was used. Both row builders go through private factories that read the skin from the shared
 * assets. Each row gets a fixed actor name so other code can look it up.
 */
package app.core;

import app.analytics.Analytics;
import app.analytics.EventLogger;
import app.assets.Assets;
import app.widgets.IconButton;
import app.ui3.ChainedHorizontalGroup;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.ui3.ActionClickListener;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.EnergyFixButton;
import app.ui3.IconButtonFactory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class SocialButtons {

	private final Assets assets;
	private final Analytics analytics;
	
	public SocialButtons(Assets assets, Analytics analytics) {
		this.assets = assets;
		this.analytics = analytics;
	}
	
	/**
	 * Makes a short secondary button that shows the skin region named iconName beside the
	 * localized "lives" text. The same iconName is the logged name, so an icon named X logs
	 * lives_button_clicked with name X.
	 */
	private EnergyFixButton createLivesButton(
			LocalizedStrings strings,
			final String iconName,
			final String url) {
		Skin skin = assets.getSkin();
		EnergyFixButton siteButton = new EnergyFixButton(skin, "short_button_secondary");
		final Image image = new Image(skin.getRegion(iconName));
		final Label label = new Label(strings.get("lives"), skin, "small");
		siteButton.setContent(image, label);
		siteButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				Platform.openUrl(url);
				EventLogger.log(analytics, "lives_button_clicked", "name", iconName);
			}
		});
		return siteButton;
	}
	
	private ImageButton createSocialIconButton(final String name, final String url) {
		Skin skin = assets.getSkin();
		// The icon texture path is built from the name, so each name needs a matching file; for
		// example, "mail" gives image/social/mail.png and is logged as social_button_clicked with
		// name mail.
		Texture texture = assets.get("image/social/" + name + ".png", Texture.class);
		TextureRegion region = new TextureRegion(texture);
		final IconButton button = IconButtonFactory.create(region, skin);
		button.pad(8f);
		button.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				Platform.openUrl(url);
				EventLogger.log(analytics, "social_button_clicked", "name", name);
			}
		});
		return button;
	}
	
	/**
	 * The order of the addChild calls is the left-to-right order of the icons in the row.
	 */
	public ChainedHorizontalGroup createSocialButtonsGroup() {
		ChainedHorizontalGroup table = new ChainedHorizontalGroup()
				.addChild(createSocialIconButton("website", "https://www.game.example"))
				.addChild(createSocialIconButton("discord", "http://discord.game.example"))
				.addChild(createSocialIconButton("facebook", "https://www.facebook.com/groups/examplegame"))
				.addChild(createSocialIconButton("instagram", "https://www.instagram.com/examplegame/"))
				.addChild(createSocialIconButton("mail", "mailto:contact@game.example"));
		table.setName("socialButtonsGroup");
		return table;
	}
	
	public ChainedHorizontalGroup createLivesButtonsGroup() {
		// One string table is built here and shared by both labelled buttons.
		LocalizedStrings strings = new LocalizedStrings(assets, "SocialButtons");
		ChainedHorizontalGroup buttons = new ChainedHorizontalGroup()
				.addChild(createLivesButton(strings, "youtube", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"))
				.addChild(createLivesButton(strings, "twitch", "https://www.twitch.tv/directory/category/example-game"));
		buttons.setName("livesButtonsGroup");
		return buttons;
	}
}
