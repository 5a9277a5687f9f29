/*
 * Shows a dialog for adding one named player as a friend with an icon chosen from
 * FriendEntry.Icon. createContent lists each icon value with its label and skin image. The add
 * button passes the list's selected index to addFriend. addFriend checks the friend limit and any
 * pending friend request, sends a FriendRequest through the action queue, records it as pending
 * and closes the panel.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.CaptchaProto.FriendEntry;
import app.proto.CaptchaProto.FriendRequest;
import app.proto.CaptchaProto.SettingsUpdate;

import app.client.ProtoTypeLabelLoader;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.widgets.SelectableList;

import app.widgets.ScrollPanel;

import app.util.LocalizedStrings;

import app.model.Notification;

import app.context.GameContext;
import app.panel.BasePanel;
import app.net.ActionQueue;
import core.EventBus;

import app.battle.FriendIconNames;

public class FriendsPanel extends BasePanel {
    /**
     * Name of the player to add, fixed at construction; it is shown in the header and sent in the
     * request.
     */
    private final String friendName;
    private final ActionQueue client = connection;
    private final EventBus panelManager = windows;

    public FriendsPanel(GameContext game, String friendName) {
        super(game);
        this.friendName = friendName;
    }

    /**
     * The selected list index is turned into an icon with Icon.forNumber.
     */
    private void addFriend(int selectedIndex) {
        var strings = new LocalizedStrings(assets, "Status");
        // Limit check comes first: a non-premium player with 30 friends is refused, while a
        // premium player can go on until 100.
        if (game.getFriendList().getFriendsCount() >= maxFriends()) {
            game.showNotification(new Notification(strings.get("tooManyFriends"), Notification.NotificationType.ERROR));
            return;
        }
        // Only one friend request may be pending at a time; a second add while one is pending
        // shows an error and sends nothing.
        if (game.getPendingFriendRequest() != null) {
            game.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        var request = FriendRequest.newBuilder()
                .setName(friendName)
                .setIcon(FriendEntry.Icon.forNumber(selectedIndex))
                .build();
        var message = ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(SettingsUpdate.newBuilder().setFriendRequest(request)).build();
        client.send(message);

        // Recorded as pending so later adds are refused until it clears; the panel then closes
        // itself.
        game.setPendingFriendRequest(request);

        panelManager.close(this);
    }

    private int maxFriends() {
        return game.getPlayer().isPremium() ? 100 : 30;
    }

    @Override
    protected Actor createContent() {
        var skin = assets.getSkin();
        var strings = new LocalizedStrings(assets, "Friend");

        // The local label shadows the field of the same name.
        var friendName = new Label(this.friendName, skin, "small");
        friendName.setName("friendLabel");

        Array<String> iconNames = new Array<>();
        Array<Image> iconImages = new Array<>();
        var prototypeNames = new ProtoTypeLabelLoader(assets, "Friend");
        // Builds two parallel arrays with one entry per enum value, so label i and image i belong
        // to the same icon. An icon with no region name gets a null image at its position, which
        // keeps both arrays the same length.
        for (var icon : FriendEntry.Icon.values()) {
            iconNames.add(prototypeNames.getLabel(icon));
            String regionName = FriendIconNames.getFriendIconName(icon);
            Image image = null;
            if (regionName != null) {
                image = new Image(skin.getRegion(regionName));
            }
            iconImages.add(image);
        }
        var iconList = new SelectableList<String>(skin, "dense");
        iconList.setName("iconList");
        iconList.setItems(iconNames);
        iconList.setIcons(iconImages);
        iconList.setIconSize(24);
        var iconPanel = new ScrollPanel(iconList, skin, "semiTransparent");

        var addButton = ButtonFactory.makeBigButton(strings.get("add"), skin);
        addButton.setName("addButton");

        Table rootTable = new Table();
        rootTable.add(new Label(strings.get("friend"), skin, "small")).left();
        rootTable.add(friendName).right().expandX().row();
        rootTable.add(new Label(strings.get("icon"), skin, "small")).colspan(2).row();
        rootTable.add(iconPanel).prefWidth(302).prefHeight(300).colspan(2).row();
        rootTable.add(addButton).padTop(4).colspan(2);

        addButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                addFriend(iconList.getSelectedIndex());
            }
        });

        return rootTable;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "Friend").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_friend"));
    }
}
