/*
 * Lists the players on the ignore list in uppercase and lets the user send an unignore request for
 * the selected one. createContent fills the list once when the panel is built. needsRebuild
 * compares the current ignored names with the copy from its previous change and, on any
 * difference, saves the new names and refills the list. Sending stores the request as the pending
 * player, and further requests are refused while one is pending.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.CaptchaProto.UnignoreRequest;
import app.proto.CaptchaProto.SettingsUpdate;

import java.util.Locale;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;

import app.context.GameContext;
import app.panel.BasePanel;
import app.net.ActionQueue;

import app.widgets.SelectableList;
import app.widgets.ScrollPanel;

import app.util.LocalizedStrings;

import app.state.IgnoredPlayer;
import app.model.Notification;

public class IgnoredListPanel extends BasePanel {
    private SelectableList<String> ignoredPlayersList;
    private ActionButton unignoreButton;
    /**
     * Starts at 0. needsRebuild compares the count and the names, so a change that keeps the
     * count equal (one removed, one added) is picked up as well.
     */
    private int lastIgnoredCount;
    /**
     * Names as stored, not uppercased, from the last needsRebuild call that detected a change.
     */
    private final Array<String> lastIgnoredNames = new Array<>();
    private final ActionQueue client = connection;
    public IgnoredListPanel(GameContext game) {
        super(game);
    }

    private void unignoreSelected() {
        // While an earlier request is pending, an error notification is shown and nothing is sent.
        if (game.getPendingPlayer() != null) {
            var strings = new LocalizedStrings(assets, "Status");
            game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        // The selected entry is the uppercased form built in refreshIgnoredList, so that is the
        // name sent.
        var ignore = ignoredPlayersList.getSelected();
        var request = UnignoreRequest.newBuilder().setName(ignore).build();
        var message = ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(
                SettingsUpdate.newBuilder().setUnignore(request)).build();
        client.send(message);
        game.setPendingPlayer(request);
    }

    /**
     * Rebuilds the entries from the blocked keys; Locale.ROOT makes the uppercasing independent of
     * the device locale.
     */
    private void refreshIgnoredList() {
        Array<String> listItems = new Array<>();
        for (IgnoredPlayer ignored : game.getSocial().getBlockedKeys()) {
            listItems.add(ignored.getName().toUpperCase(Locale.ROOT));
        }
        ignoredPlayersList.setItems(listItems);
        // The unignore button is enabled only when the list reports a selected index, -1 meaning
        // none.
        unignoreButton.setDisabled(ignoredPlayersList.getSelectedIndex() == -1);
    }

    @Override
    protected Actor createContent() {
        var skin = assets.getSkin();
        ignoredPlayersList = new SelectableList<>(skin);
        ignoredPlayersList.setName("ignoredPlayersList");
        var playerList = new ScrollPanel(ignoredPlayersList, skin, "semiTransparent");
        var strings = new LocalizedStrings(assets, "IgnoredList");
        unignoreButton = ButtonFactory.makeBigButton(strings.get("unignore"), skin);
        unignoreButton.setName("unignoreButton");

        var tipLabel = new Label(strings.get("tip"), skin, "small");
        var tipPanel = IconHintFactory.createIconHint(skin, tipLabel, 302.0f);

        var root = new Table();
        root.add(tipPanel).row();
        root.add(playerList).growX().height(300).padTop(4).row();
        root.add(unignoreButton).padTop(4).row();

        // Filled here at build time, because needsRebuild refills the list only when it sees a
        // change.
        refreshIgnoredList();

        unignoreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                unignoreSelected();
            }
        });

        return root;
    }

    @Override
    protected String getKey() {
        return "ignored_list";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "IgnoredList").get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // Array.equals compares size and elements in order, so a reordered list also counts as a
        // change.
        int currentIgnoredCount = game.getSocial().getBlockedKeys().size;
        Array<String> currentNames = new Array<>();
        for (IgnoredPlayer ignored : game.getSocial().getBlockedKeys()) {
            currentNames.add(ignored.getName());
        }
        if (currentIgnoredCount == lastIgnoredCount && currentNames.equals(lastIgnoredNames)) {
            return false;
        }
        // The snapshot is saved before refreshing, so the next call returns false unless the
        // ignore list changes again.
        lastIgnoredCount = currentIgnoredCount;
        lastIgnoredNames.clear();
        lastIgnoredNames.addAll(currentNames);
        refreshIgnoredList();
        return true;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_ignored_list"));
    }
}
