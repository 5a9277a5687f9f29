/*
 * A panel that lets the user enter an image URL, downloads the image with libGDX's
 * Pixmap.downloadFromUrl, and passes a valid 16x16 result to the callback given at construction.
 * The link field's change listener enables the import button only while Platform.isValidUrl
 * accepts the text, and the clipboard prefill applies the same test when the content is built.
 * Clicking import shows a "downloading" notification, disables the button and starts the download.
 * Both outcomes of the download re-enable the button.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.util.LocalizedStrings;

import app.util.Platform;

import app.client.ActorTint;

import app.input.TextFieldFactory;

import app.ui3.ActionButton;

import app.ui3.ActionClickListener;

import app.ui3.ButtonFactory;

import app.widgets.ActorWrapper;

import app.model.Notification;

import app.context.GameContext;

import app.panel.BasePanel;

import core.EventBus;

public class BadgeImportScreen extends BasePanel {

	/**
	 * Receives the downloaded badge. The pixmap is disposed as soon as this call returns, so an
	 * implementation must copy anything it needs to keep.
	 */
	interface BadgeCallback {
		void onBadgeReceived(Pixmap pixmap);
	}

	private ActionButton importButton;

	private final BadgeCallback badgeCallback;
	/**
	 * Window stack used to check whether this panel is on top and to close it after a successful
	 * import.
	 */
	private final EventBus screens = windows;
	/**
	 * One listener is shared by every download started from this panel.
	 */
	protected final Pixmap.DownloadPixmapResponseListener downloadListener;

	BadgeImportScreen(GameContext context, BadgeCallback badgeCallback) {
		super(context);

		this.badgeCallback = badgeCallback;

		this.downloadListener = new Pixmap.DownloadPixmapResponseListener() {

			private void handleFailure() {
				onDownloadFailed();
			}

			@Override
			public void downloadComplete(Pixmap pixmap) {
				onBadgeDownloaded(pixmap);
			}

			@Override
			public void downloadFailed(Throwable throwable) {
				// The failure handling is posted to the render thread through
				// Gdx.app.postRunnable, so the button and notification changes run there.
				Gdx.app.postRunnable(this::handleFailure);
			}
		};
	}

	@Override
	protected Actor createContent() {
		var fields = new LocalizedStrings(assets, "GuildBadgeImporter");
		var skin = assets.getSkin();

		var link = TextFieldFactory.createTextField("", assets);
		link.setName("linkTextField");

		var template = fields.get("help");
		var help = ActorWrapper.wrap(ActorTint.tintIvory(new Label(template, skin, "small")));

		var text1 = fields.get("link");
		var label1 = new Label(text1, skin, "small");

		var text2 = fields.get("import");
		importButton = ButtonFactory.makeBigButton(text2, skin);

		importButton.setName("importTextButton");
		// The button starts disabled and is enabled only by the link listener or by the clipboard
		// prefill below.
		importButton.setDisabled(true);

		var result = new Table();
		result.add(label1).row();
		result.add(link).prefWidth(604).row();

		result.add(help).prefWidth(604).row();
		result.add(importButton).padTop(4).row();

		link.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The text is re-validated on every edit, so clearing the field disables the
				// button again.
				var enabled = Platform.isValidUrl(link.getText());
				importButton.setDisabled(!enabled);
			}
		});

		importButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				downloadBadge(link.getText());
			}
		});

		// Prefill the link from the clipboard when it holds a usable URL
		var content = Gdx.app.getClipboard().getContents();
		if (Platform.isValidUrl(content)) {
			link.setText(content);
			importButton.setDisabled(false);
		}

		return result;
	}

	@Override
	protected String getTitle() {
		var fields = new LocalizedStrings(assets, "GuildBadgeImporter");
		return fields.get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(assets.getSkin().getRegion("icon_guild"));
	}

	protected void downloadBadge(String url) {
		var fields = new LocalizedStrings(assets, "Status");
		context.getWorld().showNotification(new Notification(fields.get("downloadingBadge")));

		// Disabling the button here prevents a second click from starting another download on the
		// shared listener while this one is pending.
		importButton.setDisabled(true);
		Pixmap.downloadFromUrl(url, downloadListener);
	}

	private void onDownloadFailed() {
		importButton.setDisabled(false);

		var fields = new LocalizedStrings(assets, "Status");
		var template = fields.get("downloadingBadgeFailed");
		var notification = new Notification(template, Notification.NotificationType.ERROR);

		context.getWorld().showNotification(notification);
	}

	private void onBadgeDownloaded(Pixmap pixmap) {
		importButton.setDisabled(false);

		int width = pixmap.getWidth();
		int height = pixmap.getHeight();

		var fields = new LocalizedStrings(assets, "Status");
		// Only an exact 16x16 image is accepted. A 32x32 download, for example, shows an error
		// notification and leaves the panel open.
		if (width != 16 || height != 16) {
			var template = fields.get("badgeSizeInvalid");
			var notification = new Notification(template, Notification.NotificationType.ERROR);

			context.getWorld().showNotification(notification);
		} else {
			// If this panel is no longer the top window, the pixmap is dropped without calling the
			// callback.
			if (screens.getTop() == this) {
				badgeCallback.onBadgeReceived(pixmap);
				screens.close(this);
			}
		}

		// Disposal runs on both the rejected path and the accepted path.
		pixmap.dispose();
	}
}
