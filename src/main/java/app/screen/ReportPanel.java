/*
 * Shows one report, picked by id from the ReportsState's open and closed lists, with its details,
 * replies, a reply input and a close button. Each onUpdate compares the current report-list object
 * with the last one and rebuilds the whole view when it has changed. Reply rows are cached per
 * reply in messageActors, so a rebuild keeps the rows already built, including any translation
 * added under a row. Typing Enter sends a SendMessage request, and a confirmed close sends
 * CloseReport. Each request is refused while one of its kind is pending in ReportsState. onShow
 * and onHide set and reset the state's active report id.
 */
package app.screen;

import app.assets.FontSetup;
import app.util.AdminResponseText;
import app.util.Clock;
import app.util.Formatter;
import app.util.KeyCodes;
import app.util.LocalizedStrings;

import app.assets.AssetCatalog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.github.tommyettinger.textra.Font;

import app.ui.ChatDestinations;

import app.proto.ClientMessage.ActionMessage;
import app.proto.CaptchaProto.Report;
import app.proto.CaptchaProto.ReportAction;
import app.proto.CaptchaProto.ReportRequest;
import app.proto.CaptchaProto.Reports;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.EmojiShortcodes;
import app.client.FeatureFlags;
import app.client.GameConstants;
import app.client.ProtoTypeLabelLoader;

import app.state.ReportsState;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.TextraLabels;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.panel.BasePanel;
import app.context.GameContext;
import app.world.GameWorld;
import core.EventBus;

import app.battle.ItemInfoBuilder;

import app.translate.Translator;

import app.model.Notification;

public class ReportPanel extends BasePanel {
	/**
	 * Matched against Report ids in both the open and the closed report lists.
	 */
	private final long reportId;
	/**
	 * Supplies the time zone used to print reply times; the package-private constructor lets
	 * another Clock be passed in.
	 */
	private final Clock timeZoneProvider;
	private final Translator translator;
	private Container<Actor> contentContainer;
	private TextInput messageField;
	private AppDialog confirmDialog;
	private PlayerInfoPanel userPanel;
	/**
	 * Report list used for the last rebuild, compared by reference; it starts null, so the first
	 * onUpdate always builds the view.
	 */
	private Reports.ReportList lastState;
	/**
	 * Keyed by reply; entries are only added, so a row and any translation added under it survive
	 * later view rebuilds.
	 */
	private final ObjectMap<Report.Reply, Actor> messageActors;
	private final GameWorld gameState = game;
	private final EventBus panels = windows;

	public ReportPanel(GameContext context, long reportId) {
		this(context, reportId, new Clock());
	}

	/**
	 * Adds the reported message section when the report references a chat message.
	 */
	private void addReportedMessage(Table contentTable, Report report, LocalizedStrings strings, Skin skin) {
		Report.Target target = report.getTarget();
		// Reports without a chat message target add no rows; otherwise two label/value rows are
		// added to the info table.
		if (!target.hasMessage()) {
			return;
		}
		Report.Target.ChatMessage chatMessage = target.getMessage();
		Label messageLabel = new Label(chatMessage.getText(), skin, "small");
		messageLabel.setName("reportedMessageLabel");
		// Private messages show a localized "private" label instead of a channel name.
		String destinationText = chatMessage.getPrivate()
		  ? strings.get("private")
		  : ChatDestinations.destinationLabel(chatMessage.getChannel(), assets);
		Label chatDestinationLabel = new Label(destinationText, skin, "small");
		chatDestinationLabel.setName("chatLabel");
		contentTable.add(new Label(strings.get("reportedMessage"), skin, "small")).left();
		contentTable.add(ActorWrapper.wrap(messageLabel, 16)).growX().row();
		contentTable.add(new Label(strings.get("chat"), skin, "small")).left();
		contentTable.add(chatDestinationLabel).right().expandX().row();
		messageLabel.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				copyToClipboard(chatMessage.getText());
			}
		});
	}

	/**
	 * Adds the reported player section when the report references a player.
	 */
	private void addReportedPlayer(Table contentTable, Report report, LocalizedStrings strings, Skin skin) {
		Report.Target target = report.getTarget();
		// Adds one row only when the target names a player; clicking the name opens that player's
		// profile.
		if (!target.hasPlayer()) {
			return;
		}
		Label playerLabel = new Label(target.getPlayer(), skin, "small");
		playerLabel.setName("reportedPlayerLabel");
		contentTable.add(new Label(strings.get("reportedPlayer"), skin, "small")).left();
		contentTable.add(playerLabel).right().expandX().row();
		playerLabel.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openPlayerProfile(target.getPlayer());
			}
		});
	}

	/**
	 * Clears the keyboard focus of the stage.
	 */
	private void clearKeyboardFocus() {
		stage.setKeyboardFocus(null);
	}

	/**
	 * Builds the header section which displays report state and message input.
	 */
	private Table buildReportHeader(Report report) {
		Skin skin = assets.getSkin();
		LocalizedStrings strings = new LocalizedStrings(assets, "Report");
		Table headerTable = new Table();
		Label closedLabel = new Label(strings.get("closed"), skin, "small");
		closedLabel.setName("closedLabel");
		// A completed report gets a tinted "closed" label and no input or close button.
		if (report.getComplete()) {
			headerTable.add(ActorTint.tintWine(closedLabel)).colspan(2).row();
		}
		if (report.getComplete()) {
			return headerTable;
		}
		Label maxMessagesLabel = new Label(strings.get("maxMessages"), skin, "small");
		maxMessagesLabel.setName("maxMessagesLabel");
		// Reuses the existing field, so text typed before a rebuild is kept.
		ensureMessageField(strings);
		Actor closeButton = ButtonFactory.makeShortButton(strings.get("close"), skin);
		closeButton.setName("closeTextButton");
		// At 50 or more replies the input is replaced by a notice; with 49 replies the field is
		// still shown.
		if (report.getReplyCount() >= 50) {
			headerTable.add(ActorTint.tintWine(maxMessagesLabel)).colspan(2).row();
		} else {
			headerTable.add(messageField).prefWidth(753.0f).row();
		}
		// Only staff roles get the close button; other users never see it.
		if (FeatureFlags.isStaffRole(gameState.getModerationRole())) {
			headerTable.add(closeButton).padTop(4).right().row();
		}
		closeButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				confirmClose();
			}
		});
		return headerTable;
	}

	/**
	 * Builds the report body and footer containing metadata and messages.
	 */
	private Actor buildReportView() {
		Report report = findReport();
		// The report is not in either list, for example before the lists arrive, so an empty table
		// is shown.
		if (report == null) {
			return new Table();
		}
		Skin skin = assets.getSkin();
		LocalizedStrings strings = new LocalizedStrings(assets, "Report");
		AdminResponseText typeLoader = new ProtoTypeLabelLoader(assets, "Report");
		Label idLabel = new Label(Long.toString(report.getId()), skin, "small");
		idLabel.setName("idLabel");
		Label creatorLabel = new Label(report.getAuthor(), skin, "small");
		creatorLabel.setName("creatorLabel");
		String typeLabelText = typeLoader.getLabel(report.getType());
		Label typeLabel = new Label(typeLabelText, skin, "small");
		typeLabel.setName("typeLabel");
		Table infoTable = new Table();
		infoTable.add(new Label(strings.get("id"), skin, "small")).left();
		infoTable.add(idLabel).right().expandX().row();
		infoTable.add(new Label(strings.get("creator"), skin, "small")).left();
		infoTable.add(creatorLabel).right().expandX().row();
		infoTable.add(new Label(strings.get("type"), skin, "small")).left();
		infoTable.add(typeLabel).right().expandX().row();
		addReportedPlayer(infoTable, report, strings, skin);
		addReportedMessage(infoTable, report, strings, skin);
		Array<Actor> messages = new Array<>();
		for (Report.Reply message : report.getReplyList()) {
			messages.add(buildMessageRow(message, report.getAuthor(), strings));
		}
		// Reverses the order of the reply list, so the last reply in the report appears at the top
		// of the scroll area.
		messages.reverse();
		Table messagesTable = new Table();
		messagesTable.setName("messagesTable");
		messagesTable.defaults().top().pad(2);
		for (Actor messageActor : messages) {
			messagesTable.add(messageActor).growX().row();
		}
		// An empty cell that grows vertically keeps the reply rows at the top when they are fewer
		// than the scroll height.
		messagesTable.add().expandY().fill().row();
		ScrollPanel messagesScroll = new ScrollPanel(messagesTable, skin, "semiTransparent");
		String messageTipText = strings.get("messageTip");
		Label messageTipLabel = new Label(messageTipText, skin, "small");
		Table contentTable = new Table();
		contentTable.add(infoTable).growX().padBottom(4).row();
		contentTable.add(messagesScroll).prefWidth(753.0f).prefHeight(150).row();
		contentTable.add(IconHintFactory.createIconHint(skin, messageTipLabel, 753.0f)).padTop(4).row();
		// The header with status, input and close button sits below the replies and the hint.
		contentTable.add(buildReportHeader(report)).padTop(4).row();
		creatorLabel.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openPlayerProfile(report.getAuthor());
			}
		});
		return contentTable;
	}

	/**
	 * Sends the request to close the report.
	 */
	private void closeReport() {
		ReportsState reportData = gameState.getBestiary();
		// A close request is already waiting for its answer, so another is refused with an error
		// notification.
		if (reportData.getPendingClose() != null) {
			LocalizedStrings statusStrings = new LocalizedStrings(assets, "Status");
			Notification notification = new Notification(statusStrings.get("notPossible"), Notification.NotificationType.ERROR);
			gameState.showNotification(notification);
			return;
		}
		ReportAction.CloseReport action = ReportAction.CloseReport.newBuilder()
		  .setReportId(reportId)
		  .build();
		// Stored as pending before sending, so repeated confirmations are rejected until the state
		// is reset.
		reportData.setPendingClose(action);
		connection.send(ActionMessage.newBuilder()
		  .setReportRequest(ReportRequest.newBuilder()
			.setAction(ReportAction.newBuilder()
			  .setClose(action)))
		  .build());
	}

	/**
	 * Opens a confirmation dialog before closing the report.
	 */
	private void confirmClose() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Report");
		// Keeps the returned dialog so onHide can hide it when the panel is hidden.
		confirmDialog = ConfirmDialogs.replaceConfirmText(confirmDialog, stage, assets, strings.get("confirmClose"), () -> closeReport());
	}

	/**
	 * Copies the requested text to the system clipboard.
	 */
	private void copyToClipboard(String text) {
		Gdx.app.getClipboard().setContents(text);
		LocalizedStrings statusStrings = new LocalizedStrings(assets, "Status");
		Notification notification = new Notification(statusStrings.get("copiedText"));
		gameState.showNotification(notification);
	}

	/**
	 * Creates the message input field if it has not been initialized yet.
	 */
	private void ensureMessageField(LocalizedStrings strings) {
		if (messageField != null) {
			return;
		}
		messageField = TextFieldFactory.createTextField(assets);
		messageField.setName("messageTextField");
		messageField.setMessageText(strings.get("message"));
		messageField.addListener(new InputListener() {
			@Override
			public boolean keyTyped(InputEvent event, char character) {
				handleKeyTyped(character, messageField);
				// Returning true marks the key event as handled by this listener.
				return true;
			}
		});
	}

	/**
	 * Builds (and caches) the actor representing a single report message.
	 */
	private Actor buildMessageRow(Report.Reply message, String creator, LocalizedStrings strings) {
		// A cached row is returned as is, keeping any translation already added to it.
		Actor cached = messageActors.get(message);
		if (cached != null) {
			return cached;
		}
		AssetCatalog catalog = context.getData().sprites().getEmojis();
		Font font = FontSetup.ensureFonts(assets, catalog).getFont("skinSmall");
		String messageDisplay = formatMessage(message, creator);
		Actor messageLabel = ActorWrapper.wrap(TextraLabels.create(messageDisplay, font), 8);
		messageLabel.setName("messageLabel");
		Table messageTable = new Table();
		messageTable.add(messageLabel).growX().left().row();
		messageLabel.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				// The first click adds a second cell with the translation; each later click, with
				// two or more cells, copies the reply text instead.
				if (messageTable.getCells().size == 1) {
					Label translatedLabel = translateMessage(message, strings);
					Actor displayWidget = ActorWrapper.wrap(translatedLabel, 8);
					messageTable.add(displayWidget).growX().left();
				} else {
					copyToClipboard(message.getText());
				}
			}
		});
		messageActors.put(message, messageTable);
		return messageTable;
	}

	/**
	 * Formats the message label with timestamp and sender information.
	 */
	private String formatMessage(Report.Reply message, String creator) {
		TimeZone timeZone = timeZoneProvider.getTimeZone();
		// The reply's date is in seconds, and DateFormatter receives milliseconds.
		String timeText = DateFormatter.format(TimeUnit.SECONDS.toMillis(message.getDate()), timeZone);
		String messageText = EmojiShortcodes.escapeAndFormat(message.getText());
		String messageFrame = Formatter.format("[#%s]", GameConstants.amberColor);
		String sender = message.getAuthor();
		// Replies from anyone other than the report's author get a colour markup prefix, giving
		// for example "[#...]time mod: text". The author's own replies have no prefix.
		String sentence = sender.equals(creator) ? "" : messageFrame;
		return new com.badlogic.gdx.utils.StringBuilder(sentence)
		  .append(timeText)
		  .append(' ')
		  .append(sender)
		  .append(": ")
		  .append(messageText)
		  .toString();
	}

	/**
	 * Searches both report lists for the target report.
	 */
	private Report findReport() {
		// Open reports are searched first, then closed ones. Only onUpdate calls this, after
		// setting lastState.
		Report report = findReportIn(lastState.getOpenReportsList());
		if (report != null) {
			return report;
		}
		return findReportIn(lastState.getClosedReportsList());
	}

	/**
	 * Locates the desired report id inside a list of reports.
	 */
	private Report findReportIn(List<Report> reports) {
		for (Report report : reports) {
			if (report.getId() == reportId) {
				return report;
			}
		}
		return null;
	}

	/**
	 * Requests translation for the provided message content.
	 */
	private Label translateMessage(Report.Reply message, LocalizedStrings strings) {
		String text = message.getText();
		Label translated = translator.translate(text, null);
		// With no translation result, a tinted localized notice is shown in its place.
		if (translated == null) {
			Skin skin = assets.getSkin();
			Label noTextLabel = new Label(strings.get("noTextToTranslate"), skin, "small");
			translated = ActorTint.tintWine(noTextLabel);
		}
		translated.setName("translateLabel");
		return translated;
	}

	/**
	 * Handles submitting report messages when the enter key is typed.
	 */
	private void handleKeyTyped(char character, TextInput field) {
		// The Enter character is chosen by the platform type; all other keys are ignored.
		if (character != KeyCodes.enterChar(Gdx.app.getType())) {
			return;
		}
		// Enter on an empty field only removes focus and sends nothing.
		if (field.getText().isEmpty()) {
			clearKeyboardFocus();
			return;
		}
		// 500 characters as counted by Formatter.lengthOf are accepted, while 501 are rejected.
		// The typed text stays in the field.
		if (Formatter.lengthOf(field.getText()) > 500) {
			LocalizedStrings statusStrings = new LocalizedStrings(assets, "Status");
			Notification notification = new Notification(statusStrings.get("messageTooBig"), Notification.NotificationType.ERROR);
			gameState.showNotification(notification);
			clearKeyboardFocus();
			return;
		}
		ReportsState reportData = gameState.getBestiary();
		// A previous reply is still pending, so this one is refused and its text is left in the
		// field.
		if (reportData.getPendingMessage() != null) {
			LocalizedStrings statusStrings = new LocalizedStrings(assets, "Status");
			Notification notification = new Notification(statusStrings.get("notPossible"), Notification.NotificationType.ERROR);
			gameState.showNotification(notification);
			clearKeyboardFocus();
			return;
		}
		ReportAction.SendMessage action = ReportAction.SendMessage.newBuilder()
		  .setReportId(reportId)
		  .setText(field.getText())
		  .build();
		reportData.setPendingMessage(action);
		connection.send(ActionMessage.newBuilder()
		  .setReportRequest(ReportRequest.newBuilder()
			.setAction(ReportAction.newBuilder()
			  .setSendMessage(action)))
		  .build());
		// The field is emptied only after the request has been sent.
		field.setText("");
		clearKeyboardFocus();
	}

	/**
	 * Opens a player profile dialog for the specified user.
	 */
	private void openPlayerProfile(String playerName) {
		ItemInfoBuilder player = ItemInfoBuilder.fromName(playerName);
		userPanel = new PlayerInfoPanel(context, player);
		panels.open(userPanel);
	}

	@Override
	protected void onHide() {
		if (confirmDialog != null) {
			confirmDialog.hide();
		}
		// -1 marks that no report panel is active.
		gameState.getBestiary().setActiveReportId(-1L);
	}

	@Override
	protected void onShow() {
		// Marks this report as the active one in the shared report state while the panel is shown.
		gameState.getBestiary().setActiveReportId(reportId);
	}

	@Override
	protected Actor createContent() {
		contentContainer = new Container<>();
		return contentContainer;
	}

	@Override
	protected void onUpdate() {
		// The profile panel opened from this panel is updated here.
		if (userPanel != null) {
			userPanel.update();
		}
		ReportsState reportData = gameState.getBestiary();
		// Same list object as before: nothing to rebuild.
		if (lastState == reportData.getReports()) {
			return;
		}
		lastState = reportData.getReports();
		Actor reportView = buildReportView();
		contentContainer.setActor(reportView);
		relayout();
	}

	@Override
	protected String getTitle() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Report");
		return strings.get("title");
	}

	@Override
	public Image getIcon() {
		Skin skin = assets.getSkin();
		return new Image(skin.getRegion("icon_report"));
	}

	/**
	 * Creates a new report panel using the provided report identifier.
	 */
	ReportPanel(GameContext context, long reportId, Clock timeZoneProvider) {
		super(context);
		this.reportId = reportId;
		this.timeZoneProvider = timeZoneProvider;
		this.translator = new Translator(context.getPlatform(), assets, preferences);
		// The reply row cache starts empty for each panel instance.
		this.messageActors = new ObjectMap<>();
	}
}
