package app.battle;

import app.assets.AssetCatalog;
import app.auth.Credentials;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.widgets.ActorWrapper;
import app.widgets.ClickHandler;
import app.widgets.TextraLabels;
import app.model.EnumNames;
import app.assets.FontSetup;
import app.client.ProtoTypeLabelLoader;
import app.ui3.EnergyFixButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TextraLabel;
import app.proto.ChatProto.ChatMessage;
import app.game.GameContext;
import app.assets.Assets;

/**
 * Builds the intro actor shown for a chat channel. The docked flag picks a different text for the
 * local channel.
 */
public class ChatInitialActorFactory {
    private final GameContext context;
    private final boolean docked;

    public ChatInitialActorFactory(GameContext context, boolean docked) {
        this.context = context;
        this.docked = docked;
    }

    /**
     * Makes sure the fonts are set up through the catalog before the small font is fetched.
     */
    private Font getSmallFont() {
        AssetCatalog catalog = context.getResources().getLoader().getCatalog();
        return FontSetup.ensureFonts(context.getAssets(), catalog).getFont("skinSmall");
    }

    /**
     * Returns the language key whose LANGUAGE channel has the same EnumNames as the given one.
     * UNKNOWN is never tried, and no match gives null.
     */
    private Credentials.Method.CredentialsKey findLanguage(EnumNames name) {
        ChatMessage.Builder b = buildChannel(ChatMessage.ChatMessageType.LANGUAGE).toBuilder();
        for (Credentials.Method.CredentialsKey k : Credentials.Method.CredentialsKey.values()) {
            if (k == Credentials.Method.CredentialsKey.UNKNOWN) {
                continue;
            }
            // One builder is reused, and each pass overwrites the language key before building.
            if (name.equals(EnumNames.of(b.setLanguageKey(k).build()))) {
                return k;
            }
        }
        return null;
    }

    private Actor createHelpActor() {
        Assets assets = context.getAssets();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChatInitialActor");
        Skin skin = assets.getSkin();
        // The help text and the extra line each span both columns, and the two buttons share the
        // last row.
        TextraLabel helpLabel = ActorWrapper.wrapTextAligned(TextraLabels.createLabel(strings.get("helpMessage"), getSmallFont()), Align.left);
        Label addLabel = ActorWrapper.wrapAligned(new Label(strings.get("additionalHelp"), skin, "small"), Align.left);
        EnergyFixButton wiki = new EnergyFixButton(skin);
        wiki.setName("wikiButton");
        wiki.setContent(new Image(skin.getRegion("icon_wiki")), new Label(strings.get("wiki"), skin));
        EnergyFixButton discord = new EnergyFixButton(skin);
        discord.setName("discordButton");
        discord.setContent(new Image(skin.getRegion("discord")), new Label(strings.get("discord"), skin));
        Table t = new Table();
        t.add(helpLabel).colspan(2).growX().padBottom(4f).row();
        t.add(addLabel).colspan(2).growX().padBottom(4f).row();
        t.add(wiki);
        // The second button takes the remaining width, which keeps both buttons packed to the
        // left.
        t.add(discord).left().expandX();
        // Each button opens its external page through the platform when clicked.
        wiki.addListener(new ClickHandler() {
            @Override
            public void onClick() {
                Platform.openUrl("https://www.game.example/wiki");
            }
        });
        discord.addListener(new ClickHandler() {
            @Override
            public void onClick() {
                Platform.openUrl("http://discord.game.example");
            }
        });
        return t;
    }

    private Actor createLanguageActor(Credentials.Method.CredentialsKey key) {
        Assets assets = context.getAssets();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChatInitialActor");
        ProtoTypeLabelLoader loader = new ProtoTypeLabelLoader(assets);
        String language = Formatter.format(strings.get("languageMessage"), loader.getLabel(key));
        TextraLabel label = TextraLabels.createLabel(language, getSmallFont());
        return ActorWrapper.wrapTextAligned(label, Align.left);
    }

    private Actor createLocalActor() {
        LocalizedStrings strings = new LocalizedStrings(context.getAssets(), "ChatInitialActor");
        // A docked chat shows its own message in place of the local one.
        TextraLabel localLabel = TextraLabels.createLabel(strings.get(docked ? "dockedChatMessage" : "localMessage"), getSmallFont());
        return ActorWrapper.wrapTextAligned(localLabel, Align.left);
    }

    private ChatMessage buildChannel(ChatMessage.ChatMessageType type) {
        return ChatMessage.newBuilder().setType(type).build();
    }

    private Actor createTradeActor() {
        LocalizedStrings strings = new LocalizedStrings(context.getAssets(), "ChatInitialActor");
        TextraLabel label = TextraLabels.createLabel(strings.get("tradeMessage"), getSmallFont());
        return ActorWrapper.wrapTextAligned(label, Align.left);
    }

    private EnumNames channelOf(ChatMessage.ChatMessageType type) {
        return EnumNames.of(buildChannel(type));
    }

    /**
     * Returns the introductory actor for the given channel, or null if it has none.
     */
    public Actor createActorFor(EnumNames channel) {
        // Fixed channels are checked before language channels. Any other channel gets no intro.
        if (channel.equals(channelOf(ChatMessage.ChatMessageType.LOCAL))) {
            return createLocalActor();
        }
        if (channel.equals(channelOf(ChatMessage.ChatMessageType.HELP))) {
            return createHelpActor();
        }
        if (channel.equals(channelOf(ChatMessage.ChatMessageType.TRADE))) {
            return createTradeActor();
        }
        // Language channels are matched by trying every language key in turn.
        Credentials.Method.CredentialsKey key = findLanguage(channel);
        if (key != null) {
            return createLanguageActor(key);
        }
        return null;
    }
}
