/*
 * Shows the player's guild as a panel with a profile header, a row of tab buttons and one tab
 * body, which is the description, the members or the invited players. The panel starts as a
 * loading view. onUpdate polls the game's guild object, and when the reference changes it either
 * goes back to loading (null guild) or rebuilds the panel on the description tab. showTab is the
 * single place that rebuilds the root table, so tab clicks and guild changes share one layout.
 * Dialogs opened from the panel are kept in fields so that onUpdate can forward updates to them.
 */
package app.screen;

import app.ui.GestureHints;

import app.util.ArrayConverter;
import app.util.Clock;
import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.TextraLabels;

import app.data.GameDataProto;

import app.assets.AssetCatalog;

import app.assets.FontSetup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.github.tommyettinger.textra.Font;
import com.github.tommyettinger.textra.TextraLabel;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.IconLookup;
import app.client.ProtoTypeLabelLoader;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.panel.BasePanel;
import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import core.EventBus;
import game.hero.HeroProto.Hero.HeroClass;

import app.battle.GuildRoles;
import app.battle.ItemInfoBuilder;

import app.proto.GuildMessages;

public class GuildPanel extends BasePanel {

    private Table root;

    private GuildMessages.GuildData.Guild guild;
    private GuildActionsPanel leaveDialog;
    private PlayerInfoPanel playerDialog;
    /**
     * Source of the current time for the relative last-login column.
     */
    private final Clock clock;
    private final Assets ui = assets;
    private final GameSettings settings = preferences;
    private final GameData content = context.getData();
    private final EventBus panelStack = windows;

    public GuildPanel(GameContext ctx) {
        this(ctx, new Clock());
    }

    /**
     * Lets a caller supply its own Clock; the public constructor uses a new default Clock.
     */
    GuildPanel(GameContext ctx, Clock clock) {
        super(ctx);
        this.clock = clock;
    }

    @Override protected Actor createContent() {
        // root is the loading table itself, and later content replaces its children via
        // clearChildren rather than swapping the root actor.
        root = createLoadingView();
        return root;
    }

    @Override protected void onUpdate() {
        // Each frame forwards updates to the most recently opened dialogs, if any.
        if (leaveDialog != null ) leaveDialog.update();
        if (playerDialog != null) playerDialog.update();

        GuildMessages.GuildData.Guild newGuild = game.getGuild().getGuildInfo();
        // Compares by reference, so only a new guild object triggers a rebuild, even if its
        // contents are equal. Any rebuild resets the view to the description tab.
        if (guild == newGuild) return;
        guild = newGuild;
        if (guild == null) {
            root.clearChildren();
            // The loading view is nested as a child of root, because root itself stays the content
            // actor.
            root.add(createLoadingView());
            relayout();
            return;
        }
        showTab(createDescriptionPage());
    }

    @Override protected String getTitle() { return new LocalizedStrings(ui, "Guild").get("title"); }

    @Override public Image getIcon() { return new Image(ui.getSkin().getRegion("icon_guild")); }

    private Table createActionBar() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Skin s = ui.getSkin();

        Actor descButton    = ButtonFactory.makeShortButton(strings.get("guildDescription"), s);
        descButton.setName( "descriptionButton");
        Actor memberButton  = ButtonFactory.makeShortButton(strings.get("members"), s);
        memberButton.setName("membersButton");
        Actor invitedButton = ButtonFactory.makeShortButton(strings.get("invited"), s);
        invitedButton.setName("invitedButton");
        Actor actionsButton = ButtonFactory.makeShortSensitiveButton(strings.get("actions"), ui.getSkin());
        actionsButton.setName("actionsTextButton");

        Table row = new Table();
        row.add(descButton).padLeft(4);
        row.add(memberButton).padLeft(4);
        row.add(invitedButton).padLeft(4);
        row.add(actionsButton).padLeft(4);

        descButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showTab(createDescriptionPage());
            }
        });

        memberButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showTab(createMembersPage());
            }
        });

        invitedButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                showTab(createInvitedPage());
            }
        });

        actionsButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openLeaveDialog();
            }
        });

        return row;
    }

    private Stack createHeader() {
        // The outfit icon is looked up by the name of the guild's leader entry.
        GuildMessages.GuildData.NameSource.CharacterInfo selfInfo = game.getGuild().getLeader();
        Image outfit = IconLookup.getGuildIcon(selfInfo.getName(), content, game);

        Table outfitFrame = new Table();
        outfitFrame.add(outfit).size(32f).padTop(4f);

        Actor selfIcon = createSelfIcon();

        // Stack draws its children in order, so the 32px outfit is painted over the 64px tile
        // icon.
        return new Stack(selfIcon, outfitFrame);
    }

    private Actor createSelfIcon() {
        GameDataProto.EntityDefinition selfEntry = findSelfEntry();
        // An empty Actor keeps the Stack valid when no active definition exists.
        if (selfEntry == null) return new Actor();

        // The tile region is looked up by the icon id written as a decimal string.
        Image icon = new Image(content.sprites().getTiles().findRegion(String.valueOf(selfEntry.getIconId())));

        Table iconTable = new Table();
        iconTable.add(icon).size(64f);
        return iconTable;
    }

    private GameDataProto.EntityDefinition findSelfEntry() {
        // Returns the first tile definition whose options are active, in the order getAll yields
        // them, or null if none is active.
        for (GameDataProto.EntityDefinition eDef : content.definitions().getTiles().getAll()) {
            if (eDef.getOptions().getActive()) {
                return eDef;
            }
        }
        return null;
    }

    private Table createDescriptionPage() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Skin s = ui.getSkin();
        AssetCatalog assets = content.sprites().getEmojis();
        Font skinSmall  = FontSetup.ensureFonts(ui, assets).getFont("skinSmall");

        // Reads guild, so it must be called only after onUpdate has stored a non-null guild.
        TextraLabel guildDesc = TextraLabels.create(guild.getDescription(), skinSmall);
        guildDesc.setName("descriptionLabel");
        Table guildDescTable = new Table();
        // expandY with top keeps short descriptions pinned at the top of the scroll area.
        guildDescTable.add(ActorWrapper.wrap(guildDesc)).growX().top().expandY();

        ScrollPanel scrollPanel = new ScrollPanel(guildDescTable, s, "semiTransparent");

        Table description = new Table();
        description.add(new Label(strings.get("description"), s, "small")).row();
        description.add(scrollPanel).grow().row();

        return description;
    }

    private Table createLoadingView() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Label pleaseWait = new Label(strings.get("pleaseWait"), ui.getSkin(), "small");
        pleaseWait.setName("pleaseWaitLabel");
        pleaseWait.setAlignment(Align.center);
        Table loading = new Table();
        loading.add(pleaseWait);
        return loading;
    }

    private Label createInvitedPlayerLabel(String player, boolean first) {
        Label name = new Label(player, ui.getSkin(), "small");
        name.setName("invitedPlayerLabel");
        name.addListener(new ActionClickListener() {
            @Override public void onClick() {
                openPlayerDialog(player);
            }
        });
        // Only the first row gets the click hint, so the hint appears once per list.
        if (first) GestureHints.showClickHint(name, ui, settings);
        return name;
    }

    private Table createInvitedPage() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Skin s = ui.getSkin();
        int invitedNum = guild.getInvitedCount();

        Label invitedLabel = new Label(Formatter.format(strings.get("invitedTemplate"), invitedNum, 20), s, "small");
        invitedLabel.setName("invitedLabel");

        Table invitedPage = new Table();
        invitedPage.add(invitedLabel).row();
        invitedPage.add(createInvitedPlayersPanel()).grow().row();

        return invitedPage;
    }

    private String labelStyleFor(String name) {
        // Names of up to 15 characters use the "small" style; a 16-character name gets "tiny".
        return name.length() <= 15 ? "small" : "tiny";
    }

    private Label formatLastLogin(long logoutSeconds, Skin s) {
        // Logout times arrive in seconds and are converted to milliseconds to match clock.now();
        // for example, 1,000 s becomes 1,000,000 ms.
        long dateMillis   = TimeUnit.SECONDS.toMillis(logoutSeconds);
        long currentMillis = clock.now();
        String dateString = DateFormatter.formatRelative(dateMillis, currentMillis);
        return new Label(dateString, s, "small");
    }

    private Label createMemberNameLabel(String member, boolean first) {
        Label name = new Label(member, ui.getSkin(), labelStyleFor(member));
        name.setName("memberNameLabel");
        name.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openPlayerDialog(member);
            }
        });
        if (first) GestureHints.showClickHint(name, ui, settings);
        return name;
    }

    private Table createMembersPage() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Skin s = ui.getSkin();
        int memberCount = guild.getMembersCount();

        Label membersLabel = new Label(Formatter.format(strings.get("membersTemplate"), memberCount, 200), s, "small");
        membersLabel.setName("membersLabel");
        ScrollPanel membersPanel = createMembersPanel();

        Table membersPage = new Table();
        membersPage.add(membersLabel).row();
        membersPage.add(membersPanel).grow().row();

        return membersPage;
    }

    private Table createProfileHeader() {
        Skin s = ui.getSkin();
        GuildMessages.GuildData.NameSource.CharacterInfo selfInfo = game.getGuild().getLeader();
        // Renders as "guildName (name)", upper-cased with Locale.ROOT so the result does not
        // depend on the device locale.
        String titleValue = selfInfo.getGuildName() + " (" + selfInfo.getName() + ")";
        Label title = new Label(titleValue.toUpperCase(Locale.ROOT), s, "small");
        title.setName("nameLabel");

        Table header = new Table();
        header.add(createHeader()).row();
        header.add(ActorWrapper.wrap(title)).prefWidth(149f);

        return header;
    }


    private Label createYesNoLabel(boolean yes, LocalizedStrings strings, Skin s) {
        Label yesNo = new Label(strings.get(yes ? "yes" : "no"), s, "small");
        yesNo.setColor(yes ? Colors2.POSITIVE : Colors2.NEGATIVE);
        return yesNo;
    }

    private Label createRoleLabel(ProtoTypeLabelLoader loader, GuildMessages.GuildData.Guild.GuildMember member) {
        Skin s = ui.getSkin();
        String roleName = GuildRoles.getRoleName(loader, member.getRole(), guild);
        return new Label(roleName, s, labelStyleFor(roleName));
    }

    private ScrollPanel createInvitedPlayersPanel() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Skin s = ui.getSkin();

        Array<String> invited = ArrayConverter.toArray(guild.getInvitedList());
        // Natural String order, so the click hint lands on the alphabetically first name.
        invited.sort();

        Table invitedTable = new Table();
        invitedTable.setName("invitedPlayersTable");
        invitedTable.top();
        invitedTable.defaults().pad(2);

        invitedTable.add(ActorTint.tintIvory(new Label(strings.get("name"), s, "small"))).expandX().left().row();
        invitedTable.add(new Separator(s, "rule_dense")).pad(4).growX().row();

        for (int i = 0; i < invited.size; i++) {
            invitedTable.add(createInvitedPlayerLabel(invited.get(i), i==0)).expandX().left().row();
            invitedTable.add(new Separator(s, "rule_dense")).pad(4).growX().row();
        }
        // A "-" row appears under the header when nobody is invited, so the table never looks
        // broken.
        if (invited.isEmpty()) {
            invitedTable.add(new Label("-", ui.getSkin(), "small")).expandX().left().row();
        }

        return new ScrollPanel(invitedTable, ui.getSkin(), "semiTransparent");
    }

    private ScrollPanel createMembersPanel() {
        LocalizedStrings strings = new LocalizedStrings(ui, "Guild");
        Skin s = ui.getSkin();
        ProtoTypeLabelLoader labelLoader = new ProtoTypeLabelLoader(ui);

        Table membersTable = new Table();
        membersTable.setName("membersTable");
        membersTable.top();
        membersTable.defaults().pad(2);

        // Six header columns; the separator rows below use colspan 6 to span all of them.
        membersTable.add(ActorTint.tintIvory(new Label(strings.get("name"   ), s, "small"))).expandX().left();
        membersTable.add(ActorTint.tintIvory(new Label(strings.get("level"  ), s, "small")));
        membersTable.add(ActorTint.tintIvory(new Label(strings.get("vocation"), s, "small")));
        membersTable.add(ActorTint.tintIvory(new Label(strings.get("role"    ), s, "small")));
        membersTable.add(ActorTint.tintIvory(new Label(strings.get("online"  ), s, "small")));
        membersTable.add(ActorTint.tintIvory(new Label(strings.get("lastLogin"), s, "small"))).row();
        membersTable.add(new Separator(s, "rule_dense")).pad(4).growX().colspan(6).row();

        Array<GuildMessages.GuildData.Guild.GuildMember> members = ArrayConverter.toArray(guild.getMembersList());
        // Sorts a converted copy of the members, so the guild data is left in its order.
        members.sort((m1, m2) -> compareMembers(m1, m2));

        for (int i = 0; i < members.size; i++) {
            GuildMessages.GuildData.Guild.GuildMember member = members.get(i);
            // Cells are added in the same order as the six headers, and the last cell of each row
            // ends with row().
            membersTable.add(createMemberNameLabel(member.getName(), i==0)).expandX().left();
            membersTable.add(new Label(Formatter.formatNumber(member.getLevel()), s, "small"));
            membersTable.add(new Label(labelLoader.getLabel(HeroClass.forNumber(member.getVocation())), s, "small"));
            membersTable.add(createRoleLabel(labelLoader, member));
            membersTable.add(createYesNoLabel(member.getOnline(), strings, s));
            membersTable.add(formatLastLogin(member.getLastLogin(), s)).row();
            membersTable.add(new Separator(s, "rule_dense")).pad(4).growX().colspan(6).row();
        }
        return new ScrollPanel(membersTable, s, "semiTransparent");
    }

    // Orders by role first, then by level, highest level first.
    private int compareMembers(GuildMessages.GuildData.Guild.GuildMember m1, GuildMessages.GuildData.Guild.GuildMember m2) {
        if (m1.getRole() != m2.getRole()) {
            // The arguments are swapped, so roles come out in reverse of compareRoles' natural
            // order.
            return GuildRoles.compareRoles(m2.getRole(), m1.getRole());
        }
        // Higher level sorts first: for m1 at level 50 and m2 at 30 the result is -20, so m1 is
        // placed first.
        return m2.getLevel() - m1.getLevel();
    }

    private void openLeaveDialog() {
        // A new dialog is made on every click, and the field keeps only the latest one for
        // onUpdate.
        leaveDialog = new GuildActionsPanel(context);
        panelStack.show(leaveDialog);
    }

    private void openPlayerDialog(String name) {
        ItemInfoBuilder rhsInfo = ItemInfoBuilder.fromName(name);
        playerDialog = new PlayerInfoPanel(context, rhsInfo);
        panelStack.show(playerDialog);
    }

    private void showTab(Actor tab) {
        // Clearing first keeps repeated tab switches from stacking extra rows.
        root.clearChildren();

        Table actionBox = new Table();
        actionBox.add(createActionBar()).row();
        actionBox.add(new Separator(ui.getSkin())).growX().pad(10).row();

        // The header and action box share the first row, which is why the tab below spans two
        // columns.
        root.add(createProfileHeader()).growX();
        root.add(actionBox).row();
        // The tab body has a fixed height of 103 × 3 + 1 = 310 regardless of its content.
        root.add(tab).height(103*3f+1f).growX().colspan(2).row();
        relayout();
    }
}
