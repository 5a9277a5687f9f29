/*
 * Renders a player's watch-response data into a dialog's content table. show clears the table and
 * adds, in order, a scrollable block of contact and network details with a report-reason filter, a
 * scrollable table of moderation entries, and an optional shop-coins section with a transaction
 * history. It then resizes the dialog on the next frame. The entriesCell field is state shared by
 * show, addEntriesTable and the filter's change listener. The first build adds the cell, and later
 * filter changes swap only the scroll panel inside it. A Clock supplies the current time used when
 * formatting dates.
 */
package app.screens;

import app.util.AdminResponseText;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.ProtoTypeLabelLoader;

import app.core.CoinsHistoryTable;
import app.core.TextFormatter;

import app.ui.CoinDisplayFactory;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.Separator;

import app.assets.Assets;

import app.proto.BenefitTemplate;
import app.proto.ModerationPackets;
import app.proto.ServerMessage;

/**
 * Helper that builds the content of a player details dialog.
 */
public class PlayerDetailsBuilder {

    private final Assets game;
    /**
     * One Clock serves both the entry date formatting and CoinsHistoryTable, so both use the same
     * time source.
     */
    private final Clock helper;
    /**
     * Cell holding the entries scroll panel. Null means the heading and cell have not yet been
     * added to the current content table. show resets it before each rebuild, because the old cell
     * belongs to a table that is about to be cleared.
     */
    private Cell<ScrollPanel> entriesCell;

    /**
     * Creates a builder for rendering player information.
     *
     * @param assets shared game assets
     */
    public PlayerDetailsBuilder(Assets assets) {
        this.game = assets;
        helper = new Clock();
    }

    /**
     * Adds nothing when the coins field is unset. Otherwise it shows a label filled with two
     * numbers, the deposit and then the current balance, next to a coin icon, above a scrollable
     * coin transaction history.
     */
    private void addCoinsSection(Table table, ServerMessage.WatchResponse.PlayerInfo info) {
        if (!info.hasCoins()) return;

        LocalizedStrings text = new LocalizedStrings(game, "AdminEntries");
        Skin skin = game.getSkin();
        long balance = info.getCoins();
        // Deposit is the balance plus every coin amount in the benefits bundle. For example, a
        // balance of 300 with benefit entries of 100 and 50 gives a deposit of 450.
        long deposit = sumCoins(info.getBenefits()) + balance;
        String formatted = Formatter.format(text.get("coinsTemplate"),
                Formatter.formatNumber(deposit),
                Formatter.formatNumber(balance));
        Label balanceLabel = new Label(formatted, skin, "small");
        balanceLabel.setName("shopCoinsLabel");
        Actor coinsActor = CoinDisplayFactory.withCoinIcon(balanceLabel, game, CoinDisplayFactory.CoinType.SHOP_COINS);

        CoinsHistoryTable coinHistory = new CoinsHistoryTable(game, helper);
        Actor logActor = coinHistory.buildTable(info.getCoinTransactions());
        logActor.setName("coinsHistoryPanel");

        ScrollPanel tableScroll = new ScrollPanel(logActor, game.getSkin());

        Table shopTable = new Table();
        shopTable.add(coinsActor).left().row();
        // prefSize(780, 250) matches the entries panel, so both scroll areas start at the same
        // preferred size before grow() stretches them.
        shopTable.add(tableScroll).prefSize(780, 250).grow();

        table.add(new Separator(skin)).pad(10).growX().row();
        table.add(shopTable).growX().row();
    }

    /**
     * Builds an eight-column table of moderation entries and wraps it in a ScrollPanel. The panel
     * is either added under an entries heading or swapped into the existing entriesCell.
     */
    private void addEntriesTable(Table dialogTable, ServerMessage.WatchResponse.PlayerInfo info,
                                 ModerationPackets.ModerationEntry.ReportReason reportReason) {
        final LocalizedStrings text = new LocalizedStrings(game, "AdminEntries");
        AdminResponseText dictionary = new ProtoTypeLabelLoader(game, "ModerationEntry");
        Skin skin = game.getSkin();
        Table table = new Table(skin);
        table.setName("entryTable");
        table.defaults().top().pad(2);
        table.add(ActorTint.tintIvory(new Label(text.get("created"), skin, "small")));
        table.add(ActorTint.tintIvory(new Label(text.get("until"), skin, "small")));
        table.add(ActorTint.tintIvory(new Label(text.get("temporaryName"), skin, "small")));
        table.add(ActorTint.tintIvory(new Label(text.get("reason"), skin, "small")));
        table.add(ActorTint.tintIvory(new Label(text.get("type"), skin, "small")));
        table.add(ActorTint.tintIvory(new Label(text.get("info"), skin, "small"))).expandX();
        table.add(ActorTint.tintIvory(new Label(text.get("comments"), skin, "small"))).expandX();
        table.add(ActorTint.tintIvory(new Label(text.get("author"), skin, "small"))).row();
        // colspan(8) matches the eight header columns. Adding or removing a column means changing
        // this value, the header cells and the separator inside the loop.
        table.add(new Separator(skin, "rule_dense")).pad(4).growX().colspan(8).row();

        for (ModerationPackets.ModerationEntry entry : info.getModerationEntriesList()) {
            // UNKNOWN_REASON means no filter and keeps every entry. Any other value skips entries
            // whose reason differs.
            if (reportReason != ModerationPackets.ModerationEntry.ReportReason.UNKNOWN_REASON
                    && entry.getReason() != reportReason) {
                continue;
            }
            Label infoLabel = ActorWrapper.wrap(new Label(entry.getInfo(), skin, "small"));
            Label commentsLabel = ActorWrapper.wrap(new Label(entry.getComments(), skin, "small"));
            // Timestamps arrive in seconds and are converted to milliseconds. helper.now() is
            // passed as the reference time for the formatter.
            String created = DateFormatter.format(java.util.concurrent.TimeUnit.SECONDS.toMillis(entry.getCreatedAt()), helper.now());
            long untilTime = entry.getUntil();
            // An until value of 0 is shown as "-" instead of being formatted as a date.
            String until = untilTime == 0 ? "-" : DateFormatter.format(java.util.concurrent.TimeUnit.SECONDS.toMillis(untilTime), helper.now());
            Label tempName = ActorWrapper.wrap(new Label(entry.getTemporaryName(), skin, "small"));
            Label author = ActorWrapper.wrap(new Label(entry.getAuthor(), skin, "small"));

            // Cell order must follow the header: created, until, temporary name, reason, type,
            // info, comments, author.
            table.add(created, "small");
            table.add(until, "small");
            table.add(tempName).growX();
            table.add(dictionary.getLabel(entry.getReason()), "small");
            table.add(dictionary.getLabel(entry.getType()), "small");
            table.add(infoLabel).growX();
            table.add(commentsLabel).growX();
            table.add(author).growX().row();
            table.add(new Separator(skin, "rule_dense")).pad(4).growX().colspan(8).row();
        }
        // An empty expanding cell after the rows takes the leftover height, so rows stay at the
        // top when the list is short or empty.
        table.add().expandY().fill().row();

        ScrollPanel scroll = new ScrollPanel(table, skin);
        // Only the first call after show adds the heading and the cell. Later calls reuse the cell
        // through setActor, which keeps the entries between the player info and the coins section.
        // A second add would append the panel below the coins instead.
        if (entriesCell == null) {
            dialogTable.add(new Label(text.get("entries"), skin, "small")).padTop(4).row();
            entriesCell = dialogTable.add(scroll).prefSize(780, 250).grow();
            entriesCell.row();
        } else {
            entriesCell.setActor(scroll);
        }
    }

    /**
     * Adds the contact and network fields beside a reason filter, all inside a scroll panel capped
     * at 250 px height. Clicking a value copies it to the clipboard, and changing the filter
     * rebuilds the entries table.
     */
    private void addPlayerInfo(Table dialogTable, ServerMessage.WatchResponse.PlayerInfo info) {
        final LocalizedStrings text = new LocalizedStrings(game, "AdminEntries");
        AdminResponseText dictionary = new ProtoTypeLabelLoader(game, "ModerationEntry");
        Skin skin = game.getSkin();
        Array<String> reasons = new Array<>();
        // Index 0 is the all-reasons item. The remaining items follow ReportReason.values() order
        // with UNKNOWN_REASON left out.
        reasons.add(text.get("allReasons"));
        for (ModerationPackets.ModerationEntry.ReportReason r : ModerationPackets.ModerationEntry.ReportReason.values()) {
            if (r != ModerationPackets.ModerationEntry.ReportReason.UNKNOWN_REASON) {
                reasons.add(dictionary.getLabel(r));
            }
        }
        SelectBox<String> reasonSelect = new SelectBox<>(skin);
        reasonSelect.setItems(reasons);
        reasonSelect.setName("reasonFilterSelectBox");

        Label emailLabel = new Label(info.getEmail(), skin, "small");
        emailLabel.setName("emailLabel");
        Label discordLabel = new Label(info.getDiscordId(), skin, "small");
        discordLabel.setName("discordIdLabel");
        Label twitchLabel = new Label(info.getTwitchId(), skin, "small");
        twitchLabel.setName("twitchIdLabel");
        // The label shows formatCollection called with true, while the clipboard listener below
        // calls it with false, so the copied text can differ from the shown text.
        String sameNetworkPlayers = TextFormatter.formatCollection(info.getSameNetworkPlayersList(), true);
        Label sameNetworkPlayersLabel = new Label(sameNetworkPlayers, skin, "smallRichText");
        sameNetworkPlayersLabel.setName("sameNetworkPlayersLabel");
        Label recoveryTokenLabel = new Label(info.getRecoveryToken(), skin, "small");
        recoveryTokenLabel.setName("recoveryTokenLabel");
        Label networkIdLabel = new Label(info.getNetworkId(), skin, "small");
        networkIdLabel.setName("networkIdLabel");

        // Labels are created for every field, but a row is added only when the field is non-empty,
        // or for same-network players when the list has items. With all fields empty the list
        // table has no rows and only the filter shows.
        Table listTable = new Table();
        if (!info.getEmail().isEmpty()) {
            listTable.add(new Label(text.get("email"), skin, "small")).left().padRight(4);
            listTable.add(emailLabel).left().expandX().row();
        }
        if (!info.getDiscordId().isEmpty()) {
            listTable.add(new Label(text.get("discordUserId"), skin, "small")).left().padRight(4);
            listTable.add(discordLabel).left().expandX().row();
        }
        if (!info.getTwitchId().isEmpty()) {
            listTable.add(new Label(text.get("twitchUserId"), skin, "small")).left().padRight(4);
            listTable.add(twitchLabel).left().expandX().row();
        }
        if (info.getSameNetworkPlayersCount() > 0) {
            listTable.add(new Label(text.get("sameNetworkPlayers"), skin, "small")).left().padRight(4);
            listTable.add(ActorWrapper.wrap(sameNetworkPlayersLabel, 8)).growX().row();
        }
        if (!info.getRecoveryToken().isEmpty()) {
            listTable.add(new Label(text.get("recoveryToken"), skin, "small")).left().padRight(4);
            listTable.add(recoveryTokenLabel).left().expandX().row();
        }
        if (!info.getNetworkId().isEmpty()) {
            listTable.add(new Label(text.get("networkId"), skin, "small")).left().padRight(4);
            listTable.add(networkIdLabel).left().expandX().row();
        }
        Table reasonTable = new Table();
        reasonTable.add(new Label(text.get("reason"), skin, "small")).row();
        reasonTable.add(reasonSelect).width(149);

        Table table = new Table();
        table.defaults().pad(4);
        table.add(listTable).growX().top();
        table.add(reasonTable).top();
        dialogTable.add(new ScrollPanel(table, skin)).maxHeight(250).growX().row();

        // Each listener reads info at click time and copies the raw field value, not the label's
        // text.
        emailLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Gdx.app.getClipboard().setContents(info.getEmail());
            }
        });
        discordLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Gdx.app.getClipboard().setContents(info.getDiscordId());
            }
        });
        twitchLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Gdx.app.getClipboard().setContents(info.getTwitchId());
            }
        });
        sameNetworkPlayersLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                String players = TextFormatter.formatCollection(info.getSameNetworkPlayersList(), false);
                Gdx.app.getClipboard().setContents(players);
            }
        });
        recoveryTokenLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Gdx.app.getClipboard().setContents(info.getRecoveryToken());
            }
        });
        networkIdLabel.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                Gdx.app.getClipboard().setContents(info.getNetworkId());
            }
        });
        // The selected index is passed straight to forNumber, so the filter relies on list
        // positions matching enum numbers. Index 0, the all-reasons item, must map to
        // UNKNOWN_REASON, and each later index to the value at that position after it. dialogTable
        // is captured so the rebuild reaches the same entriesCell.
        reasonSelect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int index = reasonSelect.getSelectedIndex();
                ModerationPackets.ModerationEntry.ReportReason selectedReason =
                        ModerationPackets.ModerationEntry.ReportReason.forNumber(index);
                addEntriesTable(dialogTable, info, selectedReason);
            }
        });
    }

    /**
     * Adds up the amount of each coin entry; an empty list gives 0.
     */
    private long sumCoins(BenefitTemplate.CoinBundle summary) {
        long sum = 0;
        for (BenefitTemplate.CoinBundle.CoinEntry reward : summary.getCoinList()) {
            sum += reward.getAmount();
        }
        return sum;
    }

    /**
     * Leaves a 10 px margin on each side, so on a 1280 by 720 stage the dialog becomes 1260 by 700
     * before it is centered and brought to front. The dialog must be on a stage, since getStage
     * returns null otherwise.
     */
    private static void resizeDialog(AppDialog communityDialog) {
        communityDialog.setSize(communityDialog.getStage().getWidth() - 20, communityDialog.getStage().getHeight() - 20);
        communityDialog.centerAndFront();
    }

    /**
     * Shows complete player information inside the target dialog.
     *
     * @param info   player information payload
     * @param dialog dialog that should receive the rendered content
     */
    public void show(ServerMessage.WatchResponse.PlayerInfo info, AppDialog dialog) {
        // Reset before the table is cleared, so addEntriesTable adds a fresh heading and cell to
        // this content table instead of updating a cell from an earlier show.
        entriesCell = null;
        Table content = dialog.getUpdatedContentTable();
        content.clearChildren();
        // Order matters here. The entries cell is added before the coins section, so later filter
        // changes, which only swap the cell's actor, keep the entries above the coins.
        addPlayerInfo(content, info);
        addEntriesTable(content, info, ModerationPackets.ModerationEntry.ReportReason.UNKNOWN_REASON);
        addCoinsSection(content, info);
        // The resize is deferred with postRunnable until the next frame, after the new content has
        // been added.
        Gdx.app.postRunnable(() -> resizeDialog(dialog));
    }
}
