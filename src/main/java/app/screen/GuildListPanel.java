/*
 * Lists the server's guilds and opens a detail panel for the one the player picks. When shown with
 * no list yet, it puts a waiting label in the content area and sends a ListGuilds request. Each
 * onUpdate checks the shared Guild model. A new name-source object rebuilds the list, a changed
 * member count refreshes the icons, and a reload flag shows the loading state again. Picking a
 * guild records it in the model, sends a SelectGuild request and opens a GuildPanel. Further picks
 * are refused while a select is still pending.
 */
package app.screen;

import advertising.AdManager;

import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage.ActionMessage;
import app.proto.GuildMessages.GuildData;
import app.proto.GuildMessages.GuildRequests;

import app.client.IconLookup;

import app.state.Guild;

import java.util.Locale;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.ListSelectionListener;
import app.widgets.SelectableList;

import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;
import app.data.GameData;
import app.world.GameWorld;
import core.EventBus;

import app.ui.WarRestrictions;

import app.model.Notification;

public class GuildListPanel extends BasePanel {
	/**
	 * The last name-source object taken from the Guild model, compared by reference in onUpdate;
	 * null means no list has been built yet, which makes onShow request one.
	 */
	private GuildData.NameSource currentGuild;
	private ActionButton createButton;
	private Container<Actor> contentContainer;
	private SelectableList<String> guildList;
	private CreateGuildTab createPanel;
	private GuildPanel guildDetailPanel;
	/**
	 * Set by reloadGuilds to the guild that was open, then used and cleared once by the next
	 * populateGuilds so that guild reopens after the refresh.
	 */
	private String pendingGuildName;
	/**
	 * Member count at the last icon refresh; starts at 0, so the first non-empty member list
	 * triggers a refresh once a list exists.
	 */
	private int lastMemberCount;
	private final AdManager settings;
	private final GameWorld gameState = game;
	private final GameData app = context.getData();
	private final EventBus panels = windows;

	public GuildListPanel(GameContext context) {
		super(context);
		this.settings = context.getAdManager();
	}

	/**
	 * Orders the player's own guild first, then the others by display name.
	 */
	private int compareGuilds(GuildData.NameSource.CharacterInfo guild1, GuildData.NameSource.CharacterInfo guild2) {
		// If the player is in guild "ABC", the entry named "ABC" sorts before every other entry.
		// The rest use case-sensitive String order of display names, so "Zeta" comes before
		// "alpha".
		String userCastle = gameState.getPlayer().getGuildName();
		if (guild1.getName().equals(userCastle)) {
			return -1;
		}
		if (guild2.getName().equals(userCastle)) {
			return 1;
		}
		return guild1.getDisplayName().compareTo(guild2.getDisplayName());
	}

	/**
	 * Sends the request selecting the given guild.
	 */
	private void sendSelectGuild(GuildData.NameSource.CharacterInfo guildInfo) {
		GuildRequests.SelectGuild selectGuild = GuildRequests.SelectGuild.newBuilder()
		  .setName(guildInfo.getName())
		  .build();
		// Recorded before sending; openGuild refuses any new pick while this pending value is
		// non-null.
		gameState.getGuild().setPendingSelect(selectGuild);
		connection.send(ActionMessage.newBuilder()
		  .setGuildRequest(GuildRequests.newBuilder()
			.setSelectGuild(selectGuild))
		  .build());
	}

	/**
	 * Searches for a guild by name.
	 */
	private GuildData.NameSource.CharacterInfo findGuildByName(String name, Array<GuildData.NameSource.CharacterInfo> items) {
		// Linear scan by exact name; a null name never matches because equals(null) is false, so a
		// null pendingGuildName yields null.
		for (GuildData.NameSource.CharacterInfo guild : items) {
			if (guild.getName().equals(name)) {
				return guild;
			}
		}
		return null;
	}

	/**
	 * Creates the label shown while the guild list is loading.
	 */
	private Label buildWaitingLabel() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Guilds");
		String waitingText = strings.get("pleaseWait");
		Skin skin = assets.getSkin();
		return new Label(waitingText, skin, "small");
	}

	private Array<GuildData.NameSource.CharacterInfo> getSortedGuilds() {
		Array<GuildData.NameSource.CharacterInfo> sortable = new Array<>();
		// Copies the model's entries into a separate Array so sorting leaves the model's list
		// untouched.
		for (GuildData.NameSource.CharacterInfo guild : gameState.getGuild().getNameSource().getEntriesList()) {
			sortable.add(guild);
		}
		sortable.sort(this::compareGuilds);
		return sortable;
	}

	private void showLoading() {
		// The response is not awaited here; the new list reaches the Guild model later and
		// onUpdate rebuilds the content from it.
		contentContainer.setActor(buildWaitingLabel());
		requestGuildList();
		relayout();
	}

	private void reloadGuilds() {
		showLoading();
		// Remembers the currently open guild so populateGuilds can reopen it once the refreshed
		// list arrives.
		GuildData.NameSource.CharacterInfo selected = gameState.getGuild().getLeader();
		pendingGuildName = selected == null
		  ? null : selected.getName();
	}

	private void requestGuildList() {
		ActionMessage message = ActionMessage.newBuilder()
		  .setGuildRequest(GuildRequests.newBuilder()
			.setListGuilds(GuildRequests.ListGuilds.getDefaultInstance()))
		  .build();
		connection.send(message);
	}

	/**
	 * Populates the list of guilds and opens the pending selection, if any.
	 */
	private void populateGuilds() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Guilds");
		Skin skin = assets.getSkin();
		Array<GuildData.NameSource.CharacterInfo> sorted = getSortedGuilds();
		Array<String> guildNames = new Array<>();
		Array<Image> guildIcons = new Array<>();
		for (GuildData.NameSource.CharacterInfo guild : sorted) {
			String pretty = guild.getDisplayName();
			// For display name "Iron Wolves" and name "iw" this gives "IRON WOLVES (IW)";
			// Locale.ROOT keeps casing the same whatever the device language.
			String guildName = (pretty + " (" + guild.getName() + ")").toUpperCase(Locale.ROOT);
			guildNames.add(guildName);

			Image icon = IconLookup.getGuildIcon(guild.getName(), app, gameState);
			guildIcons.add(icon);
		}
		guildList = new SelectableList<>(skin, "dense");
		guildList.setName("guildList");
		guildList.setItems(guildNames);
		// Starts with nothing selected, so only a user's choice fires the selection listener.
		guildList.setSelectedIndex(-1);
		guildList.setIcons(guildIcons);
		guildList.setIconSize(24);
		ScrollPane pane = new ScrollPanel(new Actor(), assets.getSkin(), "semiTransparent");
		pane.setActor(guildList);
		createButton = ButtonFactory.makeBigButton(strings.get("create"), skin);
		createButton.setName("createButton");
		Table table = new Table();
		table.add(pane).prefWidth(302).prefHeight(250).row();
		table.add(createButton).padTop(4).row();
		contentContainer.setActor(table);
		relayout();

		createButton.addListener(new ActionClickListener() {
			@Override
			public void onClick() {
				openCreateGuild();
			}
		});

		guildList.addListener(new ListSelectionListener<String>(guildList) {
			@Override
			public void onSelected(String value, int index) {
				// The index maps straight into sorted because names and icons were added in that
				// same order.
				openGuild(sorted.get(index));
			}
		});
		// If the remembered guild is no longer in the list, the open detail panel is closed
		// instead.
		GuildData.NameSource.CharacterInfo pendingGuild = findGuildByName(pendingGuildName, sorted);
		if (pendingGuild != null) {
			openGuild(pendingGuild);
		} else {
			panels.close(guildDetailPanel);
		}

		pendingGuildName = null;
	}

	private void openCreateGuild() {
		if (WarRestrictions.checkCannotAct(gameState, assets)) {
			return;
		}
		createPanel = new CreateGuildTab(context);
		panels.open(createPanel);
	}

	private void openGuild(GuildData.NameSource.CharacterInfo guild) {
		// A select request is still waiting for its answer, so a second pick is rejected with an
		// error notification.
		if (gameState.getGuild().getPendingSelect() != null) {
			LocalizedStrings strings = new LocalizedStrings(assets, "Status");
			String statusText = strings.get("notPossible");
			Notification notification = new Notification(statusText, Notification.NotificationType.ERROR);
			gameState.showNotification(notification);
			return;
		}
		panels.close(guildDetailPanel);
		// After closing the old detail panel this panel must be the top window. Otherwise another
		// window, such as the create tab, is in front and nothing opens.
		if (panels.getTop() != this) {
			return;
		}
		Guild model = gameState.getGuild();
		model.setLeader(guild);
		// Clears the guild info held by the model so information about the previously picked guild
		// is not kept for the new one.
		model.setGuildInfo(null);
		sendSelectGuild(guild);
		guildDetailPanel = new GuildPanel(context);
		panels.open(guildDetailPanel);
	}

	private void refreshGuildIcons() {
		Array<Image> guildIcons = new Array<>();
		Array<GuildData.NameSource.CharacterInfo> sortedGuilds = getSortedGuilds();
		for (GuildData.NameSource.CharacterInfo guild : sortedGuilds) {
			Image icon = IconLookup.getGuildIcon(guild.getName(), app, gameState);
			guildIcons.add(icon);
		}

		// The order matches the list's rows because this runs only while the same name-source
		// object is current, so getSortedGuilds sorts the same entries again.
		guildList.setIcons(guildIcons);
	}

	@Override
	protected void onShow() {
		if (currentGuild == null) {
			showLoading();
		}
	}

	@Override
	protected Actor createContent() {
		contentContainer = new Container<>();
		return contentContainer;
	}

	@Override
	protected void onUpdate() {
		Guild model = gameState.getGuild();
		// Reference comparison: only a new name-source object from the model rebuilds the list.
		if (model.getNameSource() != currentGuild) {
			currentGuild = model.getNameSource();
			populateGuilds();
		}
		int newMemberCount = model.getMembers().size;
		// For example, going from 3 to 4 members rebuilds the icons once, and lastMemberCount
		// becomes 4.
		if (currentGuild != null && lastMemberCount != newMemberCount) {
			lastMemberCount = newMemberCount;
			refreshGuildIcons();
		}
		if (createButton != null) {
			// A non-empty guild name means the player already belongs to a guild, so creating one
			// is disabled.
			boolean hasGuild = !gameState.getPlayer().getGuildName().isEmpty();
			createButton.setDisabled(hasGuild);
		}
		if (guildDetailPanel != null) {
			guildDetailPanel.update();
		}
		if (createPanel != null) {
			createPanel.update();
		}
		// The flag is cleared after reloadGuilds runs, so each request triggers exactly one
		// reload.
		if (model.isReloadRequested()) {
			reloadGuilds();
			model.setReloadRequested(false);
		}
	}

	@Override
	protected String getKey() {
		return "guild";
	}

	@Override
	protected String getTitle() {
		LocalizedStrings strings = new LocalizedStrings(assets, "Guilds");
		return strings.get("title");
	}

	@Override
	public Image getIcon() {
		Skin skin = assets.getSkin();
		return new Image(skin.getRegion("icon_guild"));
	}
}
