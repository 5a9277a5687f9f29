/*
 * Shows another player's details (name, level, vocation, chat message with its linked context,
 * entity icons) above a set of action buttons. buildPlayerPanel builds the whole view in one pass
 * and wires each button to a handler. Handlers that change friends or ignores send a settings
 * update over the connection and record the request as pending in the game state. onUpdate picks
 * up later changes: it rebuilds the view inside playerContainer when the friend list object or the
 * blocked count changes. The translate button fills a container that buildPlayerPanel reserved in
 * the info table.
 */
package app.screen;

import app.assets.AssetCatalog;
import app.battle.ActionTarget;
import app.battle.ItemInfoBuilder;
import app.battle.TargetIconFactory;
import app.client.ActorTint;
import app.client.FeatureFlags;
import app.client.ProtoTypeLabelLoader;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.assets.FontSetup;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.proto.CaptchaProto;
import app.proto.ChatProto;
import app.proto.ClientMessage;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.TextraLabels;
import app.context.ContextEntry;
import app.context.ContextProvider;
import app.context.ContextTableBuilder;
import app.context.ContextText;
import app.translate.Translator;
import app.state.EnumNames;
import app.model.Notification;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.world.GameWorld;
import core.EventBus;

public class PlayerInfoPanel extends BasePanel {
    private final ItemInfoBuilder playerInfo;
    private final ContextProvider contextProvider;
    /**
     * The friend list seen at the last rebuild. onUpdate compares it by reference, so any new list
     * object triggers a rebuild, even one with the same friends.
     */
    private CaptchaProto.FriendList lastParty;
    /**
     * Holds the number of blocked keys seen at the last rebuild and starts at 0.
     */
    private int lastMemberCount;
    /**
     * Holds the built view, so rebuildPanel can swap in a fresh one without replacing the panel's
     * content actor.
     */
    private Container<Actor> playerContainer;
    private final GameWorld app = game;
    private final GameSettings locale = preferences;
    private final GameContext gameContext = context;
    private final EventBus navigator = windows;

    public PlayerInfoPanel(GameContext app, ItemInfoBuilder playerInfo) {
        // With no provider, getContextEntries returns an empty array, so the message gets no
        // context entries from it.
        this(app, playerInfo, null);
    }

    public PlayerInfoPanel(GameContext app, ItemInfoBuilder playerInfo, ContextProvider contextProvider) {
        super(app);
        this.playerInfo = playerInfo;
        this.contextProvider = contextProvider;
    }

    private void addEntities(Table infoTable, Skin skin, LocalizedStrings text) {
        // A player with no targets gets neither the label nor the icon row.
        if (playerInfo.getOptions().isEmpty()) {
            return;
        }
        infoTable.add(new Label(text.get("entities"), skin, "small")).left();
        Table targetTable = new Table();
        targetTable.setName("entitiesTable");
        targetTable.defaults().padRight(4);
        TargetIconFactory targetIconFactory = new TargetIconFactory(app, locale, assets, context);
        for (ActionTarget actionTarget : playerInfo.getOptions()) {
            targetTable.add(targetIconFactory.createTargetIcon(actionTarget));
        }
        // All icons sit in one nested table in the right column, so they take up a single row of
        // the info table.
        infoTable.add(targetTable).right().row();
    }

    private void addMessage(Table infoTable, Skin skin, LocalizedStrings text) {
        Array<ContextEntry> contextEntries = new Array<>();
        // format fills contextEntries as an output argument with the entries found for the
        // message; those entries decide below whether a context row is added.
        String replaced = ContextText.format(playerInfo.getDetail(), getContextEntries(), contextEntries);
        AssetCatalog catalog = context.getData().sprites().getEmojis();
        // Fonts are prepared with the emoji catalog before the label is built from the formatted
        // text.
        Actor messageLabel = ActorWrapper.wrap(TextraLabels.create(replaced, FontSetup.ensureFonts(assets, catalog).getFont("skinSmall")), 16);
        messageLabel.setName("messageLabel");
        infoTable.add(new Label(text.get("message"), skin, "small")).left();
        infoTable.add(messageLabel).prefWidth(453).right().expandX().row();
        Table contextTable = new ContextTableBuilder(app, locale, assets, context).build(contextEntries);
        if (contextTable.getCells().isEmpty()) {
            return;
        }
        infoTable.add(new Label(text.get("context"), skin, "small")).left();
        // Short tables go inline; from a preferred height of 150 up, the table goes in a scroll
        // panel capped at 150. For example, a table wanting 120 sits inline and one wanting 400
        // scrolls.
        if (contextTable.getPrefHeight() < 150) {
            infoTable.add(contextTable).right().row();
        } else {
            contextTable.pad(4);
            infoTable.add(new ScrollPanel(contextTable, skin, "semiTransparent")).padTop(4).right().maxHeight(150).row();
        }
    }

    private void openPlayerLog() {
        String playerName = playerInfo.getName();
        FriendsPanel panel = new FriendsPanel(gameContext, playerName);
        navigator.open(panel);
    }

    private Actor buildPlayerPanel() {
        LocalizedStrings text = new LocalizedStrings(assets, "Player");
        ProtoTypeLabelLoader labelFactory = new ProtoTypeLabelLoader(assets);
        Skin skin = assets.getSkin();
        Label nameLabel = new Label(playerInfo.getName(), skin, "small");
        nameLabel.setName("nameLabel");
        Table infoTable = new Table();
        infoTable.add(new Label(text.get("name"), skin, "small")).left();
        infoTable.add(ActorWrapper.wrap(nameLabel, 16)).right().growX().row();
        // A level of 0 is treated as unknown and its row is left out.
        if (playerInfo.getAmount() != 0) {
            Label levelLabel = new Label(Integer.toString(playerInfo.getAmount()), skin, "small");
            levelLabel.setName("levelLabel");
            infoTable.add(new Label(text.get("level"), skin, "small")).left();
            infoTable.add(levelLabel).right().expandX().row();
        }
        if (playerInfo.getSlot() != null) {
            Label vocationLabel = new Label(labelFactory.getLabel(playerInfo.getSlot()), skin, "small");
            vocationLabel.setName("vocationLabel");
            infoTable.add(new Label(text.get("vocation"), skin, "small")).left();
            infoTable.add(vocationLabel).right().expandX().row();
        }
        // Created empty on every build. It enters the layout only when the player has a message
        // and translation is enabled, and showTranslation fills it later.
        Container<Actor> translationContainer = new Container<>();
        translationContainer.fill();
        if (playerInfo.getSubtitle() != null) {
            addMessage(infoTable, skin, text);
            if (locale.isTranslateTranslatableContent()) {
                infoTable.add(translationContainer).colspan(2).growX().row();
            }
        }
        addEntities(infoTable, skin, text);
        ActionButton copyNameButton = ButtonFactory.makeBigButton(text.get("copyName"), skin);
        copyNameButton.setName("copyNameTextButton");
        ActionButton copyMessageButton = ButtonFactory.makeBigButton(text.get("copyMessage"), skin);
        copyMessageButton.setName("copyMessageTextButton");
        ActionButton translateButton = ButtonFactory.makeBigButton(text.get("translateMessage"), skin);
        translateButton.setName("translateMessageTextButton");
        ActionButton chatButton = ButtonFactory.makeBigButton(text.get("chat"), skin);
        chatButton.setName("chatTextButton");
        ActionButton moderateButton = ButtonFactory.makeBigButton(text.get("moderate"), skin);
        moderateButton.setName("moderateTextButton");
        ActionButton reportButton = ButtonFactory.makeBigDestructiveButton(text.get("report"), skin);
        reportButton.setName("reportTextButton");
        ActionButton ignoreButton = ButtonFactory.makeBigButton(text.get("ignore"), skin);
        ignoreButton.setName("ignoreTextButton");
        ActionButton unignoreButton = ButtonFactory.makeBigButton(text.get("unignore"), skin);
        unignoreButton.setName("unignoreTextButton");
        // The label depends on whether the name is on the friend list at build time; a rebuild
        // picks up later changes.
        ActionButton addOrUpdateFriendButton = ButtonFactory.makeBigButton(text.get(isFriend() ? "updateFriend" : "addFriend"), skin);
        addOrUpdateFriendButton.setName("addOrUpdateFriendTextButton");
        ActionButton removeFriendButton = ButtonFactory.makeBigSecondaryButton(text.get("removeFriend"), skin);
        removeFriendButton.setName("removeFriendTextButton");
        // Names are compared case-insensitively, the same way isFriend matches friends. On the
        // player's own entry the chat, report, ignore and add-friend buttons are left out.
        boolean self = playerInfo.getName().equalsIgnoreCase(app.getPlayer().getName());
        Table leftTable = new Table();
        if (!self) {
            leftTable.add(chatButton).row();
            leftTable.add(reportButton).padTop(4).row();
        }
        if (FeatureFlags.isStaffRole(app.getModerationRole())) {
            leftTable.add(moderateButton).padTop(4).row();
        }
        leftTable.add(copyNameButton).padTop(4).row();
        // Ignore state is looked up by the key EnumNames builds from the name, so exactly one of
        // ignore and unignore is shown, never both.
        boolean isIgnored = app.getSocial().getBlockedKeys().contains(EnumNames.key(playerInfo.getName()));
        Table rightTable = new Table();
        if (!self) {
            rightTable.add(isIgnored ? unignoreButton : ignoreButton).row();
        }
        if (isFriend()) {
            rightTable.add(removeFriendButton).padTop(4).row();
        }
        // Adding friends needs the friend list to be loaded; while it is null the button stays
        // hidden.
        if (app.getFriendList() != null && !self) {
            rightTable.add(addOrUpdateFriendButton).padTop(4).row();
        }
        if (playerInfo.getSubtitle() != null) {
            rightTable.add(copyMessageButton).padTop(4).row();
            if (locale.isTranslateTranslatableContent()) {
                rightTable.add(translateButton).padTop(4).row();
            }
        }
        // The layout has three columns: left buttons, separator, right buttons. The separator is
        // dropped when the right side is empty, and the info table spans all three columns above.
        boolean emptyRightTable = rightTable.getCells().isEmpty();
        Table contentTable = new Table();
        contentTable.add(infoTable).growX().colspan(3).padBottom(4).row();
        contentTable.add(leftTable).top();
        if (!emptyRightTable) {
            contentTable.add(new Separator(skin)).growY().pad(10);
        }
        contentTable.add(rightTable).top();
        copyNameButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                copyName();
            }
        });
        copyMessageButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                copyMessage();
            }
        });
        translateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Disabling the button limits each built view to one translation request; a
                // rebuild creates a new, enabled button.
                translateButton.setDisabled(true);
                showTranslation(translationContainer, text);
            }
        });
        chatButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openChat();
            }
        });
        ignoreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                ignorePlayer();
            }
        });
        unignoreButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                unignorePlayer();
            }
        });
        addOrUpdateFriendButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openPlayerLog();
            }
        });
        removeFriendButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                removeFriend();
            }
        });
        moderateButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openModeration();
            }
        });
        reportButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openReport();
            }
        });
        return contentTable;
    }

    private void copyMessage() {
        Gdx.app.getClipboard().setContents(playerInfo.getSubtitle());
        LocalizedStrings text = new LocalizedStrings(assets, "Status");
        app.showNotification(new Notification(text.get("copiedText")));
    }

    private void copyName() {
        Gdx.app.getClipboard().setContents(playerInfo.getName());
        LocalizedStrings text = new LocalizedStrings(assets, "Status");
        app.showNotification(new Notification(text.get("copiedName")));
    }

    private CaptchaProto.Report.Target.ChatMessage buildReportPayload() {
        // The channel is always copied from the category. The boolean passed to setPrivate is true
        // exactly when the category equals the default ChatMessage instance.
        boolean global = playerInfo.getCategory().equals(ChatProto.ChatMessage.getDefaultInstance());
        return CaptchaProto.Report.Target.ChatMessage.newBuilder()
                .setText(playerInfo.getSubtitle())
                .setPrivate(global)
                .setChannel(playerInfo.getCategory())
                .build();
    }

    /**
     * For example, a non-premium player with 30 blocked names cannot ignore anyone else, while one
     * with 29 can ignore one more.
     */
    private int getIgnoreLimit() {
        return app.getPlayer().isPremium() ? 100 : 30;
    }

    /**
     * Entries come from the provider for the message detail text; without a provider the result is
     * empty.
     */
    private Array<ContextEntry> getContextEntries() {
        if (contextProvider == null) {
            return new Array<>();
        }
        return contextProvider.getEntries(playerInfo.getDetail());
    }

    private void ignorePlayer() {
        LocalizedStrings text = new LocalizedStrings(assets, "Status");
        // Only one ignore request may be pending; another is refused until the first is resolved.
        if (app.getPendingIgnoreRequest() != null) {
            app.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        // At or above getIgnoreLimit nothing is sent and an error is shown instead.
        if (app.getSocial().getBlockedKeys().size >= getIgnoreLimit()) {
            app.showNotification(new Notification(text.get("tooManyIgnoredPlayers"), Notification.NotificationType.ERROR));
            return;
        }
        CaptchaProto.IgnoreRequest request = CaptchaProto.IgnoreRequest.newBuilder().setName(playerInfo.getName()).build();
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setIgnoreRequest(request))
                .build());
        // Kept as pending until the server's answer updates the ignore list.
        app.setPendingIgnoreRequest(request);
    }

    private boolean isFriend() {
        // The friend list is null until it arrives, and until then no one counts as a friend.
        if (app.getFriendList() == null) {
            return false;
        }
        for (CaptchaProto.FriendEntry member : app.getFriendList().getFriendsList()) {
            if (member.getName().equalsIgnoreCase(playerInfo.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The translation callback in showTranslation calls this with the panel it captured.
     */
    private static void refreshView(PlayerInfoPanel panel) {
        panel.refresh();
    }

    private void openChat() {
        gameContext.getWindows().getChat().onMessage(playerInfo.getName());
    }

    private void openReport() {
        // The report always names the player; the message is attached only when a subtitle exists.
        CaptchaProto.Report.Target.Builder reportInfo = CaptchaProto.Report.Target.newBuilder().setPlayer(playerInfo.getName());
        if (playerInfo.getSubtitle() != null) {
            CaptchaProto.Report.Target.ChatMessage data = buildReportPayload();
            reportInfo.setMessage(data);
        }
        CreateReportTab playerReportTab = new CreateReportTab(gameContext, reportInfo.build());
        navigator.open(playerReportTab);
    }

    private void refresh() {
        relayout();
    }

    private void rebuildPanel() {
        // The new view rereads the friend and ignore state for its buttons before the panel is
        // laid out again.
        playerContainer.setActor(buildPlayerPanel());
        refresh();
    }

    private void removeFriend() {
        // While any friend request is pending in this slot, removal is refused with an error.
        if (app.getPendingFriend() != null) {
            LocalizedStrings text = new LocalizedStrings(assets, "Status");
            app.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        CaptchaProto.RemoveFriendRequest request = CaptchaProto.RemoveFriendRequest.newBuilder().setName(playerInfo.getName()).build();
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setRemoveFriend(request))
                .build());
        // Recorded so that another removal made while this one is pending is refused.
        app.setPendingFriend(request);
    }

    private void openModeration() {
        String playerName = playerInfo.getName();
        ModeratorPanel panel = new ModeratorPanel(gameContext, playerName);
        navigator.open(panel);
    }

    private void showTranslation(Container<Actor> translationContainer, LocalizedStrings text) {
        PlayerInfoPanel root = this;
        // The callback given to translate lays this panel out again through refreshView. A null
        // result gets a tinted notice in its place.
        Label label = new Translator(gameContext.getPlatform(), assets, locale)
                .translate(playerInfo.getSubtitle(), () -> refreshView(root));
        if (label == null) {
            Skin skin = assets.getSkin();
            label = ActorTint.tintWine(new Label(text.get("noTextToTranslate"), skin, "small"));
        }
        Actor messageLabel = ActorWrapper.wrap(label, 16);
        messageLabel.setName("translatedLabel");
        Skin skin = assets.getSkin();
        Table table = new Table();
        table.add(new Label(text.get("translation"), skin, "small")).left();
        table.add(messageLabel).prefWidth(453).right().expandX().row();
        // Replaces any earlier content of the container, so the translation appears at the spot
        // buildPlayerPanel reserved in the info table.
        translationContainer.setActor(table);
        refresh();
    }

    private void unignorePlayer() {
        LocalizedStrings text = new LocalizedStrings(assets, "Status");
        // The same pending slot checked here is set to this unignore request below, so only one
        // can be in flight at a time.
        if (app.getPendingPlayer() != null) {
            app.showNotification(new Notification(text.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }
        CaptchaProto.UnignoreRequest request = CaptchaProto.UnignoreRequest.newBuilder().setName(playerInfo.getName()).build();
        connection.send(ClientMessage.ActionMessage.newBuilder()
                .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder().setUnignore(request))
                .build());
        app.setPendingPlayer(request);
    }

    @Override
    protected Actor createContent() {
        // Wrapped in a container so later rebuilds can swap the view in place.
        playerContainer = new Container<>(buildPlayerPanel());
        return playerContainer;
    }

    @Override
    protected void onUpdate() {
        // Rebuilds only when the friend list object or the number of blocked names differs from
        // the last rebuild. For example, a confirmed ignore that takes the count from 5 to 6
        // rebuilds the view to show unignore. On the first call with a null friend list and no
        // blocked names nothing is rebuilt, since createContent already built the view.
        int ignoredSize = app.getSocial().getBlockedKeys().size;
        if (lastParty == app.getFriendList() && lastMemberCount == ignoredSize) {
            return;
        }
        lastParty = app.getFriendList();
        lastMemberCount = ignoredSize;
        rebuildPanel();
    }

    @Override
    protected String getKey() {
        return "player";
    }

    @Override
    protected String getTitle() {
        LocalizedStrings text = new LocalizedStrings(assets, "Player");
        return text.get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_player"));
    }

}
