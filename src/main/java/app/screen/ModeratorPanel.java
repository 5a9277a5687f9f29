/*
 * Gives a moderator a panel of actions against one player, who is named when the panel is created.
 * Each action builds a ModerationCommand, and sendPacket wraps it into an ActionMessage and sends
 * it on the connection. The entry listing is the one exception: it goes to ActionGuards as an
 * ActionRequest. Actions that need input first build a small form and hand it, with a callback, to
 * one shared CommandDialogHelper. The callback reads the form when it runs, not when the form is
 * built. createContent lays out the buttons and wires each one to its action.
 */
package app.screen;

import app.util.LocalizedStrings;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.data.GameData;
import app.battle.CommandDialogHelper;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.proto.ShopProto.ActionRequest;
import app.data.PetCatalog;
import app.proto.CaptchaProto;
import app.proto.ClientMessage.ActionMessage;
import app.proto.ModerationPackets.ModerationCommand;
import app.ui.ActionGuards;
import app.client.ActorTint;
import app.client.ItemText;
import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class ModeratorPanel extends BasePanel {

	/**
	 * Field initializers run after super(context), so these copy the base panel's stage, data and
	 * preferences. uiStage is the stage every command dialog opens on.
	 */
	private final Stage uiStage = stage;
	private final GameData gameData = context.getData();
	private final GameSettings locale = preferences;
	private final String targetName;
	/**
	 * There is one helper per panel. Every input form goes through it, and onHide hides it.
	 */
	private final CommandDialogHelper dialog;

	/**
	 * targetName is the player named by every command from this panel, except the custom command,
	 * which carries only its text.
	 */
	public ModeratorPanel (final GameContext context, final String targetName) {
		super(context);
		this.targetName = targetName;
		this.dialog = new CommandDialogHelper(assets);
	}

	/**
	 * Packs the target and the given text into a CheckMessage command. The text is sent as typed,
	 * so an empty field sends an empty string.
	 */
	private void sendMessage (final String message) {
		sendPacket(ModerationCommand.newBuilder()
				.setCheckMessage(ModerationCommand.CheckMessage.newBuilder().setName(targetName).setMessage(message))
				.build());
	}

	private void checkNetwork () {
		sendPacket(ModerationCommand.newBuilder()
				.setCheckNetwork(ModerationCommand.CheckNetwork.newBuilder().setName(targetName))
				.build());
	}

	/**
	 * Unlike the other commands, this one sets no target name. It carries only the raw text from
	 * the form.
	 */
	private void sendCommand (final String command) {
		sendPacket(ModerationCommand.newBuilder()
				.setCustomCommand(command)
				.build());
	}

	private void goToTarget () {
		sendPacket(ModerationCommand.newBuilder()
				.setGoTo(ModerationCommand.GoTo.newBuilder().setName(targetName))
				.build());
	}

	private void kickTarget () {
		sendPacket(ModerationCommand.newBuilder()
				.setKick(ModerationCommand.Kick.newBuilder().setName(targetName))
				.build());
	}

	/**
	 * These helpers read the fields only when the dialog callback runs, so the text typed last is
	 * what gets sent.
	 */
	private void sendMessageFromField (final TextInput field) {
		sendMessage(field.getText());
	}

	private void sendCommandFromField (final TextInput field) {
		sendCommand(field.getText());
	}

	/**
	 * Both texts are read at callback time. The hours text is then parsed by muteFromText.
	 */
	private void muteFromFields (final TextInput hoursField, final TextInput reasonField) {
		muteFromText(hoursField.getText(), reasonField.getText());
	}

	/**
	 * pets and the select box names were filled in the same loop in showResetPetDialog. The
	 * selected index therefore picks the pet whose localized name is shown, and the command sends
	 * that pet's id.
	 */
	private void onPetSelected (final Array pets, final SelectBox box) {
		sendResetPetName(((PetCatalog.PetDefinition) pets.get(box.getSelectedIndex())).getId());
	}

	/**
	 * This is the only action that does not go through sendPacket. Its request is handed to
	 * ActionGuards.performIfAllowed together with game and assets.
	 */
	private void listEntries () {
		ActionGuards.performIfAllowed(
				ActionRequest.newBuilder()
						.setListEntries(ActionRequest.ListEntries.newBuilder().setName(targetName))
						.build(),
				game, assets);
	}

	private void sendMute (final int hours, final String reason) {
		sendPacket(ModerationCommand.newBuilder()
				.setMute(ModerationCommand.Mute.newBuilder()
						.setName(targetName)
						.setHours(hours)
						.setReason(reason))
				.build());
	}

	private void muteFromText (final String hours, final String reason) {
		/* Falls back to 2 hours when the input is not a number */
		int parsedHours = 2;
		try {
			// Integer.parseInt does not trim, so "12" gives 12. " 12", "abc" or an empty field
			// throw instead and leave the 2.
			parsedHours = Integer.parseInt(hours);
		} catch (NumberFormatException ignored) {
		}
		sendMute(parsedHours, reason);
	}

	private void sendResetPetName (final int petId) {
		sendPacket(ModerationCommand.newBuilder()
				.setResetPetName(ModerationCommand.ResetPetName.newBuilder().setName(targetName).setPetId(petId))
				.build());
	}

	/**
	 * Every ModerationCommand leaves through here. It is set as the moderation field of a
	 * SettingsUpdate, which is put into an ActionMessage and sent on the inherited connection.
	 */
	private void sendPacket (final ModerationCommand command) {
		connection.send(ActionMessage.newBuilder()
				.setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setModeration(command))
				.build());
	}

	private void sendToTemple () {
		sendPacket(ModerationCommand.newBuilder()
				.setSendToTemple(ModerationCommand.SendToTemple.newBuilder().setName(targetName))
				.build());
	}

	private void showCaptcha () {
		sendPacket(ModerationCommand.newBuilder()
				.setShowCaptcha(ModerationCommand.ShowCaptcha.newBuilder().setName(targetName))
				.build());
	}

	/**
	 * Builds a one-field form: a small label above an empty text field 604 wide. The callback
	 * sends whatever the field holds when it runs.
	 */
	private void checkMessage () {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Moderator");
		final Skin skin = assets.getSkin();
		final TextInput field = TextFieldFactory.createTextField("", assets);
		field.setName("messageTextField");

		final Table table = new Table();
		table.add(new Label(strings.get("message"), skin, "small")).row();
		table.add(field).prefWidth(604).row();

		showInDialog(table, () -> sendMessageFromField(field));
	}

	/**
	 * Same form as checkMessage, but with the command label. Its callback sends the text as a
	 * target-less custom command.
	 */
	private void customCommand () {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Moderator");
		final Skin skin = assets.getSkin();
		final TextInput field = TextFieldFactory.createTextField("", assets);
		field.setName("commandTextField");

		final Table table = new Table();
		table.add(new Label(strings.get("command"), skin, "small")).row();
		table.add(field).prefWidth(604).row();

		showInDialog(table, () -> sendCommandFromField(field));
	}

	/**
	 * All four input forms share this method, so every dialog shows the panel's title string and
	 * opens on uiStage. The action is passed to the helper to be run for that dialog.
	 */
	private void showInDialog (final Actor content, final Runnable action) {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Moderator");
		dialog.showCommandDialog(content, uiStage, strings.get("title"), action);
	}

	/**
	 * The hours field starts at "2", the same value muteFromText falls back to. An untouched form
	 * and an unparsable one therefore both mute for 2 hours. This form's column is 302 wide, half
	 * the 604 of the single-field forms.
	 */
	private void mute () {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Moderator");
		final Skin skin = assets.getSkin();
		final TextInput hoursField = TextFieldFactory.createTextField("2", assets);
		hoursField.setName("muteHoursTextField");
		final TextInput reasonField = TextFieldFactory.createTextField("", assets);
		reasonField.setName("muteReasonTextField");
		final Label infoLabel = ActorTint.tintIvory(ActorWrapper.wrap(
				new Label(strings.get("muteReasonInfo"), skin, "small")));

		final Table table = new Table();
		table.add(new Label(strings.get("muteHours"), skin, "small")).row();
		table.add(hoursField).prefWidth(302).padBottom(4).row();
		table.add(new Label(strings.get("muteReason"), skin, "small")).row();
		table.add(reasonField).prefWidth(302).padBottom(4).row();
		table.add(infoLabel).prefWidth(302).padBottom(4).row();

		showInDialog(table, () -> muteFromFields(hoursField, reasonField));
	}

	/**
	 * Fills pets and names in one pass over all pet definitions, so index i in the select box and
	 * index i in pets are the same pet. Names are localized to the current language.
	 */
	private void showResetPetDialog () {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Moderator");
		final Skin skin = assets.getSkin();
		final Array pets = new Array<>();
		final Array names = new Array<>();
		for (final PetCatalog.PetDefinition pet : gameData.definitions().getPets().getAll()) {
			pets.add(pet);
			names.add(ItemText.localize(locale.getLanguage(), pet.getName()));
		}
		final SelectBox petBox = new SelectBox<>(skin);
		petBox.setItems(names);

		final Table table = new Table();
		table.add(new Label(strings.get("pet"), skin, "small")).row();
		table.add(petBox).prefWidth(302).padBottom(4).row();

		showInDialog(table, () -> onPetSelected(pets, petBox));
	}

	/**
	 * Hides the shared helper's dialog whenever the panel is hidden, so an input form opened here
	 * goes away with it.
	 */
	@Override
	protected void onHide () {
		dialog.hideDialog();
	}

	@Override
	protected Actor createContent () {
		final LocalizedStrings strings = new LocalizedStrings(assets, "Moderator");
		final Skin skin = assets.getSkin();

		/* Buttons */
		final Actor goToButton = ButtonFactory.makeBigButton(
				strings.get("goTo"), skin);
		// Every button gets a name so it can be found with findActor. The factory styles differ
		// (big, sensitive, destructive), but layout and listeners treat all buttons alike.
		goToButton.setName("goToTextButton");
		final Actor kickButton = ButtonFactory.makeBigSensitiveButton(
				strings.get("kick"), skin);
		kickButton.setName("kickTextButton");
		final Actor sendToTempleButton = ButtonFactory.makeBigSensitiveButton(
				strings.get("sendToTemple"), skin);
		sendToTempleButton.setName("sendToTempleTextButton");

		final Actor checkNetworkButton = ButtonFactory.makeBigButton(
				strings.get("checkNetwork"), skin);
		checkNetworkButton.setName("checkNetworkTextButton");
		final Actor showCaptchaButton = ButtonFactory.makeBigDestructiveButton(
				strings.get("showCaptcha"), skin);
		showCaptchaButton.setName("showCaptchaTextButton");
		final Actor muteButton = ButtonFactory.makeBigSensitiveButton(
				strings.get("mute"), skin);
		muteButton.setName("muteTextButton");

		final Actor checkMessageButton = ButtonFactory.makeBigButton(
				strings.get("checkMessage"), skin);
		checkMessageButton.setName("checkMessageTextButton");
		final Actor customButton = ButtonFactory.makeBigDestructiveButton(
				strings.get("custom"), skin);
		customButton.setName("customTextButton");
		final Actor resetPetNameButton = ButtonFactory.makeBigSensitiveButton(
				strings.get("resetPetName"), skin);
		resetPetNameButton.setName("resetPetNameTextButton");

		final Actor listEntriesButton = ButtonFactory.makeBigButton(
				strings.get("listEntries"), skin);
		listEntriesButton.setName("listEntriesTextButton");

		/* Name */
		final Actor nameLabel = new Label(targetName, skin, "small");
		nameLabel.setName("nameLabel");
		// The name row puts its label on the left and pushes the target name right with expandX.
		// The row later spans all three content columns.
		final Table nameRow = new Table();
		nameRow.add(new Label(strings.get("name"), skin, "small")).left();
		nameRow.add(nameLabel).right().expandX();

		/* Left Column */
		final Table leftButtons = new Table();
		// In both columns, each button after the first gets 4 units of top padding.
		leftButtons.add(goToButton).row();
		leftButtons.add(checkNetworkButton).padTop(4).row();
		leftButtons.add(checkMessageButton).padTop(4).row();
		leftButtons.add(customButton).padTop(4).row();
		leftButtons.add(listEntriesButton).padTop(4).row();

		/* Right Column */
		final Table rightButtons = new Table();
		rightButtons.add(kickButton).row();
		rightButtons.add(muteButton).padTop(4).row();
		rightButtons.add(sendToTempleButton).padTop(4).row();
		rightButtons.add(resetPetNameButton).padTop(4).row();
		rightButtons.add(showCaptchaButton).padTop(4).row();

		// The content has three columns: left buttons, a separator that grows vertically with 10
		// padding, and right buttons. Both button columns are top-aligned.
		final Table content = new Table();
		content.add(nameRow).growX().colspan(3).padBottom(4).row();
		content.add(leftButtons).top();
		content.add(new Separator(skin)).pad(10).growY();
		content.add(rightButtons).top();

		// Listeners are added after layout, and each one only calls its action method. The four
		// input actions open a form rather than sending at once.
		goToButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				goToTarget();
			}
		});
		kickButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				kickTarget();
			}
		});
		sendToTempleButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				sendToTemple();
			}
		});
		checkNetworkButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				checkNetwork();
			}
		});
		showCaptchaButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				showCaptcha();
			}
		});
		muteButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				mute();
			}
		});
		checkMessageButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				checkMessage();
			}
		});
		customButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				customCommand();
			}
		});
		resetPetNameButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				showResetPetDialog();
			}
		});
		listEntriesButton.addListener(new ActionClickListener() {
			@Override
			public void onClick () {
				listEntries();
			}
		});
		return content;
	}

	/**
	 * This is the same title string that showInDialog gives every command dialog.
	 */
	@Override
	protected String getTitle () {
		return new LocalizedStrings(assets, "Moderator").get("title");
	}

	@Override
	public Image getIcon () {
		return new Image(assets.getSkin().getRegion("icon_moderator"));
	}
}
