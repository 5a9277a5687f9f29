package app.battle;

import app.assets.FontSetup;
import app.context.GameContext;
import app.core.ChatLine;
import app.input.TextFieldFactory;
import app.proto.ChatMessage;
import app.proto.ChatProto;
import app.ui.ChatDestinations;
import app.ui.TextStyleToolbar;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.screen.ChatOptionsWindow;
import app.screen.PlayerInfoPanel;
import app.util.LocalizedStrings;
import app.widgets.TextraLabels;
import util.EnumNames;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TextraLabel;

/**
 * The chat: the destination picker, the lines of the chosen destination and the input field. The
 * lines come from the world's chat; a line the player writes waits in the world's queue until it
 * is sent. Its options button opens the chat options, which choose the chats shown; a tapped line
 * opens its writer's info with the line, or with the quest and place of a request for help.
 */
public class ChatPane {
    private final GameContext context;
    private final ChatRules rules;
    private final Array<ChatProto.ChatMessage> destinations = new Array<>();
    private final TextField input;
    private ChatProto.ChatMessage destination;
    private int shownLines;
    private boolean changed;

    public ChatPane(GameContext context, ChatRules rules) {
        this.context = context;
        this.rules = rules;
        readDestinations();
        destination = destinations.first();
        input = TextFieldFactory.createTextField(context.getAssets());
        input.setName("chatTextField");
        input.setTextFieldListener((field, c) -> {
            if (c == '\r' || c == '\n') {
                send();
            }
        });
    }

    /**
     * The destinations the settings show, in the order of ChatDestinations; help only when the
     * rules offer it.
     */
    private void readDestinations() {
        destinations.clear();
        for (ChatProto.ChatMessage d : ChatDestinations.destinations) {
            if (d.getType() == ChatProto.ChatMessage.ChatMessageType.HELP && !rules.isShowHelp()) {
                continue;
            }
            if (context.getSettings().isShowEnabled(d)) {
                destinations.add(d);
            }
        }
    }

    /**
     * After the chat options changed which chats show: the local chat can't be hidden, so the
     * chosen destination falls back to the first one shown.
     */
    private void refreshDestinations() {
        readDestinations();
        if (!destinations.contains(destination, false)) {
            destination = destinations.first();
        }
        changed = true;
    }

    private void send() {
        String text = input.getText().trim();
        if (text.isEmpty()) {
            return;
        }
        context.getWorld().getPendingNames().add(text);
        input.setText("");
    }

    /**
     * A line heard on the map has no destination and counts as local.
     */
    private boolean isShown(ChatLine line) {
        ChatProto.ChatMessage.ChatMessageType type = line.getMessage().getType();
        if (type == ChatProto.ChatMessage.ChatMessageType.UNKNOWN) {
            return destination.getType() == ChatProto.ChatMessage.ChatMessageType.LOCAL;
        }
        return line.getMessage().equals(destination);
    }

    /**
     * Selects the destination of the message. False when this chat doesn't show it.
     */
    public boolean selectDestination(ChatMessage message) {
        if (!destinations.contains(message.getChannel(), false)) {
            return false;
        }
        destination = message.getChannel();
        changed = true;
        return true;
    }

    public void selectNextDestination() {
        int next = (destinations.indexOf(destination, false) + 1) % destinations.size;
        destination = destinations.get(next);
        changed = true;
    }

    /**
     * Puts the text into the input, to be completed and sent.
     */
    public void openDirectChat(String text) {
        input.setText(text);
        input.setCursorPosition(text.length());
        requestFocus();
    }

    public void requestFocus() {
        Stage stage = input.getStage();
        if (stage != null) {
            stage.setKeyboardFocus(input);
        }
    }

    /**
     * True when the content must be built anew: another destination, or new lines.
     */
    public boolean update() {
        boolean rebuild = changed || context.getWorld().getChat().getLines().size != shownLines;
        changed = false;
        return rebuild;
    }

    public Actor createContent() {
        var assets = context.getAssets();
        var skin = assets.getSkin();
        var catalog = context.getData().sprites().getEmojis();
        Font font = FontSetup.ensureFonts(assets, catalog).getFont("skinSmall");

        Array<String> labels = new Array<>();
        for (ChatProto.ChatMessage d : destinations) {
            labels.add(ChatDestinations.destinationLabel(d, assets));
        }
        SelectBox<String> destinationBox = new SelectBox<>(skin);
        destinationBox.setName("chatDestinationSelectBox");
        destinationBox.setItems(labels);
        destinationBox.setSelectedIndex(destinations.indexOf(destination, false));
        destinationBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                destination = destinations.get(destinationBox.getSelectedIndex());
                changed = true;
            }
        });

        ActionButton optionsButton = ButtonFactory.makeShortButton(
                new LocalizedStrings(assets, "ChatOptions").get("options"), skin);
        optionsButton.setName("chatOptionsButton");
        optionsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                context.getEventBus().open(new ChatOptionsWindow(context, ChatPane.this::refreshDestinations));
            }
        });

        Array<ChatLine> lines = context.getWorld().getChat().getLines();
        shownLines = lines.size;
        Table lineTable = new Table();
        lineTable.setName("chatLinesTable");
        lineTable.top().left();
        Actor intro = new ChatInitialActorFactory(context, rules.isDocked()).createActorFor(EnumNames.of(destination));
        if (intro != null) {
            lineTable.add(intro).growX().left().padBottom(4).row();
        }
        for (ChatLine line : lines) {
            if (!isShown(line)) {
                continue;
            }
            String text = ChatFormatter.formatMessage(line, context.getSettings().getLanguage())
                    + ChatFormatter.applyNameTag(line, line.getText());
            TextraLabel label = TextraLabels.create(text, font);
            label.setWrap(true);
            label.setAlignment(Align.left);
            label.setName("chatLineLabel");
            label.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    ItemInfoBuilder info = line.getQuest() != null ? ItemInfoBuilder.fromQuest(line.getQuest())
                            : ItemInfoBuilder.fromTrade(line);
                    context.getEventBus().show(new PlayerInfoPanel(context, info));
                }
            });
            lineTable.add(label).growX().left().row();
        }

        Table content = new Table();
        Table top = new Table();
        top.add(destinationBox).left();
        top.add(optionsButton).padLeft(4);
        content.add(top).left().row();
        content.add(new AutoScrollPane(lineTable, skin)).grow().minHeight(200f).row();
        if (rules.isAdvanced()) {
            content.add(TextStyleToolbar.createToolbar(input, assets, catalog)).left().row();
        }
        content.add(input).growX();
        return content;
    }
}
