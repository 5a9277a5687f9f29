/*
 * Stacks an animated intro portrait over a static background image. The background is always
 * added. The portrait is added only when a FrameClock source is given and animated backgrounds are
 * enabled. It comes from the source's cached intro, or, if that intro is absent or belongs to
 * another content version, from a text asset that is polled once per frame until it is loaded.
 */
package app.ui;

import app.client.GameSettings;
import app.cdn.CloudPaths;
import app.assets.TextFile;
import app.paths.AssetPaths;
import app.timing.FrameClock;
import app.assets.Assets;
import app.ui3.IntroView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

public class CharacterPortrait extends Stack {

    private final Assets assets;
    private final FrameClock portraitSource;

    public CharacterPortrait(
            final Assets assets,
            final GameSettings settings,
            final FrameClock portraitSource
    ) {
        this.assets = assets;
        this.portraitSource = portraitSource;

        add(
                new Image(
                        assets.get(
                                "image/ui/background.png",
                                Texture.class
                        )
                )
        );

        if (portraitSource == null || !settings.isAnimatedBackground()) {
            return;
        }

        // Reuse the cached intro only if it matches the current content version.
        final var contentVersion = AssetPaths.getContentVersion(assets);

        final var intro =
                portraitSource.getCachedIntro();

        // The content strings are compared ignoring case, so a cached intro whose content differs
        // only in letter case is still reused.
        if (intro != null &&
                intro.getContent().equalsIgnoreCase(contentVersion)) {
            showPortrait(intro);
        } else {
            loadDefaultPortrait();
        }
    }

    private void loadIfAttached(
            final Assets assets,
            final String intro
    ) {
        // Retrying continues only while the portrait is on a stage, so a portrait that is not yet
        // on a stage when the posted runnable runs, or that has been removed from one, stops
        // polling for good.
        if (getStage() != null) {
            loadPortrait(assets, intro);
        }
    }

    private void loadDefaultPortrait() {
        final var introPath =
                CloudPaths.pathFor(AssetPaths.infoFor(assets));

        loadPortrait(assets, introPath);
    }

    private void loadPortrait(
            final Assets assets,
            final String intro
    ) {
        // Nothing here queues the load; the method re-posts itself to the next frame until the
        // asset manager reports the file as loaded.
        if (!assets.isLoaded(intro)) {
            Gdx.app.postRunnable(
                    () -> loadIfAttached(assets, intro)
            );

            return;
        }

        showPortrait(
                assets.get(intro, TextFile.class)
        );
    }

    private void showPortrait(
            final TextFile intro
    ) {
        final var portrait =
                new IntroView(portraitSource.getConfig());

        // The intro view is added only when prepare reports success; otherwise only the background
        // shows.
        if (portraitSource.prepare(intro, portrait)) {
            add(portrait);
        }
    }
}
