/*
 * Main gameplay screen: it wires the game's per-frame modules, HUD panels and overlay widgets to
 * one shared context and drives them every frame. The constructor builds services that need only
 * the screen context. initialize installs extra input processors, registers windows, picks the
 * chat form, builds the UI and overlay, then creates objects that depend on that UI. render clears
 * stray keyboard focus, syncs side padding, updates modules, input, networking and panels, draws
 * the stages and reacts to game state. Server messages, death, reconnects and repeated connection
 * errors choose the next screen. On mobile, update2 also runs the module updates from the frame
 * timer.
 */
package app.screens;

import app.assets.Assets;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import app.client.VibrationHelper;
import app.context.ParticleLayer;
import app.core.FpsMonitor;
import app.core.AttackOrder;
import app.core.NetworkRefresher;
import app.core.PaymentOfferTrigger;
import app.core.DamageAlertNotifier;
import app.core.SafeZoneUpdater;
import app.core.GestureHintGuard;
import app.core.StatRefresher;
import app.core.ShaderWarning;
import app.core.RemoteMessenger;
import app.core.KeyBindingHandler;
import app.core.BannerAdManager;
import app.core.MoveQueue;
import app.core.ChatSender;
import app.core.PulseValue;
import app.core.AutoAttack;
import app.core.IdleConnectionDialog;
import app.core.MapChangeNotifier;
import app.core.StorylineStageManager;
import app.core.SessionResetter;
import app.core.CrowdedStatusUpdater;
import app.core.DevServerStatus;
import app.core.StateRefresher;
import app.core.StarterPackTrigger;
import app.core.WarStatusChecker;
import app.core.TutorialFlow;
import app.core.CaptchaDialog;
import app.core.PositionSender;
import core.EventBus;
import app.focus.FocusRules;
import app.input.HotkeyManager;
import app.net.ActionQueue;
import app.notices.Notifier;
import app.protocol.GameRequests;
import app.proto.ClientMessage;
import app.proto.ServerProto;
import app.scene.SceneBackground;
import app.stages.StageConfig;
import app.timing.FrameClock;
import game.input.stats.StatsReporter;
import app.ui.ActionGuards;
import app.ui.StatusMessenger;
import app.ui.TimeTracker;
import app.ui.UiMetrics;
import app.ui2.AnnouncementPanel;
import app.ui2.ChatPanel;
import app.ui2.ControlsPanel;
import app.ui2.CutscenePanel;
import app.ui2.MapClickHandler;
import app.ui2.MinimapPanel;
import app.ui2.ContainerPanel;
import app.ui2.PlayerActionPanel;
import app.ui2.PlayerFlagsWidget;
import app.ui2.ProgressPanel;
import app.ui2.RewardedAdPanel;
import app.ui2.SlotListPanel;
import app.ui2.StatusMessageWidget;
import app.ui2.StoryDialogueWidget;
import app.widgets.ScrollPanel;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.ui3.TouchpadWidget;
import app.input.TextInput;
import app.ui3.ZoomContainer;
import app.screen.ChatPage;
import app.windows.ChatPlaceholder;
import app.screen.ClothingScreen;
import app.screen.ContainersTab;
import app.screen.InventoryWindow;
import app.screen.MapEventShopTab;
import app.screen.MiscTab;
import app.screen.ReportsPanel;
import app.screen.StorylinePanel;
import app.world.GameContext;
import app.world.GameWorld;
import app.world.InputHandler;
import app.world.KeyCallback;
import app.world.StatsUpdater;
import app.world.ViewState;
import app.world.WorldStage;
import app.world.WorldUpdater;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class GameScreen extends BaseScreen {
	/**
	 * Connection from the context's audio holder; it is polled for server messages and used to
	 * send requests.
	 */
	private final ActionQueue resources;
	private final GameContext services;
	private final GameSettings profile;
	private final EventBus eventBus;
	private final FrameClock clock;
	private final StatsUpdater statsUpdater;
	private final InputHandler inputHandler;
	private final Notifier notifier;
	private final CaptchaDialog uiFactory;
	private final ParticleLayer particles;
	private final IdleConnectionDialog reporter;
	private final HotkeyManager hotkeys;

	private final ChatSender notificationQueue;
	private final FpsMonitor animator;
	private final NetworkRefresher balanceTracker;
	private final StatsReporter ads;
	private final StatusMessenger missions;
	private final CrowdedStatusUpdater shop;

	private final WarStatusChecker tutorial;
	private final BannerAdManager leaderboard;
	private final app.context.GameContext world;
	private final PaymentOfferTrigger boardController;
	private final StarterPackTrigger timerController;
	private final RemoteMessenger inventory;
	private final MapChangeNotifier rewards;
	private final AutoAttack quests;
	private final GestureHintGuard events;
	private final StorylineStageManager alerts;
	private final SafeZoneUpdater effects;
	private final TimeTracker progressTracker;
	private final PositionSender unlocks;
	private final StateRefresher stateRefresher;

	private final ShaderWarning hints;

	private ContainerPanel leftPanel;
	private PlayerFlagsWidget sideMenu;
	private SlotListPanel bottomPanel;
	private MinimapPanel rightTopPanel;
	private PlayerActionPanel rightBottomPanel;
	private RewardedAdPanel bottomRightBar;
	private StatusMessageWidget topOverlay;
	private AnnouncementPanel bottomOverlay;
	private ControlsPanel centerHud;
	private MapClickHandler minimapPanel;
	private StoryDialogueWidget topBanner;
	private CutscenePanel bottomBanner;
	private ProgressPanel topLeftBar;

	private ChatPanel tutorialPanel;
	private TutorialFlow eventTracker;
	private AttackOrder statsTracker;
	private DamageAlertNotifier autoSaver;
	private KeyBindingHandler keyHandler;
	private PulseValue layoutMeasure;
	private MoveQueue touchHandler;

	/**
	 * Set when the previous frame saw a connection error; one error frame alone does not leave the
	 * screen.
	 */
	private boolean hadException;
	/**
	 * Cells kept so updatePadding can change the left and right insets of the main and overlay
	 * layouts after they are built.
	 */
	private Cell<? extends Actor> leftCell;
	private Cell<? extends Actor> rightCell;
	private Cell<? extends Actor> overlayCell;

	public GameScreen(Assets assets, StageConfig config, ScreenContext screenContext) {
		super(assets, config);
		resources = screenContext.getAudio().getConnection();
		services = screenContext.getSaves().get();
		profile = screenContext.getRenderer();
		// The event bus is bound to the UI stage right away because several modules built below
		// take it as a dependency.
		eventBus = new EventBus(screenContext.getSettings().getPlatform(), services.getGame(), profile);
		eventBus.setStage(uiStage);
		clock = screenContext.getClock();
		WorldUpdater worldUpdater = services.getWorld();
		WorldStage worldStage = services.getStage();
		LocalizedStrings statusStrings = new LocalizedStrings(assets, "Status");
		ProtoTypeLabelLoader statusIcons = new ProtoTypeLabelLoader(assets);
		statsUpdater = new StatsUpdater(services.getGame(), services, services.getSession(),
				statusStrings, statusIcons, services.getSettings());

		// Raw key events go to onKeyUp/onKeyDown, which feed the HUD key state, the key binding
		// handler and the move queue.
		inputHandler = new InputHandler(new KeyCallback() {
			@Override
			public void keyUp(int keycode) {
				onKeyUp(keycode);
			}

			@Override
			public void keyDown(int keycode) {
				onKeyDown(keycode);
			}
		});
		notifier = new Notifier(resources);
		uiFactory = new CaptchaDialog(services.getGame(), resources, assets, profile, getBackgroundStage());
		reporter = new IdleConnectionDialog(resources, services.getGame(), assets, getBackgroundStage());
		particles = new ParticleLayer(backgroundStage, uiStage, screenContext.getSettings().getPlatform());
		hotkeys = new HotkeyManager(services.getGame(), profile, services.getSession(),
				screenContext.getSettings().getPlatform());
		notificationQueue = new ChatSender(resources, services.getGame(), new Clock());
		animator = new FpsMonitor(profile);
		balanceTracker = new NetworkRefresher(services.getGame(), assets);
		ads = new StatsReporter(services.getGame(), profile, resources, getBackgroundStage(),
				screenContext.getSettings().getApiClient());
		missions = new StatusMessenger(worldUpdater, services.getGame(), resources, assets);
		shop = new CrowdedStatusUpdater(services.getGame(), profile, assets);
		tutorial = new WarStatusChecker(assets, services.getGame());
		leaderboard = new BannerAdManager(screenContext.getSettings().getAdNetwork(), assets,
				services.getGame(), resources);
		// Shared context handed to nearly every panel, window and trigger; it is filled here,
		// before initialize, so all of them see the same services.
		world = new app.context.GameContext()
				.setPlatform(screenContext.getSettings().getPlatform())
				.setGame(services.getGame())
				.setAssets(assets)
				.setSettings(profile)
				.setSession(services.getSession())
				.setParticles(particles)
				.setPurchases(screenContext.getSettings().getAdManager())
				.setConnection(resources)
				.setAds(screenContext.getSettings().getAdNetwork())
				.setMusic(services.getSession().sounds().getMusics())
				.setNotifications(services.getSoundPlayer())
				.setSharing(screenContext.getSettings().getSharing())
				.setReviews(screenContext.getSettings().getReviewService())
				.setSettingsStore(screenContext.getConfig())
				.setStage(uiStage)
				.setEventBus(eventBus)
				.setAnalytics(screenContext.getSettings().getAnalytics())
				.setBoostSettings(screenContext.getSettings().getBoostSettings());
		boardController = new PaymentOfferTrigger(world);
		timerController = new StarterPackTrigger(world);
		inventory = new RemoteMessenger(services.getGame(), resources);
		rewards = new MapChangeNotifier(services.getGame(), world);
		quests = new AutoAttack(assets, services.getGame(), world, resources, profile);
		events = new GestureHintGuard(assets, services.getGame(), profile);
		alerts = new StorylineStageManager(assets, services.getGame(), profile, world);
		effects = new SafeZoneUpdater(services.getGame(), eventBus);
		progressTracker = new TimeTracker(services.getGame());
		unlocks = new PositionSender(progressTracker, resources);
		stateRefresher = new StateRefresher(world);
		hints = new ShaderWarning(services.getSoundPlayer(), services.getGame(), statusStrings);
	}

	/**
	 * An outdated view state makes the left panel refresh its misc content, and the game's event
	 * sink is then cleared.
	 */
	private void updateViewState() {
		if (services.getGame().getTimerState() == ViewState.VIEW_OUTDATED) {
			leftPanel.refreshMisc();
		}

		services.getGame().setEventSink(null);
	}

	private void onKeyDown(int keycode) {
		// The HUD key state is updated before the binding handler runs on the key.
		sendKey(keycode, true);
		keyHandler.handleKey(keycode);
	}

	private void onKeyUp(int keycode) {
		// Releases are queued in the move queue first and applied during updateStage.
		touchHandler.queueMove(keycode);
		sendKey(keycode, false);
	}

	/**
	 * The processor read back here is the stage multiplexer set by BaseScreen.show. Wrapping it
	 * puts the stats reporter's listener ahead of the stages and the raw key handler after them.
	 */
	private void installInputProcessors() {
		InputProcessor inputProcessor = Gdx.input.getInputProcessor();

		InputProcessor[] processors = new InputProcessor[3];
		processors[0] = ads.getInputListener();
		processors[1] = inputProcessor;
		processors[2] = inputHandler;
		InputMultiplexer multiplexer = new InputMultiplexer(processors);

		Gdx.input.setInputProcessor(multiplexer);
	}

	private void clearInvalidFocus(Stage stage) {
		Actor keyboardFocus = stage.getKeyboardFocus();
		if (keyboardFocus != null) {
			// Actors allowed by FocusRules keep focus; text inputs also keep it, and any other
			// focused actor loses it each frame.
			if (FocusRules.keepsFocus(keyboardFocus)) {
				return;
			}

			if (!(keyboardFocus instanceof TextInput)) {
				stage.setKeyboardFocus(null);
			}
		}
	}

	private void buildOverlayUi() {
		topBanner = new StoryDialogueWidget(world, uiStage, backgroundStage);
		bottomBanner = new CutscenePanel(world, uiStage, backgroundStage, clock);
		topOverlay = new StatusMessageWidget(world, uiStage, backgroundStage);
		bottomOverlay = new AnnouncementPanel(world, uiStage, backgroundStage);

		Table table1 = new Table().pad(8.0F);
		table1.add(topOverlay.getActor()).bottom().expandY().row();

		Table table2 = new Table();
		table2.add(bottomOverlay.getActor()).expand().fill().row();

		Table table3 = new Table().pad(8.0F);
		table3.add(topBanner.getActor()).growX().expandY().bottom();

		Table table4 = new Table();
		table4.add(bottomBanner.getActor()).grow().row();

		// Later children of a Stack draw on top, so the story dialogue banner sits above the
		// cutscene, announcement and status layers.
		Stack stack = new Stack();
		stack.add(table1);
		stack.add(table2);
		stack.add(table4);
		stack.add(table3);

		Table table5 = new Table();
		table5.setName("aboveOverlayTable");
		// overlayCell gets the same side padding as the main layout in updatePadding.
		overlayCell = table5.add(stack).grow();
		table5.setFillParent(true);
		overlayStage.addActor(table5);
	}

	private void buildMainUi() {
		services.getGame();
		services.getSession();
		VibrationHelper vibrationHelper = new VibrationHelper(profile);
		leftPanel = new ContainerPanel(world, uiStage, backgroundStage, progressTracker);
		sideMenu = new PlayerFlagsWidget(world, uiStage, backgroundStage);
		bottomPanel = new SlotListPanel(world, uiStage, backgroundStage);
		rightTopPanel = new MinimapPanel(world, uiStage, backgroundStage);
		rightBottomPanel = new PlayerActionPanel(world, uiStage, backgroundStage);
		bottomRightBar = new RewardedAdPanel(world, uiStage, backgroundStage);
		// The controls panel provides the key state, current knob, action bar, move pad and popup
		// container that the rest of this class uses, so it must exist before initialize finishes.
		centerHud = new ControlsPanel(world, uiStage, backgroundStage, vibrationHelper);
		topLeftBar = new ProgressPanel(world, uiStage, backgroundStage);
		minimapPanel = new MapClickHandler(world, uiStage, backgroundStage, services.getTimer(), vibrationHelper);
		layoutMeasure = new PulseValue();

		Table table = new Table();
		table.add(rightTopPanel.getActor()).top().expandY().right().row();
		table.add(rightBottomPanel.getActor()).right().bottom();

		Table table1 = new Table();
		table1.setName("wrappingRightTable");
		rightCell = table1.add(table).expandY()
				.fillY()
				.expandX().right();

		Skin skin = assets.getSkin();

		Actor actor = new ScrollPanel(bottomPanel.getActor(), skin,
				"transparent");
		// The slot list's scroll wrapper ignores touches, so input passes to the layers under it.
		actor.setTouchable(Touchable.disabled);

		Table table2 = new Table();
		table2.add(sideMenu.getActor()).left().row();
		table2.add(actor).left().padTop(2.0F).growY();

		Table table3 = new Table();
		table3.add(leftPanel.getActor()).growY().top();
		table3.add(table2).growX().top().row();

		Table table4 = new Table();
		table4.setName("wrappingLeftTable");
		leftCell = table4.add(table3).growY().expandX().left();

		Table table5 = new Table();
		table5.add(bottomRightBar.getActor()).top().expand();

		Stack stack = new Stack();
		stack.add(minimapPanel.getActor());

		Stack stack2 = new Stack();
		stack2.add(topLeftBar.getActor());
		stack2.add(table4);
		stack2.add(table1);
		stack2.add(table5);

		// Spacer rows keep the main layers clear of the chat panel when it is shown.
		Table table6 = new Table();
		table6.add().grow().row();
		// tutorialPanel is only set by initTutorial when chat is docked, which is why initTutorial
		// must run before this method.
		if (tutorialPanel != null) {
			table6.add(tutorialPanel.getActor()).growX().prefHeight(layoutMeasure).row();
		}

		Table table7 = new Table();
		table7.add(stack).grow().row();
		if (tutorialPanel != null) {
			table7.add().growX().prefHeight(150.0F).row();
		}

		Table table8 = new Table();
		table8.add(stack2).grow().row();
		if (tutorialPanel != null) {
			table8.add().growX().prefHeight(layoutMeasure).row();
		}

		// Table6 and table8 are the layouts handed to layoutMeasure, the value that sizes the chat
		// row and the spacer in table8.
		layoutMeasure.setLayouts(Array.with(new Layout[] { table6, table8 }));

		// Layer order from bottom to top: the map click layer, the docked chat, the controls HUD
		// and the panel stack.
		Stack stack3 = new Stack();
		stack3.setFillParent(true);
		stack3.add(table7);
		stack3.add(table6);
		stack3.add(centerHud.getActor());
		stack3.add(table8);
		uiStage.addActor(stack3);
	}

	/**
	 * Called from render with the raw frame delta and, off desktop, from update2 as well.
	 * autoSaver is created in initialize, so this must not run before initialize.
	 */
	private void updateModules(float delta) {
		StatRefresher.applyUiScale(services, delta);
		inventory.sendSeenNotice();
		String statusText = services.getWorld().getStatusText();
		// The world's status text is passed to the chat sender every frame; whether it is actually
		// sent is up to the sender.
		notificationQueue.sendChat(statusText);
		missions.checkAll();
		shop.refresh();

		tutorial.checkWarStatus();

		leaderboard.requestBanner();
		boardController.update();
		timerController.update();
		animator.check();
		ads.reportIfDue();
		autoSaver.checkDamageAlert();
		quests.tick();
		events.disableGestureHints();
		progressTracker.update();
		unlocks.sendPosition();
		stateRefresher.refresh();
		hints.checkShaderFailure();
		effects.update3();
		alerts.processAllStages();
	}

	private void updateTrackers() {
		// eventTracker is created in initialize, so this too depends on initialize having run.
		eventTracker.advanceTutorial();

		rewards.update();
	}

	private void clearFocusOnStages() {
		clearInvalidFocus(backgroundStage);
		clearInvalidFocus(uiStage);
		clearInvalidFocus(overlayStage);
	}

	private void updateStage() {
		inputHandler.update();

		// The move queue is given the HUD's current touchpad knob before it processes the key
		// moves queued by onKeyUp.
		TouchpadWidget controlState = centerHud.getLayout().getCurrentKnob();

		touchHandler.setControlState(controlState);
		touchHandler.processQueued();

		touchHandler.flushMoves();
	}

	private void updatePadding() {
		GameWorld game = services.getGame();

		// The game's combo count becomes the left inset and its score the right inset of both the
		// main and overlay layouts.
		int leftPad = game.getComboCount();

		int rightPad = game.getScore();
		// When all four paddings already match, the method returns early and the layouts are not
		// invalidated, so steady values cost no relayout.
		if (leftCell.getPadLeft() == leftPad &&
				rightCell.getPadRight() == rightPad &&
				overlayCell.getPadLeft() == leftPad &&
				overlayCell.getPadRight() == rightPad) {
			return;
		}

		leftCell.padLeft(leftPad);
		rightCell.padRight(rightPad);
		overlayCell.padLeft(leftPad);
		overlayCell.padRight(rightPad);

		// Each changed cell's table is invalidated up the hierarchy so the new padding takes
		// effect in the next layout.
		leftCell.getTable().invalidateHierarchy();

		rightCell.getTable().invalidateHierarchy();

		overlayCell.getTable().invalidateHierarchy();
	}

	private void processPendingNavigation() {
		resources.update();
		ServerProto.Message message;
		// Messages are polled until statsUpdater.handleMessage returns false, so every queued
		// message is handled this frame; the last polled value is also passed in.
		do {
			message = resources.poll();
		} while (statsUpdater.handleMessage(message));

		GameWorld game = services.getGame();
		// A non-null hero state sends a disconnect request and switches to DeathScreen; the return
		// skips the reconnect and error checks.
		if (game.getHeroState() != null) {
			resources.send(ClientMessage.ActionMessage.newBuilder().setRequest(GameRequests.Request.newBuilder()
					.setDisconnect(GameRequests.Request.Disconnect.getDefaultInstance())).build());
			setNextScreen(DeathScreen.class);
			return;
		}

		if (game.getReconnectMode() != null) {
			setNextScreen(ConnectScreen.class);
			return;
		}

		// A connection error on two consecutive frames leads back to the connect screen.
		Exception error = resources.getError();
		// Two frames in a row with an error lead to ConnectScreen. For example, errors on frames 1
		// and 2 switch on frame 2, while error, none, error never switches because the flag is
		// reset.
		if (error != null && hadException) {
			setNextScreen(ConnectScreen.class);
		}

		hadException = error != null;
	}

	private void sendKey(int keycode, boolean pressed) {
		centerHud.getKeyState().setPressed(keycode, pressed);
	}

	private void initTutorial() {
		services.getGame();

		services.getSession();
		// Docked chat gets a real ChatPanel that buildMainUi places in the layout; otherwise a
		// placeholder fills the chat window slot and tutorialPanel stays null.
		if (profile.isDockedChat()) {
			tutorialPanel = new ChatPanel(world, uiStage, backgroundStage);
			world.getWindows().setChat(tutorialPanel);
			return;
		}

		ChatPlaceholder placeholder = new ChatPlaceholder(world);

		world.getWindows().setChat(placeholder);
	}

	private void registerModules() {
		services.getGame();

		services.getSession();
		InventoryWindow inventoryWindow = new InventoryWindow(world);
		MapEventShopTab mapEventShopTab = new MapEventShopTab(world);
		StorylinePanel storylinePanel = new StorylinePanel(world);
		MiscTab miscTab = new MiscTab(world);
		ChatPage chatPage = new ChatPage(world);

		ClothingScreen clothingScreen = new ClothingScreen(world);
		ContainersTab containersTab = new ContainersTab(world, progressTracker);
		ReportsPanel reportsPanel = new ReportsPanel(world);
		// Every window is registered in the shared context's window registry, where other code
		// looks them up.
		world.getWindows().setInventory(inventoryWindow).setMapEventShop(mapEventShopTab).setStoryline(storylinePanel)
				.setMisc(miscTab).setChatPage(chatPage).setClothing(clothingScreen).setContainers(containersTab)
				.setReports(reportsPanel);
	}

	@Override
	public void dispose() {
		super.dispose();
		GameWorld game = services.getGame();
		// The world is reset only when neither hero state nor timer state is set, so the death and
		// reload paths in render keep their world.
		if (game.getHeroState() == null && game.getTimerState() == null) {
			SessionResetter.resetWorld(services);
		}

		// Music volume is put back to full in case it was changed during play.
		services.getSession().sounds().getMusics().setVolume(1.0F);
		StoryDialogueWidget dialogueWidget = topBanner;
		// topBanner is null if the screen is disposed before initialize ran.
		if (dialogueWidget != null) {
			dialogueWidget.dismiss();
		}

		leaderboard.hideBanner();
		eventBus.dispose();
	}

	@Override
	public SceneBackground createInitialState() {
		// The gameplay screen has no menu background.
		return null;
	}

	@Override
	void initialize() {
		// The steps run in a fixed order: input before UI, chat choice before buildMainUi, and the
		// UI before the objects below that read the controls panel and layoutMeasure.
		installInputProcessors();

		registerModules();

		initTutorial();

		buildMainUi();

		buildOverlayUi();

		alerts.start();

		services.getGame();

		ZoomContainer<Table> popupSlot = centerHud.getLayout().getContainer();

		eventTracker = new TutorialFlow(world, popupSlot, uiStage);
		statsTracker = new AttackOrder(world);

		autoSaver = new DamageAlertNotifier(services.getGame(), assets, eventBus);

		keyHandler = new KeyBindingHandler(world, hotkeys,
				centerHud.getActionBar(),
				centerHud.getMovePad(), layoutMeasure);
		touchHandler = new MoveQueue(services, profile, assets, resources);

		// Runs after the UI exists because it may refresh the left panel.
		updateViewState();

		DevServerStatus.notifyDevServer(services.getGame(), assets);
	}

	@Override
	public void render() {
		clearFocusOnStages();

		updatePadding();

		// The raw delta is used, not the smoothed one, for the module updates and volume.
		float deltaTime = Gdx.graphics.getRawDeltaTime();

		updateModules(deltaTime);
		updateStage();
		StatRefresher.applyVolume(services, deltaTime);
		processPendingNavigation();
		updateTrackers();
		notifier.update();
		leftPanel.update();
		sideMenu.update();
		bottomPanel.update();
		rightTopPanel.update();
		rightBottomPanel.update();
		bottomRightBar.update();
		topOverlay.update();
		bottomOverlay.update();
		centerHud.update();
		minimapPanel.update();
		topBanner.update();
		bottomBanner.update();
		topLeftBar.update();

		ChatPanel chatPanel = tutorialPanel;
		if (chatPanel != null) {
			chatPanel.update();
		}

		statsTracker.handleAction();
		services.getSoundPlayer().update();
		services.getSoundPlayer().cleanup();

		// Stages draw after every panel has updated for this frame.
		super.render();
		// A timer state reloads this same screen class as the next screen.
		if (services.getGame().getTimerState() != null) {
			setNextScreen(GameScreen.class);
		}

		eventBus.update();
		uiFactory.show();
		reporter.updateDialog();
		hotkeys.update();

		// Runs last in the frame, after navigation and input, with the game, connection and stats
		// reporter.
		ActionGuards.leaveBattle(services.getGame(), resources, ads);
	}

	@Override
	public void resize(int width, int height, boolean safeArea) {
		super.resize(width, height, safeArea);

		// The UI height measured from the settings and UI stage is stored on the game timer as a
		// whole number after each resize.
		float measuredHeight = UiMetrics.measure(profile, uiStage);
		services.getTimer().setMeasuredHeight((int) measuredHeight);
	}

	@Override
	void update2(float delta) {
		super.update2(delta);

		// On desktop, render alone drives the modules; on other platforms they also run here with
		// the delta from BaseScreen.advanceFrame.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			return;
		}

		updateModules(delta);
		StatRefresher.applyVolume(services, delta);
	}
}
