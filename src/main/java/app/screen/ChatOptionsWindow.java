/*
 * Lets the player pick a chat destination from a list and switch its show, notify and translate
 * settings. The list rows are labels built from ChatDestinations.destinations in the same order,
 * so a selected row index maps straight back to its destination. Each change of selection reloads
 * the three checkboxes from GameSettings. Each checkbox writes its value back for the selected
 * destination, and only a show change also calls the Refresher supplied by the owner.
 */
package app.screen;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.ui.ChatDestinations;

import app.ui3.CenteredCheckBox;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;

import app.proto.ChatProto.ChatMessage;

import app.util.LocalizedStrings;

public class ChatOptionsWindow extends BasePanel {
	/**
	 * Callback supplied by the owner. It runs after the show setting of a destination is written,
	 * but not after notify or translate changes.
	 */
	public interface Refresher {
		void refresh();
	}

	private SelectableList<String> chatList;
	private CenteredCheckBox notifyCheckBox;
	private CenteredCheckBox showCheckBox;
	private CenteredCheckBox translateCheckBox;
	private final Refresher refresher;
	private final Assets ui = assets;
	private final GameSettings settings = preferences;

	public ChatOptionsWindow(GameContext context, Refresher refresher) {
		super(context);
		this.refresher = refresher;
	}

	/**
	 * Builds one label per destination in the same order as ChatDestinations.destinations.
	 * getSelectedChat relies on that order to turn a row index back into a destination.
	 */
	private Array<String> createChatItems() {
		var ret = new Array<String>();
		for (var dst : ChatDestinations.destinations) {
			ret.add(ChatDestinations.destinationLabel(dst, ui));
		}
		return ret;
	}

	/**
	 * Maps the selected row to its destination by position. A row must be selected, because the
	 * index is used without a check.
	 */
	private ChatMessage getSelectedChat() {
		var index = chatList.getSelectedIndex();
		return ChatDestinations.destinations.get(index);
	}

	/**
	 * Copies the stored flags of the selected destination into the three checkboxes, so they
	 * always show that destination's settings.
	 */
	private void refreshCheckBoxes() {
		var chatType = getSelectedChat();
		notifyCheckBox.setChecked(settings.isNotifyEnabled(chatType));
		showCheckBox.setChecked(settings.isShowEnabled(chatType));
		translateCheckBox.setChecked(settings.isTranslateEnabled(chatType));
		// The local chat cannot be hidden.
		showCheckBox.setDisabled(chatType.getType() == ChatMessage.ChatMessageType.LOCAL);
	}

	@Override
	protected Actor createContent() {
		var skin = ui.getSkin();
		var strings = new LocalizedStrings(ui, "ChatOptions");
		chatList = new SelectableList<>(skin, "dense");
		chatList.setName("canonicalChatList");
		chatList.setItems(createChatItems());
		showCheckBox = new CenteredCheckBox(strings.get("show"), skin);
		showCheckBox.setName("showCheckBox");
		notifyCheckBox = new CenteredCheckBox(strings.get("notify"), skin);
		notifyCheckBox.setName("notifyCheckBox");
		translateCheckBox = new CenteredCheckBox(strings.get("translate"), skin);
		translateCheckBox.setName("translateCheckBox");
		var chatsScroll = new ScrollPanel(chatList, skin, "semiTransparent");
		var chatsTable = new Table();
		chatsTable.add(new Label(strings.get("chats"), skin, "small")).row();
		chatsTable.add(chatsScroll).prefWidth(302).prefHeight(200);
		var optionsTable = new Table();
		optionsTable.add(new Label(strings.get("options"), skin, "small")).row();
		optionsTable.add(showCheckBox).pad(2).left().row();
		optionsTable.add(notifyCheckBox).pad(2).left().row();
		optionsTable.add(translateCheckBox).pad(2).left().row();
		var t = new Table();
		t.add(chatsTable).top();
		t.add(new Separator(skin)).growY().pad(10);
		t.add(optionsTable).top();
		// Syncs the boxes with the first selected row before any checkbox listener is attached, so
		// this initial load writes nothing back to the settings.
		refreshCheckBoxes();
		chatList.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				refreshCheckBoxes();
			}
		});
		showCheckBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Saves the new state for whichever destination is selected at the moment of the
				// click, then calls the owner's refresher.
				settings.setShowEnabled(getSelectedChat(), showCheckBox.isChecked());
				refresher.refresh();
			}
		});
		notifyCheckBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				settings.setNotifyEnabled(getSelectedChat(), notifyCheckBox.isChecked());
			}
		});
		translateCheckBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				settings.setTranslateEnabled(getSelectedChat(), translateCheckBox.isChecked());
			}
		});
		return t;
	}

	@Override
	protected String getTitle() {
		var w = new LocalizedStrings(ui, "ChatOptions");
		return w.get("title");
	}

	@Override
	public Image getIcon() {
		return new Image(
				ui.getSkin()
						.getRegion("icon_chat")
		);
	}
}
