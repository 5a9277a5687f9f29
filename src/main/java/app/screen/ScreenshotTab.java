/*
 * Lists saved screenshots, previews the selected one, and offers share, delete one, delete all
 * after confirmation, and an options window. The list holds names without extension from
 * ScreenshotFiles.listFiles. Each name is mapped back to a local file with ScreenshotFiles.pathFor
 * for loading, sharing and deleting. A selection change calls showPreview. That call either loads
 * a texture through imageLoader and enables the action buttons, or clears the preview and disables
 * them when there is no selection or the load fails. needsRebuild polls the screenshot count and
 * reloads the list only when the count changed.
 */
package app.screen;

import app.client.ImageShareHandler;
import app.media.ScreenshotFiles;

import app.util.LocalizedStrings;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import app.model.Notification;

import app.proto.ClientMessage;
import app.proto.ErrorMessage;

import app.client.ExceptionText;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.net.ActionQueue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class ScreenshotTab extends BasePanel {
    private final GameContext client = context;
    private final ActionQueue actions = connection;
    private final ImageShareHandler sharer;
    /**
     * Source of preview textures; the public constructor uses local files, and the package
     * constructor accepts another loader.
     */
    private final ImageLoader imageLoader;
    private SelectableList<String> screenshotList;
    private ActionButton deleteButton;
    private ActionButton deleteAllButton;
    private ActionButton shareButton;
    /**
     * The last confirmation dialog, kept so it can be replaced on the next request and hidden in
     * onHide.
     */
    private AppDialog dialog;
    /**
     * The options window opened from here; it is updated on every needsRebuild call once it
     * exists.
     */
    private ScreenshotOptionsTab shareTask;
    private Image screenshotImage;
    /**
     * The texture currently shown. This tab disposes it when it is replaced or cleared.
     */
    private Texture previewTexture;
    /**
     * The count at the last reload. It starts at 0, so the first needsRebuild call with a nonzero
     * count reloads.
     */
    private int lastCount;

    public ScreenshotTab(GameContext context) {
        this(context, defaultLoader());
    }

    ScreenshotTab(GameContext context, ImageLoader imageLoader) {
        super(context);
        this.sharer = context.getSharing();
        this.imageLoader = imageLoader;
    }

    private void confirmDeleteAll() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Screenshot");
        String message = strings.get("confirmDeleteAll");
        // The returned dialog is stored so that a later call and onHide work on the current one.
        dialog = ConfirmDialogs.replaceConfirmText(dialog, stage, assets, message, () -> deleteAll());
    }

    private void deleteAll() {
        // Only names present in the list at this moment are deleted, followed by a single reload.
        for (String name : screenshotList.getItems()) {
            deleteScreenshot(name);
        }
        reloadList();
    }

    private void deleteScreenshot(String name) {
        String path = ScreenshotFiles.pathFor(name);
        Files files = Gdx.files;
        FileHandle file = files.local(path);
        file.delete();
    }

    private void deleteSelected() {
        // The delete button is enabled only after showPreview has loaded a selected image.
        String name = screenshotList.getSelected();
        deleteScreenshot(name);
        reloadList();
    }

    private static ImageLoader defaultLoader() {
        return name -> loadTexture(name);
    }

    private static Texture loadTexture(String name) {
        try {
            String path = ScreenshotFiles.pathFor(name);
            Files files = Gdx.files;
            FileHandle file = files.local(path);
            return new Texture(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs the "shared_image" event, with no parameters, after each successful share.
     */
    private void invalidateSharedImage() {
        String id = "shared_image";
        client.getAnalytics().logEvent(id, new ObjectMap<>());
    }

    private void openOptions() {
        shareTask = new ScreenshotOptionsTab(client);
        windows.show(shareTask);
    }

    private void clearPreview() {
        // The plain shape region tinted black fills the preview box when nothing is shown.
        screenshotImage.setColor(Color.BLACK);
        Skin skin = assets.getSkin();
        TextureRegion region = skin.getRegion("shape");
        Drawable drawable = new TextureRegionDrawable(region);
        screenshotImage.setDrawable(drawable);
        // The texture is disposed and then set to null, so a later clear or replace does not
        // dispose it again.
        if (previewTexture != null) previewTexture.dispose();
        previewTexture = null;
        shareButton.setDisabled(true);
        deleteButton.setDisabled(true);
        deleteAllButton.setDisabled(true);
    }

    private void shareSelected() {
        String name = screenshotList.getSelected();
        String path = ScreenshotFiles.pathFor(name);
        Files files = Gdx.files;
        FileHandle file = files.local(path);
        try {
            // share receives the underlying java.io.File. The event is logged only when share
            // returns without throwing.
            sharer.share(file.file());
            invalidateSharedImage();
        } catch (Exception e) {
            showShareError(e);
        }
    }

    private void showShareError(Exception e) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        String text = strings.get("sharingFailed");
        Notification notification = new Notification(text, Notification.NotificationType.ERROR);
        context.getWorld().showNotification(notification);
        String description = ExceptionText.describe(e);
        // Besides the on-screen notification, the error description is queued through the action
        // queue as an error message.
        String errorText = "Sharing failed: " + description;
        ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
            .setError(ErrorMessage.ErrorText.newBuilder()
                .setText(errorText))
            .build();
        actions.send(message);
    }

    private void showPreview() {
        String name = screenshotList.getSelected();
        if (name == null) {
            clearPreview();
            return;
        }
        // A null result here covers both a missing file and a failed decode.
        Texture texture = imageLoader.load(name);
        if (texture == null) {
            clearPreview();
            return;
        }
        // The old texture is disposed only once the new one has loaded.
        if (previewTexture != null) previewTexture.dispose();
        previewTexture = texture;
        Drawable drawable = new TextureRegionDrawable(texture);
        screenshotImage.setDrawable(drawable);
        screenshotImage.setColor(Color.WHITE);
        shareButton.setDisabled(false);
        deleteButton.setDisabled(false);
        deleteAllButton.setDisabled(false);
    }

    private void reloadList() {
        Array<String> names = new Array<>();
        for (FileHandle file : ScreenshotFiles.listFiles()) {
            // Names drop the extension; pathFor rebuilds the full path from them.
            String name = file.nameWithoutExtension();
            names.add(name);
        }
        screenshotList.setItems(names);
    }

    @Override
    protected void onHide() {
        // Null until a confirmation has been opened, so hiding is skipped in that case.
        AppDialog shown = dialog;
        if (shown != null) {
            shown.hide();
        }
    }

    @Override
    protected Actor createContent() {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "Screenshot");
        screenshotList = new SelectableList<>(skin, "superDense");
        screenshotList.setName("screenshotList");
        Actor optionsButton = ButtonFactory.makeBigSecondaryButton(strings.get("options"), skin);
        optionsButton.setName("optionsButton");
        screenshotImage = new Image();
        screenshotImage.setName("screenshotImage");
        shareButton = ButtonFactory.makeBigButton(strings.get("share"), skin);
        shareButton.setName("shareButton");
        deleteButton = ButtonFactory.makeBigDestructiveButton(strings.get("delete"), skin);
        deleteButton.setName("deleteButton");
        deleteAllButton = ButtonFactory.makeBigDestructiveButton(strings.get("deleteAll"), skin);
        deleteAllButton.setName("deleteAllButton");
        ScrollPanel scrollPane = new ScrollPanel(screenshotList, skin, "semiTransparent");
        Table listTable = new Table();
        String listTitle = strings.get("screenshots");
        Label listTitleLabel = new Label(listTitle, skin, "small");
        listTable.add(listTitleLabel)
            .row();
        listTable.add(scrollPane)
            .prefWidth(295F+7F)
            .prefHeight(90F + 9F)
            .growY()
            .row();
        listTable.add(optionsButton).padTop(4F)
            .row();
        listTable.add(deleteAllButton)
            .padTop(4F)
            .row();
        Table previewTable = new Table();
        String previewTitle = strings.get("preview");
        Label previewTitleLabel = new Label(previewTitle, skin, "small");
        previewTable.add(previewTitleLabel)
            .row();
        // Fixed 422.8 by 253.68 box, a 5:3 ratio, so every screenshot is drawn at the same size.
        previewTable.add(screenshotImage)
            .width(422.8F)
            .height(253.68F)
            .row();
        previewTable.add(shareButton)
            .padTop(4F)
            .row();
        previewTable.add(deleteButton)
            .padTop(4F)
            .row();
        // Fills the list and sets the initial preview and button states before the listeners are
        // attached.
        reloadList();
        showPreview();
        ChangeListener selectListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showPreview();
            }
        };
        screenshotList.addListener(selectListener);
        ActionClickListener optionsListener = new ActionClickListener() {
            @Override
            public void onClick() {
                openOptions();
            }
        };
        optionsButton.addListener(optionsListener);
        ActionClickListener deleteListener = new ActionClickListener() {
            @Override
            public void onClick() {
                deleteSelected();
            }
        };
        deleteButton.addListener(deleteListener);
        ActionClickListener shareListener = new ActionClickListener() {
            @Override
            public void onClick() {
                shareSelected();
            }
        };
        shareButton.addListener(shareListener);
        ActionClickListener confirmListener = new ActionClickListener() {
            @Override
            public void onClick() {
                confirmDeleteAll();
            }
        };
        deleteAllButton.addListener(confirmListener);
        Table table = new Table();
        table.add(listTable)
            .growY();
        table.add(new Separator(skin))
            .growY()
            .pad(10F);
        table.add(previewTable)
            .top();
        return table;
    }

    @Override
    protected String getKey() {
        return "screenshot";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Screenshot");
        return strings.get("title");
    }

    /**
     * Updates any options window opened from here. The list reloads only when the screenshot count
     * changed, and the return value says whether it did.
     */
    @Override
    protected boolean needsRebuild() {
        // Runs on every call, even when the list does not reload.
        if (shareTask != null) shareTask.update();
        int count = context.getScreenshotCount();
        // Example: with lastCount 3 and count 4, the list reloads and the call returns true; the
        // next call with 4 returns false.
        if (count == lastCount) return false;
        lastCount = count;
        reloadList();
        return true;
    }

    /**
     * Implementations return null when the image cannot be loaded, and showPreview depends on
     * that.
     */
    interface ImageLoader {
        Texture load(String name);
    }

    @Override
    public Image getIcon() {
        TextureRegion region = assets.getSkin().getRegion("icon_screenshot");
        return new Image(region);
    }
}
