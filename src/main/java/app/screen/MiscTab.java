/*
 * Shows a panel with logout and advanced buttons, a ping-quality label and, for staff roles only,
 * a moderation button. The advanced panel is created on first use and then reused, and onUpdate
 * forwards updates to it. Each moderation click opens a new screen. The ping label is rewritten
 * only when the connection's ping value changes.
 */
package app.screen;

import app.ui.ActionGuards;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.ui3.ChainedHorizontalGroup;

import app.util.Colors2;
import app.util.LocalizedStrings;

import app.client.FeatureFlags;

import app.proto.ShopProto;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.panel.BasePanel;
import app.panel.BasePanel;
import app.context.GameContext;
import app.net.ActionQueue;

import core.EventBus;

public class MiscTab extends BasePanel {
	private final GameContext windowContext = context;
	private final EventBus windowManager = windows;
	private final ActionQueue session = connection;
	private Label pingLabel;
	private AdvancedMiscTab advancedPanel;
	/**
	 * Starts at Integer.MAX_VALUE, so the first real ping reading differs and fills the label.
	 */
	private long lastPingMillis = 2147483647L;

	public MiscTab(GameContext context) {
		super(context);
	}

	private void sendLogout() {
		// Builds an ActionRequest whose kind is the default instance and passes it through
		// ActionGuards.performIfAllowed instead of sending it directly.
		ActionGuards.performIfAllowed(
				ShopProto.ActionRequest.newBuilder()
						.setKind(ShopProto.ActionRequest.Kind.getDefaultInstance())
						.build(),
				game,
				assets
		);
	}

	private void setPingText(String text, Color color) {
		pingLabel.setText(text);
		pingLabel.setColor(color);
	}

	private void openModerations() {
		ModerationScreen moderation = new ModerationScreen(windowContext);
		windowManager.openWindow(moderation);
	}

	private void updatePingDisplay() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Misc");
		long millis = lastPingMillis;
		// Thresholds are inclusive: up to 75 is excellent, up to 150 good, up to 300 medium, and
		// anything above is bad. For example, 151 is medium.
		if (millis <= 75L) {
			setPingText(strings.get("excellent"), Colors2.SUCCESS);
			return;
		}
		if (millis <= 150L) {
			setPingText(strings.get("good"), Colors2.POSITIVE);
			return;
		}
		if (millis <= 300L) {
			setPingText(strings.get("medium"), Colors2.WARNING);
			return;
		}
		setPingText(strings.get("bad"), Colors2.ERROR);
	}

	public void openAdvanced() {
		if (advancedPanel == null) {
			advancedPanel = new AdvancedMiscTab(windowContext);
		}
		// Puts this panel on top first, so the advanced panel is shown over it.
		if (windowManager.getTop() != this) {
			windowManager.open(this);
		}
		windowManager.show(advancedPanel);
	}

	@Override
	protected Actor createContent() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Misc");
		Skin skin = assets.getSkin();
		Actor logoutButton = ButtonFactory.makeBigButton(strings.get("logout"), skin);
		logoutButton.setName("logoutButton");
		pingLabel = new Label("", skin, "small");
		pingLabel.setName("pingLabel");
		Actor advancedButton = ButtonFactory.makeBigSecondaryButton(strings.get("advanced"), skin);
		advancedButton.setName("advancedButton");
		Actor moderationsButton = ButtonFactory.makeBigSecondaryButton(strings.get("moderations"), skin);
		moderationsButton.setName("moderationsButton");
		Table pingRow = new Table();
		pingRow.add(new Label(strings.get("ping"), skin, "small")).left();
		pingRow.add(pingLabel).expandX().right().row();
		Table pingTable = new Table();
		pingTable.add(pingRow).prefWidth(302F);
		// Buttons sit in one horizontal row 4 pixels apart, with the ping table last.
		Group group = new ChainedHorizontalGroup().withSpacing(4F).addChild(logoutButton).addChild(advancedButton);
		// The moderation button joins the row only for staff roles, though its listener is
		// attached either way.
		if (FeatureFlags.isStaffRole(game.getModerationRole())) {
			group.addActor(moderationsButton);
		}
		group.addActor(pingTable);
		logoutButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				sendLogout();
			}
		});
		advancedButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openAdvanced();
			}
		});
		moderationsButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openModerations();
			}
		});
		return group;
	}

	@Override
	protected void onUpdate() {
		BasePanel window = advancedPanel;
		if (window != null) {
			window.update();
		}
		long pingNow = session.getStats().getPing();
		// Comparing against the last value keeps the label from being relocalized on every update.
		if (pingNow != lastPingMillis) {
			lastPingMillis = pingNow;
			updatePingDisplay();
		}
	}

	@Override
	protected String getKey() {
		return "misc";
	}

	@Override
	protected String getTitle() {
		return new LocalizedStrings(assets, "Misc").get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_misc"));
	}
}
