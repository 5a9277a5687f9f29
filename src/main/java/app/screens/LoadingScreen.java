/*
 * Shows a loading dialog with a progress bar over a character portrait and starts the server
 * connection. On each frame it advances asset loading until progress is full and nothing is
 * queued, then picks the next screen. initialize must run before render, because render updates
 * the progress bar that initialize creates. The route after loading depends on stored account
 * settings. A first run goes to the welcome screen and sets when a review prompt may appear. Later
 * runs go to the review screen, to the join-community screen once, or to the entrance screen.
 */
package app.screens;

import app.net.ServerConnector;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.setup.AssetSetup;

import app.client.GameSettings;

import app.timing.FrameClock;

import app.ui.CharacterPortrait;

import app.ui3.AnimatedSlider;
import app.ui3.AppDialog;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

import java.util.concurrent.TimeUnit;

import app.stages.StageConfig;

import app.assets.Assets;

import app.skin.DefaultSkinStyle;

import app.config.ClientVersion;
import app.client.ServerInfo;

public class LoadingScreen extends LoadingScreen2
{
    /**
     * Two days in milliseconds (172,800,000): after the welcome screen, the review screen is not
     * chosen before this much time has passed.
     */
    static final long VALIDITY_MS = TimeUnit.DAYS.toMillis(2);
    private final FrameClock assetLoader;
    private final ServerConnector connector;
    private final GameSettings account;
    /**
     * True only when the settings expose a review service; without it the review screen is never
     * chosen.
     */
    private final boolean hasSession;
    private final Clock clock;
    private AnimatedSlider progressBar;

    public LoadingScreen(Assets assets, StageConfig screenContext, ScreenContext game)
    {
        this(assets, screenContext, game, new Clock());
    }

    /**
     * Takes the clock as a parameter, so the time used for the review deadline can be supplied
     * instead of a new Clock.
     */
    LoadingScreen(Assets assets, StageConfig screenContext, ScreenContext game, Clock clock)
    {
        super(assets, screenContext);
        connector = game.getInput();
        account = game.getRenderer();
        assetLoader = game.getClock();
        hasSession = game.getSettings().getReviewService() != null;
        this.clock = clock;
    }

    @Override
    void initialize()
    {
        LocalizedStrings strings = new LocalizedStrings(assets, "Loading");
        Skin skin = assets.getSkin();

        Stack stack = new Stack();
        stack.setFillParent(true);
        stack.add(new CharacterPortrait(assets, account, assetLoader));
        backgroundStage.addActor(stack);

        AppDialog dialog = new AppDialog(strings.get("title"), skin, "noStageBackground");
        progressBar = new AnimatedSlider(skin, "defaultHorizontalGreen");
        progressBar.setName("progressBar");
        dialog.getContentTable().add(progressBar).width(302).row();
        // Starts the bar at the current progress, so assets that are already loaded show from the
        // first frame.
        progressBar.setValue(assets.getProgress());
        dialog.show(backgroundStage);

        // Copies the account's saved sound volume onto the skin's DefaultSkinStyle.
        skin.get(DefaultSkinStyle.class).setVolume(account.getSoundVolume());

        // The connection starts here, so it runs while render finishes loading the remaining
        // assets.
        connectToServer();
    }

    private void connectToServer()
    {
        ClientVersion version = assets.get("version", ClientVersion.class);
        ServerInfo server = assets.get("server", ServerInfo.class);
        connector.connect(server, version);
    }

    @Override
    public void render()
    {
        super.render();

        // Advances asset loading by one step on each frame, with 15 as the argument.
        assets.update(15);

        final float assetsProgress = assets.getProgress();
        // Uses the larger of the reported progress and the bar's current percent, so the bar never
        // moves backwards.
        progressBar.setValue(Math.max(assetsProgress, progressBar.getPercent()));
        if(assetsProgress >= 1f)
        {
            // Routing needs full progress and an empty queue; if either is missing, later frames
            // keep loading and check again.
            boolean fullyLoaded = assets.getQueuedAssets() == 0;
            if(fullyLoaded)
            {
                AssetSetup.finish(assets);
                routeAfterLoad();
            }
        }
    }

    /**
     * Checks run in order and the first match wins. An account that has not seen the welcome
     * always goes to the welcome screen. Otherwise, with at least 20 daily logs, a session, and
     * the current time past the stored rate-us timestamp, the review screen is chosen. For
     * example, a count of 25 with a session and the time past the deadline gives ReviewScreen.
     * With 20 or more logs but no review due, the join-community screen shows if it has not been
     * shown before. Everything else goes to the entrance screen.
     */
    private void routeAfterLoad()
    {
        if(!account.hasSeenWelcome())
        {
            goToNextScreen();
        }
        else if(account.getDailyLogCount() >= 20 && hasSession && clock.now() > account.getNextRateUsTimestampMillis())
        {
            setNextScreen(ReviewScreen.class);
        }
        else if(account.getDailyLogCount() >= 20 && !account.isJoinCommunityShown())
        {
            showIntro();
        }
        else
        {
            setNextScreen(EntranceScreen.class);
        }
    }

    private void showIntro()
    {
        // The flag is set before leaving, so later loads skip this branch while the flag stays
        // set.
        account.setJoinCommunityShown(true);
        setNextScreen(JoinCommunityScreen.class);
    }

    private void goToNextScreen()
    {
        // Sets the first review deadline to now plus two days; for example, now = 1,000,000 ms
        // gives 173,800,000 ms.
        account.setNextRateUsTimestampMillis(clock.now() + VALIDITY_MS);
        setNextScreen(WelcomeScreen.class);
    }
}
