/*
 * A character creation form with a name field, a vocation select box and a details panel that
 * follows the selection. Pressing the create button opens a waiting dialog and checks the name
 * locally. A valid name sends a create-player request carrying the encrypted login key and
 * registers a watcher for the reply. A successful reply adds the character to the account session
 * and moves to ServerListScreen. An out-of-sync status shows its own dialog, and any other status
 * appears as a localized error inside the waiting dialog.
 */
package app.screens;

import app.session.AccountSession;
import app.client.ActorTint;
import app.client.ProtoTypeLabelLoader;
import app.stages.StageConfig;
import app.core.CharacterActions;
import app.core.StateTracker;
import app.core.VocationDetailsPanel;
import app.input.TextFieldFactory;
import app.input.TextInput;
import app.net.ApiClient;
import app.proto.ClientMessage;
import app.proto.ServerMessage;
import app.assets.Assets;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.Separator;
import app.util.AdminResponseText;
import app.client.InputValidators;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;

import game.hero.HeroProto.Hero;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.ByteString;

public class NewCharacterScreen extends BaseAccountScreen {
    private final ApiClient connection7;
    private final AccountSession account;
    private TextInput nameField;
    private SelectBox<String> vocationBox;
    private VocationDetailsPanel previewPanel;
    /**
     * A new dialog is created on each click in onCreateClicked. showError writes into it, and both
     * error paths start from that method, so it always exists when an error is shown.
     */
    private AppDialog dialog7;

    public NewCharacterScreen(Assets assets, StageConfig context, ScreenContext component) {
        super(assets, context, component);
        connection7 = component.getInput().getConnection();
        account = component.getStore().get();
    }

    /**
     * The dialog is shown before validation, and both outcomes reuse it: a name error or, later,
     * the server's reply. An invalid name never reaches the server.
     */
    private void onCreateClicked() {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewCharacterDialog");
        Skin skin = assets.getSkin();
        dialog7 = new AppDialog(strings.get("title"), skin);
        dialog7.getTitleLabel().setAlignment(Align.center);
        dialog7.text(new Label(strings.get("pleaseWait"), skin, "small"));
        dialog7.show(backgroundStage);
        if (!InputValidators.isValidCharacterName(nameField.getText())) {
            showError(strings.get("nameError"));
        } else {
            sendCreatePlayer();
        }
    }

    private void sendCreatePlayer() {
        // The token is the login key encrypted with the connection's codec. It is sent with the
        // typed name and the selected vocation's enum number.
        byte[] bytes = connection7.getSecurity().getCodec().encrypt(account.getLoginKey().toByteArray());
        ServerMessage.CreatePlayerRequest request = ServerMessage.CreatePlayerRequest.newBuilder()
                .setToken(ByteString.copyFrom(bytes))
                .setName(nameField.getText())
                .setVocation(selectedVocation().getNumber())
                .build();
        connection7.send(ClientMessage.newBuilder().setCreatePlayer(request).build());
        // Each call registers a new watcher for CREATE_PLAYER responses.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.CREATE_PLAYER) {
            @Override
            protected void onChange(ServerMessage.Response response) {
                handleCreateResponse(response.getCreatePlayerResponse());
            }
        });
    }

    // The first vocation (UNKNOWN) is not listed in the select box
    private Hero.HeroClass selectedVocation() {
        // Select box index i maps to values()[i + 1]. For example, the first item (index 0)
        // returns values()[1]. This relies on fillContent building the items in values() order.
        return Hero.HeroClass.values()[vocationBox.getSelectedIndex() + 1];
    }

    /**
     * SUCCESSFUL and OUT_OF_SYNC are handled explicitly. Any other status is looked up as a label
     * in the "CreatePlayerResponse" group and shown as an error.
     */
    private void handleCreateResponse(ServerMessage.CreatePlayerResponse result) {
        if (result.getStatus() == ServerMessage.CreatePlayerResponse.CreatePlayerStatus.SUCCESSFUL) {
            onPlayerCreated();
        } else if (result.getStatus() == ServerMessage.CreatePlayerResponse.CreatePlayerStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
        } else {
            showError(new ProtoTypeLabelLoader(assets, "CreatePlayerResponse").getLabel(result.getStatus()));
        }
    }

    private void onPlayerCreated() {
        // The name and vocation are read from the form at the time the reply arrives.
        CharacterActions.addCharacterEntry(account, nameField.getText(), selectedVocation());
        setNextScreen(ServerListScreen.class);
    }

    /**
     * Replaces the dialog's content with the message, tinted wine and wrapped to a width of 302,
     * and adds a close button.
     */
    private void showError(String message) {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewCharacterDialog");
        Skin skin = assets.getSkin();
        Label label = ActorTint.tintWine(new Label(message, skin, "small"));
        label.setName("createCharacterErrorLabel");
        Table table = dialog7.getUpdatedContentTable();
        table.clearChildren();
        table.add(ActorWrapper.wrap(label)).prefWidth(302).row();
        ActionButton closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        dialog7.button(closeButton);
    }

    /**
     * Runs on every select box change and once at the end of fillContent, so the panel matches the
     * initial selection.
     */
    private void updatePreview() {
        previewPanel.setVocation(selectedVocation());
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "NewCharacter").get("title");
    }

    @Override
    void fillContent(Table table) {
        LocalizedStrings strings = new LocalizedStrings(assets, "NewCharacter");
        Skin skin = assets.getSkin();
        Actor actor = ButtonFactory.makeBigButton(strings.get("createCharacter"), skin);
        actor.setName("createCharacterButton");
        Label nameLabel = new Label(strings.get("name"), skin, "small");
        Label vocationLabel = new Label(strings.get("vocation"), skin, "small");
        nameField = TextFieldFactory.createTextField(assets);
        nameField.setName("nameTextField");
        vocationBox = new SelectBox<>(skin);
        vocationBox.setName("vocationSelectBox");
        AdminResponseText labels = new ProtoTypeLabelLoader(assets);
        Array<String> items = new Array<>();
        // Every class except UNKNOWN is listed in enum order, which is the order selectedVocation
        // depends on.
        for (Hero.HeroClass vocation : Hero.HeroClass.values()) {
            if (!vocation.equals(Hero.HeroClass.UNKNOWN)) {
                items.add(labels.getLabel(vocation));
            }
        }
        vocationBox.setItems(items);
        // Index 0 is selected, so the form starts on the first class after UNKNOWN.
        vocationBox.setSelectedIndex(0);

        previewPanel = new VocationDetailsPanel(assets);

        // Two rows: the labels on top, then the name field, the vocation box and the create
        // button.
        Table headerRow = new Table();
        headerRow.add(nameLabel);
        headerRow.add(vocationLabel).row();

        headerRow.add(nameField).prefWidth(302).padRight(8);
        headerRow.add(vocationBox).prefWidth(149).padRight(8);
        headerRow.add(actor);

        table.add(headerRow).row();
        table.add(new Separator(skin)).pad(5).growX().row();
        table.add(previewPanel).prefWidth(780).row();

        vocationBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updatePreview();
            }
        });

        actor.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onCreateClicked();
            }
        });

        updatePreview();
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // An account with no characters gives LoginScreen; otherwise CharacterListScreen.
        return account.getCharacters().isEmpty() ? LoginScreen.class : CharacterListScreen.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/create_character.png", Texture.class);
        return new Image(texture);
    }
}
