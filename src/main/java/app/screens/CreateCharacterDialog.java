/*
 * Creates a first character for a new player in simplified mode through a chain of server
 * requests. The chain starts when the create button is clicked: the name is checked, the client
 * connects, and an account with generated credentials is registered. It then continues with
 * character creation, the world list, the world chooser, and finally the game-world login. Every
 * request registers a watcher on the shared StateTracker, and each handler sends the next request,
 * so the steps run strictly in that order. serverRequest is created only after the name passes its
 * check, render polls it every frame for connection errors, and every failure path replaces the
 * content of the one wait dialog with an error message.
 */
package app.screens;

import app.core.CharacterActions;
import app.core.ItemSelector;
import app.core.RandomDigits;
import app.core.StateTracker;
import app.core.VocationDetailsPanel;
import app.core.WorldChooser;

import app.ui.GestureHints;

import app.sync.ClientInfoProvider;


import app.names.NameFormatter;
import app.names.NameList;

import app.net.ApiClient;
import app.net.RequestQueue;
import app.net.ServerConnector;

import app.session.SessionStore;

import app.client.InputValidators;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;

import app.input.TextFieldFactory;
import app.input.TextInput;

import game.hero.HeroProto;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import com.google.protobuf.ByteString;

import app.proto.CaptchaProto;
import app.protocol.GameRequests;
import app.proto.ClientMessage;
import app.proto.PaymentTypeInfo;
import app.proto.ServerMessage;

import app.client.ActorTint;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;

import app.stages.StageConfig;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.assets.Assets;

import app.config.ClientVersion;
import app.client.ServerInfo;

public class CreateCharacterDialog extends DialogScreenPanel
{
	private final ServerConnector connection;
	/**
	 * Despite its name this is the RequestQueue obtained from context.getAudio(); enterWorld opens
	 * the game-world connection on it.
	 */
	private final RequestQueue worldManager;
	private final SessionStore accountState;
	private final app.platform.ApiClient eventBus;
	private final GameSettings playerManager;
	private final ItemSelector worldsProvider;
	private AppDialog waitDialog;
	private TextInput nameTextField;
	private SelectBox<String> vocationSelectBox;
	private VocationDetailsPanel classPreview;
	private StateTracker serverRequest;


	public CreateCharacterDialog(Assets assets, StageConfig screenContext, ScreenContext context)
	{
		this(assets, screenContext, context, new ItemSelector(context.getRenderer().getLanguage(), assets));
	}

	/**
	 * Takes the ItemSelector as an argument, whereas the public constructor builds one from the
	 * renderer's language and the assets.
	 */
	CreateCharacterDialog(Assets assets, StageConfig screenContext, ScreenContext context, ItemSelector itemSelector)
	{
		super(assets, screenContext, context);
		connection = context.getInput();
		worldManager = context.getAudio();
		accountState = context.getStore();
		eventBus = context.getSettings().getApiClient();
		playerManager = context.getRenderer();
		this.worldsProvider = itemSelector;
	}

	/**
	 * An empty world list is handled as a failure, because the chooser would have nothing to
	 * offer; otherwise the chooser calls enterWorld with the chosen world.
	 */
	private void showWorldChoice(ServerMessage.WorldsResponse entries)
	{
		if(entries.getWorldsList().isEmpty())
		{
			showGenericError();
			return;
		}
		new WorldChooser(waitDialog, assets, entries.getWorldsList(), worldsProvider, this::enterWorld).show();
	}

	/**
	 * The wait dialog is shown before the name check, so an invalid name replaces its content with
	 * an error and the method returns without connecting or creating serverRequest.
	 */
	private void submitCharacter()
	{
		var strings = new LocalizedStrings(assets, "NewSimplifiedCharacterDialog");
		var skin = assets.getSkin();
		waitDialog = new AppDialog(strings.get("title"), skin);
		waitDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
		waitDialog.show(backgroundStage);

		if(!InputValidators.isValidCharacterName(getNameInput()))
		{
			showError("invalidName");
			return;
		}
		var metadata = assets.get("server", ServerInfo.class);
		var version = assets.get("version", ClientVersion.class);
		var communicationMode = connection.connect(metadata, version);
		connection.setConnection(communicationMode);
		// Every later watcher is added to this tracker, which wraps the new connection, so it has
		// to exist before createAccountRequest runs.
		serverRequest = new StateTracker(communicationMode);
		createAccountRequest();
	}

	/**
	 * Runs only after the account reply has stored a login key, which is encrypted here as the
	 * request token.
	 */
	private void sendCreatePlayer()
	{
		var channel = (ApiClient) connection.getConnection();
		var account = accountState.get();
		var info = channel.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
		var request = ServerMessage.CreatePlayerRequest
				.newBuilder()
				.setToken(ByteString.copyFrom(info))
				.setName(getNameInput())
				.setVocation(getVocation().getNumber())
				.build();
		channel.send(ClientMessage.newBuilder().setCreatePlayer(request)
				.build());
		serverRequest.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CREATE_PLAYER)
		{
			@Override protected void onChange(ServerMessage.Response reply)
			{
				// The name is read from the field again when the reply arrives, and that value is
				// what gets added to the account.
				handlePlayerResponse(reply.getCreatePlayerResponse(), getNameInput());
			}
		});
	}

	// Registers a fresh account with generated credentials before the character is created
	private void createAccountRequest()
	{
		var channel = (ApiClient) connection.getConnection();
		var store = channel.getSecurity().getCodec();
		// The email is made of random digits plus a fixed domain; the password is hashed and then
		// encrypted, while the email is only encrypted.
		var email = RandomDigits.generateDigitString() + "@accounts.example";
		var enc3 = store.encrypt(email.getBytes());
		var password = RandomDigits.generateDigitString();
		var encPassword = store.encrypt(store.hash(password.getBytes()).getBytes());
		var version = assets.get("version", ClientVersion.class);
		// The client info provider sends the ID from getAccountName, which is
		// playerManager.getRequiredId().
		channel.setClientInfoProvider(new ClientInfoProvider(version, eventBus, this::getAccountName));
		var packet = ServerMessage.CreateAccountRequest
				.newBuilder()
				.setEmail(ByteString.copyFrom(enc3))
				.setPassword(ByteString.copyFrom(encPassword))
				.setClientCode(playerManager.getLanguage().getCode());
		var watcher = new StateTracker.Watcher(ServerMessage.Response.Type.CREATE_ACCOUNT)
		{
			@Override protected void onChange(ServerMessage.Response reply)
			{
				handleAccountResponse(reply.getCreateAccount(), email);
			}
		};
		channel.send(ClientMessage.newBuilder().setCreateAccount(packet)
				.build());
		serverRequest.addWatcher(watcher);
	}

	/**
	 * Called by the WorldChooser and opens a second connection to the chosen world's host and
	 * port, separate from the account connection used for the earlier requests.
	 */
	private void enterWorld(ServerMessage.WorldsResponse.WorldInfo entry)
	{
		var account = accountState.get();
		worldManager.setConnection(worldManager.connect(entry.getHost(), entry.getPort(), playerManager.isOptimizedGameConnection()));
		var version = assets.get("version", ClientVersion.class);
		var clientInfoProvider = new ClientInfoProvider(version, eventBus, playerManager::getRequiredId);
		var actionQueue = worldManager.getConnection();
		actionQueue.setClientInfoProvider(clientInfoProvider);
		CharacterActions.updateFromEntry(account, entry);
		var playerIndex = account.getSelectedIndex();
		// Relies on updateFromEntry having set the selected index on account.
		var character = (PaymentTypeInfo.CharacterInfo) account.getCharacters().get(playerIndex);
		var channel = actionQueue.getSecurity();
		// The connect request carries the encrypted login key together with the name of the
		// character at the selected index.
		var name = channel.getCodec().encrypt(account.getLoginKey().toByteArray());
		ClientMessage.ActionMessage loginPacket = ClientMessage.ActionMessage
				.newBuilder()
				.setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
						.setConnectRequest(GameRequests.ConnectRequest.newBuilder()
								.setToken(ByteString.copyFrom(name))
								.setCharacterName(character.getName()))
				).build();
		actionQueue.send(loginPacket);
		// The screen switches right after the login packet is sent, so the game-world reply is not
		// awaited here.
		finish();
	}

	/**
	 * Loads the reply's account and character data into the session store and settings before
	 * sendCreatePlayer, which needs the login key they provide.
	 */
	private void handleAccountCreated(ServerMessage.CreateAccountResponse response, String username)
	{
		var session = connection.getConnection();
		var store = session.getSecurity().getCodec();
		CharacterActions.loadCharacterFromPacket(response, username, store, accountState, playerManager);
		sendCreatePlayer();
	}

	/**
	 * Marks the game as simplified before switching to WorldLoginScreen.
	 */
	private void finish()
	{
		playerManager.setSimplifiedGame(true);
		setNextScreen(WorldLoginScreen.class);
	}

	/**
	 * Records the new character locally, then moves on to the world list request.
	 */
	private void handlePlayerCreated(String playerName)
	{
		var account = accountState.get();
		CharacterActions.addCharacterEntry(account, playerName, getVocation());
		requestWorldList();
	}

	private String getNameInput()
	{
		return nameTextField.getText().trim();
	}

	private HeroProto.Hero.HeroClass getVocation()
	{
		// +1 skips UNKNOWN, which is left out of the select box
		return HeroProto.Hero.HeroClass.values()[vocationSelectBox.getSelectedIndex() + 1];
	}

	private void handleAccountResponse(ServerMessage.CreateAccountResponse reply, String username)
	{
		if(reply.getStatus() != ServerMessage.CreateAccountResponse.Status.SUCCESSFUL)
		{
			showGenericError();
			return;
		}
		handleAccountCreated(reply, username);
	}

	/**
	 * NAME_NOT_AVAILABLE shows the "nameInUse" message; any other failure passes null, which
	 * showError turns into "createCharacterError".
	 */
	private void handlePlayerResponse(ServerMessage.CreatePlayerResponse response, String playerName)
	{
		if(response.getStatus() == ServerMessage.CreatePlayerResponse.CreatePlayerStatus.SUCCESSFUL)
		{
			handlePlayerCreated(playerName);
		}
		else
		{
			resetWithError(response.getStatus() == ServerMessage.CreatePlayerResponse.CreatePlayerStatus.NAME_NOT_AVAILABLE
					?
					"nameInUse"
					:
					null);
		}
	}

	/**
	 * A non-successful status takes the generic error path, which clears the login key.
	 */
	private void handleWorldsListResponse(ServerMessage.WorldsResponse response)
	{
		if(response.getStatus() == ServerMessage.WorldsResponse.Status.SUCCESSFUL)
		{
			showWorldChoice(response);
		}
		else
		{
			showGenericError();
		}
	}

	private String getAccountName()
	{
		return playerManager.getRequiredId();
	}

	/**
	 * Shows a click hint on the given button; fillContent repeats it every 5 seconds until the
	 * button is clicked.
	 */
	private void showWorldList(ActionButton button)
	{
		GestureHints.showClickHint(button, assets, playerManager);
	}

	private void requestWorldList()
	{
		var account = accountState.get();
		var session = connection.getConnection();
		var store = session.getSecurity().getCodec();
		var encEmail = store.encrypt(account.getLoginKey().toByteArray());
		// The login key is encrypted again for this request, because each request carries its own
		// copy of the token.
		var request = ServerMessage.ListWorldsRequest
				.newBuilder()
				.setToken(ByteString.copyFrom(encEmail))
				.setMode(1)
				.build();
		var channel = (ApiClient) connection.getConnection();
		channel.send(ClientMessage.newBuilder().setListWorlds(request)
				.build());
		serverRequest.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.LIST_WORLDS)
		{
			@Override protected void onChange(ServerMessage.Response reply)
			{
				handleWorldsListResponse(reply.getWorldsResponse());
			}
		});
	}

	/**
	 * Clears the login key held in settings; every error path calls it before the error is shown.
	 */
	private void clearLoading()
	{
		playerManager.clearLoginKey();
	}

	/**
	 * Replaces the wait dialog's content with a wine-tinted message, 302 wide, and adds a close
	 * button; a null key falls back to "createCharacterError".
	 */
	private void showError(String key)
	{
		var strings = new LocalizedStrings(assets, "NewSimplifiedCharacterDialog");
		var skin = assets.getSkin();
		var messageKey = key != null ? key : "createCharacterError";
		var message = strings.get(messageKey);
		Label errorLabel = ActorTint.tintWine(new Label(message, skin, "small"));
		errorLabel.setName("createCharacterErrorLabel");
		var placeholder = waitDialog.getUpdatedContentTable();
		placeholder.clearChildren();
		placeholder.add(ActorWrapper.wrap(errorLabel)).prefWidth(302).row();
		var closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
		waitDialog.button(closeButton);
	}

	private void showGenericError()
	{
		resetWithError(null);
	}

	private void resetWithError(String key)
	{
		clearLoading();
		showError(key);
	}

	private void updateVocationPreview()
	{
		classPreview.setVocation(getVocation());
	}

	@Override String getTitle()
	{
		return new LocalizedStrings(assets, "NewSimplifiedCharacter").get("title");
	}

	/**
	 * Before the first valid submission serverRequest is null and nothing is polled; afterwards,
	 * any error returned by poll clears the login key and opens an error dialog that is given this
	 * class.
	 */
	@Override public void render()
	{
		super.render();

		if(serverRequest == null) return;
		var error = serverRequest.poll();

		if(error != null)
		{
			clearLoading();
			ConnectionStatusDialogs.showErrorDialog(this, CreateCharacterDialog.class, assets, error);
		}
	}

	@Override void fillContent(Table table)
	{
		var strings = new LocalizedStrings(assets, "NewSimplifiedCharacter");
		var skin = assets.getSkin();
		var createButton = ButtonFactory.makeBigSensitiveButton(strings.get("createCharacter"), skin);
		createButton.setName("createCharacterButton");
		// The repeating action shows the hint every 5 seconds; the click listener clears it so the
		// hints stop once the chain has started.
		createButton.addAction(Actions.forever(Actions.delay(5, Actions.run(() -> showWorldList(createButton)))));
		NameList nameList = assets.get("other/names.txt", NameList.class);
		var nameLabel = new Label(strings.get("name"), skin, "small");
		nameTextField = TextFieldFactory.createTextField(assets);
		// The name field starts with a random name built from the names list, which the player can
		// edit before creating.
		nameTextField.setText(NameFormatter.randomName(nameList));
		nameTextField.setName("nameTextField");
		var vocationLabel = new Label(strings.get("vocation"), skin, "small");
		vocationSelectBox = new SelectBox<>(skin);
		vocationSelectBox.setName("vocationSelectBox");

		var labelSource = new ProtoTypeLabelLoader(assets);
		Array<String> classes = new Array<>();
		// UNKNOWN is left out of the items, which is why getVocation adds one to the selected
		// index.
		for(var i : HeroProto.Hero.HeroClass.values())
		{
			if(i.equals(HeroProto.Hero.HeroClass.UNKNOWN)) continue;
			var clazzName = labelSource.getLabel(i);
			classes.add(clazzName);
		}
		vocationSelectBox.setItems(classes);
		vocationSelectBox.setSelectedIndex(0);
		classPreview = new VocationDetailsPanel(assets);
		var primary = new Table();
		primary.add(nameLabel);
		primary.add(vocationLabel).row();
		primary.add(nameTextField).prefWidth(302).padRight(8);
		primary.add(vocationSelectBox).prefWidth(149).padRight(8);
		primary.add(createButton);
		table.add(primary).row();
		table.add(new Separator(skin)).pad(5).growX().row();
		table.add(classPreview).prefWidth(780).row();
		// Changing the class can change the size of the details panel, so the dialog is recentered
		// after the panel is updated.
		vocationSelectBox.addListener(new ChangeListener()
		{
			@Override public void changed(ChangeEvent event, Actor actor)
			{
				updateVocationPreview();
				dialog.scheduleRecenter();
			}
		});
		createButton.addListener(new ActionClickListener()
		{
			@Override public void onClick()
			{
				createButton.clearActions();
				submitCharacter();
			}
		});
		// Called once here so that the details panel matches the class at index 0 before any
		// change event fires.
		updateVocationPreview();
	}

	/**
	 * The screen reached when this dialog is closed.
	 */
	@Override Class<? extends BaseScreen> getNextScreen2()
	{
		return EntranceScreen.class;
	}

	@Override Image createIcon()
	{
		return null;
	}
}
