/*
 * Builds the entrance menu, where the player picks new account, login, recovery, more options or
 * exit, and starts the session state before any of those is used. initialize adds the social
 * buttons and the footer logos around the menu, opens at most one startup dialog, then calls
 * initializeSession. addExtraContent builds the button row and routes clicks to the next screen.
 * The routing depends on two values in the shared GameSettings: the simplified-menu flag and
 * whether a login key is stored. The simplified flag hides recovery and more, restyles the
 * new-account button and moves the footer logos into the menu table.
 */
package app.screens;

import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.ui3.ChainedHorizontalGroup;

import app.media.MediaProvider;

import app.client.ActorTint;
import app.client.GameSettings;
import app.core.FooterLogos;
import app.core.GameDataLoader;
import app.core.SocialButtons;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import ids.IdGenerator;

import app.stages.StageConfig;

import app.analytics.Analytics;

import app.assets.Assets;

import app.config.ClientVersion;
import app.client.ServerInfo;

/**
 * The settings, analytics and media provider are taken from the ScreenContext once, in the
 * constructor, and shared by every method below.
 */
public class EntranceScreen extends MenuScreen {
    /**
     * Taken from context.getNetwork(); only passed on to GameDataLoader.loadGameData when the
     * session is initialized.
     */
    private final MediaProvider dialogFactory;
    private final GameSettings settings2;
    /**
     * Given to SocialButtons when they are built and reset by initializeSession.
     */
    private final Analytics sessionManager;
    /**
     * Supplies the value stored as the take-screenshots-by-default setting on each
     * initializeSession call.
     */
    private final IdGenerator idGenerator;

    /**
     * Delegates with a fresh IdGenerator; the package-private constructor lets a caller supply its
     * own generator instead.
     */
    public EntranceScreen(Assets assets, StageConfig navigator, ScreenContext context) {
        this(assets, navigator, context, new IdGenerator());
    }

    /**
     * Runs only from the apply button of the performance dialog. It switches off every visual
     * effect, vibration and cooldown display and mutes music and sound. Zoom is the one option it
     * turns on rather than off.
     */
    private void resetPerformanceSettings() {
        settings2.setLightEffectsEnabled(false);
        settings2.setAttackAnimationsEnabled(false);
        settings2.setShowRoofs(false);
        settings2.setWeatherEffectsEnabled(false);
        settings2.setMovementBlurEnabled(false);
        settings2.setTeleportEffectEnabled(false);
        settings2.setCreatureShadowsEnabled(false);
        settings2.setParticleEffectsEnabled(false);
        settings2.setHotkeysCooldownEnabled(false);
        settings2.setDamageVignetteEnabled(false);
        settings2.setCorrectMissingPixels(false);
        settings2.setAnimatedBackground(false);
        settings2.setVibrationEnabled(false);
        settings2.setShowCooldowns(false);
        settings2.setZoomEnabled(true);
        settings2.setMusicVolume(0f);
        settings2.setSoundVolume(0f);
    }

    /**
     * A stored login key in simplified mode means a new account could replace existing progress,
     * so the player is asked first; otherwise the flow goes straight to the terms screen.
     */
    private void onNewAccountClicked() {
        if (settings2.isSimplifiedGame() && hasAccounts()) {
            showAccountOverrideDialog();
        } else {
            setNextScreen(TermsScreen.class);
        }
    }

    /**
     * Gdx.app.exit ends the whole application, not just this screen; addExtraContent only creates
     * this button off iOS.
     */
    private ActionButton createExitButton(LocalizedStrings strings, Skin skin) {
        ActionButton exitButton = ButtonFactory.makeBigSecondaryButton(strings.get("exit"), skin);
        exitButton.setName("exitButton");
        exitButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Gdx.app.exit();
            }
        });
        return exitButton;
    }

    /**
     * True when the settings hold a non-empty login key; an empty key is treated as no account on
     * this device.
     */
    private boolean hasAccounts() {
        return !settings2.getLoginKey().isEmpty();
    }

    /**
     * Clears the simplified-menu flag in settings, so any read of isShowSimplifiedEntranceMenu
     * after this call sees false. initialize reads the flag before calling this. The analytics are
     * reset and the game data is loaded with the media provider and assets.
     */
    private void initializeSession() {
        settings2.setShowSimplifiedEntranceMenu(false);
        settings2.setTakeScreenshotsByDefault(idGenerator.next());
        sessionManager.reset();
        GameDataLoader.loadGameData(dialogFactory, assets);
    }

    /**
     * Offers two ways out when a simplified-mode player with a stored key asks for a new account.
     * Complete registration goes to AccountCreationScreen. Override progress continues to
     * TermsScreen, the same path a player without an account takes. The 302 preferred width lets
     * the labels wrap inside the dialog.
     */
    private void showAccountOverrideDialog() {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "AccountCreationOverride");
        AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("AccountCreationOverrideDialog");
        Table contentTable = dialog.getContentTable();
        Label warningLabel = ActorTint.tintWine(ActorWrapper.wrap(new Label(strings.get("warning"), skin, "small")));
        Label infoLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("info"), skin, "small")));
        Actor completeRegistrationButton = ButtonFactory.makeBigSensitiveButton(strings.get("completeRegistration"), skin);
        completeRegistrationButton.setName("completeRegistrationButton");
        Actor overrideProgressButton = ButtonFactory.makeBigSecondaryButton(strings.get("overrideProgress"), skin);
        overrideProgressButton.setName("overrideProgressButton");
        contentTable.add(warningLabel).prefWidth(302f).row();
        contentTable.add(infoLabel).prefWidth(302f).row();
        contentTable.add(completeRegistrationButton).padTop(4f).row();
        contentTable.add(overrideProgressButton).padTop(4f).row();
        completeRegistrationButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(AccountCreationScreen.class);
            }
        });
        overrideProgressButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(TermsScreen.class);
            }
        });
        dialog.show(backgroundStage);
    }

    /**
     * The suggestion flag is cleared before the dialog opens, so apply and close both leave it off
     * and the dialog is not offered again by initialize.
     */
    private void showPerformanceDialog() {
        settings2.setSuggestPerformanceImprovements(false);
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "PerformanceImprovements");
        AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("performanceImprovementsDialog");
        Table contentTable = dialog.getContentTable();
        Label infoLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(strings.get("info"), skin, "small")));
        Actor applyButton = ButtonFactory.makeBigButton(strings.get("apply"), skin);
        applyButton.setName("performanceImprovementsApplyButton");
        Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
        closeButton.setName("performanceImprovementsCloseButton");
        contentTable.add(infoLabel).prefWidth(302f).row();
        contentTable.add(applyButton).padTop(4f).row();
        contentTable.add(closeButton).padTop(4f);
        applyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                resetPerformanceSettings();
                dialog.hide();
            }
        });
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });
        dialog.show(backgroundStage);
    }

    /**
     * Opened by initialize when the "server" ServerInfo asset reports isReady; it has only a close
     * button and changes no settings.
     */
    private void showTestServerDialog() {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "TestServer");
        AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("testServerDialog");
        Table contentTable = dialog.getContentTable();
        Label warningLabel = ActorTint.tintWine(ActorWrapper.wrap(new Label(strings.get("warning"), skin, "small")));
        Label infoLabel = ActorWrapper.wrap(new Label(strings.get("info"), skin, "small"));
        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("testServerCloseButton");
        contentTable.add(warningLabel).prefWidth(302f).row();
        contentTable.add(infoLabel).prefWidth(302f).row();
        contentTable.add(closeButton).padTop(4f);
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                dialog.hide();
            }
        });
        dialog.show(backgroundStage);
    }

    @Override
    void initialize() {
        super.initialize();
        boolean simplified = settings2.isShowSimplifiedEntranceMenu();
        SocialButtons socialButtons = new SocialButtons(assets, sessionManager);
        rootStack.add(new Container<>(socialButtons.createSocialButtonsGroup()).align(16).pad(8f));
        if (!simplified) {
            // In simplified mode the footer logos are added by addExtraContent inside the menu
            // table instead of here.
            Actor footer = FooterLogos.build(assets);
            rootStack.add(new Container<>(footer).align(12).pad(8f));
        }

        ServerInfo serverInfo = assets.get("server", ServerInfo.class);
        // The performance suggestion takes priority: when it is pending, the test-server dialog is
        // not shown in this call even if the server is ready.
        if (settings2.isSuggestPerformanceImprovements()) {
            showPerformanceDialog();
        } else if (serverInfo.isReady()) {
            showTestServerDialog();
        }

        initializeSession();
    }

    @Override
    protected void addExtraContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "Entrance");
        Skin skin = assets.getSkin();
        final boolean simplified = settings2.isShowSimplifiedEntranceMenu();
        Actor newAccountButton;
        // Simplified mode gives the new-account button the sensitive style, the one also used for
        // complete registration in the override dialog.
        if (simplified) {
            newAccountButton = ButtonFactory.makeBigSensitiveButton(strings.get("newAccount"), skin);
        } else {
            newAccountButton = ButtonFactory.makeBigButton(strings.get("newAccount"), skin);
        }

        newAccountButton.setName("newAccountButton");
        Actor loginButton = ButtonFactory.makeBigButton(strings.get("login"), skin);
        loginButton.setName("loginButton");
        Actor recoverAccountButton = ButtonFactory.makeBigSecondaryButton(strings.get("recoverAccount"), skin);
        recoverAccountButton.setName("recoverAccountButton");
        Actor moreButton = ButtonFactory.makeBigSecondaryButton(strings.get("more"), skin);
        moreButton.setName("moreButton");
        Group group = new ChainedHorizontalGroup()
                .withSpacing(4f)
                .addChild(newAccountButton)
                .addChild(loginButton);
        if (!simplified) {
            group.addActor(recoverAccountButton);
            group.addActor(moreButton);
        }

        // iOS apps must not offer an exit button
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            group.addActor(createExitButton(strings, skin));
        }

        table.add(group).row();
        ClientVersion clientVersion = assets.get("version", ClientVersion.class);
        table.add(new Label("v. " + clientVersion.getVersionString(), skin, "small"))
                .bottom()
                .row();
        if (simplified) {
            table.add(FooterLogos.build(assets)).row();
        }

        newAccountButton.addListener(new ActionClickListener() {
            // Clicks are routed through onNewAccountClicked so that the override check uses the
            // settings at click time.
            @Override
            public void onClick() {
                onNewAccountClicked();
            }
        });
        loginButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // A stored login key sends login to AccountCreationScreen; LoginScreen is used
                // only when no key is stored.
                if (hasAccounts()) {
                    setNextScreen(AccountCreationScreen.class);
                } else {
                    setNextScreen(LoginScreen.class);
                }
            }
        });
        recoverAccountButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(AccountRecoveryScreen.class);
            }
        });
        moreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(MoreScreen.class);
            }
        });
    }

    /**
     * Package-private so the IdGenerator can be supplied; the renderer, network and settings
     * getters of the context provide the settings, the media provider and the analytics
     * respectively.
     */
    EntranceScreen(Assets assets, StageConfig navigator, ScreenContext context, final IdGenerator idGenerator) {
        super(assets, navigator, context);
        this.dialogFactory = context.getNetwork();
        this.settings2 = context.getRenderer();
        this.sessionManager = context.getSettings().getAnalytics();
        this.idGenerator = idGenerator;
    }
}
