/*
 * Builds the introductory widget for a chat channel. createActorFor identifies a channel by
 * comparing its EnumNames with the names derived from a bare ChatMessage of each fixed type:
 * LOCAL, HELP and TRADE. It then tries a LANGUAGE channel for each credentials key, and the first
 * match picks the builder. Each builder takes its text from the "ChatInitialActor" string bundle
 * and mostly uses the small font, left-aligned by ActorWrapper. The docked flag only changes which
 * text the local channel shows.
 */
package app.battle;

import app.assets.AssetCatalog;
import app.common.Credentials;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.Platform;
import app.widgets.ActorWrapper;
import app.ui3.ActionClickListener;
import app.widgets.TextraLabels;
import util.EnumNames;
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
import app.context.GameContext;
import app.assets.Assets;

public class ChatInitialActorFactory {
    private final GameContext context;
    /**
     * Makes createLocalActor show the docked-chat text instead of the local-channel text.
     */
    private final boolean docked;

    public ChatInitialActorFactory(GameContext context, boolean docked) {
        this.context = context;
        this.docked = docked;
    }

    private Font getSmallFont() {
        // The fonts are set up with the emoji catalog from sprite data before the small font is
        // fetched, and this runs each time a label is built.
        AssetCatalog catalog = context.getData().sprites().getEmojis();
        return FontSetup.ensureFonts(context.getAssets(), catalog).getFont("skinSmall");
    }

    private Credentials.Info.CredentialsKey findLanguage(EnumNames name) {
        // A single builder is reused, and each pass overwrites its language before building.
        ChatMessage.Builder b = buildChannel(ChatMessage.ChatMessageType.LANGUAGE).toBuilder();
        for (Credentials.Info.CredentialsKey k : Credentials.Info.CredentialsKey.values()) {
            // UNKNOWN is skipped, so it can never be returned as a language.
            if (k == Credentials.Info.CredentialsKey.UNKNOWN) {
                continue;
            }
            // Matches when the name derived from a LANGUAGE message carrying key k equals the
            // given channel name; with no match the loop ends and null is returned.
            if (name.equals(EnumNames.of(b.setLanguage(k).build()))) {
                return k;
            }
        }
        return null;
    }

    private Actor createHelpActor() {
        Assets assets = context.getAssets();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChatInitialActor");
        Skin skin = assets.getSkin();
        // The help text uses the small font, and the additional text uses the skin's "small" label
        // style.
        TextraLabel helpLabel = ActorWrapper.wrap(TextraLabels.create(strings.get("helpMessage"), getSmallFont()), Align.left);
        Label addLabel = ActorWrapper.wrap(new Label(strings.get("additionalHelp"), skin, "small"), Align.left);
        EnergyFixButton wiki = new EnergyFixButton(skin);
        wiki.setName("wikiButton");
        wiki.setContent(new Image(skin.getRegion("icon_wiki")), new Label(strings.get("wiki"), skin));
        EnergyFixButton discord = new EnergyFixButton(skin);
        discord.setName("discordButton");
        discord.setContent(new Image(skin.getRegion("discord")), new Label(strings.get("discord"), skin));
        Table t = new Table();
        // The two text rows each span both columns, so the two buttons can sit side by side on the
        // row beneath them.
        t.add(helpLabel).colspan(2).growX().padBottom(4f).row();
        t.add(addLabel).colspan(2).growX().padBottom(4f).row();
        t.add(wiki);
        // expandX on the last cell takes the spare width, which keeps both buttons packed to the
        // left.
        t.add(discord).left().expandX();
        wiki.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Each button opens its page through the platform layer when clicked.
                Platform.openUrl("https://www.game.example/wiki");
            }
        });
        discord.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Platform.openUrl("http://discord.game.example");
            }
        });
        return t;
    }

    private Actor createLanguageActor(Credentials.Info.CredentialsKey key) {
        Assets assets = context.getAssets();
        LocalizedStrings strings = new LocalizedStrings(assets, "ChatInitialActor");
        ProtoTypeLabelLoader loader = new ProtoTypeLabelLoader(assets);
        // Fills the languageMessage template with the display label that the proto label loader
        // gives for the key.
        String language = Formatter.format(strings.get("languageMessage"), loader.getLabel(key));
        TextraLabel label = TextraLabels.create(language, getSmallFont());
        return ActorWrapper.wrap(label, Align.left);
    }

    private Actor createLocalActor() {
        LocalizedStrings strings = new LocalizedStrings(context.getAssets(), "ChatInitialActor");
        // The docked flag chooses between the two message keys.
        TextraLabel localLabel = TextraLabels.create(strings.get(docked ? "dockedChatMessage" : "localMessage"), getSmallFont());
        return ActorWrapper.wrap(localLabel, Align.left);
    }

    private ChatMessage buildChannel(ChatMessage.ChatMessageType type) {
        return ChatMessage.newBuilder().setType(type).build();
    }

    private Actor createTradeActor() {
        LocalizedStrings strings = new LocalizedStrings(context.getAssets(), "ChatInitialActor");
        TextraLabel label = TextraLabels.create(strings.get("tradeMessage"), getSmallFont());
        return ActorWrapper.wrap(label, Align.left);
    }

    private EnumNames channelOf(ChatMessage.ChatMessageType type) {
        // A channel's identity is the EnumNames of a message that carries only its type, so every
        // check in createActorFor compares these derived names.
        return EnumNames.of(buildChannel(type));
    }

    /**
     * Returns the introductory actor for the given channel, or null if it has none.
     */
    public Actor createActorFor(EnumNames channel) {
        // The fixed channels are checked before the language channels. A name that matches none of
        // them gets null, meaning the channel has no intro.
        if (channel.equals(channelOf(ChatMessage.ChatMessageType.LOCAL))) {
            return createLocalActor();
        }
        if (channel.equals(channelOf(ChatMessage.ChatMessageType.HELP))) {
            return createHelpActor();
        }
        if (channel.equals(channelOf(ChatMessage.ChatMessageType.TRADE))) {
            return createTradeActor();
        }
        Credentials.Info.CredentialsKey key = findLanguage(channel);
        if (key != null) {
            return createLanguageActor(key);
        }
        return null;
    }
}
