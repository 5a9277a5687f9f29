/*
 * Lets an administrator write an announcement in each supported language, choose which partnership
 * tiers, premium states and player roles it targets, set how many days it lasts, preview it, and
 * send it to the server. fillContent builds every widget and wires the listeners, and it must run
 * before any other method because they all read the widgets it creates. The bottom action table
 * switches between an edit state, which holds only the preview button and shows the selected
 * language's text field, and a preview state, which holds create and cancel and shows the rendered
 * announcement. Creating an announcement sends one admin packet, swaps in a wait dialog, and
 * registers a watcher whose ADMIN reply turns that dialog into a result message.
 */
package app.screens;

import app.core.AnnouncementsTable;
import app.core.StateTracker;

import app.ui.TextStyleToolbar;

import app.net.ApiClient;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import app.input.TextInput;
import app.input.TextFieldFactory;
import app.input.TextInput;

import app.data.GameData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import com.google.protobuf.ByteString;

import app.proto.AnnouncementProto;
import app.proto.Premium;
import app.proto.ModerationPackets;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;

import app.session.AccountSession;

import app.stages.StageConfig;

import app.util.Clock;
import app.util.Language;
import app.util.LocalizedStrings;

import java.util.concurrent.TimeUnit;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.Separator;

import app.assets.Assets;

public class AnnouncementDialog extends BaseAccountScreen
{
	/**
	 * Supplies both the codec that encrypts the session token and the channel the admin packet is
	 * sent on.
	 */
	private final ApiClient connection8;
	private final AccountSession account;
	private final GameData gameData;
	private final Clock clock;
	/**
	 * Holds one field per Language, added in Language.values() order, so a language's ordinal and
	 * its position in languageList are both indexes into this array.
	 */
	private final Array<TextInput> messageFields;
	private SelectableList<AnnouncementProto.PartnershipInfo.PartnershipTier> partnershipTierList;
	private SelectableList<Premium.Tier.PremiumState> premiumTypeList;
	private SelectableList<ModerationPackets.Roles.PlayerRole> moderationAccessList;
	private SelectableList<String> languageList;
	private TextInput daysField;
	private ActionButton previewButton;
	private ActionButton cancelButton;
	private ActionButton createButton;
	private AppDialog waitDialog;
	private Container<Actor> previewContainer;
	private Table actionTable;

	public AnnouncementDialog(Assets assets, StageConfig screenContext, ScreenContext context)
	{
		super(assets, screenContext, context);
		connection8 = context.getInput().getConnection();
		account = context.getStore().get();
		gameData = context.getNetwork().get();
		clock = new Clock();
		messageFields = new Array<>();
	}

	/**
	 * Drives the confirmation in confirmSend: a single blank language is enough to return true.
	 */
	private boolean hasEmptyText()
	{
		for(var i : messageFields)
		{
			if(i.getText().isEmpty()) return true;
		}

		return false;
	}

	/**
	 * Gates the create button: "7" parses to 7 and enables it, while "0", "-3" or "abc" (which
	 * parseDays turns into -1) leave it disabled.
	 */
	private boolean hasDays()
	{
		return parseDays() > 0;
	}

	/**
	 * True while previewButton is off the stage, which means actionTable holds create and cancel.
	 * showEditButtons takes it out and showPreviewOnly puts it back.
	 */
	private boolean isPreviewShown()
	{
		return previewButton.getStage() == null;
	}

	/**
	 * Reads the targeting lists and the four language fields at click time, so whatever is on
	 * screen when the send is confirmed is what goes out.
	 */
	private void sendAnnouncement()
	{
		// The session token is the account's login key encrypted with the connection's codec and
		// carried in the AdminRequest as the session key.
		var token = connection8.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
		var type = AnnouncementProto.AnnouncementType
				.newBuilder()
				.addAllRoles(moderationAccessList.getSelection())
				.addAllPartnershipTiers(partnershipTierList.getSelection())
				.addAllPremiumTypes(premiumTypeList.getSelection())
				.setTexts(app.data.GameDataProto.LocalizedText.newBuilder()
						.setEnglish(messageFields.get(Language.ENGLISH.ordinal()).getText())
						.setPortuguese(messageFields.get(Language.PORTUGUESE.ordinal()).getText())
						.setSpanish(messageFields.get(Language.SPANISH.ordinal()).getText())
						.setPolish(messageFields.get(Language.POLISH.ordinal()).getText()))
				.build();
		var payload = ServerMessage.AnnouncementRequest.AnnouncementPayload
				.newBuilder()
				.setDays(parseDays())
				.setAnnouncement(type);
		var adminRequest = ServerMessage.AnnouncementRequest
				.newBuilder()
				.setPayload(payload)
				.build();
		var packet = ClientMessage
				.newBuilder()
				.setAdmin(ServerMessage.AdminRequest
						.newBuilder()
						.setSessionKey(ByteString.copyFrom(token))
						.setAnnouncementRequest(adminRequest))
				.build();
		connection8.send(packet);
		// The wait dialog is kept in waitDialog because handleResult later replaces its content
		// instead of opening a new dialog.
		var strings = new LocalizedStrings(assets, "CreateAnnouncementDialog");
		var skin = assets.getSkin();
		waitDialog = new AppDialog(strings.get("title"), skin);
		waitDialog.text(new Label(strings.get("pleaseWait"), skin, "small"));
		waitDialog.show(backgroundStage);
		// The watcher matches replies of type ADMIN and hands only their admin part to
		// handleResult.
		errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN)
		{
			@Override protected void onChange(ServerMessage.Response reply)
			{
				handleResult(reply.getAdminResponse());
			}
		});
	}

	/**
	 * An OUT_OF_SYNC status shows the out-of-sync dialog and returns early, which leaves the wait
	 * dialog's content unchanged.
	 */
	private void handleResult(ServerMessage.WatchResponse status)
	{
		if(status.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC)
		{
			ConnectionStatusDialogs.showOutOfSync(this, assets);
			return;
		}
		var strings = new LocalizedStrings(assets, "CreateAnnouncementDialog");
		var responseToText = new ProtoTypeLabelLoader(assets, "AdminResponse");
		var skin = assets.getSkin();
		// Any status other than SUCCESSFUL counts as an error: the label then shows that status's
		// text and is tinted by tintConditional.
		var errorResponse = status.getStatus() != ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL;
		var text = errorResponse
				?
				responseToText.getLabel(status.getStatus())
				:
				strings.get("successful");
		Label messageLabel = ActorTint.tintConditional(errorResponse, new Label(text, skin, "small"));
		messageLabel.setName("messageLabel");
		var closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
		closeButton.setName("closeButton");
		var placeholder = waitDialog.getUpdatedContentTable();
		placeholder.clearChildren();
		placeholder.add(messageLabel).row();
		placeholder.add(closeButton).padTop(4).row();
		// Closing after an error only hides the dialog, so the form keeps its values and can be
		// sent again; closing after success also moves on to the screen from getNextScreen2.
		closeButton.addListener(new ActionClickListener()
		{
			@Override public void onClick()
			{
				waitDialog.hide();

				if(!errorResponse)
				{
					setNextScreen(getNextScreen2());
				}
			}
		});
	}

	/**
	 * For example, if English is filled and Polish is blank, a confirmation is shown and
	 * sendAnnouncement runs only if it is accepted; with every field filled it sends at once.
	 */
	private void confirmSend()
	{
		if(!hasEmptyText())
		{
			sendAnnouncement();
			return;
		}
		var strings = new LocalizedStrings(assets, "CreateAnnouncement");
		var text = strings.get("confirmEmptyTexts");
		ConfirmDialogs.showConfirmText(backgroundStage, assets, text, this::sendAnnouncement);
	}

	/**
	 * Renders only the selected language's text, placed in the English slot and shown with
	 * Language.ENGLISH, so the text being edited is what appears whatever its language.
	 */
	private Actor buildPreviewPanel()
	{
		var messageField = messageFields.get(languageList.getSelectedIndex());
		var type = AnnouncementProto.AnnouncementType
				.newBuilder()
				.setTexts(app.data.GameDataProto.LocalizedText.newBuilder().setEnglish(messageField.getText()))
				.setCreatedAt(TimeUnit.MILLISECONDS.toSeconds(clock.now()))
				.build();
		var assetCatalog = gameData.sprites().getEmojis();
		var table = AnnouncementsTable.buildTable(Array.with(type), Language.ENGLISH, clock, assets, assetCatalog);
		// The invalidation is posted to run on a later frame, after refreshPreview has put this
		// table into previewContainer, so its layout is recomputed once it is on the stage.
		Gdx.app.postRunnable(table::invalidateHierarchy);
		return table;
	}
	/**
	 * Reuses the same TextInput actor each time. Adding it to a new table moves it out of the
	 * old one, since a scene2d actor has a single parent.
	 */
	private Actor buildLanguagePanel()
	{
		var messageField = messageFields.get(languageList.getSelectedIndex());
		var assetCatalog = gameData.sprites().getEmojis();
		var toolBox = TextStyleToolbar.createToolbar(messageField, assets, assetCatalog);
		var table = new Table();
		table.add(toolBox).right().row();
		table.add(messageField).grow().padTop(4);
		return table;
	}

	/**
	 * Used by the cancel button: it returns to the edit state, and because previewButton is back
	 * on the table, refreshPreview builds the language panel.
	 */
	private void showPreviewOnly()
	{
		actionTable.clear();
		actionTable.add(previewButton);
		refreshPreview();
	}

	/**
	 * Used by the preview button: clear() detaches previewButton from the stage, so isPreviewShown
	 * turns true and refreshPreview builds the preview panel.
	 */
	private void showEditButtons()
	{
		actionTable.clear();
		actionTable.add(createButton);
		actionTable.add(cancelButton);
		refreshPreview();
	}

	private void updateCreateButton()
	{
		var enabled = hasDays();
		createButton.setDisabled(!enabled);
	}

	private void refreshPreview()
	{
		var actor = isPreviewShown() ? buildPreviewPanel() : buildLanguagePanel();
		previewContainer.setActor(actor);
	}

	/**
	 * Returns -1 for text that is not an int, including empty text and values too large for an
	 * int.
	 */
	private int parseDays()
	{
		try
		{
			return Integer.parseInt(daysField.getText());
		}
		catch(NumberFormatException ignored)
		{
			return -1;
		}
	}

	/**
	 * Allows any number of toggled entries, including none, and starts with no entry selected.
	 */
	private void configureList(SelectableList<?> list)
	{
		list.getSelection().setMultiple(true);
		list.getSelection().setToggle(true);
		list.getSelection().setRequired(false);
		list.setSelectedIndex(-1);
	}

	@Override String getTitle()
	{
		return new LocalizedStrings(assets, "CreateAnnouncement").get("title");
	}

	/**
	 * Order matters here: messageFields and languageList must exist before the Container is built,
	 * because buildLanguagePanel reads both.
	 */
	@Override void fillContent(Table table)
	{
		var skin = assets.getSkin();
		var strings = new LocalizedStrings(assets, "CreateAnnouncement");
		for(var i : Language.values())
		{
			var messageField = new TextInput("", skin);
			messageField.setName(i.getCode() + "TextArea");
			messageFields.add(messageField);
		}
		Array<String> languages = new Array<>();
		for(var i : Language.values())
		{
			languages.add(i.getDisplayName());
		}
		languageList = new SelectableList<>(skin, "dense");
		languageList.setName("languageList");
		languageList.setItems(languages);

		previewContainer = new Container<>(buildLanguagePanel());
		previewContainer.fill();

		// createButton is created here but enabled or disabled only when updateCreateButton runs,
		// which happens on each change of this field.
		daysField = TextFieldFactory.createNumberField(1L, assets);
		daysField.setName("daysTextField");
		createButton = ButtonFactory.makeShortSensitiveButton(strings.get("create"), skin);
		createButton.setName("createButton");
		previewButton = ButtonFactory.makeShortButton(strings.get("preview"), skin);
		previewButton.setName("previewButton");
		cancelButton = ButtonFactory.makeShortSecondaryButton(strings.get("cancel"), skin);
		cancelButton.setName("cancelButton");
		actionTable = new Table();
		actionTable.defaults().padLeft(4);
		actionTable.add(previewButton);

		// PartnershipTier and PlayerRole skip their UNKNOWN value, while every PremiumState value
		// is listed.
		Array<AnnouncementProto.PartnershipInfo.PartnershipTier> list1 = new Array<>();
		for(var i : AnnouncementProto.PartnershipInfo.PartnershipTier.values())
		{
			if(i == AnnouncementProto.PartnershipInfo.PartnershipTier.UNKNOWN) continue;
			list1.add(i);
		}
		Array<Premium.Tier.PremiumState> list2 = new Array<>();
		for(var i : Premium.Tier.PremiumState.values())
		{
			list2.add(i);
		}

		Array<ModerationPackets.Roles.PlayerRole> list3 = new Array<>();
		for(var i : ModerationPackets.Roles.PlayerRole.values())
		{
			if(i == ModerationPackets.Roles.PlayerRole.UNKNOWN) continue;
			list3.add(i);
		}
		// One label loader is shared by the three lists, each of which overrides toString so that
		// its entries show loaded labels instead of enum names.
		var labelSource = new ProtoTypeLabelLoader(assets);
		partnershipTierList = new SelectableList<>(skin, "superDense")
		{
			@Override public String toString(AnnouncementProto.PartnershipInfo.PartnershipTier tier)
			{
				return labelSource.getLabel(tier);
			}
		};
		partnershipTierList.setItems(list1);
		partnershipTierList.setName("partnershipTierList");
		premiumTypeList = new SelectableList<>(skin, "superDense")
		{
			@Override public String toString(Premium.Tier.PremiumState tier)
			{
				return labelSource.getLabel(tier);
			}
		};
		premiumTypeList.setItems(list2);
		premiumTypeList.setName("premiumTypeList");
		moderationAccessList = new SelectableList<>(skin, "superDense")
		{
			@Override public String toString(ModerationPackets.Roles.PlayerRole tier)
			{
				return labelSource.getLabel(tier);
			}
		};
		moderationAccessList.setItems(list3);
		moderationAccessList.setName("moderationAccessList");
		configureList(partnershipTierList);
		configureList(premiumTypeList);
		configureList(moderationAccessList);

		var lists = new Table();
		lists
				.add(partnershipTierList).growX().row();
		lists.add(new Separator(skin)).growX().pad(10).row();
		lists.add(premiumTypeList).growX().row();
		lists.add(new Separator(skin)).growX().pad(10).row();
		lists.add(moderationAccessList).growX().row();

		var listsPanel = new ScrollPanel(lists, skin);
		var scrollPanel = new ScrollPanel(languageList, skin);
		var leftRegion = new Table();
		var rightRegion = new Table();
		var daysTable = new Table();
		leftRegion
				.add(scrollPanel).width(149).row();
		leftRegion
				.add(new Label(strings.get("sendOnlyTo"), skin, "small")).padTop(4).row();
		leftRegion
				.add(listsPanel).width(149).prefHeight(150).growY();
		var daysLabelTable = new Table();
		daysLabelTable.add(new Label(strings.get("days"), skin, "small")).padRight(2);
		daysLabelTable.add(daysField).width(149).row();
		daysTable.add(daysLabelTable).left().expandX();
		daysTable.add(actionTable).row();
		rightRegion.add(previewContainer).prefWidth(604).prefHeight(320).row();
		rightRegion.add(daysTable).growX();
		table.add(leftRegion).growY().top().padRight(4);
		table.add(rightRegion).top();

		// Switching language rebuilds whichever panel the current state shows, so the preview
		// follows the selected language too.
		languageList.addListener(new ChangeListener()
		{
			@Override public void changed(ChangeEvent event, Actor actor)
			{
				refreshPreview();
			}
		});

		daysField.addListener(new ChangeListener()
		{
			@Override public void changed(ChangeEvent event, Actor actor)
			{
				updateCreateButton();
			}
		});

		cancelButton.addListener(new ActionClickListener()
		{
			@Override public void onClick()
			{
				showPreviewOnly();
			}
		});
		previewButton.addListener(new ActionClickListener()
		{
			@Override public void onClick()
			{
				showEditButtons();
			}
		});
		createButton.addListener(new ActionClickListener()
		{
			@Override public void onClick()
			{
				confirmSend();
			}
		});
	}

	/**
	 * The screen reached after a successful send is closed.
	 */
	@Override Class<? extends BaseScreen> getNextScreen2()
	{
		return AdminMenuPage.class;
	}

	@Override Image createIcon()
	{
		var texture = assets.get("image/account_actions/admin.png", Texture.class);
		return new Image(texture);
	}
}
