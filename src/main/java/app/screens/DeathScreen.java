/*
 * Shows the death dialog over the game. initialize mutes the player's sound, binds the camera,
 * draws a tinted full-screen overlay and opens a dialog with a message, an optional
 * experience-loss line and a continue button that leads to ConnectScreen. The player context comes
 * from the saves and the display flags from the renderer settings. render calls restore on the
 * same sound player every frame before drawing, and dispose resets that player's world after the
 * base cleanup.
 */
package app.screens;

import app.core.SessionResetter;

import app.world.GameContext;

import app.client.GameSettings;
import app.client.ActorTint;

import game.render.CameraBinder;

import app.util.LocalizedStrings;
import app.util.Formatter;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.stages.StageConfig;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.assets.Assets;

public class DeathScreen extends BaseScreen {

	private final GameContext player;
	private final GameSettings state;

	public DeathScreen
			(Assets assets, StageConfig playerBase, ScreenContext appBase) {

		super(assets, playerBase);
		this.player = appBase.getSaves().get();
		this.state = appBase.getRenderer();
	}

	/**
	 * A loss of exactly zero uses the fixed noExperienceLoss text tinted ivory. Any other value,
	 * for example 1500, is passed through Formatter.formatNumber and inserted into the
	 * experienceLoss template, keeping the default color.
	 */
	private Label createExperienceLossLabel(LocalizedStrings strings) {
		long experienceLoss = this.player.getGame().getPlayerState().getExperienceLoss();
		boolean noExperienceLoss = experienceLoss == 0;

		String experienceLossText = noExperienceLoss ? strings.get("noExperienceLoss") :
				Formatter.format(strings.get("experienceLoss"), Formatter.formatNumber(experienceLoss));

		Label experienceLossLabel = new Label(experienceLossText, this.assets.getSkin(), "small");

		if (noExperienceLoss)
			ActorTint.tintIvory(experienceLossLabel);

		return experienceLossLabel;
	}

	@Override
	public void dispose() {
		super.dispose();

		SessionResetter.resetWorld(this.player);
	}

	@Override
	void initialize() {
		this.player.getSoundPlayer().setMuted(true);

		CameraBinder.bind(this.player.getTimer(), this.state.isZoomEnabled(), 0);

		LocalizedStrings strings = new LocalizedStrings(this.assets, "Death");
		Skin skin = this.assets.getSkin();

		// The overlay sits in a Stack that fills its parent, so the single image stretches over
		// the whole background stage behind the dialog.
		Actor overlay = new Image(skin.getRegion("shape"));
		overlay.setColor(Color.valueOf("bdbdbd99"));

		Stack background = new Stack();
		background.setFillParent(true);
		background.add(overlay);

		this.backgroundStage.addActor(background);

		Actor messageLabel = ActorWrapper.wrap(new Label(strings.get("message"), skin, "small"));
		// The label is built and named even when the setting hides it; only adding it to the
		// dialog depends on isShowDeathExperienceLoss.
		Actor experienceLossLabel = ActorWrapper.wrap(createExperienceLossLabel(strings));
		experienceLossLabel.setName("experienceLossLabel");

		ActionButton continueButton = ButtonFactory.makeBigButton(strings.get("continue"), skin);
		continueButton.setName("continueButton");
		continueButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				setNextScreen(ConnectScreen.class);
			}
		});

		AppDialog dialog = new AppDialog(strings.get("title"), skin, "noStageBackground");
		Table content = dialog.getContentTable();
		content.clearChildren();
		content.add(messageLabel).prefWidth(604).row();
		if (this.state.isShowDeathExperienceLoss())
			content.add(experienceLossLabel).prefWidth(604).row();
		content.add(continueButton).row();

		dialog.show(this.backgroundStage);
	}

	@Override
	public void render() {
		this.player.getSoundPlayer().restore();
		super.render();
	}
}
