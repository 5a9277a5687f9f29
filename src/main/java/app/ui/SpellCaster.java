/*
 * Validates and sends spell casts for the local player. tryCast checks getCastError and shows a
 * localized error on failure; otherwise it may auto-select an attack target, resolves the target
 * id, rejects targets outside a range box, and performCast sends the request. performCast then
 * sets a half-second cooldown or delay on GameWorld, which getCastError reads on the next attempt,
 * so the two together throttle repeated casts.
 */
package app.ui;

import app.net.ActionQueue;
import app.entity.Entity;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.data.GameDataProto.SpellInfo;
import app.util.LocalizedStrings;
import app.client.GameSettings;
import app.world.GameWorld;
import app.proto.Body.Cell2;
import app.proto.ClientMessage.ActionMessage;
import app.proto.EventRequest.CastRequest;
import app.proto.EventRequest.TargetUpdateList;
import app.state.CooldownTimer;
import app.assets.Assets;

public class SpellCaster{
    private final GameWorld player;
    private final ActionQueue network;
    private final GameSettings settings;
    private final TargetSelector castTimer;
    private final LocalizedStrings statusLabels;

    public SpellCaster(Assets assets, GameWorld player, ActionQueue network, GameSettings settings) {
        this.player = player;
        this.network = network;
        this.settings = settings;
        castTimer = new TargetSelector(player, this.network);

        statusLabels = new LocalizedStrings(assets, "Status");
    }

    // Returns the spell's target id, or -1 when the spell takes no target
    private long getRemainingCooldown(GameWorld player, SpellInfo spell) {
        long id;
        if (spell.getUntargeted()) id = -1;
        else {
            CooldownTimer timer = player.getTargetTimer();
            // Friendly spells use the friendly target slot and others the attack target; elsewhere
            // in this class an attack target id of -1 counts as no target.
            id = spell.getFriendly() ? timer.getFriendlyTargetId() : timer.getTargetId();
        }

        return id;
    }

    /**
     * An id missing from the entity map gives false, so the cast is not rejected as too far.
     */
    private static boolean isTooFarAway(GameWorld player, long id) {
        Entity target = player.getEntities().get(id);
        if (target == null) return false;

        Cell2 position = player.getPosition();
        // Range is a box: more than 7 cells apart horizontally or 5 vertically is too far, e.g. dx
        // 8, dy 0 is rejected while dx 7, dy 5 is allowed.
        return Math.abs(position.getX() - target.getCell().getX()) > 7
                || Math.abs(position.getY() - target.getCell().getY()) > 5;
    }

    /**
     * Acts only for hostile, targeted spells when no attack target is set, asking the selector to
     * pick one with the configured strategy and lock setting.
     */
    private void startGlobalCooldown(SpellInfo spell) {
        boolean atkIdle = player.getTargetTimer().getTargetId() == -1;

        if (spell.getFriendly() || spell.getUntargeted() || !atkIdle) return;

        castTimer.selectTarget(settings.getAttackCreatureStrategy(), settings.isLockMonsterTarget());
    }

    public boolean tryCast(SpellInfo spell) {
        // Stays true only when performCast actually runs.
        boolean success = true;

        String error = getCastError(spell);

        if (error != null) {
            player.showNotification(new Notification(statusLabels.get(error), NotificationType.ERROR));
            success = false;
        } else {
            // Runs before the id lookup, so the lookup can see a target chosen here.
            startGlobalCooldown(spell);
            long id = getRemainingCooldown(player, spell);
            // An id of -1 skips the range check, so untargeted casts go straight to performCast.
            if (id != -1 && isTooFarAway(player, id)) {
                player.showNotification(new Notification(statusLabels.get("tooFarAway"), NotificationType.ERROR));
                success = false;
            } else performCast(spell, id);
        }

        return success;
    }

    public void performCast(SpellInfo spell, long id) {
        CastRequest.Builder castRequest = CastRequest.newBuilder()
                .setSpellId(spell.getId());
        // For -1 the target id is left unset, so the request carries only the spell id.
        if (id != -1) castRequest.setTargetId(id);
        ActionMessage action = ActionMessage.newBuilder()
                .setTargetUpdateList(TargetUpdateList.newBuilder().addCastRequest(castRequest)).build();
        network.send(action);
        // Friendly casts set the cooldown and others the delay, both 0.5 s; getCastError reports
        // notPossible while either is positive.
        float cooldown = 0.5f;
        if (spell.getFriendly()) player.setCooldown(cooldown);
        else player.setDelay(cooldown);
    }

    public String getCastError(SpellInfo spell) {
        String error = null;

        // Checks run in a fixed order and only the first failure is returned, e.g. an unlearned
        // spell reports unlearnedSpell even when mana is also short; each string is a key into the
        // Status localization table.
        if (!player.getLearnedSpells().contains(spell.getId())) error = "unlearnedSpell";
        else if (player.getPlayer().getLevel() < spell.getRequiredLevel()) error = "noLevel";
        else if (spell.getFriendly() && player.getActiveSpell() != null) error = "exhausted";
        else if (spell.getFriendly() && player.getCooldown() > 0)error = "notPossible";
        else if (!spell.getFriendly() && player.getSessionData() != null) error = "exhausted";
        else if (!spell.getFriendly() && player.getDelay() > 0)error = "notPossible";
        else if (player.getPlayer().getMana() < spell.getManaCost())error = "noMana";
        else if (player.getPlayer().getHealth() < spell.getHealthCost()) error = "noHealth";

        return error;
    }
}
