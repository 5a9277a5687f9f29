/*
 * Runs after the player leaves the game world, shows a short dialog, then reconnects to the login
 * server and moves on to the next screen. The world just left is read for its pending action, play
 * time, wallet and premium offer, which are written back into the account session before the
 * current character is cleared. Connecting starts at once, or after 3 seconds for buy and payment
 * requests. pollConnection then re-posts itself each frame until the connection reports an error,
 * which shows an error dialog leading to EntranceScreen, or becomes ready, which opens the screen
 * picked from the pending action.
 */
package app.screens;

import app.session.AccountSession;
import app.session.CoinWallet;

import app.net.ServerConnector;

import app.platform.ApiClient;

import app.util.Clock;
import app.util.LocalizedStrings;

import app.world.GameContextHolder;
import app.world.GameWorld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;

import app.proto.ServerProto;
import app.proto.PaymentTypeInfo;

import app.proto.BenefitTemplate;

import app.state.PendingState;
import app.state.Wallet;

import app.timing.FrameClock;

import app.stages.StageConfig;

import app.assets.Assets;

import app.config.ClientVersion;
import app.client.ServerInfo;

import app.proto.ShopProto;

import app.client.GameSettings;
import app.client.RewardCalculator;

import app.sync.ClientInfoProvider;

import app.ui.CharacterPortrait;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

public class ConnectScreen extends BaseScreen {
  private final ServerConnector serverConnection;
  /**
   * Holds the world just left; every reading method below needs it non-null, and setNextScreen
   * sets it to null.
   */
  private final GameContextHolder gameSession;
  private final AccountSession player;
  private final ApiClient apiClient;
  private final GameSettings account;
  private final FrameClock hudData;
  /**
   * Despite its name, this is only the clock handed to RewardCalculator.computeExpiry when a
   * premium offer extends the expiry.
   */
  private final Clock linkOpener;

  public ConnectScreen(Assets assets, StageConfig screenManager, ScreenContext screenContext) {
    super(assets, screenManager);

    this.serverConnection = screenContext.getInput();
    this.gameSession = screenContext.getSaves();
    // The session object is fetched once here; updateCharacterTime changes this same object in
    // place.
    this.player = screenContext.getStore().get();
    this.apiClient = screenContext.getSettings().getApiClient();
    this.account = screenContext.getRenderer();
    this.hudData = screenContext.getClock();
    this.linkOpener = new Clock();
  }

  /**
   * What the player asked to do on leaving the world; none (after a death or a lost connection)
   * asks for nothing, and the character list follows.
   */
  private ShopProto.ActionRequest pendingAction() {
    ShopProto.ActionRequest request = gameSession.get().getGame().getTutorial();
    return request == null ? ShopProto.ActionRequest.getDefaultInstance() : request;
  }

  /**
   * Called inside setNextScreen's argument, so it reads the pending action before the override
   * clears the game context.
   */
  private Class<? extends BaseScreen> nextScreenClass() {
    switch (pendingAction().getActionCase()) {
      case ACTION_TARGET:
        return BuySubscriptionScreen.class;
      case ACTION_TYPE:
        return PaymentsScreen.class;
      case LIST_ENTRIES:
        return PlayerAdminPanel.class;
      default:
        return CharacterListScreen.class;
    }
  }

  /**
   * Matches by name against the session's current character and returns the first hit, or null if
   * none has that name.
   */
  private PaymentTypeInfo.CharacterInfo findCurrentCharacter() {
    for (PaymentTypeInfo.CharacterInfo character : player.getCharacters()) {
      if (character.getName().equals(player.getCurrentCharacter().getName())) {
        return character;
      }
    }
    return null;
  }

  /**
   * Timer.schedule counts in seconds, so buy-subscription and payment requests wait 3 seconds
   * before connecting; every other case connects at once.
   */
  private int getReturnDelay() {
    switch (pendingAction().getActionCase()) {
      case ACTION_TARGET:
      case ACTION_TYPE:
        return 3;

      default:
        return 0;
    }
  }

  /**
   * The slept-in-bed notice needs an OK before continuing, while every other reconnect mode goes
   * straight to the wait dialog.
   */
  private void showAfterGame() {
    if (gameSession.get().getGame().getReconnectMode() == ServerProto.Notice.Code.LOGOUT_SLEPT_IN_BED) {
      showSleptInBedDialog();
    } else {
      showWaitDialog();
    }
  }

  /**
   * The dialog has no buttons and is never hidden here; continueAfterGame starts while it is on
   * screen.
   */
  private void showWaitDialog() {
    LocalizedStrings strings = new LocalizedStrings(assets, "AfterGame");
    Skin skin = assets.getSkin();

    AppDialog dialog = new AppDialog(strings.get("title"), skin, "noStageBackground");
    dialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
    dialog.show(backgroundStage);

    continueAfterGame();
  }

  /**
   * The connection starts only after OK, which swaps this dialog for the wait dialog.
   */
  private void showSleptInBedDialog() {
    LocalizedStrings strings = new LocalizedStrings(assets, "AfterGame");
    Skin skin = assets.getSkin();

    AppDialog dialog = new AppDialog(strings.get("title"), skin, "noStageBackground");
    Actor okButton = ButtonFactory.makeBigButton(strings.get("ok"), skin);
    okButton.setName("sleptOkButton");

    dialog.text(new Label(strings.get("sleptInBed"), skin, "small"));
    Table table = dialog.getContentTable();
    table.row();
    table.add(okButton);
    dialog.show(backgroundStage);

    okButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        dialog.hide();
        showWaitDialog();
      }
    });
  }

  /**
   * When the request lists a player's entries, that player is selected for PlayerAdminPanel. The
   * current character is then cleared. With no current character, nothing is written back.
   */
  private void prepareCharacter(AccountSession currentSettings) {
    ShopProto.ActionRequest request = pendingAction();
    if (request.hasListEntries()) {
      currentSettings.setSelectedName(request.getListEntries().getName());
    }

    if (currentSettings.getCurrentCharacter() != null) {
      updateCharacterTime(currentSettings);
      currentSettings.setCurrentName(null);
    }
  }

  /**
   * The session is updated before the task is built, so it is complete before any connection
   * opens. With a delay of 0 the task runs synchronously inside this call.
   */
  private void continueAfterGame() {
    prepareCharacter(player);

    int delay = getReturnDelay();
    final Timer.Task nextScreenTask = new Timer.Task() {
      @Override
      public void run() {
        connectToServer();
      }
    };

    if (delay == 0) {
      nextScreenTask.run();
    } else {
      Timer.schedule(nextScreenTask, delay);
    }
  }

  /**
   * CharacterInfo is immutable, so a rebuilt copy with the world's total time replaces the entry
   * at the same index. Both coin balances are copied from the world's wallet. The premium expiry
   * is extended only when the pending task holds an offer point and its state is active; the
   * extension is the offer's day count, applied to the stored expiry.
   */
  private void updateCharacterTime(AccountSession currentSettings) {
    PaymentTypeInfo.CharacterInfo current = findCurrentCharacter();
    int indexOfCharacter = currentSettings.getCharacters().indexOf(current);

    GameWorld world = gameSession.get().getGame();
    long newTime = world.getTotalTime();
    PaymentTypeInfo.CharacterInfo updated = current.toBuilder().setPlayTime(newTime).build();
    currentSettings.getCharacters().set(indexOfCharacter, updated);

    Wallet wallet = world.getWallet();
    CoinWallet coins = currentSettings.getWallet();
    coins.setCoins(wallet.getShopCoins());
    coins.setTransferableCoins(wallet.getTransferableCoins());

    PendingState spawner = world.getPendingTask();
    BenefitTemplate.Offer.OfferType point = spawner.getPoint();
    if (point != null && spawner.getState().isActive()) {
      int range = RewardCalculator.getDays(point);
      coins.setPremiumExpiry(RewardCalculator.computeExpiry(linkOpener, coins.getPremiumExpiry(), range));
    }
  }

  /**
   * Only two outcomes end this loop: a reported error or a ready connection. The error check runs
   * before update, so a failed connection is never updated again.
   */
  private void pollConnection() {
    app.net.ApiClient connection = serverConnection.getConnection();
    Exception error = connection.getError();

    if (error != null) {
      ConnectionStatusDialogs.showErrorDialog(this, EntranceScreen.class, assets, error);
      return;
    }

    connection.update();
    if (connection.isReady()) {
      setNextScreen(nextScreenClass());
    } else {
      // not connected yet: check again on the next frame
      Gdx.app.postRunnable(() -> {
        pollConnection();
      });
    }
  }

  private void connectToServer() {
    ServerInfo server = assets.get("server", ServerInfo.class);
    ClientVersion version = assets.get("version", ClientVersion.class);
    // The method reference means the required id is read when the provider asks for it, not when
    // the provider is built.
    ClientInfoProvider clientInfo = new ClientInfoProvider(version, apiClient, account::getRequiredId);

    app.net.ApiClient login = serverConnection.connect(server, version);
    login.setClientInfoProvider(clientInfo);
    // The connection must be stored before polling, because pollConnection reads it back through
    // getConnection.
    serverConnection.setConnection(login);
    pollConnection();
  }

  @Override
  public void setNextScreen(Class<? extends BaseScreen> nextScreen) {
    // Dropping the world here keeps the context from holding the finished game while the next
    // screen runs.
    gameSession.set(null);

    super.setNextScreen(nextScreen);
  }

  @Override
  void initialize() {
    Stack stack = new Stack();
    stack.setFillParent(true);
    stack.add(new CharacterPortrait(assets, account, hudData));
    backgroundStage.addActor(stack);

    showAfterGame();  // waits for a while and connects
  }
}
