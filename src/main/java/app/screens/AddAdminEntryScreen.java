/*
 * Builds a moderation form where an operator enters a player name, entry type, reason, optional
 * duration in hours and free-text notes, then sends them as an add-admin-entry request and shows
 * the server's answer in a dialog. fillContent lays out the widgets and wires two listeners:
 * changing the reason swaps the panel in actionContainer through updateContent, and the add button
 * calls submitAdminEntry. submitAdminEntry sends the request, opens pendingDialog and registers a
 * watcher for the ADMIN response. That watcher's handler, onAdminResponse, rewrites pendingDialog,
 * so the dialog must exist before any response is handled.
 */
package app.screens;

import app.core.StateTracker;

import app.session.AccountSession;

import app.util.Clock;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;

import app.input.TextAreaInput;
import app.input.TextInput;
import app.input.TextFieldFactory;

import app.net.ApiClient;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.ByteString;

import app.client.ActorTint;
import app.client.FeatureFlags;
import app.client.ProtoTypeLabelLoader;

import java.util.concurrent.TimeUnit;

import app.stages.StageConfig;

import app.assets.Assets;

import app.ui3.ActionButton;
import app.ui3.AppDialog;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.Separator;

import app.proto.ModerationPackets;
import app.proto.ClientMessage;
import app.proto.ServerMessage;

public class AddAdminEntryScreen extends BaseAccountScreen {

    /**
     * Account session: its login key authenticates the request and its role decides whether the
     * extra checkboxes appear.
     */
    private final AccountSession session;
    private final ApiClient client;
    /**
     * Time source for the expiry; the package-private constructor accepts another one so the
     * expiry can be computed from a fixed time.
     */
    private final Clock clock;
    private TextInput nameField;
    private TextAreaInput publicCommentsField;
    private SelectBox<String> typeSelect;
    private SelectBox<String> reasonSelect;
    private TextInput hoursField;
    /**
     * Holds either the pet-name panel or the additional-info panel; fill() makes that panel take
     * the container's full size.
     */
    private Container<Actor> actionContainer;
    /**
     * Shared by both panels built for actionContainer, so typed text and the 300-character limit
     * carry over when the reason changes.
     */
    private TextAreaInput additionalInfoField;
    /**
     * Null until the first submit; onAdminResponse replaces its content.
     */
    private AppDialog pendingDialog;

    public AddAdminEntryScreen(Assets assets, StageConfig screenContext, ScreenContext component) {
        this(assets, screenContext, component, new Clock());
    }

    AddAdminEntryScreen(Assets assets, StageConfig screenContext, ScreenContext component, Clock clock) {
        super(assets, screenContext, component);
        this.session = component.getStore().get();
        this.client = component.getInput().getConnection();
        this.clock = clock;
    }

    @Override
    String getTitle() {
        return new LocalizedStrings(assets, "AddAdminEntry").get("title");
    }

    @Override
    void fillContent(Table content) {
        Skin skin = assets.getSkin();
        LocalizedStrings texts = new LocalizedStrings(assets, "AddAdminEntry");
        // One loader labels both select boxes, so each label sits at the same position as its enum
        // value in the filtered lists below.
        AdminResponseText labelLoader = new ProtoTypeLabelLoader(assets, "ModerationEntry");

        nameField = TextFieldFactory.createTextField(assets);
        nameField.setName("nameTextField");

        typeSelect = new SelectBox<>(skin);
        typeSelect.setName("typeSelectBox");
        Array<String> typeNames = new Array<>();
        // Lists every Type in declaration order except UNKNOWN_TYPE, so list position 0 holds the
        // first real type; submitAdminEntry relies on this when it adds 1 to the selected index.
        for (ModerationPackets.ModerationEntry.Type typeOption : ModerationPackets.ModerationEntry.Type.values()) {
            if (typeOption != ModerationPackets.ModerationEntry.Type.UNKNOWN_TYPE)
                typeNames.add(labelLoader.getLabel(typeOption));
        }
        typeSelect.setItems(typeNames);

        reasonSelect = new SelectBox<>(skin);
        reasonSelect.setName("reasonSelectBox");
        Array<String> reasonNames = new Array<>();
        // Same pattern for reasons: UNKNOWN_REASON is left out, so on submit the selected index
        // plus 1 is turned back into a reason number.
        for (ModerationPackets.ModerationEntry.ReportReason reasonOption : ModerationPackets.ModerationEntry.ReportReason.values()) {
            if (reasonOption != ModerationPackets.ModerationEntry.ReportReason.UNKNOWN_REASON)
                reasonNames.add(labelLoader.getLabel(reasonOption));
        }
        reasonSelect.setItems(reasonNames);

        // Starts empty; empty or non-numeric text later parses to 0, which means no expiry.
        hoursField = TextFieldFactory.createTextField("", assets);
        hoursField.setName("hoursTextField");

        actionContainer = new Container<>();
        actionContainer.fill();

        additionalInfoField = new TextAreaInput("", skin);
        additionalInfoField.setName("additionalInfoTextArea");
        // Caps the notes at 300 characters; the tags appended on submit are added on top of this
        // limit.
        additionalInfoField.setMaxLength(300);

        publicCommentsField = new TextAreaInput("", skin);
        publicCommentsField.setName("publicCommentsTextArea");
        publicCommentsField.setMaxLength(300);

        CenteredCheckBox permabanCheckbox = new CenteredCheckBox(texts.get("permaban"), skin);
        permabanCheckbox.setName("permabanCheckbox");
        CenteredCheckBox relatedAccountsCheckbox = new CenteredCheckBox(texts.get("relatedAccounts"), skin);
        relatedAccountsCheckbox.setName("relatedAccountsCheckbox");
        ActionButton addButton = ButtonFactory.makeBigDestructiveButton(texts.get("add"), skin);
        addButton.setName("addButton");

        Table top = new Table();
        top.add(new Label(texts.get("name"), skin, "small"));
        top.add(new Label(texts.get("type"), skin, "small"));
        top.add(new Label(texts.get("reason"), skin, "small"));
        top.add(new Label(texts.get("hours"), skin, "small")).row();
        top.add(nameField).prefWidth(264.75F).padRight(4);
        top.add(typeSelect).width(149F).padRight(4);
        top.add(reasonSelect).width(264.75F).padRight(4);
        top.add(hoursField).prefWidth(74.5F).row();

        Table left = new Table();
        left.add(actionContainer).grow().colspan(2).row();
        // Only roles that pass isStaffRole get the permaban and related-accounts checkboxes; for
        // other roles the boxes are created but never placed, so the user cannot tick them.
        if (FeatureFlags.isStaffRole(session.getRole())) {
            left.add(permabanCheckbox).padTop(4).left();
            left.add(relatedAccountsCheckbox).padTop(4).right();
        }
        Table right = new Table();
        right.add(ActorTint.tintWine(new Label(texts.get("publicComments"), skin, "small"))).row();
        right.add(publicCommentsField).grow().row();

        Table bottom = new Table();
        bottom.add(left).prefWidth(407.7F).prefHeight(250F);
        bottom.add(new Separator(skin)).pad(10).growY();
        bottom.add(right).prefWidth(407.7F).prefHeight(250F).row();

        content.add(top).row();
        content.add(new Separator(skin)).pad(10).growX().row();
        content.add(bottom).row();
        content.add(addButton).padTop(4).row();

        reasonSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateContent();
            }
        });
        // Checkbox states are read at click time, not at layout time.
        addButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                submitAdminEntry(
                        permabanCheckbox.isChecked(),
                        relatedAccountsCheckbox.isChecked()
                );
            }
        });

        // The first call fills actionContainer for the reason selected by default, before any
        // change event fires.
        updateContent();
    }

    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        return AdminMenuPage.class;
    }

    @Override
    Image createIcon() {
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }

    private void submitAdminEntry(boolean permaban, boolean relatedAccounts) {
        // The account's login key is encrypted with the connection's codec and sent as the request
        // key.
        byte[] expectedKey = client.getSecurity().getCodec().encrypt(session.getLoginKey().toByteArray());
        String info = additionalInfoField.getText();
        // Flags become tags at the end of the notes; for example, notes "spam" with both boxes
        // ticked become "spam #permaban #all".
        if (permaban)
            info = info + " #permaban";
        if (relatedAccounts)
            info = info + " #all";
        // Enum numbers are the list position plus 1, which matches only while real values are
        // numbered from 1 in declaration order after the unknown value at 0.
        ServerMessage.AdminAction.Entry.Builder entryBuilder = ServerMessage.AdminAction.Entry.newBuilder()
                .setName(nameField.getText())
                .setType(ModerationPackets.ModerationEntry.Type.forNumber(typeSelect.getSelectedIndex() + 1))
                .setReason(ModerationPackets.ModerationEntry.ReportReason.forNumber(reasonSelect.getSelectedIndex() + 1))
                .setAdditionalInfo(info)
                .setPublicComments(publicCommentsField.getText());
        // Hours of 0 or below leave the expiry unset. For example, 24 hours at clock time
        // 1,000,000 ms gives 1,000 + 86,400 = 87,400 seconds.
        int hours = parseHours();
        if (hours > 0)
            entryBuilder.setExpiresAtSeconds(TimeUnit.MILLISECONDS.toSeconds(clock.now()) + TimeUnit.HOURS.toSeconds(hours));
        ServerMessage.AdminAction adminRequest = ServerMessage.AdminAction.newBuilder()
                .setEntry(entryBuilder).build();
        // The entry is wrapped in an AdminAction, then in the add-entry request, then in the
        // ClientMessage envelope.
        client.send(ClientMessage.newBuilder().setAddAdminEntry(ServerMessage.AddAdminEntryRequest.newBuilder()
                .setKey(ByteString.copyFrom(expectedKey)).setAction(adminRequest)).build());

        LocalizedStrings texts = new LocalizedStrings(assets, "AddAdminEntryDialog");
        Skin skin = assets.getSkin();
        // A please-wait dialog is shown on the background stage; onAdminResponse later swaps its
        // content for the result.
        pendingDialog = new AppDialog(texts.get("title"), skin);
        pendingDialog.text(new Label(texts.get("pleaseWait"), skin, "small"));
        pendingDialog.show(backgroundStage);
        // A watcher for ADMIN responses is added on every submit, after the request is sent.
        errorTracker.addWatcher(new StateTracker.Watcher(ServerMessage.Response.Type.ADMIN) {
            @Override
            protected void onChange(ServerMessage.Response message) {
                onAdminResponse(message.getAdminResponse());
            }
        });
    }

    /**
     * Panel for every reason except index 10; it places additionalInfoField under an
     * additional-info label.
     */
    private Actor buildAdditionalInfoContent() {
        LocalizedStrings texts = new LocalizedStrings(assets, "AddAdminEntry");
        Skin skin = assets.getSkin();
        Table content = new Table();
        content.add(new Label(texts.get("additionalInfo"), skin, "small")).row();
        content.add(additionalInfoField).grow().row();
        return content;
    }

    /**
     * Returns the typed whole number, including negatives, or 0 when the text is empty, not a
     * number, or outside int range.
     */
    private int parseHours() {
        try {
            return Integer.parseInt(hoursField.getText());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Same layout as the additional-info panel but with a pet-name label; both reuse
     * additionalInfoField, so the value is sent as additional info either way.
     */
    private Actor buildPetNameContent() {
        LocalizedStrings texts = new LocalizedStrings(assets, "AddAdminEntry");
        Skin skin = assets.getSkin();
        Table content = new Table();
        content.add(new Label(texts.get("petName"), skin, "small")).row();
        content.add(additionalInfoField).grow().row();
        return content;
    }

    private void onAdminResponse(ServerMessage.WatchResponse status) {
        // An out-of-sync status shows the shared out-of-sync dialog and leaves pendingDialog as it
        // is.
        if (status.getStatus() == ServerMessage.WatchResponse.WatchStatus.OUT_OF_SYNC) {
            ConnectionStatusDialogs.showOutOfSync(this, assets);
            return;
        }
        LocalizedStrings texts = new LocalizedStrings(assets, "AddAdminEntryDialog");
        AdminResponseText labelLoader = new ProtoTypeLabelLoader(assets, "AdminResponse");
        Skin skin = assets.getSkin();
        // Any status other than SUCCESSFUL is an error and is shown by its enum label; success
        // uses the localized successful text.
        boolean error = status.getStatus() != ServerMessage.WatchResponse.WatchStatus.SUCCESSFUL;
        String message = error ? labelLoader.getLabel(status.getStatus()) : texts.get("successful");
        Label messageLabel = ActorTint.tintConditional(error, new Label(message, skin, "small"));
        messageLabel.setName("messageLabel");
        ActionButton closeButton = ButtonFactory.makeBigButton(texts.get("close"), skin);
        closeButton.setName("closeButton");
        // The result replaces the please-wait content inside the dialog that is already shown.
        Table content = pendingDialog.getUpdatedContentTable();
        content.clearChildren();
        content.add(messageLabel).row();
        content.add(closeButton).padTop(4);
        // On error, the dialog closes and the form keeps its input for another attempt; on
        // success, the screen moves to the admin menu.
        closeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                if (error)
                    pendingDialog.hide();
                else
                    setNextScreen(AdminMenuPage.class);
            }
        });
    }

    // The reason at index 10 asks for a pet name instead of additional info.
    private void updateContent() {
        if (reasonSelect.getSelectedIndex() == 10)
            actionContainer.setActor(buildPetNameContent());
        else
            actionContainer.setActor(buildAdditionalInfoContent());
    }
}
