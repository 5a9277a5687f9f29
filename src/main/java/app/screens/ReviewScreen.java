/*
 * Asks the player for an app review and records when to ask again. When the platform review
 * service is supported, the screen shows a waiting text and starts the review flow at once;
 * otherwise it shows yes, no and skip buttons. Every path ends by storing the next prompt time in
 * the settings and moving to EntranceScreen. The next prompt is 90 days ahead after a completed
 * review or a no, and 7 days ahead after a failure or a skip.
 */
package app.screens;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.platform.PromptService;

import app.client.GameSettings;

import java.util.concurrent.TimeUnit;

import app.stages.StageConfig;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.assets.Assets;

public class ReviewScreen extends DialogScreenPanel {

    /**
     * Delay after a skip or a failed review: 604,800,000 ms.
     */
    static final long sevenDayMillis = TimeUnit.DAYS.toMillis(7);
    /**
     * Delay after a completed review or a no: 7,776,000,000 ms.
     */
    static final long ninetyDayMillis = TimeUnit.DAYS.toMillis(90);

    private final GameSettings settings;
    private final PromptService reviewService;
    private final Clock clock;

    public ReviewScreen(Assets assets, StageConfig screenContext, ScreenContext component) {
        this(assets, screenContext, component, new Clock());
    }

    ReviewScreen(Assets assets, StageConfig screenContext, ScreenContext component, Clock clock) {
        super(assets, screenContext, component);
        this.settings = component.getRenderer();
        this.reviewService = component.getSettings().getReviewService();
        this.clock = clock;
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "Review").get("title");
    }

    @Override
    protected void fillContent(Table content) {
        if (reviewService.isSupported()) {
            buildWaitingContent(content);
            acceptReview();
        } else {
            buildReviewPrompt(content);
        }
        // Close is hidden, so the screen can only be left through one of the outcomes.
        setCloseVisible(false);
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return EntranceScreen.class;
    }

    @Override
    Image createIcon() {
        return null;
    }

    private void buildWaitingContent(Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "Review");
        Label waitingLabel = ActorWrapper.wrap(new Label(texts.get("pleaseWait"), skin, "small"));
        content.add(waitingLabel).prefWidth(302).row();
    }

    private void buildReviewPrompt(Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "Review");
        Label promptLabel = ActorWrapper.wrap(new Label(texts.get("clickToReview"), skin, "small"));
        ActionButton yesButton = ButtonFactory.makeBigButton(texts.get("yes"), skin);
        yesButton.setName("yesButton");
        ActionButton noButton = ButtonFactory.makeBigSecondaryButton(texts.get("no"), skin);
        noButton.setName("noButton");
        ActionButton skipButton = ButtonFactory.makeBigSecondaryButton(texts.get("skip"), skin);
        skipButton.setName("skipButton");
        content.add(promptLabel).prefWidth(302).row();
        content.add(yesButton).padTop(4).row();
        content.add(noButton).padTop(4).row();
        content.add(skipButton).padTop(4).row();
        // Yes goes through the same review flow as the supported path, and the service's callback
        // picks the delay.
        yesButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                acceptReview();
            }
        });
        noButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                remindInThreeMonths();
            }
        });
        skipButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                remindInOneWeek();
            }
        });
    }

    private void remindInThreeMonths() {
        // For example, a clock reading of 1,000 ms gives a next prompt time of 7,776,001,000 ms.
        settings.setNextRateUsTimestampMillis(clock.now() + ninetyDayMillis);
        setNextScreen(EntranceScreen.class);
    }

    private void acceptReview() {
        reviewService.show(new PromptService.Listener() {
            @Override
            public void onFailure() {
                // Both callbacks are posted with postRunnable, so the settings write and the
                // screen change run on the rendering thread.
                Gdx.app.postRunnable(() -> remindInOneWeek());
            }

            @Override
            public void onComplete() {
                Gdx.app.postRunnable(() -> remindInThreeMonths());
            }
        });
    }

    private void remindInOneWeek() {
        // For example, a clock reading of 1,000 ms gives a next prompt time of 604,801,000 ms.
        settings.setNextRateUsTimestampMillis(clock.now() + sevenDayMillis);
        setNextScreen(EntranceScreen.class);
    }
}
