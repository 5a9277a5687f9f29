/*
 * Shows a player's PvP status. Rows appear in this order: the penalty state, the computed
 * experience penalty, an optional state-specific warning, and the recorded kills with an expiry
 * note. Kill dates are formatted against the injected clock's current time.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;
import app.client.PunishmentRules;
import app.proto.PlayerProto.PvpData;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.assets.Assets;

import java.util.concurrent.Callable;

public class PvpInfoDetails
    extends DetailsTable<PvpInfo> {
    /**
     * Supplies "now" for relative kill dates. It can be replaced through the package-private
     * constructor.
     */
    private final Clock formatter;

    public PvpInfoDetails(
        Assets context, GameSettings resources, Callable<PvpInfo> source
    ) {
        this(context, resources, source, new Clock());
    }

    /**
     * With no kills, nothing is added. Otherwise a header, one dated line per kill, and an ivory
     * expiry note with 7 put into the "expiry" text.
     */
    private void addKills(
        PvpData pvpInfo, LocalizedStrings strings, Skin skin
    ) {
        if (pvpInfo.getKillCount() == 0)
            return;

        addFullLabelRow(new Label(strings.get("kills"), skin, "small"));

        for (var kill : pvpInfo.getKillList()) {
            String date =
                DateFormatter.format(kill.getTime(), formatter.now());
            Label value = new Label(date, skin, "small");

            value.setName("killLabel");
            addFullLabelRowWithHeight(value, 0.0F);
        }

        var expiry =
            new Label(
                Formatter.format(
                    strings.get("expiry"),
                    7
                ), skin, "small"
            );
        addFullLabelRow(ActorTint.tintIvory(expiry));
    }

    /**
     * Adds a wine-tinted warning only for states that have a penalty text.
     */
    private void addStatePenalty(
        PvpData.PenaltyState state, LocalizedStrings strings, Skin skin
    ) {
        var text = penaltyText(state, strings);

        if (text == null)
            return;

        var label =
            new Label(text, skin, "small");

        label.setName("statePenaltyLabel");
        addFullLabelRow(ActorTint.tintWine(label));
    }

    // Whole-number penalties are shown without decimals.
    private String experiencePenaltyText(
        LocalizedStrings strings, float finalPenalty
    ) {
        // Casting to int and comparing back detects whole numbers. For example, 5.0 becomes 5 and
        // is formatted as an int, while 2.5 becomes 2, which differs, so the float is formatted
        // instead.
        int value = (int) finalPenalty;

        return
            finalPenalty == value ?
                Formatter.format(strings.get("experiencePenalty"), value)
                : Formatter.format(strings.get("experiencePenalty"), finalPenalty);
    }

    /**
     * Only PUNISHED and DOOMED have a text. Every other state returns null, and addStatePenalty
     * skips null.
     */
    private String penaltyText(
        PvpData.PenaltyState state, LocalizedStrings strings
    ) {
        return
            switch (state) {
                case PUNISHED -> strings.get("punishedPenalty");
                case DOOMED -> strings.get("doomedPenalty");
                default -> null;
            };
    }

    @Override
    void fillContent(PvpInfo value) {
        var state = value.getPenaltyState();
        var pvpInfo = value.getPvpInfo();
        boolean shielded = value.isShielded();
        int level = value.getLevel();
        var skin = context.getSkin();
        var loader = new ProtoTypeLabelLoader(context);
        var strings = new LocalizedStrings(context, "PvpInfoDetails");
        var stateLabel = new Label(loader.getLabel(state), skin, "small");

        stateLabel.setName("penaltyStateLabel");
        // The state label turns wine-coloured only when PunishmentRules treats the state as
        // punished.
        if (PunishmentRules.isPunished(state))
            ActorTint.tintWine(stateLabel);

        addLabelRow(
            new Label(strings.get("penaltyState"), skin, "small"),
            stateLabel
        );
        // The penalty comes from the shield flag, the level, the state and the number of recorded
        // kills. That same kill count decides whether addKills shows anything.
        float penalty =
            PunishmentRules.computeFinalValue(
                shielded, level, state, pvpInfo.getKillCount()
            );

        var penaltyLabel =
            new Label(experiencePenaltyText(strings, penalty), skin, "small");

        penaltyLabel.setName("experiencePenaltyLabel");
        addFullLabelRow(ActorTint.tintIvory(penaltyLabel));
        addStatePenalty(state, strings, skin);
        addKills(pvpInfo, strings, skin);
    }

    /**
     * Full constructor with an injectable clock.
     */
    PvpInfoDetails(
        Assets context, GameSettings resources, Callable<PvpInfo> source,
        Clock formatter
    ) {
        super(context, resources, source);
        this.formatter = formatter;
    }
}
