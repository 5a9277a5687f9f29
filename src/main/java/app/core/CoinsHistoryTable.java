/*
 * Builds a libGDX table that lists a coins history, newest entry first, in four columns: date,
 * signed amount, coin kind and description. buildTable writes the header, sorts the entries
 * through sortedEntries, and gives each entry an optional transferable row plus one row per
 * non-transferable coin bundle. Both row helpers finish in addRow, so every row of one history
 * entry shares its date, earned flag and description. The Assets object supplies the skin and
 * localized strings, and the Clock supplies the time zone and the reference for expiry texts.
 */
package app.core;

import app.util.Clock;
import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.util.ArrayConverter;
import app.client.ActorTint;
import app.util.DateFormatter;
import app.ui.ExpiryFormatter;
import app.client.ProtoTypeLabelLoader;
import app.ui3.Separator;
import app.widgets.ActorWrapper;
import app.assets.Assets;
import app.proto.BenefitTemplate;
import app.proto.HomeScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class CoinsHistoryTable {

    //----------Fields------------
    private final Assets context;
    /**
     * Strings from the "CoinsHistoryPanel" group, looked up by key for the captions and the row
     * templates.
     */
    private final LocalizedStrings strings;
    /**
     * Used both to format row dates in its time zone and to compute how long non-transferable
     * coins stay valid.
     */
    private final Clock clock;

    //--------Properties----------
    public CoinsHistoryTable(Assets context, Clock clock) {
        this.context = context;
        this.strings = new LocalizedStrings(this.context, "CoinsHistoryPanel");
        this.clock = clock;
    }

    //-begin-------------------------------------------------------------------------
    //  Строим и возвращаем панель истории коинов
    //-------------------------------------------------------------------------
    //----------Public------------
    public Table buildTable(HomeScreen.CoinsHistory coinsHistory) {
        Skin skin = this.context.getSkin();

        Table panel = new Table();
        // An empty history yields a table with one "noHistory" label and no header, separators or
        // filler row.
        if (coinsHistory.getEntriesCount() == 0) {
            panel.add(new Label(this.strings.get("noHistory"), skin, "small")).row();
            return panel;
        }

        // Add the captions
        panel.add(ActorTint.tintIvory(new Label(this.strings.get("date"), skin, "small"))).padRight(4f);
        panel.add(ActorTint.tintIvory(new Label(this.strings.get("coins"), skin, "small"))).padRight(4f);
        panel.add(ActorTint.tintIvory(new Label(this.strings.get("isTransferable"), skin, "small"))).padRight(4f);
        panel.add(ActorTint.tintIvory(new Label(this.strings.get("info"), skin, "small"))).expandX().row();
        // The rule spans all four columns so it stays full width under the header; addRow adds the
        // same rule after every data row.
        panel.add(new Separator(skin, "rule_dense")).pad(4f).growX().colspan(4).row();

        // Add the coins table entries
        ProtoTypeLabelLoader messages = new ProtoTypeLabelLoader(this.context);
        // Sorting here makes the output order independent of the order the entries arrive in.
        Array<HomeScreen.CoinsHistory.Entry> entries = sortedEntries(coinsHistory);
        for (HomeScreen.CoinsHistory.Entry c : entries)  {
            long date = c.getDate();
            boolean isEarned = c.getEarned();
            HomeScreen.CoinsHistory.Entry.Description description = c.getDescription();

            // An entry can produce several rows: the transferable amount first, when that field is
            // present, then one row per coin in the non-transferable list; an entry with neither
            // produces no row.
            if (c.hasTransferable()) {
                addTransferableRow(date, isEarned, c.getTransferable(), description, panel,
                        this.strings, messages
                );
            }
            for (BenefitTemplate.CoinBundle.CoinEntry coinsEntry : c.getNonTransferable().getCoinList()) {
                addNonTransferableRow(date, isEarned, coinsEntry, description, panel,
                        this.strings, messages
                );
            }
        }

        // Add the filling row at the end
        panel.add().growY().row();
        return panel;
    }

    //----------Private-----------
    private void addNonTransferableRow(
            long date,
            boolean isEarned,
            BenefitTemplate.CoinBundle.CoinEntry coinsEntry,
            HomeScreen.CoinsHistory.Entry.Description description,
            Table panel,
            LocalizedStrings strings,
            ProtoTypeLabelLoader messages) {

        // Each non-transferable bundle gets its own expiry text, inserted into the
        // "nonTransferableTemplate" string for the third column.
        String validUntil = ExpiryFormatter.formatExpiry(coinsEntry, this.clock);
        String coinsName = Formatter.format(strings.get("nonTransferableTemplate"), validUntil);
        Label coins = new Label(coinsName, this.context.getSkin(), "small");
        // The amount comes from this bundle, not from the entry, so an entry with two bundles
        // shows two separately signed amounts.
        addRow(date, isEarned, coinsEntry.getAmount(), coins, description, panel, messages);
    }

    private void addTransferableRow(
            long date,
            boolean isEarned,
            long coins,
            HomeScreen.CoinsHistory.Entry.Description description,
            Table panel,
            LocalizedStrings strings,
            ProtoTypeLabelLoader messages) {

        addRow(date, isEarned, coins,
                new Label(strings.get("transferable"), this.context.getSkin(), "small"),
                description,
                panel,
                messages
        );
    }

    private void addRow(
            long date,
            boolean isEarned,
            long coins,
            Label additionalInfo,
            HomeScreen.CoinsHistory.Entry.Description description,
            Table panel,
            ProtoTypeLabelLoader messages) {

        Skin skin = this.context.getSkin();
        String dateText = DateFormatter.formatDate(date, this.clock.getTimeZone());
        Label dateLabel = new Label(dateText, skin, "small");
        // The sign comes only from the earned flag, not from the amount: an earned entry of 1500
        // gives '+' followed by Formatter.formatNumber(1500), and a spent one gives '-' instead.
        String valueText = new com.badlogic.gdx.utils.StringBuilder().append(isEarned ? '+' : '-').append(
                Formatter.formatNumber(coins)).toString();
        Label value = new Label(valueText, skin, "small");
        // The colour repeats the sign: GAIN for earned, LOSS for spent.
        value.setColor(isEarned ? Colors2.GAIN : Colors2.LOSS);
        // The description key is resolved through the ProtoTypeLabelLoader that buildTable creates
        // once and passes to every row.
        Label descriptionLabel = new Label(messages.getLabel(description.getKey()), skin, "small");
        panel.add(dateLabel).padRight(4f);
        panel.add(value).padRight(4f);
        panel.add(additionalInfo).padRight(4f);
        // Only the description column grows and has a preferred width, so long descriptions wrap
        // there while the other three columns keep their natural width.
        panel.add(ActorWrapper.wrap(descriptionLabel)).prefWidth(302f).growX().row();

        // Add separator
        panel.add(new Separator(skin, "rule_dense")).pad(4f).growX().colspan(4).row();
    }

    /**
     * Orders the entries with compareNewestFirst, so later dates come first.
     */
    private Array<HomeScreen.CoinsHistory.Entry> sortedEntries(HomeScreen.CoinsHistory coinsHistory) {
        Array<HomeScreen.CoinsHistory.Entry> entries = ArrayConverter.toArray(coinsHistory.getEntriesList());
        entries.sort(
                (AReward1, AReward2) -> compareNewestFirst(AReward1, AReward2)
        );
        return entries;
    }

    private static int compareNewestFirst(
            HomeScreen.CoinsHistory.Entry A,
            HomeScreen.CoinsHistory.Entry B
    ) {
        // The arguments are swapped to get descending order: dates 100 and 200 compare as
        // Long.compare(200, 100) > 0, so 200 is placed before 100. Equal dates compare as 0.
        return Long.compare(B.getDate(), A.getDate());
    }

}
